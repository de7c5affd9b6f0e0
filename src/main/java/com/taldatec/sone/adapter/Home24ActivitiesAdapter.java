/*
 * Shows activity groups as image rows, each loading the group's imager address through AQuery.
 * Every row's image is given the same height, a quarter of the screen width, computed once in the
 * constructor. The constructor casts the context to Activity to read display metrics, so it needs
 * an Activity context.
 */
package com.taldatec.sone.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.model.ActivitysGroup;

import java.util.List;

public class Home24ActivitiesAdapter extends SimpleBaseAdapter<ActivitysGroup, Home24ActivitiesAdapter.HolderView> {
    private AQuery mAQuery;

    private int mImgHeight;

    public Home24ActivitiesAdapter(Context cxt, List<ActivitysGroup> listData) {
        super(cxt, listData);
        mAQuery = new AQuery(cxt);

        // 设置一个固定高度
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) cxt).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a screen 1080 px wide gives rows 270 px tall.
        mImgHeight = dm.widthPixels / 4;
    }

    @Override
    public HolderView findHolderView(View convertView, int position) {
        HolderView holderView = new HolderView();
        holderView.ivImg = (ImageView) convertView.findViewById(R.id.ivImg_adapter_home24_activities);
        // The cast expects LinearLayout parameters. When the image has none, new ones are made
        // that fill the width; otherwise only the height is replaced.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holderView.ivImg.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mImgHeight);
        } else {
            params.height = mImgHeight;
        }
        holderView.ivImg.setLayoutParams(params);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, ActivitysGroup objItem, int position) {
        // Loaded with memory and file caching on.
        mAQuery.id(holderView.ivImg).image(objItem.imager, true, true);
    }

    @Override
    public int getLayoutResid(int position) {
        return R.layout.adapter_home24_activities;
    }

    public final class HolderView {
        public ImageView ivImg;
    }
}
