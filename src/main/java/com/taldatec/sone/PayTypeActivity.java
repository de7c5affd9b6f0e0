/*
 * Lets the user split an order's payment between per-dealer credit and an online payment channel,
 * then pays and checks the order. onCreate sets every dealer's credit input to its full available
 * credit. The dealer toggles, the master toggle and the channel picker keep the credit and online
 * amounts in step through showSplitMoney. The pay button refreshes the user, and updateBeforePay
 * posts the split to "order/pay" and starts the bank, Alipay, WeChat or SYSD flow. Each flow comes
 * back through onActivityResult, a posted Runnable or the WeChat listener to queryOrderState,
 * which needs mUpdateBeforePayInfo to be set by then.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.OrderStateParser;
import com.taldatec.sone.http.UpdateBeforePayParser;
import com.taldatec.sone.model.CanUseLoansDto;
import com.taldatec.sone.model.CreateOrderResult;
import com.taldatec.sone.model.OrderAndLoans;
import com.taldatec.sone.model.UpdateBeforePayInfo;
import com.taldatec.sone.model.UseLoansDto;
import com.taldatec.sone.util.LogHelper;
import com.taldatec.sone.util.PayChannelViewHelper;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.AlertDialog;
import com.taldatec.sone.view.InputDialog;
import com.taldatec.sone.view.MoneyTextWatcher;
import com.taldatec.sone.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 支付方式选择页面
 *
 */
public class PayTypeActivity extends BaseActivity implements View.OnClickListener,ToggleButton.OnToggleChanged,PayChannelViewHelper.OnChannelChangeListener
{
	private final String TAG = "PayTypeActivity";
	
	/**
	 * Registered in onCreate and removed in onDestroy; any WeChat pay response starts an order
	 * status query, whatever the response says.
	 */
	private WXPayEntryActivity.WXPayRespListener mWxPayRespListener;
	
	/**
	 * Order passed in the intent extra "orderInfo"; its orderAndLoansList entries hold each
	 * dealer's credit cap (loans), chosen amount (inputLoans) and use flag (isUseloans), and this
	 * screen edits them in place.
	 */
	private CreateOrderResult mOrderInfo;
	
	/**
	 * Body of the last successful "order/pay" response; queryOrderState reads its orderNo, so it
	 * must be set before any status query runs.
	 */
	private UpdateBeforePayInfo mUpdateBeforePayInfo;
	
	private ToggleButton mToggleBtnAll;
	private TextView mTvTotalPrice;
	private TextView mTvPayDetailLoans;
	private TextView mTvPayDetailMoney;
	private LinearLayout mLlLoansArea;
	 
	/**
	 * Owns the pay channel selection and reports changes through onChannelChaned.
	 */
	private PayChannelViewHelper mPayChannelViewHelper;
	
	/**
	 * Result code returned to the caller only when the order is known or confirmed as paid.
	 */
	public static final int mResultCodePaySuccess = 101;
	/**
	 * Request code for the Html5Activity pay pages; onActivityResult queries the order status for
	 * it whatever result code comes back.
	 */
	private final int mRequestCodeForPay = 100;
	
