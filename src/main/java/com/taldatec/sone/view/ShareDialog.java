/*
 * Offers seven fixed share targets in a grid and hands the one tapped to a listener. The
 * constructor fills the list before the dialog is ever shown, onCreate binds that list to the grid
 * through ShareAdapter, and a grid tap maps its position straight back to the same list entry. The
 * cancel button only closes the dialog and reports nothing.
 */
package com.taldatec.sone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.taldatec.sone.R;
import com.taldatec.sone.adapter.ShareAdapter;
import com.taldatec.sone.model.ShareItemInfo;
import com.taldatec.sone.model.ShareItemInfo.ShareType;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of share platforms; a pick closes the dialog and is reported to the listener.
 */
public class ShareDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private OnPlatformClickistener mPlatformClickListener;

    /**
     * Grid positions are used directly as indexes into this list, so an entry is found by the
     * order in which it was added.
     */
    private List<ShareItemInfo> mListData = new ArrayList<ShareItemInfo>();

    public ShareDialog(Context context) {
        super(context, R.style.dialog);
        mListData.add(new ShareItemInfo(ShareType.WEIXIN, R.drawable.share_weixin, "微信好友"));
        mListData.add(new ShareItemInfo(ShareType.CIRCLE, R.drawable.share_circle, "朋友圈"));
        mListData.add(new ShareItemInfo(ShareType.QQ, R.drawable.share_qq, "QQ好友"));
        mListData.add(new ShareItemInfo(ShareType.QQ_ZONE, R.drawable.share_qq_zone, "QQ空间"));
        mListData.add(new ShareItemInfo(ShareType.SINA_WEIBO, R.drawable.share_sina_weibo, "新浪微博"));
        mListData.add(new ShareItemInfo(ShareType.TENCENT_WEIBO, R.drawable.share_tencent_weibo, "腾讯微博"));
        mListData.add(new ShareItemInfo(ShareType.SMS, R.drawable.share_sms, "短信"));
    }

    /**
     * The listener is read only when a row is tapped, so it can be set before or after show; with
     * none set, a pick just closes the dialog.
     */
    public void setOnPlatformClickistener(OnPlatformClickistener listener) {
        mPlatformClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after setContentView, and onCreate runs on the first show, by which
        // time the constructor has already filled the list.
        setContentView(R.layout.dialog_share);

        GridView gvPlatform = (GridView) findViewById(R.id.gvPlatform_dialog_share);
        gvPlatform.setAdapter(new ShareAdapter(getContext(), mListData));
        gvPlatform.setOnItemClickListener(this);

        findViewById(R.id.btnCancel_dialog_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnCancel_dialog_share) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The callers never dismiss this dialog, so it closes itself before reporting the pick.
        dismiss();
        // The tapped position indexes the list the grid was built from, so the listener receives
        // the same ShareItemInfo object that was added in the constructor.
        if(mPlatformClickListener != null) mPlatformClickListener.onPlatformClick(mListData.get(position));
    }

    public interface OnPlatformClickistener {
        void onPlatformClick(ShareItemInfo item);
    }
}
