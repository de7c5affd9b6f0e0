/*
 * Shows the outcome of a payment from the "success" extra, reusing the empty-list layout for the
 * message, an optional description and one action button. On success the button opens
 * OrderListActivity. On failure it is labelled to reorder and a notice about delayed payment data
 * is shown.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldatec.sone.util.ViewClickDelayUtil;

/**
 * 支付结果
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener {
	/** 是否需要关闭确认订单页面 */
	public static boolean mNeedsCloseOrderConfirmPage = false;
	private String mOrderId;
	private boolean mSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);

		// Resets the shared static flag on each launch. It is set true only when the user leaves a
		// failed result through the back icon.
		mNeedsCloseOrderConfirmPage = false;
		mSuccess = getIntent().getBooleanExtra("success", false);
		
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle_common_title);

		findViewById(R.id.list_empty_view).setVisibility(View.VISIBLE);
		TextView tvMsg = (TextView) findViewById(R.id.tvMsg_listview_empty_layout);
		Button btnOpt = (Button) findViewById(R.id.btnOpt_listview_empty_layout);
		btnOpt.setVisibility(View.VISIBLE);
		btnOpt.setOnClickListener(this);
		if (mSuccess) {
			tvTitle.setText("支付成功");
			tvMsg.setText("恭喜您，支付成功！");
			btnOpt.setText("查看订单");
		} else {
			tvTitle.setText("支付失败");
			tvMsg.setText("亲，本次支付失败！");
			btnOpt.setText("重新下单");
			
			TextView tvDesc = (TextView) findViewById(R.id.tvDesc_listview_empty_layout);
			tvDesc.setVisibility(View.VISIBLE);
			tvDesc.setText("若您已完成支付并收到扣款提示，可能因支付数据返回延迟，订单状态未改变，请耐心等待，稍候进入“我的订单”中查询结果。");
		}
	}

	@Override
	public void onClick(View v) {
		ViewClickDelayUtil.clickDelay(this, v);
		if (v.getId() == R.id.ivBack_common_title) {
			finish();
			// The flag stays false after success and after the action button, which finishes
			// without setting it.
			if (!mSuccess) {
				mNeedsCloseOrderConfirmPage = true;
			}
		} else if (v.getId() == R.id.btnOpt_listview_empty_layout) {
			// On failure the button only finishes this screen.
			if (mSuccess) {// 支付成功后才可以看订单
				Intent intent = new Intent(this, OrderListActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

}
