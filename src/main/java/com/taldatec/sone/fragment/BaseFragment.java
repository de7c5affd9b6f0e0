/*
 * Fragment base that passes dialog, result-check and user-refresh calls on to BaseActivity, using
 * the host activity as context. showProgressDialog casts the host to BaseActivity, so the fragment
 * must be attached to one. dismissProgressDialog skips the call when detached.
 */
package com.taldatec.sone.fragment;

import android.support.v4.app.Fragment;

import com.taldatec.sone.BaseActivity;
import com.taldatec.sone.http.BaseParser;

/**
 * 碎片基类：通用方法交给所在的BaseActivity处理
 */
public class BaseFragment extends Fragment {

    public void showProgressDialog(String message) {
        ((BaseActivity) getActivity()).showProgressDialog(message);
    }

    public void dismissProgressDialog() {
        // After detaching, getActivity is null, so there is no dialog to dismiss.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    public boolean doDefaultCallback(String result, int status, String error) {
        return BaseActivity.doDefaultCallback(getActivity(), result, status, error);
    }

    public int doDefaultParser(BaseParser<?> parser) {
        return BaseActivity.doDefaultParser(getActivity(), parser);
    }

    public void refreshUserInfo(BaseActivity.OnRefreshListener listener) {
        BaseActivity.refreshUserInfo(getActivity(), listener);
    }
}
