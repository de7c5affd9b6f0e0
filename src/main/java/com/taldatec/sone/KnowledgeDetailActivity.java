/*
 * Fills in the detail screen of AdvDetailActivity for one knowledge article, overriding its
 * initView and loadDetailData steps and adding a support request button. Both requests identify
 * the article by the inherited mDataId. The detail response goes to showInfo as url, image path
 * and content, while the support request also sends the current user's id and the brandId extra.
 */
package com.taldatec.sone;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.KnowledgeDetailParser;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.model.Knowledge;
import com.taldatec.sone.util.SToast;

public class KnowledgeDetailActivity extends AdvDetailActivity implements View.OnClickListener {
    private final String TAG = "KnowledgeDetailActivity";

    @Override
    protected void initView() {
        // The layout is set inside initView, so the view lookups below resolve against this
        // screen's layout.
        setContentView(R.layout.activity_knowledge_detail);

        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle_common_title);
        tvTitle.setText("资讯详情");
        findViewById(R.id.tvOpt_activity_knowledge_detail).setOnClickListener(this);

        // Assigned before the inherited initWebSettings is called, since those settings are
        // applied to this view.
        mWebView = (WebView)findViewById(R.id.webview_activity_knowledge_detail);
        initWebSettings();
    }

    @Override
    protected void loadDetailData() {
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("knowledgeId", mDataId);
        httpRequest.exec("knowledge/queryone", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog();
                if(doDefaultCallback(data, status, error)) {
                    KnowledgeDetailParser parser = new KnowledgeDetailParser(data);
                    int ret = doDefaultParser(parser);
                    // Only 2 fills the page; any other result leaves it empty with no message.
                    if(ret == 2){
                        Knowledge knowledge = parser.data.body;
                        showInfo(knowledge.url, knowledge.desImagePath, knowledge.content);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        } else if(v.getId() == R.id.tvOpt_activity_knowledge_detail){
            support();
        }
    }

    private void support(){
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("knowledgeId", mDataId);
        // Uses the id of the currently logged-in user held by Global.
        httpRequest.addBodyParam("userId", Global.currentLoginUser().id);
        httpRequest.addBodyParam("brandId", getIntent().getStringExtra("brandId"));
        httpRequest.exec("knowledge/support", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog();
                if(doDefaultCallback(data, status, error)) {
                    SimpleParser parser = new SimpleParser(data);
                    int ret = doDefaultParser(parser);
                    // Any nonzero result shows the success toast, a looser test than the ret == 2
                    // used in loadDetailData.
                    if(ret != 0){
                        SToast.makeText(KnowledgeDetailActivity.this, "申请支持成功", SToast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
