/*
 * Lists knowledge articles: each row shows a title image loaded through AQuery from
 * titleImagePath, next to the titleName text.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;
import com.taldatec.sone.model.Knowledge;

import java.util.List;

public class KnowledgeListAdapter extends SimpleBaseAdapter<Knowledge, KnowledgeListAdapter.HolderView> {
    private AQuery mAQuery;

    public KnowledgeListAdapter(Context cxt, List<Knowledge> listData) {
        super(cxt, listData);
        mAQuery = new AQuery(cxt);
    }

    @Override
    public HolderView findHolderView(View convertView, int position) {
        // A new holder with the image and description views is made for each call.
        HolderView holderView = new HolderView();
        holderView.ivImg = (ImageView) convertView.findViewById(R.id.ivImg_adapter_knowledge_listitem);
        holderView.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc_adapter_knowledge_listitem);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, Knowledge objItem, int position) {
        // Loaded with memory and file caching on.
        mAQuery.id(holderView.ivImg).image(objItem.titleImagePath, true, true);
        holderView.tvDesc.setText(objItem.titleName);
    }

    @Override
    public int getLayoutResid(int position) {
        return R.layout.adapter_konwledge_listitem;
    }

    public final class HolderView {
        public ImageView ivImg;

        public TextView tvDesc;
    }
}
