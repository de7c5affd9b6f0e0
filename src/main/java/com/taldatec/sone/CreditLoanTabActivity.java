/*
 * Hosts a tab indicator over a ViewPager of credit pages, with a back button and a bill-management
 * button in the title bar. It also passes picture choices to a web page's file chooser. When
 * CustomWebChromeClient asks for a file, onOpenFileChooser stores the callback and opens the
 * picture-source dialog inherited from EditPictureActivity. onPictureBack later answers that
 * callback with a file Uri, or null when no path came back. getDealerIds gives fragments an empty
 * array.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.taldatec.sone.adapter.CreditLoanPagerAdapter;
import com.taldatec.sone.common.CustomWebChromeClient;
import com.taldatec.sone.fragment.CreditManagerListFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;

public class CreditLoanTabActivity extends EditPictureActivity implements View.OnClickListener, CreditManagerListFragment.CreditMgrListFragmentInterface,
        CustomWebChromeClient.OnOpenFileChooserListener {

    private TabPageIndicator mPageIndicator;
    private ViewPager mViewPager;
    private CreditLoanPagerAdapter mAdapter;
    private ValueCallback<Uri> mUriValueCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView because window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditloan_tab);
        initView();
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("信用/U金库");
        // 右侧文字按钮
        TextView tvMore = ((TextView) findViewById(R.id.tvMore_common_title));
        tvMore.setText("账单管理");
        tvMore.setVisibility(View.VISIBLE);
        // 右侧按钮
        findViewById(R.id.flMore_common_title).setOnClickListener(this);

        mPageIndicator = (TabPageIndicator) findViewById(R.id.indicator_activity_crditloan_tab);

        mViewPager = (ViewPager) findViewById(R.id.pager_activity_crditloan_tab);
        mAdapter = new CreditLoanPagerAdapter(getSupportFragmentManager());

        // The pager gets its adapter before the indicator is bound, because the indicator reads
        // its tabs from the pager.
        mViewPager.setAdapter(mAdapter);
        mPageIndicator.setViewPager(mViewPager);
    }

    // 获取数据所需的dealerId
    @Override
    public String[] getDealerIds() {
        // Empty array, so no dealer ids are supplied to the fragment on this screen.
        return new String[0];
    }

    @Override
    public void onPictureBack(String picPath) {
        // Stays null until a web page has asked for a file; an empty path reports to the page that
        // no file was chosen.
        if (mUriValueCallback != null) {
            if (TextUtils.isEmpty(picPath)) {
                mUriValueCallback.onReceiveValue(null);
            } else {
                mUriValueCallback.onReceiveValue(Uri.fromFile(new File(picPath)));
            }
        }
    }

    @Override
    public void onOpenFileChooser(ValueCallback<Uri> uriValueCallback) {
        // Only the most recent chooser callback is kept; a new request replaces it.
        mUriValueCallback = uriValueCallback;
        showDefaultHeadFromDialog("选择图片");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack_common_title) {
            // 返回键
            finish();
        } else if (v.getId() == R.id.flMore_common_title) {
            // 账单管理
            Intent intent = new Intent(this, CreditBillActivity.class);
            startActivity(intent);
        }
    }
}
