/*
 * Drives a payment-channel picker inside a given view. The constructor looks up the child views
 * and registers this helper as the click listener for the four channel rows and the apply link. A
 * click on a channel row notifies the optional listener, stores the new channel and redraws the
 * check icons. The credit row stays hidden until showLoanPayType is called, and it can only be
 * selected after showLoanPayType(true, ...) has made its check icon visible.
 */
package com.taldatec.sone.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.CreditLoanTabActivity;
import com.taldatec.sone.R;

/**
 * 选择支付渠道辅助类
 */
public class PayChannelViewHelper implements View.OnClickListener {
	private Activity mActivity;
	private View mPayChannelView;// 支付渠道view

	private OnChannelChangeListener mOnChannelChangeListener; // 支付渠道改变监听器
	/**
	 * Starts as Bank, but no check icon is drawn from this value until setPayChannel or a click
	 * calls changeChanelBox.
	 */
	private PAY_CHANNEL mPayChannel = PAY_CHANNEL.Bank; // 支付渠道

	private ImageView mIvPayTypeUnion; // 银联
	private ImageView mIvPayTypeAlipay; // 支付宝
	private ImageView mIvPayTypeWx;// 微信
	private ImageView mIvPayTypeXd; // 信贷
	private View mVllPayTypeXdArea; // 信贷区域
	private View mVSplit01PayTypeXdPay;// 信贷支付分隔线
	private View mVSplit02PayTypeXdPay;
	private TextView mTvPayTypeXd; // 信贷内容（已开通显示额度、未开通显示提示信息）
	private TextView mTvPayTypeXdApply; // 申请开通信贷

	public PayChannelViewHelper(Activity act, View payChannelView) {
		this.mActivity = act;
		this.mPayChannelView = payChannelView;

		initView(mPayChannelView);
	}

	public void setOnChannelChangeListener(
			OnChannelChangeListener onChannelChangeListener) {
		this.mOnChannelChangeListener = onChannelChangeListener;
	}

	public PAY_CHANNEL getPayChannel() {
		return mPayChannel;
	}

	/**
	 * Changes the selection and icons without calling the listener, so programmatic changes are
	 * silent; passing NONE turns every check icon off.
	 */
	public void setPayChannel(PAY_CHANNEL payChannel) {
		this.mPayChannel = payChannel;

		changeChanelBox(mPayChannel);
	}

	/**
	 * Always reveals the credit area. isOpen chooses between the selectable state (icon and
	 * available-limit text) and the unopened state (apply link, no icon). In the unopened state
	 * the hidden icon makes onClick ignore the credit row. mPayChannel is left unchanged either
	 * way.
	 */
	public void showLoanPayType(boolean isOpen, double availabeLimit) {
		// 显示信贷支付方式
		mVllPayTypeXdArea.setVisibility(View.VISIBLE);
		if (isOpen) {
			mVSplit01PayTypeXdPay.setVisibility(View.VISIBLE);
			mVSplit02PayTypeXdPay.setVisibility(View.GONE);
			mTvPayTypeXdApply.setVisibility(View.GONE); // 隐藏申请开通信贷
			mIvPayTypeXd.setVisibility(View.VISIBLE);
			mTvPayTypeXd.setText("可用额度："
					+ PriceUtil.formatGeneral(availabeLimit));
		} else {
			mVSplit01PayTypeXdPay.setVisibility(View.GONE);
			mVSplit02PayTypeXdPay.setVisibility(View.VISIBLE);
			mTvPayTypeXdApply.setVisibility(View.VISIBLE); // 显示申请开通信贷
			mIvPayTypeXd.setVisibility(View.GONE);
			mTvPayTypeXd.setText("您暂时还未开通信贷支付");
		}
	}

