/*
 * Lists push messages. Each row shows an icon chosen by message type, the title, a relative time
 * and the description, with grey text for read messages and a check image for multi-select.
 * mShowModel switches between normal mode 0 and multi-select. mListChecked holds the ids of
 * checked messages as strings; it is public, so callers add or remove ids there and then refresh
 * the list. setShowModel(0) empties it when leaving multi-select.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.model.PushMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends SimpleBaseAdapter<PushMessageInfo, MessageListAdapter.HolderView> {
    private int mShowModel; //0 普通模式，1 多选模式

    /**
     * Ids are stored as the string form of _id, the same form the bind step checks them against.
     */
    public List<String> mListChecked = new ArrayList<>(); // 选中信息id集合
    private AQuery aQuery;

    public MessageListAdapter(Context cxt, List<PushMessageInfo> listData) {
        super(cxt, listData);
        aQuery = new AQuery(cxt);
    }

    public void setShowModel(int model) {
        mShowModel = model;
        // Only mode 0 clears the selections, so switching between other mode values keeps the
        // checked ids.
        if (model == 0) {
            mListChecked.clear();
        }
        // The refresh makes every row show or hide its check image for the new mode.
        notifyDataSetChanged();
    }

    public int getShowModel() {
        return mShowModel;
    }

    @Override
    public HolderView findHolderView(View convertView, int position) {
        HolderView holderView = new HolderView();
        holderView.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck_adapter_message_listitem);
        holderView.ivImg = (ImageView) convertView.findViewById(R.id.ivIcon_adapter_messge_listitem);
        holderView.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle_adapter_messge_listitem);
        holderView.tvTime = (TextView) convertView.findViewById(R.id.tvTime_adapter_messge_listitem);
        holderView.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc_adapter_messge_listitem);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, PushMessageInfo objItem, int position) {
        // Type strings 0, 3, 5 and 6 share the system icon; 1, 2 and 4 each have their own icon.
        if ("0".equals(objItem.type) || "3".equals(objItem.type) || "5".equals(objItem.type) || "6".equals(objItem.type)) {
            holderView.ivImg.setImageResource(R.drawable.msg_sys_icon);
        } else if ("1".equals(objItem.type)) {
            holderView.ivImg.setImageResource(R.drawable.msg_order_icon);

        } else if ("2".equals(objItem.type)) {
            holderView.ivImg.setImageResource(R.drawable.msg_hd_icon);

        } else if ("4".equals(objItem.type)) {
            holderView.ivImg.setImageResource(R.drawable.msg_bill_icon);
        }
        holderView.tvTitle.setText(objItem.title);
        // timestamp is read as milliseconds and shown relative to now, such as "5 minutes ago".
        holderView.tvTime.setText(DateUtils.getRelativeTimeSpanString(objItem.timestamp));
        holderView.tvDesc.setText(objItem.desc);

        // 已读/未读显示
        if (objItem.isRead == 0) {
            holderView.tvTitle.setTextColor(Color.parseColor("#333333"));
            holderView.tvDesc.setTextColor(Color.parseColor("#333333"));
        } else {
            holderView.tvTitle.setTextColor(Color.parseColor("#CCCCCC"));
            holderView.tvDesc.setTextColor(Color.parseColor("#CCCCCC"));
        }

        // 设置多选模式
        if (mShowModel == 0) {
            // Any mode other than 0 shows the check image.
            holderView.ivCheck.setVisibility(View.GONE);
        } else {
            holderView.ivCheck.setVisibility(View.VISIBLE);
        }

        // 设置选中状态
        if (mListChecked.contains(objItem._id + "")) {
            holderView.ivCheck.setImageResource(R.drawable.checkbox_yes);
        } else {
            holderView.ivCheck.setImageResource(R.drawable.checkbox_no);
        }
    }

    @Override
    public int getLayoutResid(int position) {
        return R.layout.adapter_messge_listitem;
    }

    public class HolderView {
        public ImageView ivCheck;

        public ImageView ivImg;

        public TextView tvTitle;
        public TextView tvTime;

        public TextView tvDesc;
    }
}
