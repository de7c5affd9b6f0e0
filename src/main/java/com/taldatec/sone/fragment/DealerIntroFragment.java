package com.taldatec.sone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taldatec.sone.DealerMainActivity;
import com.taldatec.sone.R;
import com.taldatec.sone.model.DealerInfo;

/**
 * 经销商介绍
 */
public class DealerIntroFragment extends BaseFragment implements DealerMainActivity.OnDealerInfoCallBackListener {

    private WebView mWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dealerintro,container,false);
        initView(v);
        ((DealerMainActivity)getActivity()).getDealerInfo(this);
        return v;
    }

    private void initView(View v){
        mWebView = (WebView) v.findViewById(R.id.webView_fragment_dealerintro);
    }

    @Override
    public void onDealerInfoCallBack(DealerInfo dealerInfo) {
        // The introduction is taken as an HTML string as it is ('#' and '%' included, unlike
        // loadData, which reads it URL-encoded); a null introduce yields an empty page.
        mWebView.loadDataWithBaseURL(null, dealerInfo.introduce, "text/html", "utf-8", null);
    }
}
