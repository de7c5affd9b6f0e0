/*
 * Sends the user's feedback text to the server. Submit checks that the trimmed text isn't empty,
 * shows a progress dialog while the request runs, and on success thanks the user and clears the
 * box so another message can be entered.
 */
package com.taldatec.sone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.ViewClickDelayUtil;

public class SuggestActivity extends BaseActivity implements View.OnClickListener {
    @SuppressWarnings("unused")
    private final String TAG = "SuggestActivity";

    private EditText mEtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suggest);

        initView();
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("意见反馈");

        mEtContent = (EditText) findViewById(R.id.etContent_activity_suggest);
        findViewById(R.id.btnSubmit_activity_suggest).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click delay is applied before dispatching, to both the back button and submit.
        ViewClickDelayUtil.clickDelay(this,v);
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        } else if (v.getId() == R.id.btnSubmit_activity_suggest) {
            submit();
        }
    }

    private void submit() {
        // The text is trimmed first, so input made only of spaces counts as empty.
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            SToast.makeText(this, "请输入您宝贵的意见或建议", SToast.LENGTH_SHORT).show();
            mEtContent.requestFocus();
            return;
        }
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("content", content);
        showProgressDialog(getString(R.string.loading));
        httpRequest.exec("user/advice", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String result, int what, String errMsg) {
                // The dialog is dismissed first, so it closes whatever the outcome.
                dismissProgressDialog();
                if (doDefaultCallback(result, what, errMsg)) {
                    SimpleParser parser = new SimpleParser(result);
                    int ret = doDefaultParser(parser);
                    // Any parser result other than 0 is treated as success; with 0 the text stays
                    // in place so the user can try again.
                    if (ret != 0) {
                        SToast.makeText(SuggestActivity.this, "感谢您的意见或建议", SToast.LENGTH_SHORT).show();
                        mEtContent.getText().clear();
                        mEtContent.requestFocus();
                    }
                }
            }
        });
    }
}
