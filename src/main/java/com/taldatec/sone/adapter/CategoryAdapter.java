/*
 * Shows goods categories as icon-and-label cells by implementing the findHolderView, setHolderView
 * and getLayoutResid hooks of SimpleBaseAdapter. An odd category count is padded by one, and a
 * null category is drawn as an empty cell that cannot be clicked. Icons come either from a local
 * drawable id written into imagePath or from a remote image loaded through AQuery.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.taldatec.sone.R;
import com.taldatec.sone.model.GoodsCategory;

import java.util.List;

public class CategoryAdapter extends SimpleBaseAdapter<GoodsCategory, CategoryAdapter.HolderView> {
    private OnItemClickListener mOnItemClickListener;
    private AQuery mAQuery;
    /**
     * Background drawn behind remote icons only; local drawable icons get a white background
     * instead.
     */
    private int mBackgroundResid;

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public CategoryAdapter(Context cxt, List<GoodsCategory> listData, int backgroundResid) {
        super(cxt, listData);
        mAQuery = new AQuery(cxt);
        mBackgroundResid = backgroundResid;
    }

    @Override
    public int getCount() {
        // An odd count is rounded up to the next even number, for example 5 categories report 6
        // cells, so the grid always has complete pairs.
        return super.getCount() % 2 != 0 ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public HolderView findHolderView(View convertView, int position) {
        // A new holder is built from the row view; reuse is left to SimpleBaseAdapter.
        HolderView holderView = new HolderView();
        holderView.vFoot = (View) convertView.findViewById(R.id.vFoot_category_listitem_layout);
        holderView.imgView = (ImageView) convertView.findViewById(R.id.ivCategory_listitem_layout);
        holderView.tvLabel = (TextView) convertView.findViewById(R.id.tvCategory_listitem_layout);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, final GoodsCategory category, final int position) {
        // The empty cell hides its label and icon and removes the listener, so a recycled view
        // cannot fire a click for an earlier category.
        if (category == null) {
            holderView.tvLabel.setVisibility(View.INVISIBLE);
            holderView.imgView.setVisibility(View.INVISIBLE);
            holderView.vFoot.setOnClickListener(null);
        } else {
            holderView.tvLabel.setVisibility(View.VISIBLE);
            holderView.imgView.setVisibility(View.VISIBLE);

            if (category.imagePath != null && category.imagePath.startsWith("drawable://")) {
                int resid = R.drawable.category_default;
                try {
                    resid = Integer.parseInt(category.imagePath.replace("drawable://", ""));
                } catch (Exception e) {
                }
                mAQuery.id(holderView.imgView).image(resid);
                holderView.imgView.setBackgroundColor(Color.WHITE);
            } else {
                holderView.imgView.setBackgroundResource(mBackgroundResid);
                ImageOptions imgOpt = new ImageOptions();
                imgOpt.memCache = true;
                imgOpt.fileCache = true;
                imgOpt.fallback = R.drawable.category_default;
                // The large corner radius makes the image round, and the target width limits the
                // decoded size.
                imgOpt.round = 1000;
                imgOpt.targetWidth = 100;
                mAQuery.id(holderView.imgView).image("" + category.imagePath, imgOpt);
            }

            holderView.tvLabel.setText(category.name);
            holderView.vFoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // position and category are captured at bind time, so the listener reports
                        // the cell as it was last bound.
                        mOnItemClickListener.onItemClick(position, category);
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutResid(int position) {
        return R.layout.category_listitem_layout;
    }

    public static final class HolderView {
        public View vFoot;
        public ImageView imgView;
        public TextView tvLabel;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, GoodsCategory category);
    }
}
