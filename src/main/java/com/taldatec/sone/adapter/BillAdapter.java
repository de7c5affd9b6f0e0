/*
 * Fills balance-history rows with a date, a transaction kind and a signed amount. setHolderView
 * maps the item's string type code to a label and a sign. Rows are fetched by findHolderView and
 * refreshed per item.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.BillInfo;
import com.taldatec.sone.util.DateUtil;
import com.taldatec.sone.util.PriceUtil;

import java.util.List;

/**
 * 余额明细
 * <p>
 */
public class BillAdapter extends SimpleBaseAdapter<BillInfo, BillAdapter.HolderView> {

	
	public BillAdapter(Context cxt, List<BillInfo> listData) {
		super(cxt, listData);
	}

	@Override
	public HolderView findHolderView(View convertView, int position) {
		HolderView holderView = new HolderView();
		holderView.tvTime = (TextView) convertView.findViewById(R.id.tvTime_adapter_bill_listitem_layout);
		holderView.tvType = (TextView) convertView.findViewById(R.id.tvType_adapter_bill_listitem_layout);
		holderView.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney_adapter_bill_listitem_layout);
		return holderView;
	}

	@Override
	public void setHolderView(HolderView holderView, BillInfo objItem, int position) {
		// createTime is handed to DateUtil together with a full date-time pattern and a shorter
		// year.month.day pattern, so only the date part is displayed.
		holderView.tvTime.setText(DateUtil.formatDate(objItem.createTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
		// Type codes: "0" repayment and "2" refund add money, so they get "+"; "1" order spends
		// money, so it gets "-". Comparing the constant first keeps a null type from throwing.
		if("0".equals(objItem.type)) {
			holderView.tvType.setText("还款");
			holderView.tvMoney.setText("+"+PriceUtil.formatGeneral(objItem.money));
		}else if("1".equals(objItem.type)) {
			holderView.tvType.setText("订单");
			holderView.tvMoney.setText("-"+PriceUtil.formatGeneral(objItem.money));
		}else if("2".equals(objItem.type)) {
			holderView.tvType.setText("退款");
			holderView.tvMoney.setText("+"+PriceUtil.formatGeneral(objItem.money));
		}else {
			// Any other code shows its raw value as the label and the amount with no sign, so new
			// codes stay visible instead of being mislabeled.
			holderView.tvType.setText("type="+objItem.type);
			holderView.tvMoney.setText(PriceUtil.formatGeneral(objItem.money));
		}
	}

	@Override
	public int getLayoutResid(int position) {
		return R.layout.adapter_bill_listitem_layout;
	}

	public final class HolderView {
		public TextView tvTime;
		public TextView tvType;
		public TextView tvMoney;
	}

}
