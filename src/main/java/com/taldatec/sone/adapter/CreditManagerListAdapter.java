/*
 * Builds one row per credit entry directly inside a given LinearLayout instead of backing a
 * ListView, and keeps row state in the CreditManagerListInfo objects themselves. The constructor
 * and refreshView clear the container, then inflate, bind and append rows in list order, so child
 * index i always matches list index i, which checkAll relies on. A tap on a row's company area
 * toggles its checked flag, and an edit in its amount field goes through MoneyTextWatcher into
 * inputLonas. Both then report the checked-only total from getTotalInput to the OnEventListener.
 * The option buttons and the loans area only forward their row position.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.CreditManagerListInfo;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.view.MoneyTextWatcher;

import java.util.List;

public class CreditManagerListAdapter implements MoneyTextWatcher.OnTextChangedListener,View.OnClickListener {
	/**
	 * Shared with the caller: checked and inputLonas are written straight into these objects, so
	 * the caller sees every toggle and edit.
	 */
	private List<CreditManagerListInfo> mListData;
	private Context mContext;
	private int mShowType;//显示类型0是查看，1是编辑
	private LinearLayout mCreditArea;
	/**
	 * May be null; every callback site checks it before calling.
	 */
	private OnEventListener mOnEventListener;
	
	public void setOnTotalInputChangedListener(OnEventListener onEventListener){
		this.mOnEventListener=onEventListener;
	}
	
	/**
	 * Switching to mode 0 zeroes every entered amount before rebuilding, so nothing typed in input
	 * mode carries over; any value other than 0 shows the input area.
	 */
	public void setShowType(int showType){
		this.mShowType=showType;
		if(mShowType==0){
			for (CreditManagerListInfo creditManagerListInfo : mListData) {
				creditManagerListInfo.inputLonas=0;
			}
		}
		refreshView();
	}
	
	/**
	 * A null list leaves the container empty.
	 */
	public CreditManagerListAdapter(Context cxt,LinearLayout creditArea,
			List<CreditManagerListInfo> listData) {
		mContext=cxt;
		mCreditArea=creditArea;
		mCreditArea.removeAllViews();
		mListData=listData;
		if(mListData!=null){
			for (int i=0;i<mListData.size();i++) {
				setHolderView(appendHolderView(), mListData.get(i),i);
			}
		}
	}
	
	/**
	 * Rebuilds every row from scratch rather than updating existing ones, so each call inflates
	 * fresh views and attaches fresh listeners and watchers.
	 */
	public void refreshView(){
		mCreditArea.removeAllViews();
		for (int i=0;i<mListData.size();i++) {
			setHolderView(appendHolderView(), mListData.get(i), i);
		}
	}
	
	
	public void setHolderView(HolderView holderView,CreditManagerListInfo objItem,int position){
		
		if(mShowType==0){
			holderView.llOptArea.setVisibility(View.VISIBLE);
			holderView.llInputArea.setVisibility(View.GONE);
		}else{
			holderView.llOptArea.setVisibility(View.GONE);
			holderView.llInputArea.setVisibility(View.VISIBLE);
		}
		
		holderView.llCompanyArea.setOnClickListener(this);
		// The company area carries the item itself as its tag, while the buttons and loans area
		// carry the position; onClick reads each accordingly.
		holderView.llCompanyArea.setTag(objItem);
		holderView.ivChecked.setImageResource(objItem.checked?R.drawable.checkbox_yes3:R.drawable.checkbox_no31);
		holderView.tvCompany.setText(objItem.dealerName);
		// The available figure is derived from loans by subtracting loansUsed and then loansFrozen
		// through PriceUtil.
		holderView.tvHasLoans.setText(PriceUtil.formatGeneral(PriceUtil.
				subtractPrice( PriceUtil.subtractPrice(objItem.loans,objItem.loansUsed),objItem.loansFrozen)));
		holderView.tvUseLoans.setText(PriceUtil.formatGeneral(objItem.loansUsed));
		holderView.tvFixLoans.setText(PriceUtil.formatGeneral(objItem.loansFrozen));
		holderView.tvUseLoans2.setText("/"+PriceUtil.formatGeneral(objItem.loansUsed));
		// The amount is set before the watcher is attached, so filling in the field here does not
		// fire onTextChanged or a total callback during binding.
		holderView.etPay.setText(PriceUtil.formatGeneral(objItem.inputLonas));
		// The field holds its item so onTextChanged can write the parsed amount back without a
		// position lookup.
		holderView.etPay.setTag(objItem);
		MoneyTextWatcher textWatcher=new MoneyTextWatcher(mContext,holderView.etPay);
		holderView.etPay.addTextChangedListener(textWatcher);
		textWatcher.setOnTextChangedListener(this);
		
		holderView.tvOptionLeft.setTag(position);
		holderView.tvOptionLeft.setOnClickListener(this);
		
		holderView.tvOptionRight.setTag(position);
		holderView.tvOptionRight.setOnClickListener(this);
		
		holderView.llLoansArea.setTag(position);
		holderView.llLoansArea.setOnClickListener(this);
	}

	/**
	 * Inflates a row and appends it to the container at once, so calling it in list order keeps
	 * child positions aligned with data positions.
	 */
	public HolderView appendHolderView() {
		View v=LayoutInflater.from(mContext).inflate(R.layout.adapter_credit_manager_listitem, null);
		HolderView holderView = new HolderView();
		holderView.llCompanyArea = (LinearLayout) v.findViewById(R.id.llCompanyArea_adapter_credit_manager_listitem);
		holderView.llOptArea = (LinearLayout) v.findViewById(R.id.llOptArea_adapter_credit_manager_listitem);
		holderView.llInputArea = (LinearLayout) v.findViewById(R.id.llInputArea_adapter_credit_manager_listitem);
		holderView.llLoansArea=(LinearLayout) v.findViewById(R.id.llLoansArea_adapter_credit_manager_listitem);
		holderView.ivChecked = (ImageView) v.findViewById(R.id.ivChecked_adapter_credit_manager_listitem);
		holderView.tvCompany =(TextView) v.findViewById(R.id.tvCompany_adapter_credit_manager_listitem);
		holderView.tvHasLoans =(TextView) v.findViewById(R.id.tvHasLoans_adapter_credit_manager_listitem);
		holderView.tvUseLoans =(TextView) v.findViewById(R.id.tvUseLoans_adapter_credit_manager_listitem);
		holderView.tvFixLoans =(TextView) v.findViewById(R.id.tvFixLoans_adapter_credit_manager_listitem);
		holderView.tvUseLoans2 =(TextView) v.findViewById(R.id.tvUseLoans2_adapter_credit_manager_listitem);
		holderView.etPay=(EditText)v.findViewById(R.id.edPay_adapter_credit_manager_listitem);
		holderView.tvOptionLeft=(TextView)v.findViewById(R.id.tvOptionLeft_adapter_credit_manager_listitem);
		holderView.tvOptionRight=(TextView)v.findViewById(R.id.tvOptionRight_adapter_credit_manager_listitem);
		mCreditArea.addView(v);
		return holderView;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.llCompanyArea_adapter_credit_manager_listitem){
			CreditManagerListInfo creditInfo=(CreditManagerListInfo)v.getTag();
			creditInfo.checked=!creditInfo.checked;
			// The clicked view is the company area, so the checkbox is looked up inside it and
			// updated in place without a rebuild.
			ImageView ivChecked=(ImageView) v.findViewById(R.id.ivChecked_adapter_credit_manager_listitem);
			ivChecked.setImageResource(creditInfo.checked?R.drawable.checkbox_yes3:R.drawable.checkbox_no31);
			// The total changes on a toggle because only checked rows count toward it; it is
			// reported before the checked count.
			if(mOnEventListener!=null){
				mOnEventListener.onTotalInputChange(getTotalInput());
			}
			if(mOnEventListener!=null){
				int checkedCount=0;
				for (CreditManagerListInfo cInfo : mListData) {
					if(cInfo.checked){
						checkedCount++;
					}
				}
				mOnEventListener.onCheckedCountChanged(checkedCount);
			}
		}else if(v.getId()==R.id.tvOptionLeft_adapter_credit_manager_listitem){
			if(mOnEventListener!=null){
				// The tag was stored as an Integer position and is read back through its string
				// form.
				int position=Integer.parseInt(v.getTag().toString());
				mOnEventListener.onLeftButtonClick(position);
			}
		}else if(v.getId()==R.id.tvOptionRight_adapter_credit_manager_listitem){
			if(mOnEventListener!=null){
				int position=Integer.parseInt(v.getTag().toString());
				mOnEventListener.onRightButtonClick(position);
			}
		}else if(v.getId()==R.id.llLoansArea_adapter_credit_manager_listitem){
			if(mOnEventListener!=null){
				int position=Integer.parseInt(v.getTag().toString());
				mOnEventListener.onLoansAreaClick(position);
			}
		}
	}
	
	@Override
	public void onTextChanged(EditText editText, String text) {
		CreditManagerListInfo creditInfo=(CreditManagerListInfo)editText.getTag();
		// Empty text and text that fails to parse both count as 0; for example "12.5" stores 12.5
		// while "abc" stores 0.
		if(TextUtils.isEmpty(text)){
			creditInfo.inputLonas=0;
		}else{
			try {
				creditInfo.inputLonas=Double.parseDouble(text);
			} catch (Exception e) {
				e.printStackTrace();
				creditInfo.inputLonas=0;
			}
		}
		if(mOnEventListener!=null){
			mOnEventListener.onTotalInputChange(getTotalInput());
		}
	}
		
	/**
	 * Relies on child i of the container being row i; it reports only the new total.
	 */
	public void checkAll(boolean checked) {
		for (int i=0;i<mListData.size();i++) {
			CreditManagerListInfo creditInfo=mListData.get(i);
			creditInfo.checked=checked;
			ImageView ivChecked=(ImageView)mCreditArea.getChildAt(i).findViewById(R.id.ivChecked_adapter_credit_manager_listitem);
			ivChecked.setImageResource(checked?R.drawable.checkbox_yes3:R.drawable.checkbox_no31);
		}
		
		if(mOnEventListener!=null){
			mOnEventListener.onTotalInputChange(getTotalInput());
		}
	}
	
	/**
	 * Sums inputLonas over checked rows only; amounts in unchecked rows are kept but ignored. With
	 * A checked at 100, B unchecked at 50 and C checked at 30 the total is 130; an empty list
	 * gives 0.
	 */
	public double getTotalInput(){
		double total=0;
		for (CreditManagerListInfo tempInfo : mListData) {
			if(tempInfo.checked){
				total+=tempInfo.inputLonas;
			}
		}
		return total;
	}
	
	/**
	 * Callbacks for the hosting screen; positions are indices into the list given to the
	 * constructor.
	 */
	public interface OnEventListener{
		void onTotalInputChange(double totalPrice);
		void onLeftButtonClick(int position);
		void onRightButtonClick(int position);
		void onLoansAreaClick(int position);
		void onCheckedCountChanged(int checkedCount);
	}

	/**
	 * Holds the views of one row; instances live only during binding, since click handling works
	 * from view tags instead.
	 */
	public final class HolderView {
		public LinearLayout llCompanyArea; //公司信息区域
		public LinearLayout llOptArea;//操作区域 
		public LinearLayout llInputArea;//输入区域
		public LinearLayout llLoansArea;//额度区域
		public ImageView ivChecked; //选择按钮
		public TextView tvCompany;//公司名称
		public TextView tvHasLoans;//已有可用
		public TextView tvUseLoans;//已用
		public TextView tvFixLoans;//冻结额度
		public TextView tvUseLoans2;//输入区域中的已用额度
		public EditText etPay;	//输入额度
		public TextView tvOptionLeft;//左操作按钮
		public TextView tvOptionRight;//右操作按钮
	}

}
