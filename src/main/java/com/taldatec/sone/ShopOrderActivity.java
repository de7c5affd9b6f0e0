/*
 * Shop-order screen that loads an order web page with the login token in its query. The title
 * bar's extra slot becomes a scanner button that starts a QR capture activity for a result.
 * Scanned text with the soneinf scheme is rewritten into a web address on the same server, with
 * host and path carried over and the token added to the query. Any other text is passed through
 * unchanged, and the result opens in Html5Activity.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrino.library.zxing.android.CaptureActivity;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.util.LogHelper;
import com.taldatec.sone.util.SToast;

public class ShopOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag used for the debug logs of scan results.
     */
    private final String TAG = "ShopOrderActivity";
    
    protected WebView mWebView;
    
    // 用于识别二维码
    private final int mRequestCodeForScanner = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order);
        // Binds and configures mWebView, so it must run before the page load that follows.
        initView();
        // 载入门店订单页面
        mWebView.loadUrl("http://api.shop.example:9080/o2o/shop/myOrders.html?token="+Global.currentLoginUser().token);
    }

    
    
    /**
     * 初始化视图
     */
    protected void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle_common_title)).setText("门店订单");
        FrameLayout flMore = (FrameLayout)findViewById(R.id.flMore_common_title);
        flMore.removeAllViews();
        View moreView = getLayoutInflater().inflate(R.layout.title_bar_more_layout, null);
        ((ImageView)moreView.findViewById(R.id.ivMsg_title_bar_more_layout)).setImageResource(R.drawable.title_bar_scanner_icon);
        flMore.addView(moreView);
        flMore.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.webview_activity_shop_order);
        initWebSettings();
    }

    
    @Override
    public void onClick(View v) {
    	
        if (v.getId() == R.id.ivBack_common_title){
            finish();
        } else if (v.getId() == R.id.flMore_common_title) {
            // Started for a result with request code 0, which onActivityResult matches.
            Intent intent = new Intent(this, com.obrino.library.zxing.android.CaptureActivity.class);
            startActivityForResult(intent, mRequestCodeForScanner);
        }
    }

    protected void initWebSettings() {
        // Scrollbars are drawn over the content instead of taking layout space.
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        
        /**
         * 设置和js交互的权限
         */
        settings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        
        /**
         * 设置是否可以缩放
         */
        settings.setSupportZoom(false);
        // With built-in zoom off and support zoom off, the page cannot be zoomed.
        settings.setBuiltInZoomControls(false);
        // 设置是否使用内置的缩放机制，如果设置为false，则WebView不可缩放，如果设置为true，这使用内置的缩放机制，这时候，zoom控件可有可
        // 无，由setDisplayZoomControls确定
        
        settings.setDomStorageEnabled(true);
        
        /**
         * 自适应屏幕
         */
        settings.setLoadWithOverviewMode(true);
        
        settings.setAllowFileAccess(true);// 设置可以访问文件
        
        settings.setAppCacheEnabled(true);// 支持缓存
        
        // LOAD_DEFAULT keeps the standard cache rules instead of forcing cache or network.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        /**
         * 设置userAgent
         */
        String userAgent = settings.getUserAgentString();
        // If the package lookup fails, the stock user agent is kept unchanged.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            // For example, versionCode 12 and versionName 1.2 append " (app sone-Android;
            // versionCode 12; versionName 1.2)" after the stock user agent.
            userAgent += " (app sone-Android; versionCode "+pi.versionCode+"; versionName "+pi.versionName+")";
        } catch (Exception e) {
            e.printStackTrace();
        }
        settings.setUserAgentString(userAgent);
        /**
         * 点击html中a标签时，重新加载url
         */
        mWebView.setWebViewClient(new WebViewClient()
        {
        // Every link is loaded inside this same WebView, and returning true stops the system from
        // handling the URL elsewhere.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        view.loadUrl(url);
        return true;
        }
        });
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The intent data is read only for the scanner request with RESULT_OK, so a cancelled scan
        // is ignored.
        if (requestCode == mRequestCodeForScanner && resultCode == RESULT_OK) {
            String content = data.getStringExtra("codedContent");
            LogHelper.d(TAG, "扫描结果："+content);
            try {
                // If the scanner returned no text, Uri.parse throws and the catch below shows the
                // invalid-code toast.
                Uri uri = Uri.parse(content);
                String newUri = content;
                String scheme = uri.getScheme();
                // 自定义协议的二维码转换为带登录令牌的网页地址
                if ("soneinf".equals(scheme)) {
                    newUri = "http://api.shop.example:9080/"+uri.getHost()+uri.getPath();
                    if (TextUtils.isEmpty(uri.getQuery())) {
                        newUri += "?token="+Global.currentLoginUser().token;
                    } else {
                        newUri += "?"+uri.getQuery()+"&token="+Global.currentLoginUser().token;
                    }
                }
                Intent intent = new Intent(this, Html5Activity.class);
                intent.putExtra("url", newUri);
                startActivity(intent);
                // The token is masked in the log by replacing the exact "token=<value>" text with
                // "token=***".
                LogHelper.d(TAG, "扫描结果拼装后："+newUri.replace("token="+Global.currentLoginUser().token, "token=***"));
            } catch (Exception e) {
                e.printStackTrace();
                SToast.makeText(this, "无效的二维码", SToast.LENGTH_SHORT).show();
            }
            
        }
    }
    
    
}
