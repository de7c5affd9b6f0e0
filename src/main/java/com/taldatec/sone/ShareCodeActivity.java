/*
 * Invitation-code screen built on AdvDetailActivity. It swaps in its own layout and web view
 * through an overridden initView. After the base setup, it shows the user's introduceCode and
 * builds one share message around it. A share dialog reports the chosen platform back through
 * onPlatformClick, which passes that message to the matching UMengShareUtil method.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.model.ShareItemInfo;
import com.taldatec.sone.util.UMengShareUtil;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.ShareDialog;

public class ShareCodeActivity extends AdvDetailActivity implements View.OnClickListener, ShareDialog.OnPlatformClickistener{
    
    private TextView mTvCode;
    private String mShareContent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mTvCode is assigned only in initView, so the superclass onCreate must already have run
        // initView before the next line uses it.
        super.onCreate(savedInstanceState);
        // Appending "" turns the code into a string, so setText shows the digits rather than
        // treating a number as a resource id.
        mTvCode.setText(Global.currentLoginUser().introduceCode+"");
        // Built once here and reused unchanged by every share branch.
        mShareContent = "注册填写邀请码" + Global.currentLoginUser().introduceCode + "，您的朋友叫你一起去赚钱啦!";
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_share_code);
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle_common_title)).setText("用户推荐码");

        TextView tvMore = (TextView)findViewById(R.id.tvMore_common_title);
        tvMore.setText("我的分享");
        tvMore.setVisibility(View.VISIBLE);
        // mWebView is an inherited field. It must be bound before initWebSettings runs, because
        // that method configures this instance.
        mWebView = (WebView)findViewById(R.id.webview_activity_share_code);
        mTvCode = (TextView)findViewById(R.id.tvCode_activity_share_code);
        
        initWebSettings();
        findViewById(R.id.flMore_common_title).setOnClickListener(this);
        findViewById(R.id.btnShare_activity_share_code).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        ViewClickDelayUtil.clickDelay(this, v);
        if (v.getId() == R.id.ivBack_common_title){
            this.finish();
        }else if (v.getId() == R.id.flMore_common_title){
            Intent intent = new Intent(this, MyShareActivity.class);
            startActivity(intent);
            
        }else if (v.getId() == R.id.btnShare_activity_share_code){
            // This activity registers itself as the listener, so the dialog's choice comes back to
            // onPlatformClick.
            ShareDialog dialog = new ShareDialog(this);
            dialog.setOnPlatformClickistener(this);
            dialog.show();
        }
    }

    @Override
    public void onPlatformClick(ShareItemInfo shareItem) {
        // Each branch creates a fresh UMengShareUtil. A type that matches no branch does nothing.
        if(shareItem.type == ShareItemInfo.ShareType.QQ_ZONE){
            new UMengShareUtil(this).shareQZone(mShareContent);
        }else if(shareItem.type == ShareItemInfo.ShareType.WEIXIN){
            new UMengShareUtil(this).shareWx(mShareContent);
        }else if(shareItem.type == ShareItemInfo.ShareType.CIRCLE){
            new UMengShareUtil(this).shareCircle(mShareContent);
        }else if(shareItem.type == ShareItemInfo.ShareType.QQ){
            new UMengShareUtil(this).shareQQ(mShareContent);
        }else if(shareItem.type == ShareItemInfo.ShareType.SINA_WEIBO){    
            new UMengShareUtil(this).shareSinaWb(mShareContent);
        }else if(shareItem.type == ShareItemInfo.ShareType.SMS){
            new UMengShareUtil(this).shareSMS(mShareContent);
        }else if(shareItem.type == ShareItemInfo.ShareType.TENCENT_WEIBO){
            new UMengShareUtil(this).shareTencentWb(mShareContent);
        }
    }
}