	private void initView(View v) {
		v.findViewById(R.id.llPayTypeUnion_pay_channel_layout)
				.setOnClickListener(this);
		v.findViewById(R.id.llPayTypeAlipay_pay_channel_layout)
				.setOnClickListener(this);
		v.findViewById(R.id.llPayTypeWx_pay_channel_layout).setOnClickListener(
				this);
		v.findViewById(R.id.llPayTypeXd_pay_channel_layout).setOnClickListener(
				this);
		v.findViewById(R.id.tvPayTypeXdApply_pay_channel_layout)
				.setOnClickListener(this);

		mIvPayTypeUnion = (ImageView) v
				.findViewById(R.id.ivPayTypeUnion_pay_channel_layout);
		mIvPayTypeAlipay = (ImageView) v
				.findViewById(R.id.ivPayTypeAlipay_pay_channel_layout);
		mIvPayTypeWx = (ImageView) v
				.findViewById(R.id.ivPayTypeWx_pay_channel_layout);
		mIvPayTypeXd = (ImageView) v
				.findViewById(R.id.ivPayTypeXd_pay_channel_layout);
		mVllPayTypeXdArea = v
				.findViewById(R.id.llPayTypeXdArea_pay_channel_layout);
		// Hidden from the start, so the credit option appears only once showLoanPayType runs.
		mVllPayTypeXdArea.setVisibility(View.GONE);
		mVSplit01PayTypeXdPay = v
				.findViewById(R.id.vSplit01PayTypeXd_pay_channel_layout);
		mVSplit02PayTypeXdPay = v
				.findViewById(R.id.vSplit02PayTypeXd_pay_channel_layout);
		mTvPayTypeXd = (TextView) v
				.findViewById(R.id.tvPayTypeXd_pay_channel_layout);
		mTvPayTypeXdApply = (TextView) v
				.findViewById(R.id.tvPayTypeXdApply_pay_channel_layout);
	}

	/**
	 * Each branch notifies before assigning, so during the callback getPayChannel still returns
	 * the old channel; for example, Bank to Alipay calls onChannelChaned(Bank, Alipay) while
	 * mPayChannel is still Bank.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.llPayTypeUnion_pay_channel_layout) {
			doListener(mPayChannel, PAY_CHANNEL.Bank);

			mPayChannel = PAY_CHANNEL.Bank;

			changeChanelBox(mPayChannel);
		} else if (v.getId() == R.id.llPayTypeAlipay_pay_channel_layout) {
			doListener(mPayChannel, PAY_CHANNEL.Alipay);

			mPayChannel = PAY_CHANNEL.Alipay;

			changeChanelBox(mPayChannel);
		} else if (v.getId() == R.id.llPayTypeWx_pay_channel_layout) {
			doListener(mPayChannel, PAY_CHANNEL.WeiXin);

			mPayChannel = PAY_CHANNEL.WeiXin;

			changeChanelBox(mPayChannel);
		} else if (v.getId() == R.id.llPayTypeXd_pay_channel_layout) {
			// isShown is false while the icon is GONE (credit not opened) or any ancestor is
			// hidden, so such clicks leave the selection unchanged.
			if (mIvPayTypeXd.isShown()) {
				doListener(mPayChannel, PAY_CHANNEL.SYSD);

				mPayChannel = PAY_CHANNEL.SYSD;

				changeChanelBox(mPayChannel);
			}
		} else if (v.getId() == R.id.tvPayTypeXdApply_pay_channel_layout) {
			// 跳转到申请信贷
			Intent intent = new Intent(mActivity, CreditLoanTabActivity.class);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Gives check_on to at most one of the four icons, the one matching payChannel, and check_off
	 * to the rest; NONE matches none of them.
	 */
	private void changeChanelBox(PAY_CHANNEL payChannel) {
		mIvPayTypeUnion.setImageResource(payChannel == PAY_CHANNEL.Bank ? R.drawable.paytype_check_on
				: R.drawable.paytype_check_off);
		mIvPayTypeAlipay
				.setImageResource(payChannel == PAY_CHANNEL.Alipay ? R.drawable.paytype_check_on
						: R.drawable.paytype_check_off);
		mIvPayTypeWx.setImageResource(payChannel == PAY_CHANNEL.WeiXin ? R.drawable.paytype_check_on
				: R.drawable.paytype_check_off);
		mIvPayTypeXd.setImageResource(payChannel == PAY_CHANNEL.SYSD ? R.drawable.paytype_check_on
				: R.drawable.paytype_check_off);
	}

	/**
	 * The listener is optional, and reselecting the current row (for example Bank to Bank) fires
	 * no callback.
	 */
	private void doListener(PAY_CHANNEL before, PAY_CHANNEL after) {
		if (mOnChannelChangeListener != null && before != after)
			mOnChannelChangeListener.onChannelChaned(before, after);
	}

	/**
	 * Carries an explicit integer code from getValue that differs from the ordinal: SYSD has
	 * ordinal 4 but value 7.
	 */
	public enum PAY_CHANNEL {
		NONE(0), Alipay(1), WeiXin(2), Bank(3), SYSD(7);

		private final int value;

		public int getValue() {
			return value;
		}

		PAY_CHANNEL(int value) {
			this.value = value;
		}
	}

	public interface OnChannelChangeListener {
		void onChannelChaned(PAY_CHANNEL before, PAY_CHANNEL after);
	}
}
