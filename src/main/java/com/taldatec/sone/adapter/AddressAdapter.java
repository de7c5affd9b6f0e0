/*
 * Shows a list of shipping addresses in one of two modes chosen by the constructor's opt value.
 * With opt 0 each row shows a forward arrow. Any other value shows a check mark instead, filled in
 * only for the row whose id matches the address passed to setCheckdAddress. Each row also shows
 * receiver, phone, a default-address tag and the joined full address.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.AddressInfo;

import java.util.List;

/**
 * 地址列表adapter
 * <p>
 */
public class AddressAdapter extends SimpleBaseAdapter<AddressInfo, AddressAdapter.HolderView> {

	/**
	 * Only 0 is tested, so every other value behaves as selection mode.
	 */
	private int mOpt;// 0:仅做查看，1:用户选择地址
	
	/**
	 * May stay null, in which case no row is marked as checked.
	 */
	private AddressInfo mCheckdAddress;
	
	public AddressAdapter(Context cxt, List<AddressInfo> listData, int opt) {
		super(cxt, listData);
		mOpt = opt;
	}
	
	/**
	 * 设置已经选择的地址
	 */
	public void setCheckdAddress(AddressInfo address) {
		// Only the stored reference changes; rows already on screen show the new mark after the
		// list is refreshed and rebound.
		mCheckdAddress = address;
	}

	@Override
	public HolderView findHolderView(View convertView, int position) {
		HolderView holderView = new HolderView();
		holderView.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck_adapter_address_listitem);
		holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_adapter_address_listitem);
		holderView.tvDefault = (TextView) convertView.findViewById(R.id.tvDefault_adapter_address_listitem);
		holderView.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone_adapter_address_listitem);
		holderView.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress_adapter_address_listitem);
		holderView.ivNext = (ImageView) convertView.findViewById(R.id.ivNext_adapter_address_listitem);
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, AddressInfo objItem, int position) {
		if(mOpt == 0) {
			holderView.ivCheck.setVisibility(View.GONE);
			holderView.ivNext.setVisibility(View.VISIBLE);
		}else {
			holderView.ivCheck.setVisibility(View.VISIBLE);
			holderView.ivNext.setVisibility(View.GONE);
			// Rows are matched by id, not by object identity, so a copy of the chosen address
			// still marks the right row.
			if(mCheckdAddress == null || !mCheckdAddress.id.equals(objItem.id)) {
				holderView.ivCheck.setImageResource(R.drawable.address_check_no);
			}else {
				holderView.ivCheck.setImageResource(R.drawable.address_check_yes);
			}
		}
		holderView.tvName.setText(objItem.receiver);
		// Putting the constant first keeps a null isDefault from throwing and treats it as not
		// default.
		if("1".equals(objItem.isDefault)) {
			holderView.tvDefault.setVisibility(View.VISIBLE);
		}else {
			holderView.tvDefault.setVisibility(View.GONE);
		}
		holderView.tvPhone.setText(objItem.phone);
		// The parts are joined with no separator, in province, city, county, street order.
		holderView.tvAddress.setText(objItem.province+objItem.city+objItem.county+objItem.address);
	}

	@Override
	public int getLayoutResid(int position) {
		return R.layout.adapter_address_listitem;
	}

	public class HolderView {
		
		public ImageView ivCheck;
		public ImageView ivNext;
		public TextView tvName;// 收货人
		public TextView tvDefault;//默认地址标识
		public TextView tvPhone;// 收货人手机号码
		public TextView tvAddress;// 收货地址
		
		public HolderView() {
		}
		
	}

}
