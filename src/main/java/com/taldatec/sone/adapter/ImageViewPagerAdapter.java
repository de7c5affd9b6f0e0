/*
 * Pager adapter for a full-screen image viewer. Each page is a new ImageView showing one URL from
 * the list, loaded through AQuery. FIT_CENTER keeps the whole picture visible with its aspect
 * ratio. The view itself is the page key, so isViewFromObject compares by identity and destroyItem
 * removes that view.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 图片浏览adapter：每页一张网络图片
 */
public class ImageViewPagerAdapter extends PagerAdapter
{
    private Context mContext;
    private List<String> mImageUrls;
    private AQuery mAQuery;

    public ImageViewPagerAdapter(Context context, List<String> imageUrls)
    {
        super();
        this.mContext = context;
        this.mImageUrls = imageUrls;
        mAQuery = new AQuery(context);
    }

    @Override
    public int getCount()
    {
        // A null URL list shows no pages.
        return mImageUrls == null ? 0 : mImageUrls.size();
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
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // position stays within the list, since getCount returns the list size.
        mAQuery.id(imageView).image(mImageUrls.get(position), true, true);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

}
