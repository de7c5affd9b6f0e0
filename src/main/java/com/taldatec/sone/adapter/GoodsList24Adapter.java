/*
 * Binds goods items to the rows of a product list. findHolderView collects a row's child views
 * into a HolderView, and setHolderView fills them with the image, promotion badge, name, package
 * hint, two prices and dealer. Clicks on the row area or the add-to-cart image go to one
 * OnItemClickListener with a type code (0 or 1) and the row position. Which price views are
 * visible follows the current login user's price visibility. The listener field is read when a
 * click happens, so a listener set after rows are bound still receives clicks.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.util.PriceUtil;

import java.util.List;

public class GoodsList24Adapter extends SimpleBaseAdapter<GoodsInfo, GoodsList24Adapter.HolderView> {
    /**
     * Created from the constructor's context and reused for every row's image load.
     */
    private AQuery aQuery;

    public GoodsList24Adapter(Context cxt, List<GoodsInfo> listData) {
        super(cxt, listData);
        aQuery = new AQuery(cxt);
    }

    /**
     * Optional; while it is null, taps on rows and cart icons do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public HolderView findHolderView(View convertView, int position) {
        // A new holder is built from the view ids each time this is called, one field per child
        // view of the goods row layout.
        HolderView holderView = new HolderView();
        holderView.llGoodsArea = (LinearLayout) convertView.findViewById(R.id.llGoodsArea_adapter_goodslist24_layout);
        holderView.ivImg = (ImageView) convertView.findViewById(R.id.ivImg_adapter_goodslist24_layout);
        holderView.ivType = (ImageView) convertView.findViewById(R.id.ivType_adapter_goodslist24_layout);
        holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_adapter_goodslist24_layout);
        holderView.tvNum = (TextView) convertView.findViewById(R.id.tvNum_adapter_goodslist24_layout);
        holderView.tvUnitPrice = (TextView) convertView.findViewById(R.id.tvUnitPrice_adapter_goodslist24_layout);
        holderView.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice_adapter_goodslist24_layout);
        holderView.tvPriceUnit = (TextView) convertView.findViewById(R.id.tvUnit_adapter_goodslist24_layout);
        holderView.ivAddCart = (ImageView) convertView.findViewById(R.id.ivAddCart_adapter_goodslist24_layout);
        holderView.tvCompany = (TextView) convertView.findViewById(R.id.tvCompany_adapter_goodslist24_layout);
        holderView.vPriceVisible = convertView.findViewById(R.id.llPriceVisible_adapter_goodslist24_layout);
        holderView.vPriceInvisible = convertView.findViewById(R.id.tvPriceInvisible_adapter_goodslist24_layout);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, GoodsInfo objItem, final int position) {
        // Listeners are attached again on every bind, so a reused row reports the position it is
        // bound to now, not the first one it was bound to.
        holderView.llGoodsArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Type 0 marks a tap on the whole goods area.
                    mOnItemClickListener.onItemClick(0, position);
                }
            }
        });
        holderView.ivAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Type 1 marks a tap on the add-to-cart image, so the listener can tell the
                    // two taps apart for the same position.
                    mOnItemClickListener.onItemClick(1, position);
                }
            }
        });
        // AQuery loads smallPath with memory and file caching, no target width, and goods_default
        // as the fallback image.
        aQuery.id(holderView.ivImg).image(objItem.smallPath, true, true, 0, R.drawable.goods_default);
        // Hidden first, so a recycled row shows no badge the item doesn't have.
        holderView.ivType.setVisibility(View.GONE);
        // Type 1 shows the VIP badge. Type 2 picks a badge from the first marketing rule only:
        // activityType 0 shows the hots badge and 1 the full badge. A type-2 item with no rules or
        // another activityType keeps the badge hidden by the reset above.
        if (objItem.goodsBoughtType == 1) {
            holderView.ivType.setImageResource(R.drawable.goods_activities_type_vip);
            holderView.ivType.setVisibility(View.VISIBLE);
        } else if (objItem.goodsBoughtType == 2) {
            if (objItem.marketingGoodsRules != null && !objItem.marketingGoodsRules.isEmpty()) {
                if (objItem.marketingGoodsRules.get(0).activityType == 0) {
                    holderView.ivType.setImageResource(R.drawable.goods_activities_type_hots);
                    holderView.ivType.setVisibility(View.VISIBLE);
                } else if (objItem.marketingGoodsRules.get(0).activityType == 1) {
                    holderView.ivType.setImageResource(R.drawable.goods_activities_type_full);
                    holderView.ivType.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holderView.ivType.setVisibility(View.GONE);
        }
        holderView.tvName.setText(objItem.getFormatGoodsName());
        holderView.tvNum.setText(objItem.packageHint);
        // The formatted price is wrapped in a red font tag and followed by "/" and the unit, then
        // parsed as HTML. For example, unit "box" gives red "￥" plus the formatted price, then
        // "/box".
        holderView.tvUnitPrice.setText(Html.fromHtml("<font color='#D32E12'>￥"
                + PriceUtil.formatGeneral(objItem.price) + "</font>/" + objItem.unit));
        // unitPrice is shown as it is, without PriceUtil formatting, and its package unit goes in
        // a separate view.
        holderView.tvPrice.setText("￥" + objItem.unitPrice);
        holderView.tvPriceUnit.setText("/" + objItem.packageUnit);
        holderView.tvCompany.setText(objItem.dealerAbbr);
        // Exactly one of the two price areas is visible: the real prices when the user may see
        // them, the placeholder view otherwise.
        if (Global.currentLoginUser().priceVisible()) {
            holderView.vPriceVisible.setVisibility(View.VISIBLE);
            holderView.vPriceInvisible.setVisibility(View.GONE);
        } else {
            holderView.vPriceVisible.setVisibility(View.GONE);
            holderView.vPriceInvisible.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutResid(int position) {
        return R.layout.adapter_goodslist24_layout;
    }

    /**
     * The fields are private but still reachable from the enclosing adapter, because this is an
     * inner class.
     */
    public class HolderView {
        private LinearLayout llGoodsArea;

        private ImageView ivImg;
        private ImageView ivType;

        private TextView tvName;
        private TextView tvNum;

        private TextView tvUnitPrice;

        private TextView tvPrice;
        private TextView tvPriceUnit;

        private View vPriceVisible;
        private View vPriceInvisible;

        private ImageView ivAddCart;

        private TextView tvCompany;
    }

    /**
     * type is 0 for the goods area and 1 for the add-to-cart image; position is the row index.
     */
    public interface OnItemClickListener {
        public void onItemClick(int type, int position);
    }
}
