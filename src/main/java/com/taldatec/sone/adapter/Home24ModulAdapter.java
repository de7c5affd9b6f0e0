/*
 * Shows home-screen modules as rows with a local icon, a name and an optional flag image. Each
 * item's showFlag decides whether the flag is visible.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.Home24Model;

import java.util.List;

public class Home24ModulAdapter extends SimpleBaseAdapter<Home24Model, Home24ModulAdapter.HolderView> {
    public Home24ModulAdapter(Context cxt, List<Home24Model> listData) {
        super(cxt, listData);
    }

    @Override
    public HolderView findHolderView(View convertView, int position) {
        // Each call makes a new holder with the icon, name and flag views of the module row.
        HolderView holderView = new HolderView();
        holderView.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon_adapter_home24_model);
        holderView.tvName = (TextView) convertView.findViewById(R.id.tvName_adapter_home24_model);
        holderView.ivFlag = (ImageView) convertView.findViewById(R.id.ivFlag_adapter_home24_model);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, Home24Model objItem, int position) {
        // iconRes is a drawable resource id, so the icon is set directly with no network loading.
        holderView.ivIcon.setImageResource(objItem.iconRes);
        holderView.tvName.setText(objItem.name);
        // Both branches set the visibility, so a recycled row never keeps the flag of an item
        // bound to it earlier.
        if (objItem.showFlag) {
            holderView.ivFlag.setVisibility(View.VISIBLE);
        } else {
            holderView.ivFlag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResid(int position) {
        return R.layout.adapter_home24_model;
    }

    public final class HolderView {
        public ImageView ivIcon;
        public TextView tvName;
        public ImageView ivFlag;
    }
}
