/*
 * Shows one dealer's page as four tabs, switched by a radio group, with each tab backed by a
 * fragment in one shared container. It also fetches the dealer's details once and caches them for
 * callers. The dealer id and name arrive as intent extras. The name fills the title, and the id
 * goes to two of the fragments and to the query. Each tab switch detaches the current fragment and
 * then adds or reattaches the chosen one under a fixed tag, and onCreate looks fragments up by
 * that same tag.
 */
package com.taldatec.sone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldatec.sone.fragment.CertificateFragment;
import com.taldatec.sone.fragment.DealerActivitiesFragment;
import com.taldatec.sone.fragment.DealerGoodsCategoryFragment;
import com.taldatec.sone.fragment.DealerIntroFragment;
import com.taldatec.sone.http.DealerInfoParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.DealerInfo;

public class DealerMainActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private final String TAG = "DealerMainActivity";

    private RadioGroup mGroupTab;

    /**
     * The fragment now attached in the container; the next tab switch detaches it, and it stays
     * null until the first switch.
     */
    private Fragment mCurFragment;
    private DealerIntroFragment mFragmentDealerIntro; // 门店介绍
    private CertificateFragment mFragmentCertificate; // 荣誉资质
    private DealerGoodsCategoryFragment mFragmentGoodsCategory; // 经营分类
    private DealerActivitiesFragment mFragmentDealerActivities; // 合作活动

    /**
     * Handed to the goods-category and activities fragments and sent as the id of the dealer
     * query; null when the extra is absent.
     */
    private String mDealerId; // 门店ID
    private String mDealerName; // 门店名称

    /**
     * Cached query result; once set, getDealerInfo answers from it without a new request.
     */
    private DealerInfo mDealerInfo; // 门店信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_main);
        mDealerId = getIntent().getStringExtra("dealerId");
        mDealerName = getIntent().getStringExtra("dealerName");
        initView();
        // After a recreation (a rotation) the fragment manager has restored the tabs' fragments:
        // take them over (the restored tab's check then makes its fragment the current one).
        mFragmentDealerIntro = (DealerIntroFragment) getSupportFragmentManager().findFragmentByTag("intro");
        mFragmentCertificate = (CertificateFragment) getSupportFragmentManager().findFragmentByTag("certificate");
        mFragmentGoodsCategory = (DealerGoodsCategoryFragment) getSupportFragmentManager().findFragmentByTag("category");
        mFragmentDealerActivities = (DealerActivitiesFragment) getSupportFragmentManager().findFragmentByTag("activities");
        // 直接点击当前
        onCheckedChanged(mGroupTab, R.id.rBtnDealerIntro_activity_dealer_main);
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle_common_title);
        tvTitle.setText(mDealerName);
        mGroupTab = (RadioGroup) findViewById(R.id.rGroupTab_activity_dealer_main);
        mGroupTab.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Detach keeps the old fragment and its state in the manager but tears down its view, so a
        // later attach rebuilds the view without creating a new fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurFragment != null) {
            ft.detach(mCurFragment);
        }
        // Each branch creates its fragment once and adds it under the tag onCreate searches for;
        // later visits only reattach it. An id matching no branch leaves the container empty,
        // while mCurFragment still names the detached fragment.
        if (checkedId == R.id.rBtnDealerIntro_activity_dealer_main) { // 门店介绍
            if (mFragmentDealerIntro == null) {
                mFragmentDealerIntro = new DealerIntroFragment();
                ft.add(R.id.flContainer_activity_dealer_main,
                        mFragmentDealerIntro, "intro");
            } else {
                ft.attach(mFragmentDealerIntro);
            }
            mCurFragment = mFragmentDealerIntro;
        } else if (checkedId == R.id.rBtnCertificate_activity_dealer_main) { // 荣誉资质
            if (mFragmentCertificate == null) {
                mFragmentCertificate = new CertificateFragment();
                ft.add(R.id.flContainer_activity_dealer_main,
                        mFragmentCertificate, "certificate");
            } else {
                ft.attach(mFragmentCertificate);
            }
            mCurFragment = mFragmentCertificate;
        } else if (checkedId == R.id.rBtnGoodsCategory_activity_dealer_main) { // 经营分类
            if (mFragmentGoodsCategory == null) {
                // Only this tab and the activities tab receive the dealer id; the intro and
                // certificate fragments are built without arguments.
                mFragmentGoodsCategory = DealerGoodsCategoryFragment
                        .newInstance(mDealerId);
                ft.add(R.id.flContainer_activity_dealer_main,
                        mFragmentGoodsCategory, "category");
            } else {
                ft.attach(mFragmentGoodsCategory);
            }
            mCurFragment = mFragmentGoodsCategory;
        } else if (checkedId == R.id.rBtnActivities_activity_dealer_main) {
            if (mFragmentDealerActivities == null) {
                mFragmentDealerActivities = DealerActivitiesFragment
                        .newInstance(mDealerId);
                ft.add(R.id.flContainer_activity_dealer_main,
                        mFragmentDealerActivities, "activities");
            } else {
                ft.attach(mFragmentDealerActivities);
            }
            mCurFragment = mFragmentDealerActivities;
        }
        // The detach, add and attach steps take effect together when the transaction commits, so
        // no half-switched state is shown.
        ft.commit();
    }

    /**
     * 获取门店信息
     */
    public synchronized void getDealerInfo(
            final OnDealerInfoCallBackListener listener) {
        // A null listener makes the call do nothing, not even start the query. When mDealerInfo is
        // cached, the listener is answered at once on the calling thread.
        if (listener != null) {
            if (mDealerInfo != null) {
                listener.onDealerInfoCallBack(mDealerInfo);
            } else {
                // mDealerInfo is set only inside the callback, so each call made before the first
                // reply arrives sends its own dealer/query request; synchronized covers just this
                // check and send.
                HttpRequest httpRequest = new HttpRequest(this);
                showProgressDialog(getString(R.string.loading));
                httpRequest.addBodyParam("id", mDealerId);
                httpRequest.exec("dealer/query",
                        new HttpRequest.OnCallbackListener() {

                            @Override
                            public void onCallback(String data, int status,
                                    String error) {
                                // The dialog is closed before any check, so it also goes away on
                                // failures.
                                dismissProgressDialog();
                                if (!doDefaultCallback(data, status, error))
                                    return;
                                DealerInfoParser parser = new DealerInfoParser(
                                        data);
                                int dataRst = doDefaultParser(parser);
                                // Any result other than 2 leaves the cache empty and skips the
                                // listener, so a later call tries the query again.
                                if (dataRst == 0) {
                                } else if (dataRst == 2) { // 成功
                                    mDealerInfo = parser.data.body;
                                    if (listener != null) {
                                        listener.onDealerInfoCallBack(mDealerInfo);
                                    }
                                }
                            }
                        });
            }
        }
    }

    // 获取门店信息的回调接口
    public interface OnDealerInfoCallBackListener {
        public void onDealerInfoCallBack(DealerInfo dealerInfo);
    }
}
