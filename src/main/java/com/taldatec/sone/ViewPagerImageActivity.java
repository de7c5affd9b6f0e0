/*
 * Shows a swipeable pager of images from the "imgUrls" string list extra, opening at the
 * "defaultIndex" extra.
 */
package com.taldatec.sone;

import android.os.Bundle;

import com.taldatec.sone.adapter.ImageViewPagerAdapter;

import java.util.List;

import uk.co.senab.photoview.sample.HackyViewPager;

/**<br>功能简述:图片轮播滚动界面
 * <p>
 * <p>参数说明：
 * ArrayList<String> imgUrls:图片列表
 * defaultIndex:默认显示项下标
 */
public class ViewPagerImageActivity extends BaseActivity
{
    private List<String> mImageUrls;
    private int mDefaultIndex;
    
    private HackyViewPager mHackyViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_viewpagerimage);
            
            mImageUrls = getIntent().getStringArrayListExtra("imgUrls");
            mDefaultIndex = getIntent().getIntExtra("defaultIndex", 0);
            // An index past the end, for example 5 with three URLs, falls back to 0; a null list
            // skips this check and the adapter receives null.
            if(mImageUrls!=null && mDefaultIndex>=mImageUrls.size()){
                mDefaultIndex=0;
            }
            
            mHackyViewPager = (HackyViewPager) findViewById(R.id.viewPager_activity_viewpagerimage);
            mHackyViewPager.setAdapter(new ImageViewPagerAdapter(this, mImageUrls));
            
            // The starting page is set only when there are images to show.
            if(mImageUrls!=null && !mImageUrls.isEmpty()){
                mHackyViewPager.setCurrentItem(mDefaultIndex);
            }
            mHackyViewPager.setLocked(false);//可滑动浏览其他图片
    }
}
