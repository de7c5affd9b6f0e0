/*
 * Presents goods in cells whose count is padded to an even number. getCount adds one slot when the
 * list is odd, getItem returns null for that extra slot, and setHolderView clears a cell it gets
 * null for. Filled cells show the image, the name, and either a formatted price or a placeholder
 * string, depending on the user's price visibility.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.util.PriceUtil;

import java.util.List;

public class Home24GoodsAdapter extends SimpleBaseAdapter<GoodsInfo, Home24GoodsAdapter.HolderView> {
    private AQuery mAQuery;

    public Home24GoodsAdapter(Context cxt, List<GoodsInfo> listData) {
        super(cxt, listData);
        mAQuery = new AQuery(cxt);
    }

    @Override
    public GoodsInfo getItem(int position) {
        // Positions past the real list map to null. With 5 goods, getCount is 6 and getItem(5)
        // returns null.
        return position < super.getCount() ? super.getItem(position) : null;
    }

    private boolean isDoubleCount() {
        // Uses the real list size, not the padded count.
        return super.getCount() % 2 == 0;
    }

    @Override
    public int getCount() {
        // 5 items give 6 slots, 4 give 4, and an empty list gives 0.
        return isDoubleCount() ? super.getCount() : super.getCount() + 1;
    }

    @Override
    public HolderView findHolderView(View convertView, int position) {
        HolderView holderView = new HolderView();
        holderView.ivImg = (ImageView) convertView.findViewById(R.id.ivImg_adapter_home24_goods);
        holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_adapter_home24_goods);
        holderView.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice_adapter_home24_goods);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, GoodsInfo objItem, int position) {
        if (objItem != null) {
            // The default goods picture is set as the background, so something shows under the
            // image while it loads.
            holderView.ivImg.setBackgroundResource(R.drawable.goods_default);
            mAQuery.id(holderView.ivImg).image(objItem.smallPath, true, true);
            // Four line breaks and a trailing dot are appended to the name, so the text always
            // spans more lines than the name alone; how many are visible depends on the layout.
            holderView.tvName.setText(objItem.name+"\n\n\n\n.");
            if (Global.currentLoginUser().priceVisible()) {
                holderView.tvPrice.setText("￥" + PriceUtil.formatGeneral(objItem.price));
            } else {
                holderView.tvPrice.setText(R.string.price_invisible);
            }
        } else {
            // Resource id 0 clears the image and the background, so the padding cell shows nothing
            // left over from a goods item it showed before.
            holderView.ivImg.setImageResource(0);
            holderView.ivImg.setBackgroundResource(0);
            holderView.tvName.setText("");
            holderView.tvPrice.setText("");
        }
    }

    @Override
    public int getLayoutResid(int position) {
        return R.layout.adapter_home24_goods;
    }

    public final class HolderView {
        public ImageView ivImg;

        public TextView tvName;

        public TextView tvPrice;
    }
}
