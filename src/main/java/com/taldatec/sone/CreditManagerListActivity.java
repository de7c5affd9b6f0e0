/*
 * Shows the shop credit screen. The dealer ids from the launching intent are passed on through the
 * CreditManagerListFragment interface, and the title bar's right button opens CreditBillActivity
 * for bill management.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldatec.sone.fragment.CreditManagerListFragment;
import com.taldatec.sone.util.ViewClickDelayUtil;

/**
 * 账单管理
 */
public class CreditManagerListActivity extends BaseActivity implements View.OnClickListener,
        CreditManagerListFragment.CreditMgrListFragmentInterface {

    // 接收参数
    private String[] mDealerIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the caller did not pass "dealerIds"; getDealerIds returns it as is.
        mDealerIds = getIntent().getStringArrayExtra("dealerIds");
        setContentView(R.layout.activity_credit_managerlist);
        initView();
    }

    private void initView() {
        // 返回键
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("店铺信用");
        // 右侧文字按钮
        TextView tvMore = ((TextView) findViewById(R.id.tvMore_common_title));
        tvMore.setText("账单管理");
        tvMore.setVisibility(View.VISIBLE);
        // 右侧按钮
        findViewById(R.id.flMore_common_title).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ViewClickDelayUtil.clickDelay(this, v);

        if (v.getId() == R.id.ivBack_common_title) {
            // 返回键
            finish();
        } else if (v.getId() == R.id.flMore_common_title) {
            // 账单管理
            Intent intent = new Intent(this, CreditBillActivity.class);
            startActivity(intent);
        }
    }

    // 获取数据所需的dealerId
    @Override
    public String[] getDealerIds() {
        return mDealerIds;
    }
}
