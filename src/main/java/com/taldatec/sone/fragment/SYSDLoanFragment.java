/*
 * Shows a loan page in a WebView and puts a third-party agreement in front of it. If the logged-in
 * user's agreement flag is already set, initView asks the server for the page URL and hides the
 * bottom area. Otherwise it loads a fixed agreement page and waits for the apply button. Apply
 * needs the checkbox ticked, sends the consent request, and on success runs the same URL fetch.
 * initWebSettings has to configure the WebView before any load so that its settings and clients
 * cover the first page.
 */
package com.taldatec.sone.fragment;

import android.content.pm.PackageInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.taldatec.sone.R;
import com.taldatec.sone.common.CustomWebChromeClient;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.SYSDH5Parser;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.util.SToast;

/**
 * Handles its own apply button through View.OnClickListener, which is registered in initView.
 */
public class SYSDLoanFragment extends BaseFragment implements View.OnClickListener {

    private WebView mWebView;
    /**
     * Area that is hidden once the user has agreed, both on entry and after a successful consent
     * request.
     */
    private View mBottomView;
    private CheckBox mCheckBox;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework attaches the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_sysdloan, container, false);
        initView(v);
        return v;
    }

    /**
     * Resolves the views and picks the first page. mWebView is assigned and configured before
     * either branch loads anything, and mBottomView is assigned before the first branch hides it.
     */
    private void initView(View v) {
        mWebView = (WebView) v.findViewById(R.id.webView_fragment_sysdloan);
        // Settings, user agent and clients are applied here, before the first loadUrl, so the
        // agreement page or fetched URL loads with JavaScript and DOM storage on.
        initWebSettings();
        mBottomView = v.findViewById(R.id.llBottom_fragment_sysdloan);
        mCheckBox = (CheckBox) v.findViewById(R.id.chkAgreement_fragment_sysdloan);
        v.findViewById(R.id.btnApply_fragment_sysdloan).setOnClickListener(this);
        // Users who have already agreed skip the agreement page. The request in getSYSDUrl returns
        // later, so the bottom area is hidden before the page URL arrives.
        if (Global.currentLoginUser().isThirdPartyAgreement()) {
            getSYSDUrl();

            mBottomView.setVisibility(View.GONE);
        } else {
            mWebView.loadUrl("http://portal.example:9080/thirdpartycredit/agreement.html");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnApply_fragment_sysdloan:
                // Without the checkbox ticked, no request is sent and only a short toast is shown.
                if (mCheckBox.isChecked()) {
                    consentAgreement();
                } else {
                    SToast.makeText(getActivity(), "请先同意协议", SToast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Asks the server for the page URL and loads it. The progress dialog is dismissed first in the
     * callback, so it closes whether or not the response is accepted.
     */
    private void getSYSDUrl() {
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(getActivity());
        httpRequest.exec("thirdpartycredit/getSysdIndexPage", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog();
                if (doDefaultCallback(data, status, error)) {
                    SYSDH5Parser parser = new SYSDH5Parser(data);
                    int code = doDefaultParser(parser);
                    // The WebView loads the parsed body as a URL only when doDefaultParser returns
                    // a nonzero code. Otherwise it keeps showing the current page.
                    if (code != 0) {
                        mWebView.loadUrl(parser.data.body);
                    }
                }
            }
        });
    }

    /**
     * Sends the consent request. A nonzero result from doDefaultParser chains straight into
     * getSYSDUrl, so the user sees the loan page without re-entering the fragment.
     */
    private void consentAgreement() {
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(getActivity());
        httpRequest.exec("thirdpartycredit/agreeagreement", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog();
                if (doDefaultCallback(data, status, error)) {
                    SimpleParser parser = new SimpleParser(data);
                    int code = doDefaultParser(parser);
                    if (code != 0) {
                        getSYSDUrl();
                        // Hides the checkbox and apply area once consent has gone through, so the
                        // request is not repeated from this screen.
                        mBottomView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Configures the WebView once per view creation. It must run after mWebView is assigned and
     * before any loadUrl on it.
     */
    protected void initWebSettings() {
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Appends app details to the default user agent, e.g. versionCode 12 and versionName 1.2.0
        // give "<default> (app sone-Android; versionCode 12; versionName 1.2.0)".
        String userAgent = settings.getUserAgentString();
        try {
            PackageInfo pi = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0);
            userAgent += " (app sone-Android; versionCode " + pi.versionCode + "; versionName "
                    + pi.versionName + ")";
        } catch (Exception e) {
            e.printStackTrace();
        }
        settings.setUserAgentString(userAgent);

        CustomWebChromeClient customWebChromeClient = new CustomWebChromeClient(getActivity());
        // File chooser callbacks reach the hosting activity only when it implements the listener.
        // Otherwise the chrome client has no listener set.
        if (getActivity() instanceof CustomWebChromeClient.OnOpenFileChooserListener) {
            customWebChromeClient
                    .setOnOpenFileChooserListener((CustomWebChromeClient.OnOpenFileChooserListener) getActivity());
        }
        mWebView.setWebChromeClient(customWebChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this same WebView instead of handing it to another app.
                // Returning true tells the WebView the request has been handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load, so the page does not continue over the
                // failing connection.
                handler.cancel();
            }
        });
    }
}
