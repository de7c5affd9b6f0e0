/*
 * Lists collected goods, each row with its own checkbox. Selection is kept by collectId in
 * mListChecked rather than by row position. Tapping a checkbox toggles that id, redraws the list
 * and reports the new count to the optional listener. checkAll adds every missing id or clears
 * them all, and getChecked gives callers the same list. Thumbnails load through AQuery.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.util.PriceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类 名：Collect24Adapter
 * <p/>
 * 描 述：24h收藏适配器
 * <p/>
 */
public class Collect24Adapter extends SimpleBaseAdapter<GoodsInfo, Collect24Adapter.HolderView> {
    /**
     * Receives the number of checked ids after each checkbox tap; checkAll does not call it.
     */
    public interface OnCheckedCountChangeListener {
        public void onCheckedCount(int count);
    }

    /**
     * collectId values; each is held at most once because every add is guarded by contains.
     */
    private List<String> mListChecked = new ArrayList<>();
    private AQuery aQuery;
    private OnCheckedCountChangeListener mOnCheckedCountChangeListener;

    public class HolderView {
        public ImageView ivCheck;
        public ImageView ivImg;
        public TextView tvName;
        public TextView tvNum;
        public TextView tvPrice;
        public TextView tvTotalPrice;
        public TextView tvTotalPriceUnit;
        public TextView tvCompany;
    }

    public Collect24Adapter(Context cxt, List<GoodsInfo> listData) {
        super(cxt, listData);
        aQuery = new AQuery(cxt);
    }

    public void setOnCheckedCountChangeListener(OnCheckedCountChangeListener onCheckedCountChangeListener) {
        mOnCheckedCountChangeListener = onCheckedCountChangeListener;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter the adapter's
     * selection.
     */
    public List<String> getChecked() {
        return mListChecked;
    }

    @Override
    public HolderView findHolderView(View convertView, int position) {
        HolderView holderView = new HolderView();
        holderView.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck_adapter_collect24_layout);
        holderView.ivImg = (ImageView) convertView.findViewById(R.id.img_adapter_collect24_layout);
        holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_adapter_collect24_layout);
        holderView.tvNum = (TextView) convertView.findViewById(R.id.tvNum_adapter_collect24_layout);
        holderView.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice_adapter_collect24_layout);
        holderView.tvTotalPrice = (TextView) convertView.findViewById(R.id.tvTotalPrice_adapter_collect24_layout);
        holderView.tvTotalPriceUnit = (TextView) convertView.findViewById(R.id.tvTotalPriceUnit_adapter_collect24_layout);
        holderView.tvCompany = (TextView) convertView.findViewById(R.id.tvCompany_adapter_collect24_layout);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, final GoodsInfo obj, int position) {
        // The icon is set in both branches because recycled views keep the previous row's image.
        if (mListChecked.contains(obj.collectId)) {
            holderView.ivCheck.setImageResource(R.drawable.checkbox_yes3);
        } else {
            holderView.ivCheck.setImageResource(R.drawable.checkbox_no31);
        }
        // Loads smallPath through AQuery with caching turned on and shows goods_default as the
        // fallback image.
        aQuery.id(holderView.ivImg).image(obj.smallPath, true, true, 0, R.drawable.goods_default);
        holderView.tvName.setText(obj.getFormatGoodsName());
        holderView.tvNum.setText("规格：" + obj.packageHint);
        // Html.fromHtml colors only the currency sign and unit price, which are followed by "/"
        // and the unit.
        holderView.tvPrice.setText(Html.fromHtml("单价：<font color='#D32E12'>￥" + PriceUtil.formatGeneral(obj.price) + "</font>/" + obj.unit));
        holderView.tvTotalPrice.setText("￥" + obj.unitPrice);
        holderView.tvTotalPriceUnit.setText("/" + obj.packageUnit);
        holderView.tvCompany.setText(obj.dealerAbbr);
        // A new listener is attached on every bind so it captures this row's current obj; the
        // final parameter is what makes that capture possible.
        holderView.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListChecked.contains(obj.collectId)) {
                    mListChecked.remove(obj.collectId);
                } else {
                    mListChecked.add(obj.collectId);
                }
                // The redraw makes every visible checkbox icon match the updated list.
                Collect24Adapter.this.notifyDataSetChanged();
                if (mOnCheckedCountChangeListener != null) {
                    mOnCheckedCountChangeListener.onCheckedCount(mListChecked.size());
                }
            }
        });
    }

    @Override
    public int getLayoutResid(int position) {
        return R.layout.adapter_collect24_layout;
    }

    /**
     * true adds the id of each item not already present and keeps earlier ids; false clears every
     * id, including ids of items no longer in the list. With null data nothing changes and nothing
     * is redrawn.
     */
    public void checkAll(boolean checked) {
        if (mListData != null) {
            if (checked) {
               for(GoodsInfo g : mListData){
                   if(!mListChecked.contains(g.collectId)){
                       mListChecked.add(g.collectId);
                   }
               }
            } else {
                mListChecked.clear();
            }
            notifyDataSetChanged();
        }
    }
}
