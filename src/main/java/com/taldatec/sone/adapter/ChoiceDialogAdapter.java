/*
 * Lists plain strings for a single-choice dialog and shows the choice marker only on the row whose
 * position equals the position passed to the constructor. Holder lookup, binding and layout are
 * the hooks supplied to SimpleBaseAdapter.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.R;

import java.util.List;

/**
 * 类 名：ChoiceDialogAdapter
 * <p/>
 * 描 述：选择对话框适配器
 * <p/>
 */
public class ChoiceDialogAdapter extends SimpleBaseAdapter<String, ChoiceDialogAdapter.HolderView> {
    public final class HolderView {
        public TextView tvName;
        public ImageView ivImage;
    }

    /**
     * Overwritten by the constructor; a negative position matches no row, so no marker shows.
     */
    private int mCheckPosition = -1; // 默认选中的对象

    /**
     * @param defaultCheckedPositon 默认打开时选中的条目
     */
    public ChoiceDialogAdapter(Context cxt, List<String> listData, int defaultCheckedPositon) {
        super(cxt, listData);

        mCheckPosition = defaultCheckedPositon;
    }

    public HolderView findHolderView(View convertView, int position) {
        HolderView holderView = new HolderView();
        holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_adapter_singchoice_listitem);
        holderView.ivImage = (ImageView) convertView.findViewById(R.id.ivChoice_adapter_singchoice_listitem);
        return holderView;
    }

    public void setHolderView(HolderView holderView, String obj, int position) {
        holderView.tvName.setText(obj);
        // Both branches set visibility because rows are recycled; INVISIBLE keeps the marker's
        // space.
        if (mCheckPosition == position) {
            holderView.ivImage.setVisibility(View.VISIBLE);
        } else {
            holderView.ivImage.setVisibility(View.INVISIBLE);
        }
    }

    public int getLayoutResid(int position) {
        return R.layout.adapter_singchoice_listitem;
    }
}
