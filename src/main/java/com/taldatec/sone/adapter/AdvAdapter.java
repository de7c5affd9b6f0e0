/*
 * Pager adapter that builds one full-size ImageView per ad, loads that ad's firstImagePath through
 * AQuery, and reports a tap as the page index to an optional listener. instantiateItem returns the
 * view itself as the page key, so isViewFromObject compares by identity and destroyItem removes
 * that same view.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.taldatec.sone.model.AdvInfo;

import java.util.List;

/**
 * 广告轮播adapter：每页一张AdvInfo.firstImagePath图片，点击回调数据下标
 */
public class AdvAdapter extends PagerAdapter
{
    private Context mContext;
    private List<AdvInfo> mData;
    private AQuery mAQuery;
    /**
     * While this is null, taps on a page are ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public AdvAdapter(Context context, List<AdvInfo> data)
    {
        super();
        this.mContext = context;
        this.mData = data;
        mAQuery = new AQuery(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount()
    {
        // A null list is shown as zero pages.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        ImageView imageView = new ImageView(mContext);
        // FIT_XY stretches the image to fill the page and does not keep its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The index is in range for calls from the pager, because getCount bounds position by
        // mData's size.
        mAQuery.id(imageView).image(mData.get(position).firstImagePath, true, true);
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mOnItemClickListener != null)
                {
                    // position is captured when the page is built, so a tap reports the index of
                    // that page.
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

}
