/*
 * Lists news items. Each row binds an image loaded through AQuery, a title, a snippet and a
 * page-view count after a label.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.model.NewsInfo;

import java.util.List;

public class NewsListAdapter extends SimpleBaseAdapter<NewsInfo, NewsListAdapter.HolderView> {
    private AQuery mAQuery;

    public NewsListAdapter(Context cxt, List<NewsInfo> listData) {
        super(cxt, listData);
        mAQuery = new AQuery(cxt);
    }

    @Override
    public HolderView findHolderView(View convertView, int position) {
        // Each call makes a new holder with the row's image, title, description and page-view
        // views.
        HolderView holderView = new HolderView();
        holderView.ivImg = (ImageView) convertView.findViewById(R.id.ivImg_adapter_news_listitem);
        holderView.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle_adapter_news_listitem);
        holderView.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc_adapter_news_listitem);
        holderView.tvPViews = (TextView) convertView.findViewById(R.id.tvPViews_adapter_news_layout);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, NewsInfo objItem, int position) {
        // Loaded with memory and file caching on.
        mAQuery.id(holderView.ivImg).image(objItem.imager, true, true);
        holderView.tvTitle.setText(objItem.title);
        holderView.tvDesc.setText(objItem.snippet);
        // browseVolume is joined as it is after the full-width colon, so a count of 120 shows as
        // the label followed by "120".
        holderView.tvPViews.setText("浏览量："+objItem.browseVolume);
    }

    @Override
    public int getLayoutResid(int position) {
        return R.layout.adapter_news_listitem;
    }

    public final class HolderView {
        public ImageView ivImg;

        public TextView tvTitle;

        public TextView tvDesc;

        public TextView tvPViews;
    }

}
