/*
 * Shows one credit bill's total, repaid and outstanding amounts and its due date, above a tabbed
 * pager whose adapter is built from the bill id passed as the dataId extra. The summary is fetched
 * from credit/creditbillinfo on each resume and kept in mCreditBillInfo. The pay button's handler
 * later reads that field to start RepayActivity with the outstanding amount. When the screen is
 * opened with an id extra, that message is also marked read.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldatec.sone.adapter.CreditBillDetailPagerAdapter;
import com.taldatec.sone.http.CreditBillDetailParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.CreditBillInfo;
import com.taldatec.sone.model.ReturnMoneyDto;
import com.taldatec.sone.util.DateUtil;
import com.taldatec.sone.util.PriceUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 信用账单详情
 *
 */
public class CreditBillDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private final String TAG = "CreditBillDetailActivity";
	
	private String mCreditBillId;
	
	//显示信息：总金额，已还金，未还金额，还款日期
	private TextView mTvTotal, mTvHasPay, mTvNotPay, mTvPayTime;
	private View mMore;
	private TabPageIndicator mPageIndicator;
	private ViewPager mViewPager;
	private CreditBillDetailPagerAdapter mPagerAdapter;
	
	private CreditBillInfo mCreditBillInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//不使用系统自带标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// setContentView must follow requestWindowFeature, which Android rejects once content has
		// been added.
		setContentView(R.layout.activity_creditbill_detail);
		mCreditBillId = getIntent().getStringExtra("dataId");
		//initView 需要用到 mCreditBillId
		initView(); 
		// Shown once here and dismissed by the loadLoansInfo callback, so later resumes reload
		// without a dialog.
		showProgressDialog(getString(R.string.loading));
		if (getIntent().hasExtra("id")) {
			int msgId = getIntent().getIntExtra("id", 0);
			setMessageReaded(msgId);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadLoansInfo();
	}

	private void initView() {
		
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common_title)).setText("账单详情");
		TextView tvMore = ((TextView)findViewById(R.id.tvMore_common_title));
		tvMore.setText("立即还款");
		tvMore.setVisibility(View.VISIBLE);
		mMore = findViewById(R.id.flMore_common_title);
		mMore.setOnClickListener(this);
		mMore.setVisibility(View.INVISIBLE); //只有欠款是才显示还款按钮
		
		mTvTotal = (TextView) findViewById(R.id.tvTotal_activity_creditbill_detail);
		mTvHasPay = (TextView) findViewById(R.id.tvHasPay_activity_creditbill_detail);
		mTvNotPay = (TextView) findViewById(R.id.tvNotPay_activity_creditbill_detail);
		mTvPayTime = (TextView) findViewById(R.id.tvPayTime_activity_creditbill_detail);
		
		mPageIndicator = (TabPageIndicator) findViewById(R.id.indicator_activity_creditbill_detail);
		mViewPager = (ViewPager) findViewById(R.id.pager_activity_creditbill_detail);
		mPagerAdapter = new CreditBillDetailPagerAdapter(getSupportFragmentManager(), mCreditBillId);
		mViewPager.setAdapter(mPagerAdapter);
		// The indicator builds its tabs from the pager's adapter, so the adapter must be set on
		// the pager first.
		mPageIndicator.setViewPager(mViewPager);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivBack_common_title) {
			finish();
		} else if(v.getId() == R.id.flMore_common_title) {
			// Does nothing until a load has stored a bill; the button also stays hidden until
			// then.
			if(mCreditBillInfo != null) {
				//总金额-已还金额=未还金额
				double notPay = PriceUtil.subtractPrice(mCreditBillInfo.amount, mCreditBillInfo.repayment);
				ArrayList<ReturnMoneyDto> returnMoneyList = new ArrayList<ReturnMoneyDto>();
				// A single repayment entry for this bill, with the outstanding amount in both
				// amount fields; an amount of 500 and a repayment of 200 give 300 for each.
				returnMoneyList.add(new ReturnMoneyDto(mCreditBillInfo.dealerId, mCreditBillInfo.id, notPay, notPay));
				Intent intent = new Intent(this, RepayActivity.class);
				intent.putExtra("editable", true);
				intent.putExtra("returnMoneyList", returnMoneyList);
				startActivity(intent);
			}
		}
	}
	
	private void loadLoansInfo() {
		HttpRequest httpRequest = new HttpRequest(this);
		// The bill id from the dataId extra is sent as accountId.
		httpRequest.addBodyParam("accountId", mCreditBillId);
		
		httpRequest.exec("credit/creditbillinfo" , new HttpRequest.OnCallbackListener() {
			
			@Override
			public void onCallback(String data, int status, String error) {
				// Dismissed before the result is checked, so a failed request also clears the
				// dialog.
				dismissProgressDialog();
				if (doDefaultCallback(data, status, error)) {
					CreditBillDetailParser parser = new CreditBillDetailParser(data);
					int code = doDefaultParser(parser);
					if (code == 2) {
						// Stored even when null, so a later pay tap does nothing if the response
						// has no body.
						mCreditBillInfo = parser.data.body;
						if (mCreditBillInfo != null) {
							mTvTotal.setText(PriceUtil.formatGeneral(mCreditBillInfo.amount));
							mTvHasPay.setText(PriceUtil.formatGeneral(mCreditBillInfo.repayment));
							// Derived from the two amounts rather than read from the response: 500
							// total and 200 repaid show 300 unpaid.
							double notPay = PriceUtil.subtractPrice(mCreditBillInfo.amount, mCreditBillInfo.repayment);
							mTvNotPay.setText(PriceUtil.formatGeneral(notPay));
							mTvPayTime.setText("还款日期：" + DateUtil.formatDate(mCreditBillInfo.repaymentTime, "yyyy-MM-dd"));
							
							// A reload that finds the bill fully paid hides the button again.
							mMore.setVisibility(notPay > 0 ? View.VISIBLE : View.INVISIBLE); //欠款才可以还款
						}
					}
				}
			}
		});
	}
}
