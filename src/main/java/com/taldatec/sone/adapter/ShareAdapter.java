/*
 * Shows share targets as rows of an icon and a name: getLayoutResid supplies the row layout,
 * findHolderView looks up the two views in a row, and setHolderView fills them from a
 * ShareItemInfo. No click handling is set here.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.ShareItemInfo;

import java.util.List;

public class ShareAdapter extends SimpleBaseAdapter<ShareItemInfo, ShareAdapter.HolderView>
{

    public ShareAdapter(Context cxt, List<ShareItemInfo> list)
    {
        super(cxt, list);
    }
    
    @Override
    public HolderView findHolderView(View v, int position)
    {
        HolderView holderView = new HolderView();
        holderView.ivIcon = (ImageView)v.findViewById(R.id.ivIcon_adapter_share_listitem);
        holderView.tvName = (TextView)v.findViewById(R.id.tvName_adapter_share_listitem);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, final ShareItemInfo objItem, final int position)
    {
        // iconResid is used directly as a drawable resource id, so it must name an existing
        // resource.
        holderView.ivIcon.setImageResource(objItem.iconResid);
        holderView.tvName.setText(objItem.name);
    }

    @Override
    public int getLayoutResid(int position)
    {
        return R.layout.adapter_share_listitem;
    }
    
    public final class HolderView
    {
        public ImageView ivIcon;
        public TextView tvName;
    }

}
