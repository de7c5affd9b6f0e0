/*
 * Runs the second registration screen. It collects company, contact, ID card, a
 * province/city/county area and a street, then forwards them to RegistActivity3 together with the
 * phone and password received from RegistActivity. The area tree is fetched from area/queryall on
 * the first address tap and cached in mAreaList, then handed to AreaChoiseActivity; later taps
 * reuse the cache. The picker returns indices through onActivityResult, which shows the readable
 * path in mTvAddress and keeps the county code in its tag for next to send.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.AreaInfoParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.AreaInfo;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.StringUtils;
import com.taldatec.sone.util.ViewClickDelayUtil;

import java.util.ArrayList;

/**
 * 注册第二步
 *
 */

public class RegistActivity2 extends MonitorRegistActivity implements View.OnClickListener {
    @SuppressWarnings("unused")
    private final String TAG = RegistActivity2.class.getSimpleName();
    private EditText mEtCompanyName;
    private EditText mEtLinkMan;
    private EditText mEtIDCard;
    private TextView mTvAddress;
    private EditText mEtStreet;

    /**
     * Indices into mAreaList and into the chosen province's and city's children, as returned by
     * the picker; each starts at 0.
     */
    private int mProvinceIndex = 0;
    private int mCityIndex = 0;
    private int mCountyIndex = 0;
    /**
     * Matched in onActivityResult to recognise the picker's result.
     */
    private final int mRequestCodeForArea = 0;

    /**
     * Area tree, null until the first successful load; once set, address taps open the picker
     * without another request.
     */
    private ArrayList<AreaInfo> mAreaList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist2);
        initView();
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("注册");

        mEtCompanyName = findViewById(R.id.etCompanyName_activity_regist2);
        mEtLinkMan = findViewById(R.id.etLinkMan_activity_regist2);

        EditText etPhone = findViewById(R.id.etPhone_activity_regist2);
        // The phone is only displayed here; next reads it again from the intent, not from this
        // field.
        etPhone.setText(getIntent().getStringExtra("phone"));

        mEtIDCard = findViewById(R.id.etIDCard_activity_regist2);

        mTvAddress = findViewById(R.id.tvAddress_activity_regist2);
        mTvAddress.setOnClickListener(this);

        mEtStreet = findViewById(R.id.etStreet_activity_regist2);

        findViewById(R.id.btnNext_activity_regist2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ViewClickDelayUtil.clickDelay(this, v);

        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        } else if (v.getId() == R.id.tvAddress_activity_regist2) {
            if (mAreaList != null)
                showAreaDialog();
            else {
                loadAreaData();
            }
        } else if (v.getId() == R.id.btnNext_activity_regist2) {
            next();
        }
    }

    private void showAreaDialog() {
        Intent intent = new Intent(this, AreaChoiseActivity.class);
        intent.putExtra("areaData", mAreaList);
        intent.putExtra("canBackParentArea", true);
        startActivityForResult(intent, mRequestCodeForArea);
    }

    private void loadAreaData() {
        showProgressDialog(getString(R.string.loading));

        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.exec("area/queryall", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int code, String errorMsg) {
                // The progress dialog is closed before the response is examined, so it closes
                // whatever the outcome.
                dismissProgressDialog();

                if (doDefaultCallback(data, code, errorMsg)) {
                    AreaInfoParser parser = new AreaInfoParser(data);
                    code = doDefaultParser(parser);
                    // Parser result 1 shows an unknown-error toast and 2 caches the list and opens
                    // the picker; any other result leaves the screen unchanged.
                    if (code == 1) {
                        SToast.makeText(RegistActivity2.this, R.string.unknow_error, SToast.LENGTH_SHORT)
                                .show();
                    } else if (code == 2) {
                        mAreaList = parser.data.body;
                        showAreaDialog();
                    }
                }
            }
        });
    }

    private void next() {
        // Company and contact fail only when empty, since they are not trimmed; the ID card is
        // trimmed and matched against Global.RegExp.IDCARD.
        String companyName = mEtCompanyName.getText().toString();
        if (TextUtils.isEmpty(companyName)) {
            Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
            mEtCompanyName.requestFocus();
            return;
        }

        String linkName = mEtLinkMan.getText().toString();
        if (TextUtils.isEmpty(linkName)) {
            Toast.makeText(this, "请输入联系人", Toast.LENGTH_SHORT).show();
            mEtLinkMan.requestFocus();
            return;
        }

        String idCard = mEtIDCard.getText().toString().trim();
        if (!StringUtils.regExpVerify(idCard, Global.RegExp.IDCARD)) {
            Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
            mEtIDCard.requestFocus();
            return;
        }

        // onActivityResult sets this label and its tag together, and the tag's county code is sent
        // as areaCode below.
        String address = mTvAddress.getText().toString();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请选择省市", Toast.LENGTH_SHORT).show();
            return;
        }

        String street = mEtStreet.getText().toString();
        if (TextUtils.isEmpty(street)) {
            Toast.makeText(this, "请输入街道地址", Toast.LENGTH_SHORT).show();
            mEtStreet.requestFocus();
            return;
        }

        Intent intent = new Intent(this, RegistActivity3.class);
        // Phone and password pass through unchanged from the intent that started this screen.
        intent.putExtra("phone", getIntent().getStringExtra("phone"));
        intent.putExtra("pwd", getIntent().getStringExtra("pwd"));
        intent.putExtra("companyName", companyName);
        intent.putExtra("linkMan", linkName);
        intent.putExtra("idCard", idCard);
        intent.putExtra("areaCode", mTvAddress.getTag().toString());
        intent.putExtra("street", street);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the area request is handled, and missing extras default to index
        // 0. Example: indices 2, 0, 1 select mAreaList[2].children[0].children[1], show the three
        // names joined by "/", and store that county's areaCode in the tag.
        if (requestCode == mRequestCodeForArea && resultCode == RESULT_OK) {
            mProvinceIndex = data.getIntExtra("provinceIndex", 0);
            mCityIndex = data.getIntExtra("cityIndex", 0);
            mCountyIndex = data.getIntExtra("countyIndex", 0);

            AreaInfo provinceInfo = mAreaList.get(mProvinceIndex);
            AreaInfo cityInfo = provinceInfo.children.get(mCityIndex);
            AreaInfo countyInfo = cityInfo.children.get(mCountyIndex);

            mTvAddress.setText(provinceInfo.areaName + "/" + cityInfo.areaName + "/" + countyInfo.areaName);
            mTvAddress.setTag(countyInfo.areaCode);
        }
    }
}
