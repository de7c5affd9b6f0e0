/*
 * Lists coin records for invited users. Each row shows the record's creation time as a date only,
 * the invitee's name, and a status text chosen by the record type.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.CoinInfo;
import com.taldatec.sone.util.DateUtil;

import java.util.List;

/**
 * 类 名：CoinAdapter
 * <p/>
 * 描 述：我的邦币使用列表
 * <p/>
 */
public class CoinAdapter extends SimpleBaseAdapter<CoinInfo, CoinAdapter.HolderView> {
    public final class HolderView {
        public TextView tvTime;
        public TextView tvName;
        public TextView tvMark;
    }

    public CoinAdapter(Context cxt, List<CoinInfo> listData) {
        super(cxt, listData);

    }

    public HolderView findHolderView(View convertView, int position) {
        HolderView holderView = new HolderView();
        holderView.tvTime = (TextView) convertView.findViewById(R.id.tvTime_adapter_coin_listitem_layout);
        holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_adapter_coin_listitem_layout);
        holderView.tvMark = (TextView) convertView.findViewById(R.id.tvMark_adapter_coin_listitem_layout);
        return holderView;
    }

    public void setHolderView(HolderView holderView, CoinInfo obj, int position) {
        // Parses createTime with the full date-time pattern and shows it with the dotted date
        // pattern, so the time of day is dropped.
        holderView.tvTime.setText(DateUtil.formatDate(obj.createTime, "yyyy-MM-dd HH:mm:ss","yyyy.MM.dd"));
        holderView.tvName.setText(obj.inviteeName);
        // Type "0" means the invitee registered but has not ordered. Any other type, null
        // included, shows the ordered label followed by the amount; calling equals on the literal
        // avoids a null dereference.
        if ("0".equals(obj.type)) {
            holderView.tvMark.setText("已注册/未下单");
        } else {
            holderView.tvMark.setText("已下单      +" + obj.amount);
        }
    }

    public int getLayoutResid(int position) {
        return R.layout.adapter_coin_listitem_layout;
    }
}
