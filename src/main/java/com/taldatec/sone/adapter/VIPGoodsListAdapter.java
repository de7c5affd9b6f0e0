/*
 * Shows goods rows with a struck-through original price beside the current price, and reports two
 * kinds of taps through one optional listener. The base class gets the row layout from
 * getLayoutResid and a HolderView from findHolderView, and binds each GoodsInfo through
 * setHolderView. Images load through one AQuery built from the adapter's context and reused for
 * every row.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.util.PriceUtil;
import com.taldatec.sone.util.StringUtils;

import java.util.List;

public class VIPGoodsListAdapter extends SimpleBaseAdapter<GoodsInfo, VIPGoodsListAdapter.HolderView>
{
    private AQuery mAQuery;
    /**
     * Null until setOnItemClickListener is called; it is read at tap time, so taps before then are
     * dropped.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * type 0 is a tap on the goods area and type 1 a tap on the add-to-cart image; position is the
     * bound row.
     */
    public interface OnItemClickListener
    {
        public void onItemClick(int type, int position);
    }

    public VIPGoodsListAdapter(Context cxt, List<GoodsInfo> list)
    {
        super(cxt, list);
        mAQuery = new AQuery(cxt);
    }

    @Override
    public HolderView findHolderView(View v, int position)
    {
        HolderView holderView = new HolderView();
        holderView.llGoodsArea = (LinearLayout) v.findViewById(R.id.llGoodsArea_adapter_vip_goodslist_layout);
        holderView.ivImg = (ImageView) v.findViewById(R.id.ivImg_adapter_vip_goodslist_layout);
        holderView.tvName = (TextView) v.findViewById(R.id.tvName_adapter_vip_goodslist_layout);
        holderView.tvNum = (TextView) v.findViewById(R.id.tvNum_adapter_vip_goodslist_layout);
        holderView.tvUnitPrice = (TextView) v.findViewById(R.id.tvUnitPrice_adapter_vip_goodslist_layout);
        holderView.tvVipUnitPrice = (TextView) v.findViewById(R.id.tvVipUnitPrice_adapter_vip_goodslist_layout);
        holderView.tvVipUnitPriceUnit = (TextView) v.findViewById(R.id.tvVipUnitPriceUnit_adapter_vip_goodslist_layout);
        holderView.tvPrice = (TextView) v.findViewById(R.id.tvPrice_adapter_vip_goodslist_layout);
        holderView.tvPriceUnit = (TextView) v.findViewById(R.id.tvPriceUnit_adapter_vip_goodslist_layout);
        holderView.ivAddCart = (ImageView) v.findViewById(R.id.ivAddCart_adapter_vip_goodslist_layout);
        holderView.tvCompany = (TextView) v.findViewById(R.id.tvCompany_adapter_vip_goodslist_layout);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, final GoodsInfo objItem, final int position)
    {
        // Listeners are set again on each bind so the captured position is that of the item bound
        // last to this holder.
        holderView.llGoodsArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnItemClickListener != null)
                {
                    mOnItemClickListener.onItemClick(0, position);
                }
            }
        });
        holderView.ivAddCart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnItemClickListener != null)
                {
                    mOnItemClickListener.onItemClick(1, position);
                }
            }
        });
        // The image is cached in memory and on file, loaded with no target width, and replaced by
        // goods_default when it cannot be shown.
        mAQuery.id(holderView.ivImg).image(objItem.smallPath, true, true, 0, R.drawable.goods_default);
        holderView.tvName.setText(objItem.getFormatGoodsName());
        holderView.tvNum.setText(objItem.packageHint);
        // The trailing space is part of the struck-through text, since the span runs from 0 to the
        // full string length.
        String priceStr = "￥" + PriceUtil.formatGeneral(objItem.originPrice) + "/" + objItem.unit + " ";
        holderView.tvUnitPrice.setText(StringUtils.strikeThrough(priceStr, 0, priceStr.length()));
        // price is formatted and shown per unit next to the crossed-out originPrice, while
        // unitPrice is shown as is, per packageUnit.
        holderView.tvVipUnitPrice.setText("￥" + PriceUtil.formatGeneral(objItem.price));
        holderView.tvVipUnitPriceUnit.setText("/" + objItem.unit);
        holderView.tvPrice.setText("￥" + objItem.unitPrice);
        holderView.tvPriceUnit.setText("/" + objItem.packageUnit);
        holderView.tvCompany.setText(objItem.dealerAbbr);
    }

    @Override
    public int getLayoutResid(int position)
    {
        return R.layout.adapter_vip_goodslist_layout;
    }

    /**
     * The fields are private, but the adapter can still read and write them because the holder is
     * an inner class.
     */
    public class HolderView
    {
        private LinearLayout llGoodsArea;
        private ImageView ivImg;
        private TextView tvName;
        private TextView tvNum;
        private TextView tvUnitPrice;
        private TextView tvVipUnitPrice;
        private TextView tvVipUnitPriceUnit;
        private TextView tvPrice;
        private TextView tvPriceUnit;
        private ImageView ivAddCart;
        private TextView tvCompany;
    }
}
