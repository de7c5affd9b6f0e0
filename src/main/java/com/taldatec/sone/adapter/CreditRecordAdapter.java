/*
 * Binds credit record entries to list rows by giving SimpleBaseAdapter the row layout, a holder
 * built from its three text views, and per-item binding of the time, a signed amount and the
 * dealer name.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.CreditRecordInfo;
import com.taldatec.sone.util.DateUtil;
import com.taldatec.sone.util.PriceUtil;

import java.util.List;

public class CreditRecordAdapter extends SimpleBaseAdapter<CreditRecordInfo, CreditRecordAdapter.HolderView> {

	public CreditRecordAdapter(Context cxt, List<CreditRecordInfo> listData) {
		super(cxt, listData);
	}

	@Override
	public HolderView findHolderView(View convertView, int position) {
		HolderView holderView = new HolderView();
		holderView.tvTime=(TextView)convertView.findViewById(R.id.tvTime_adapter_credit_record_listitem);
		holderView.tvMoney=(TextView)convertView.findViewById(R.id.tvMoney_adapter_credit_record_listitem);
		holderView.tvCompany=(TextView)convertView.findViewById(R.id.tvCompany_adapter_credit_record_listitem);
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, CreditRecordInfo objItem,
			int position) {
		// Parses the full timestamp pattern and shows only its date part.
		holderView.tvTime.setText(DateUtil.formatDate(objItem.createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
		// Type 1 is shown with a minus sign, type 2 with a plus sign, and any other type with a
		// yen sign and no direction.
		if(objItem.type==1){
			holderView.tvMoney.setText("-"+PriceUtil.formatGeneral(objItem.money));
		}else if(objItem.type==2){
			holderView.tvMoney.setText("+"+PriceUtil.formatGeneral(objItem.money));
		}else{
			holderView.tvMoney.setText("￥"+PriceUtil.formatGeneral(objItem.money));
		}
		
		holderView.tvCompany.setText(objItem.dealerName);
	}

	@Override
	public int getLayoutResid(int position) {
		return R.layout.adapter_credit_record_listitem;
	}

	public final class HolderView {
		public TextView tvTime;
		public TextView tvMoney;
		public TextView tvCompany;
	}

}