	/**
	 * Set when the pay response header code is 131; onBackPressed then leaves without the confirm
	 * dialog.
	 */
	private boolean mOrderRepay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paytype);
		
		// The extra must be present: the loop below dereferences the order's list without a null
		// check.
		mOrderInfo = (CreateOrderResult)getIntent().getSerializableExtra("orderInfo");
		// Each dealer starts with its whole available credit as the amount to use, e.g. loans 50
		// gives inputLoans 50.
		for(OrderAndLoans orderAndLoas : mOrderInfo.orderAndLoansList){
			orderAndLoas.inputLoans = orderAndLoas.loans;
		}
		
		initView();
		showSplitMoney();
		showDealerLoans();
		
		mWxPayRespListener = new WXPayEntryActivity.WXPayRespListener() {
			@Override
			public void onResp(BaseResp resp) {
				queryOrderState(QUERY_AFTER_PAY);
			}
		};
		WXPayEntryActivity.registPayRespListener(mWxPayRespListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		showProgressDialog(getString(R.string.loading));
		// User info is refreshed on every resume. The success flag is ignored, so the loan channel
		// is shown from whatever user data is current.
		refreshUserInfo(new OnRefreshListener() {
			@Override
			public void onRefresh(boolean success) {
				dismissProgressDialog();
				
				if(Global.currentLoginUser().thirdPartSYSDVisible()){
					double limit = 0d;
					if(mOrderInfo!=null && mOrderInfo.sysdUserCredit!=null){
						// The credit limit from the order wins; the user's thirdPartyCredit is
						// used only when the order carries no sysdUserCredit.
						limit = mOrderInfo.sysdUserCredit.creditAble;
					}else{
						limit = Global.currentLoginUser().thirdPartyCredit;
					}
					mPayChannelViewHelper.showLoanPayType(
							Global.currentLoginUser().thirdPartyApplyed(),
							limit);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		WXPayEntryActivity.unRegistPayRespListener(mWxPayRespListener);
		super.onDestroy();
	}

	private void initView(){
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common_title)).setText("支付方式");
		mToggleBtnAll = (ToggleButton)findViewById(R.id.toggleBtnAll_activity_paytype);
		mToggleBtnAll.setToggleOn();
		mToggleBtnAll.setOnToggleChanged(this);
		mTvTotalPrice = (TextView)findViewById(R.id.tvTotalPrice_activity_paytype);
		mTvTotalPrice.setText("合计：￥"+PriceUtil.formatGeneral(mOrderInfo.payMoney));
		mTvPayDetailLoans =(TextView)findViewById(R.id.tvPayDetailLoans_activity_paytype);
		mTvPayDetailMoney = (TextView)findViewById(R.id.tvPayDetailMoney_activity_paytype);
		findViewById(R.id.btnPay_activity_paytype).setOnClickListener(this);
		mPayChannelViewHelper = new PayChannelViewHelper(this, findViewById(R.id.llAll_pay_channel_layout));
		mPayChannelViewHelper.setOnChannelChangeListener(this);
		mLlLoansArea = (LinearLayout)findViewById(R.id.llLoansArea_activity_paytype);
	}
	
	/**
	 * Builds one row per dealer that has credit. Two indexes are kept because rows with loans <= 0
	 * are skipped: id_key_01 is the position in orderAndLoansList and id_key_02 is the row
	 * position in mLlLoansArea. For example, loans [0, 50, 20] give rows (1,0) and (2,1).
	 */
	private void showDealerLoans(){
		mLlLoansArea.removeAllViews();
		
		if(mOrderInfo!=null && mOrderInfo.orderAndLoansList!=null){
			int childIndex = 0;
			for(int i=0;i<mOrderInfo.orderAndLoansList.size();i++){
				final OrderAndLoans itemObj = mOrderInfo.orderAndLoansList.get(i);
				if(itemObj.loans<=0){
					// Dealers without credit are forced off so showSplitMoney and updateBeforePay
					// never count their inputLoans.
					itemObj.isUseloans = false;
					continue;
				}
				
				View v = getLayoutInflater().inflate(R.layout.paytype_loanstem_layout, null);
				TextView tvInputLoans = (TextView)v.findViewById(R.id.tvInputLoans_paytype_loanstem_layout);
				tvInputLoans.setText(PriceUtil.formatGeneral(itemObj.inputLoans));
				tvInputLoans.setTag(R.id.id_key_01, i);
				tvInputLoans.setTag(R.id.id_key_02, childIndex);
				tvInputLoans.setOnClickListener(PayTypeActivity.this);
				ToggleButton toggleBtn = (ToggleButton)v.findViewById(R.id.toggleBtn_paytype_loanstem_layout);
				toggleBtn.setTag(R.id.id_key_01, i);
				toggleBtn.setTag(R.id.id_key_02, childIndex);
				if(itemObj.isUseloans){
					toggleBtn.setToggleOn();
				}else{
					toggleBtn.setToggleOff();
				}
				toggleBtn.setOnToggleChanged(PayTypeActivity.this);
				TextView tvDealerName = (TextView)v.findViewById(R.id.tvDealerName_paytype_loanstem_layout);
				tvDealerName.setText(itemObj.dealerName);
				TextView tvHasLoans = (TextView)v.findViewById(R.id.tvHasLoans_paytype_loanstem_layout);
				tvHasLoans.setText("￥"+PriceUtil.formatGeneral(itemObj.loans));
				
				mLlLoansArea.addView(v);
				
				childIndex ++;
			}
		}
		
		// With no dealer rows the master toggle is hidden, but it stays in the layout (INVISIBLE),
		// so the layout keeps its size.
		if(mLlLoansArea.getChildCount()==0){
			mToggleBtnAll.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		if(mOrderRepay){
			super.onBackPressed();
		}else{
			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.setTitle("温馨提示");
			alertDialog.setMessage("您还未完成订单支付");
			alertDialog.setLeftButtonClickListener("放弃支付", new AlertDialog.OnButtonClickListener() {
				@Override
				public void onButtonClick(AlertDialog dialog) {
					dialog.dismiss();
					PayTypeActivity.this.finish();
				}
			});
			alertDialog.setRightButtonClickListener("继续支付", null);
			alertDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Passes the view and 3000 to ViewClickDelayUtil before the click is handled.
		ViewClickDelayUtil.clickDelay(this, v, 3000);
		
		if(v.getId()==R.id.ivBack_common_title){
			
			onBackPressed();
			
		}else if(v.getId()==R.id.tvInputLoans_paytype_loanstem_layout){
			
			final TextView tvInputLoans = (TextView)v;
			InputDialog dialog = new InputDialog(this);
			dialog.setTitle("信用支付金额");
			dialog.setOnLayoutDrawedListener(new InputDialog.OnLayoutDrawedListener() {
				@Override
				public void onLayoutDrawed(InputDialog dialog) {
					final EditText editText= dialog.getInputView();
					editText.setHint("请输入");
					editText.setText(tvInputLoans.getText().toString());
					editText.post(new Runnable() {
						@Override
						public void run() {
							editText.setSelection(editText.length());
						}
					});
					// The key listener accepts only digits and '.', and the filter below caps the
					// text at 10 characters; MoneyTextWatcher also watches the text.
					editText.setKeyListener(new NumberKeyListener() {
						@Override
						protected char[] getAcceptedChars() {
							return "1234567890.".toCharArray();
						}
						@Override
						public int getInputType() {
							return android.text.InputType.TYPE_CLASS_NUMBER; 
						}
					});
					editText.addTextChangedListener(new MoneyTextWatcher(dialog.getContext(), editText));
					editText.setSingleLine();
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
				}
			});
			dialog.setLeftButtonClickListener("取消", null);
			dialog.setRightButtonClickListener("确定", new InputDialog.OnButtonClickListener() {
				@Override
				public void onButtonClick(InputDialog dialog,EditText editText) {
					
					// Any early return below leaves the dialog open so the user can correct the
					// amount. Only a valid amount dismisses it.
					if(editText.length()>0){
						try {
							double inputLoans = Double.parseDouble(editText.getText().toString());
							// id_key_01 gives the list position, not the row position, so it
							// indexes orderAndLoansList directly.
							int index = Integer.parseInt(tvInputLoans.getTag(R.id.id_key_01).toString());
							OrderAndLoans itemObj = mOrderInfo.orderAndLoansList.get(index);
							// The amount may not exceed the order or the dealer's credit. For
							// example, with orderMoney 100 and loans 60, an input of 80 passes the
							// first check and fails the second.
							if(inputLoans>itemObj.orderMoney){
								SToast.makeText(dialog.getContext(), "输入金额大于了订单金额", SToast.LENGTH_SHORT).show();
								return;
							}
							if(inputLoans>itemObj.loans){
								SToast.makeText(dialog.getContext(), "输入金额大于了剩余额度", SToast.LENGTH_SHORT).show();
								return;
							}
							
							tvInputLoans.setText(PriceUtil.formatGeneral(inputLoans));
							itemObj.inputLoans = inputLoans;
							showSplitMoney();
							
							dialog.dismiss();
						} catch (NumberFormatException e) {
							SToast.makeText(dialog.getContext(), "请输入合法的金额", SToast.LENGTH_SHORT).show();
						}
						
					}else{
						SToast.makeText(dialog.getContext(), "请输入", SToast.LENGTH_SHORT).show();
					}
					
				}
			});
			dialog.show();
			
		}else if(v.getId()==R.id.btnPay_activity_paytype){
			
			// User info is refreshed before paying so a disabled account is caught. If the refresh
			// fails, the click does nothing.
			refreshUserInfo(new OnRefreshListener() {
				@Override
				public void onRefresh(boolean success) {
					if(success){
						if("1".equals(Global.currentLoginUser().status)){	// 是否停用
							SToast.makeText(PayTypeActivity.this, getString(R.string.user_not_useable), SToast.LENGTH_SHORT).show();
							logout(PayTypeActivity.this, false);
							return;
						}
						
						updateBeforePay();
					}
				}
			});
		}
	}

	@Override
	public void onChannelChaned(PayChannelViewHelper.PAY_CHANNEL before, PayChannelViewHelper.PAY_CHANNEL after) {
		if(after == PayChannelViewHelper.PAY_CHANNEL.SYSD){
			if(mToggleBtnAll.isToggleOn()){
				mToggleBtnAll.toggle();
			}else{
				onToggle(mToggleBtnAll, false);
			}
		}else if(before == PayChannelViewHelper.PAY_CHANNEL.SYSD && after != PayChannelViewHelper.PAY_CHANNEL.SYSD){
			if(!mToggleBtnAll.isToggleOn()){
				mToggleBtnAll.toggle();
			}
		}
	}

	/**
	 * Handles both the master toggle and the dealer row toggles. A null tag on the master means
	 * the change should spread to every row. A non-null tag means the master only caught up with
	 * its rows, so the tag is cleared and the rows are left alone.
	 */
	@Override
	public void onToggle(ToggleButton v, boolean on) {
		
		if(v.getId()==R.id.toggleBtnAll_activity_paytype){
			
			if(mToggleBtnAll.getTag()==null){
				for(int i=0;i<mLlLoansArea.getChildCount();i++){
					View childView = mLlLoansArea.getChildAt(i);
					ToggleButton toggleBtn = (ToggleButton)childView.findViewById(R.id.toggleBtn_paytype_loanstem_layout);
					TextView tvInput = (TextView)childView.findViewById(R.id.tvInputLoans_paytype_loanstem_layout);
					int index = Integer.parseInt(toggleBtn.getTag(R.id.id_key_01).toString());
					mOrderInfo.orderAndLoansList.get(index).isUseloans = on;
					if(on){
						toggleBtn.setToggleOn();
						tvInput.setVisibility(View.VISIBLE);
					}else{
						toggleBtn.setToggleOff();
						tvInput.setVisibility(View.GONE);
					}
				}
			}else{
				mToggleBtnAll.setTag(null);
			}
			
		}else if(v.getId()==R.id.toggleBtn_paytype_loanstem_layout){
			
			// Only the row at the toggled position changes its order entry and the visibility of
			// its amount. The loop also counts how many rows now differ from the master.
			int childPosition = Integer.parseInt(v.getTag(R.id.id_key_02).toString());
			int count = 0;
			for(int i=0;i<mLlLoansArea.getChildCount();i++){
				View childView = mLlLoansArea.getChildAt(i);
				ToggleButton toggleBtn = (ToggleButton)childView.findViewById(R.id.toggleBtn_paytype_loanstem_layout);
				TextView tvInput = (TextView)childView.findViewById(R.id.tvInputLoans_paytype_loanstem_layout);
				if(i==childPosition){
					int index = Integer.parseInt(toggleBtn.getTag(R.id.id_key_01).toString());
					mOrderInfo.orderAndLoansList.get(index).isUseloans = on;
					if(on){
						tvInput.setVisibility(View.VISIBLE);
					}else{
						tvInput.setVisibility(View.GONE);
					}
				}
				if(toggleBtn.isToggleOn()!=mToggleBtnAll.isToggleOn()){
					count++;
				}
			}
			// When every row disagrees with the master, the master is flipped to match them. For
			// example, the master is on and all three rows are switched off one by one. The tag is
			// set first so the master's own onToggle skips spreading the change back to the rows.
			if(count==mLlLoansArea.getChildCount()){
				mToggleBtnAll.setTag("don't do anything");
				mToggleBtnAll.toggle();
			}
		}
		
		// Turning credit on while SYSD is selected moves the channel to Bank, keeping the
		// SYSD/credit exclusion from the other side.
		if(on && mPayChannelViewHelper.getPayChannel()==PayChannelViewHelper.PAY_CHANNEL.SYSD){
			mPayChannelViewHelper.setPayChannel(PayChannelViewHelper.PAY_CHANNEL.Bank);
		}
		
		showSplitMoney();
	}
	
	/**
	 * Credit part is the sum of inputLoans over the used dealers, and the online part is payMoney
	 * minus that. For example, with payMoney 300, dealer B using 50 and C's 20 unused, it shows 50
	 * and 250.
	 */
	private void showSplitMoney(){
		if(mOrderInfo != null){
			double loansPay = 0d;
			if(mOrderInfo.orderAndLoansList != null){
				for(OrderAndLoans item:mOrderInfo.orderAndLoansList){
					if(item.isUseloans){
						loansPay = PriceUtil.addPrice(loansPay, item.inputLoans);
					}
				}
			}
			
			double linePay = PriceUtil.subtractPrice(mOrderInfo.payMoney, loansPay);
			
			mTvPayDetailLoans.setText("￥"+PriceUtil.formatGeneral(loansPay));
			mTvPayDetailMoney.setText("￥"+PriceUtil.formatGeneral(linePay));
		}
	}
	
	/**
	 * Every dealer is sent: unused ones with 0, used ones with inputLoans. The same subtraction as
	 * showSplitMoney decides the channel. If nothing is left to pay (for example payMoney 100 with
	 * 100 credit), NONE is sent instead of the selected channel.
	 */
	private void updateBeforePay(){
		if(mOrderInfo != null && mOrderInfo.orderAndLoansList != null){
			
			double payMoney = mOrderInfo.payMoney;
			
			HttpRequest httpRequest = new HttpRequest(this);
			httpRequest.addBodyParam("orderNo", mOrderInfo.orderNo);
			List<UseLoansDto> useLoansList = new ArrayList<UseLoansDto>();
			for(OrderAndLoans orderAndLoans : mOrderInfo.orderAndLoansList){
				if(orderAndLoans.isUseloans){
					UseLoansDto useLoansDto = new UseLoansDto(orderAndLoans.dealerId, orderAndLoans.inputLoans);
					useLoansList.add(useLoansDto);
					payMoney = PriceUtil.subtractPrice(payMoney, orderAndLoans.inputLoans);
				}else{
					UseLoansDto useLoansDto = new UseLoansDto(orderAndLoans.dealerId, 0d);
					useLoansList.add(useLoansDto);
				}
			}
			httpRequest.addBodyParam("useLoansList", useLoansList);
			final PayChannelViewHelper.PAY_CHANNEL payChannel = payMoney>0 ? mPayChannelViewHelper.getPayChannel():PayChannelViewHelper.PAY_CHANNEL.NONE;
			httpRequest.addBodyParam("payChannel", payChannel.getValue());
			
			showProgressDialog(getString(R.string.loading));
			
			httpRequest.exec("order/pay",new HttpRequest.OnCallbackListener() {
				
				@Override
				public void onCallback(String data, int status, String error) {
					dismissProgressDialog();
					
					if(!doDefaultCallback(data, status, error)){
						return;
					}
					
					UpdateBeforePayParser parser = new UpdateBeforePayParser(data);	
					
					// On this code the server may return updated credit limits, which doCanUseList
					// applies to the rows.
					if(parser.data.header!=null && 123 == parser.data.header.code){// 剩余信用额度不足
						SToast.makeText(PayTypeActivity.this, "剩余信用额度不足，请核实!", SToast.LENGTH_SHORT).show();
						// 修改可使用列表
						if(parser.data.body!=null && parser.data.body.canuseList!=null){
							doCanUseList(parser.data.body.canuseList);
						}
					}
					else if(parser.data.header!=null && (129 == parser.data.header.code || 134 == parser.data.header.code)){	// 超额了
						
						AlertDialog alertDialog = new AlertDialog(PayTypeActivity.this);
						alertDialog.setMessage("对不起，您的信用额度已超额，请先还款再进行购买");
						alertDialog.setLeftButtonClickListener("返回", new AlertDialog.OnButtonClickListener() {
							@Override
							public void onButtonClick(AlertDialog dialog) {
								dialog.dismiss();
							}
						});
						alertDialog.show();
						
					}else if(parser.data.header!=null && (131 == parser.data.header.code || 132 == parser.data.header.code)){
						// 131 and 132 both show the server message or a generic error; only 131
						// also lets the back button leave freely.
						if(131 == parser.data.header.code){
							mOrderRepay = true;
						}
						if(TextUtils.isEmpty(parser.data.header.msg)){
							SToast.makeText(PayTypeActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
						}else{
							SToast.makeText(PayTypeActivity.this, parser.data.header.msg, SToast.LENGTH_SHORT).show();
						}
						
					}else{
					
						int code = doDefaultParser(parser);
						if(code == 1){
							SToast.makeText(PayTypeActivity.this,getString(R.string.unknow_error), SToast.LENGTH_SHORT).show();
						}else if(code == 2){
							mUpdateBeforePayInfo = parser.data.body;
							
							// The amount left to pay is taken from the server response, not from
							// the local split. With nothing left, the page reports success
							// straight away.
							if(mUpdateBeforePayInfo.payMoney <= 0){	// 如果完全使用信用了，支付成功
								Intent intent = new Intent(PayTypeActivity.this, PayResultActivity.class);
								intent.putExtra("success", true);
								startActivity(intent);
								setResult(mResultCodePaySuccess);
								finish();
								
							}else if(payChannel == PayChannelViewHelper.PAY_CHANNEL.Bank){
								Intent intent = new Intent(PayTypeActivity.this,Html5Activity.class);
								intent.putExtra("title", "");
								intent.putExtra("url", mUpdateBeforePayInfo.url);
								startActivityForResult(intent, mRequestCodeForPay);
							}else if(payChannel == PayChannelViewHelper.PAY_CHANNEL.Alipay){
								if(TextUtils.isEmpty(mUpdateBeforePayInfo.params)){
									SToast.makeText(PayTypeActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
								}else{
									// PayTask.pay runs on a worker thread. Its result is only
									// logged, and the status query is posted back to the main
									// thread through a view.
									new Thread(){
										@Override
										public void run() {
											super.run();
											PayTask aliPay = new PayTask(PayTypeActivity.this);
											String result= aliPay.pay(mUpdateBeforePayInfo.params, true);
											LogHelper.d(TAG, "aliPay.result="+result);
											mToggleBtnAll.post(new Runnable() {
												@Override
												public void run() {
													queryOrderState(QUERY_AFTER_PAY);
												}
											});
										}
									}.start();
								}
							}else if(payChannel == PayChannelViewHelper.PAY_CHANNEL.WeiXin){
								if(TextUtils.isEmpty(mUpdateBeforePayInfo.params)){
									SToast.makeText(PayTypeActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
								}else{
									// The WeChat request is built from the server's params JSON.
									// Any missing field throws into the catch, which shows a
									// generic error. The result arrives later through
									// mWxPayRespListener.
									IWXAPI iwxapi = WXAPIFactory.createWXAPI(PayTypeActivity.this,null);
									if(!iwxapi.isWXAppSupportAPI()){
										SToast.makeText(PayTypeActivity.this, R.string.wx_not_support_pay, SToast.LENGTH_SHORT).show();
									}else{
										try {
											boolean registSuccess = iwxapi.registerApp(Global.WXAPPID);
											LogHelper.d(TAG, "weixin.registerApp.success="+registSuccess);
											
											JSONObject json = new JSONObject(mUpdateBeforePayInfo.params);
									         
								         	PayReq request = new PayReq();
								         	request.appId = json.getString("appid");
								         	request.partnerId = json.getString("partnerid");
								         	request.prepayId= json.getString("prepayid");
								         	request.packageValue = json.getString("package");
								         	request.nonceStr= json.getString("noncestr");
								         	request.timeStamp= json.getString("timestamp");
								         	request.sign= json.getString("sign");
								         	boolean success = iwxapi.sendReq(request);
								         	LogHelper.d(TAG, "iwxapi.sendReq="+success);
										} catch (Exception e) {
											e.printStackTrace();
											SToast.makeText(PayTypeActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
										}
									}
								}
							}else if(payChannel == PayChannelViewHelper.PAY_CHANNEL.SYSD){
								// SYSD opens the same web page as Bank, but asks Html5Activity to
								// POST the server's params to the url.
								Intent intent = new Intent(PayTypeActivity.this,Html5Activity.class);
								intent.putExtra("title", "");
								intent.putExtra("url", mUpdateBeforePayInfo.url);
								intent.putExtra("postLoad", true);
								intent.putExtra("postData", mUpdateBeforePayInfo.params);
								startActivityForResult(intent, mRequestCodeForPay);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * For each dealer returned by the server, the first order entry with a matching dealerId gets
	 * the new credit cap, and its chosen amount is lowered to fit. For example, inputLoans 80 with
	 * useLoans 50 becomes 50. Rows and totals are then rebuilt.
	 */
	private void doCanUseList(List<CanUseLoansDto> canuseList){
		if(canuseList != null){
			for(CanUseLoansDto loans : canuseList){
				for(OrderAndLoans orderAndLoans : mOrderInfo.orderAndLoansList){
					if(loans.dealerId.equals(orderAndLoans.dealerId)){
						orderAndLoans.loans = loans.useLoans;
						if(orderAndLoans.inputLoans > loans.useLoans){
							orderAndLoans.inputLoans = loans.useLoans;
						}
						break;
					}
				}
			}
		}
		
		showDealerLoans();
		showSplitMoney();
	}
	
	/**
	 * Asks the user to confirm the payment. "重新下单" closes the page; "支付成功" runs a second status
	 * query in the confirmed mode. The dialog cannot be dismissed by back or an outside tap.
	 */
	private void isPaySuccessDialog(){
		AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle("温馨提示");
		dialog.setMessage("请确认是否支付成功？");
		dialog.setLeftButtonClickListener("重新下单", new AlertDialog.OnButtonClickListener(){
			@Override
			public void onButtonClick(AlertDialog dialog) {
				dialog.dismiss();
				PayTypeActivity.this.finish();
			}
		});
		dialog.setRightButtonClickListener("支付成功", new AlertDialog.OnButtonClickListener(){
			@Override
			public void onButtonClick(AlertDialog dialog) {
				queryOrderState(QUERY_USER_CONFIRMED);
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
	
	// 支付返回后自动查询
	private final static int QUERY_AFTER_PAY = 0;
	// 用户确认支付成功后查询
	private final static int QUERY_USER_CONFIRMED = 1;
	/**
	 * opt selects how a failure is handled. QUERY_AFTER_PAY falls back to asking the user through
	 * isPaySuccessDialog. QUERY_USER_CONFIRMED opens a failure result page but leaves this page
	 * open, except after a successful status read, where it also finishes.
	 */
	private void queryOrderState(int opt){		
		
		HttpRequest httpRequest = new HttpRequest(this);
		httpRequest.addBodyParam("orderNo", mUpdateBeforePayInfo.orderNo);
		
		showProgressDialog(getString(R.string.loading));
		
		httpRequest.exec("order/querystatus", new HttpRequest.OnCallbackListener() {
			@Override
			public void onCallback(String data, int status, String error) {
				dismissProgressDialog();
				
				if(!doDefaultCallback(data, status, error)){
					if(opt == QUERY_AFTER_PAY){
						isPaySuccessDialog();
					}else{
						Intent intent = new Intent(PayTypeActivity.this, PayResultActivity.class);
						intent.putExtra("success", false);
						startActivity(intent);
					}
					return;
				}
				
				OrderStateParser parser = new OrderStateParser(data);	
				
				int code = doDefaultParser(parser);
				if(code == 2){
					String state = parser.data.body;
					if(opt == QUERY_AFTER_PAY){
						// Only state "1" counts as paid here; any other state asks the user
						// instead.
						if("1".equals(state)){	// 已支付
							Intent intent = new Intent(PayTypeActivity.this, PayResultActivity.class);
							intent.putExtra("success", true);
							startActivity(intent);
							setResult(mResultCodePaySuccess);
							finish();
						}else{
							isPaySuccessDialog();
						}
					}else if(opt == QUERY_USER_CONFIRMED){
						// After the user's confirmation the result page is shown either way, but
						// the success result code is set only when the server reports state "1".
						boolean success = "1".equals(state) ? true:false;
						if(success){
							setResult(mResultCodePaySuccess);
						}
						Intent intent = new Intent(PayTypeActivity.this, PayResultActivity.class);
						intent.putExtra("success", success);
						startActivity(intent);
						finish();
					}
				}else{	// 订单异常
					if(opt == QUERY_AFTER_PAY){
						isPaySuccessDialog();
					}else{
						Intent intent = new Intent(PayTypeActivity.this, PayResultActivity.class);
						intent.putExtra("success", false);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		// The result code of the web page is ignored; the server order status decides the outcome.
		if(requestCode == mRequestCodeForPay){
			queryOrderState(QUERY_AFTER_PAY);
		}
		
	}
}
