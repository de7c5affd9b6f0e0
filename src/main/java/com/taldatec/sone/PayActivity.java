/*
 * Collects bank-card payment details (bank, card number, reserved phone, holder name and ID
 * number), then leads to entry of a six-digit payment password. Name and ID are prefilled from
 * Global.currentLoginUser(), while bank, card and phone come from dialogs opened by tapping their
 * text views. The card and phone views display a masked value and keep the raw value in the view's
 * tag, which submit reads. submit checks each field in order, then either asks for the payment
 * password or first opens UpdatePayPwdActivity and asks once that returns RESULT_OK.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.model.BankInfo;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.StringUtils;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.BankCodeDialog;
import com.taldatec.sone.view.BankDialog;
import com.taldatec.sone.view.InputDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付
 * 
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvBank;					// 银行
	private TextView mTvCardNum;				// 银行卡号
	private TextView mTvPhone;				// 手机号码
	private EditText mEtName;					// 姓名
	private EditText mEtIDCard;				// 身份证号码
	
	/**
	 * Links the UpdatePayPwdActivity result back to onActivityResult.
	 */
	private final int mRequestCodeForPayPwd = 3001; // 设置支付密码的requestCode

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initView();
		
		mEtName.setText(Global.currentLoginUser().linkName);
		// Puts the cursor after the prefilled text so editing continues at the end.
		mEtName.setSelection(mEtName.length());
		mEtIDCard.setText(Global.currentLoginUser().idcardNo);
		mEtIDCard.setSelection(mEtIDCard.length());
	}

	private void initView() {
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle_common_title)).setText("支付");

		mTvBank = (TextView) findViewById(R.id.tvBank_activity_pay);
		mTvBank.setOnClickListener(this);
		
		mTvCardNum = (TextView) findViewById(R.id.tvCardNum_activity_pay);
		mTvCardNum.setOnClickListener(this);

		mTvPhone = (TextView) findViewById(R.id.tvPhone_activity_pay);
		mTvPhone.setOnClickListener(this);
		
		mEtName = (EditText) findViewById(R.id.etName_activity_pay);
		
		mEtIDCard = (EditText) findViewById(R.id.etIDCard_activity_pay);
		
		findViewById(R.id.btnSubmit_activity_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Applied to every clickable view here, before dispatching on its id.
		ViewClickDelayUtil.clickDelay(this, v);
		if (v.getId() == R.id.ivBack_common_title) {// 返回按钮
			finish();
		} else if (v.getId() == R.id.btnSubmit_activity_pay) {// 提交
			submit();
		} else if (v.getId() == R.id.tvBank_activity_pay) {// 选择银行
			final BankDialog bankDialog = new BankDialog(this);
			// The bank choices are a fixed in-memory list. The dialog reports only a position,
			// which indexes this same list.
			final List<BankInfo> list = new ArrayList<BankInfo>();
			list.add(new BankInfo("1001", "华夏银行"));
			list.add(new BankInfo("1002", "招商银行"));
			list.add(new BankInfo("1003", "民生银行"));
			list.add(new BankInfo("1004", "中国银行"));
			list.add(new BankInfo("1005", "工商银行"));
			bankDialog.setBankData(list);
			bankDialog.setOnConfirmListener(new BankDialog.OnConfirmListener() {
				@Override
				public void onConfirm(int position) {
					mTvBank.setText(list.get(position).bankName);
				}
			});
			bankDialog.show();
		} else if (v.getId() == R.id.tvCardNum_activity_pay) {// 输入银行卡号
			BankCodeDialog dialog = new BankCodeDialog(this);
			dialog.setOnConfirmListener(new BankCodeDialog.OnConfirmListener() {
				@Override
				public void onConfirm(BankCodeDialog dialog, CharSequence textCode, CharSequence passwordCode) {
					// Length is checked on the raw text. The view shows the dialog's masked form,
					// and the tag keeps the raw digits for submit.
					if (TextUtils.isEmpty(textCode)) {
						SToast.makeText(PayActivity.this, "请输入银行卡号", SToast.LENGTH_SHORT).show();
					} else if (textCode.length() < 15) {
						SToast.makeText(PayActivity.this, "银行卡号不能<15位", SToast.LENGTH_SHORT).show();
					} else {
						mTvCardNum.setText(passwordCode);
						mTvCardNum.setTag(textCode);
						dialog.dismiss();
					}
				}
			});
			dialog.show();
		} else if (v.getId() == R.id.tvPhone_activity_pay) {// 输入手机号码
			final InputDialog dialog = new InputDialog(this);
			dialog.setTitle("手机号码");
			dialog.setOnLayoutDrawedListener(new InputDialog.OnLayoutDrawedListener() {
				@Override
				public void onLayoutDrawed(InputDialog dd) {
					EditText view = dd.getInputView();
					view.setHint("请输入银行预留手机号");
					view.setInputType(InputType.TYPE_CLASS_NUMBER);
					view.setSingleLine();
					// Caps input at 11 characters.
					view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
				}
			});
			dialog.setLeftButtonClickListener("取消", null);
			dialog.setRightButtonClickListener("确定", new InputDialog.OnButtonClickListener() {
				@Override
				public void onButtonClick(InputDialog dd, EditText view) {
					String input = view.getText().toString().trim();
					// Validates against Global.RegExp.PHONE. A failed check keeps the dialog open
					// and refocuses the input.
					if (!StringUtils.regExpVerify(input, Global.RegExp.PHONE)) {
						SToast.makeText(PayActivity.this, "请输入11有效的手机号码", SToast.LENGTH_SHORT).show();
						view.requestFocus();
					} else {
						mTvPhone.setTag(input);
						// Indices 4 to 7 become asterisks, so 12345678901 is shown as 1234****901.
						// The unmasked number has already been stored in the tag.
						char[] chars = input.toCharArray();
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < chars.length; i++) {
							if (i > 3 && i < 8) {
								sb.append("*");
							} else {
								sb.append(chars[i]);
							}
						}
						mTvPhone.setText(sb.toString());
						dialog.dismiss();
					}
				}
			});
			dialog.show();
		}
	}

	// 提交
	private void submit() {
		// Fields are checked top to bottom, and the first empty one stops submission with a toast.
		String bankName = mTvBank.getText().toString();
		if (TextUtils.isEmpty(bankName)) {
			SToast.makeText(this, "选择银行", SToast.LENGTH_SHORT).show();
			return;
		}
		
		String bankCard = mTvCardNum.getText().toString().trim();
		if (TextUtils.isEmpty(bankCard)) {
			SToast.makeText(this, "请输入银行卡号", SToast.LENGTH_SHORT).show();
			mTvCardNum.requestFocus();
			return;
		}
		// The card dialog set the tag together with the text, so it holds the unmasked number.
		String bankCardTemp = mTvCardNum.getTag().toString();
		
		String phone = mTvPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			SToast.makeText(this, "请输银行预留手机号", SToast.LENGTH_SHORT).show();
			mTvPhone.requestFocus();
			return;
		}
		// Same pattern as the card: the tag holds the number typed in the phone dialog.
		String phoneTemp = mTvPhone.getTag().toString();
		
		String holderName = mEtName.getText().toString().trim();
		if (TextUtils.isEmpty(holderName)) {
			SToast.makeText(this, "请输入开户人姓名", SToast.LENGTH_SHORT).show();
			mEtName.requestFocus();
			return;
		}

		String idCardNo = mEtIDCard.getText().toString().trim();
		if (TextUtils.isEmpty(idCardNo)) {
			SToast.makeText(this, "请输入开户人身份证号码", SToast.LENGTH_SHORT).show();
			mEtIDCard.requestFocus();
			return;
		}

		// payStatus 1 shows the password dialog at once. Any other value opens
		// UpdatePayPwdActivity first and passes payStatus along.
		if (Global.currentLoginUser().payStatus == 1) {// 检查是否设置了支付密码
			showInputPayPwdDialog();
		} else {
			Intent intent = new Intent(this, UpdatePayPwdActivity.class);
			intent.putExtra("payStatus", Global.currentLoginUser().payStatus);
			startActivityForResult(intent, mRequestCodeForPayPwd);
		}
	}

	// 验证支付密码
	private void veryPayPwd(String payPwd) {
		// Shows a toast and opens PayResultActivity with success set to true. The entered password
		// is not passed on.
		SToast.makeText(this, "验证码支付密码", SToast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, PayResultActivity.class);
		intent.putExtra("success", true);
		startActivity(intent);
	}

	// 显示输入支付密码对话框
	private void showInputPayPwdDialog() {
		final InputDialog dialog = new InputDialog(this);
		dialog.setTitle("支付密码");
		dialog.setOnLayoutDrawedListener(new InputDialog.OnLayoutDrawedListener() {
			@Override
			public void onLayoutDrawed(InputDialog dd) {
				EditText view = dd.getInputView();
				view.setHint("请输入支付密码");
				view.setSingleLine();
				view.setTransformationMethod(PasswordTransformationMethod.getInstance());
				view.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Numeric, masked and capped at 6, so with the length check below only exactly six
				// characters reach veryPayPwd.
				view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			}
		});
		dialog.setLeftButtonClickListener("取消", null);
		dialog.setRightButtonClickListener("确定", new InputDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(InputDialog dd, EditText view) {
				String input = view.getText().toString().trim();
				if (TextUtils.isEmpty(input)) {
					SToast.makeText(PayActivity.this, "请输入支付密码", SToast.LENGTH_SHORT).show();
				} else if (input.length() < 6) {
					SToast.makeText(PayActivity.this, "支付密码必须是6位", SToast.LENGTH_SHORT).show();
				} else {
					veryPayPwd(input);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out, leaves the password dialog closed.
		if (requestCode == mRequestCodeForPayPwd && resultCode == RESULT_OK) {
			showInputPayPwdDialog();
		}
	}
}
