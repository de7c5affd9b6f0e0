/*
 * Shows one system message in the web view it inherits from AdvDetailActivity. It overrides the
 * two hooks: initView binds its own layout and web view, and loadDetailData fetches the message by
 * the inherited mDataId and passes its url, image path and content to the inherited showInfo.
 */
package com.taldatec.sone;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.SysMsgDetailParser;
import com.taldatec.sone.model.SysMsgInfo;

public class SysMsgDetailActivity extends AdvDetailActivity implements View.OnClickListener {
    private final String TAG = "SysMsgDetailActivity";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sysmsg_detail);

        findViewById(R.id.ivBack_common_title).setOnClickListener(this);

        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("消息详情");

        // mWebView must be assigned before initWebSettings, which configures the inherited field.
        mWebView = (WebView) findViewById(R.id.webview_activity_sysmsg_detail);

        initWebSettings();
    }

    @Override
    protected void loadDetailData() {
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("sysMsgId", mDataId);
        httpRequest.exec("sysmsg/query", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String result, int what, String errMsg) {
                dismissProgressDialog();
                if (doDefaultCallback(result, what, errMsg)) {
                    final SysMsgDetailParser parser = new SysMsgDetailParser(result);
                    int ret = doDefaultParser(parser);
                    // Only result 2 is displayed; on a failed request or any other result the page
                    // stays empty once the dialog closes.
                    if (ret == 2) {
                        SysMsgInfo msgInfo = parser.data.body;
                        showInfo(msgInfo.url, msgInfo.imagePath, msgInfo.content);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        }
    }

}
