/*
 * Lets the user add a delivery address, or edit or delete an existing one, and then closes with
 * RESULT_OK on success. The opt extra picks the mode. In edit mode the passed address prefills the
 * form, and a canDel extra adds a delete button to the title bar. The area is chosen in
 * AreaChoiseActivity from a list fetched once from area/queryall, cut down to the province and
 * city containing the logged-in user's area code. The chosen county's code lives in the area text
 * view's tag, and that tag is what save sends as areaCode.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.AreaInfoParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.model.AddressInfo;
import com.taldatec.sone.model.AreaInfo;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.StringUtils;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.AlertDialog;

import java.util.ArrayList;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "EditAddressActivity";

    /**
     * Only 1 loads the address and switches save to modify, while the title shows the add text
     * only for 0.
     */
    private int mOpt; // 0：增加 1：更新/删除

    private EditText mEtName;
    private EditText mEtPhone;
    private TextView mTvArea;
    private EditText mEtAddress;

    private CheckBox mChkDefault;
    /**
     * Read from the intent only when mOpt is 1; save and delete send its id as addrId.
     */
    private AddressInfo mAddressInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        mOpt = getIntent().getIntExtra("opt", 0);
        if (mOpt == 1) {
            mAddressInfo = (AddressInfo) getIntent().getSerializableExtra(
                    "data");
        }
        initView();
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle_common_title);
        tvTitle.setText(mOpt == 0 ? "添加地址" : "编辑地址");
        mEtName = (EditText) findViewById(R.id.etName_activity_edit_address);
        mEtPhone = (EditText) findViewById(R.id.etPhone_activity_edit_address);
        mTvArea = (TextView) findViewById(R.id.tvArea_activity_edit_address);
        mTvArea.setOnClickListener(this);
        mEtAddress = (EditText) findViewById(R.id.etAddress_activity_edit_address);
        mChkDefault = (CheckBox) findViewById(R.id.chkDefault_activity_edit_address);
        findViewById(R.id.btnSave_activity_edit_address).setOnClickListener(
                this);

        // A missing data extra leaves the form blank and adds no delete button.
        if (mOpt == 1) {
            if (mAddressInfo != null) {
                mEtName.setText(mAddressInfo.receiver);
                mEtName.setSelection(mEtName.length());
                mEtPhone.setText(mAddressInfo.phone);
                mTvArea.setText(mAddressInfo.province + "/"
                        + mAddressInfo.city + "/" + mAddressInfo.county);
                // The tag carries the county code that save sends; the text, shown as
                // province/city/county, is for display only.
                mTvArea.setTag(mAddressInfo.areaCode);
                mEtAddress.setText(mAddressInfo.address);
                // A default address keeps its checkbox checked but hidden, so saving it always
                // sends isDefault 1 and the flag cannot be cleared here.
                if ("1".equals(mAddressInfo.isDefault)) {
                    mChkDefault.setVisibility(View.INVISIBLE);
                    mChkDefault.setChecked(true);
                }
                // The delete button, and with it delAddress, is reachable only when canDel is
                // passed and the address is present.
                if (getIntent().getBooleanExtra("canDel", false)) {
                    FrameLayout flMore = (FrameLayout) findViewById(R.id.flMore_common_title);
                    flMore.removeAllViews();
                    View moreView = getLayoutInflater().inflate(
                            R.layout.title_bar_more_layout, null);
                    ImageView ivMsg = (ImageView) moreView
                            .findViewById(R.id.ivMsg_title_bar_more_layout);
                    ivMsg.setImageResource(R.drawable.sc_icon);
                    ImageView ivMoreFlag = (ImageView) moreView
                            .findViewById(R.id.ivMsgFlag_title_bar_more_layout);
                    ivMoreFlag.setVisibility(View.INVISIBLE);
                    flMore.addView(moreView);
                    flMore.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        ViewClickDelayUtil.clickDelay(this, v);
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        } else if (v.getId() == R.id.btnSave_activity_edit_address) {
            save();
        } else if (v.getId() == R.id.tvArea_activity_edit_address) {
            // The first tap fetches the list, and loadAreaData opens the picker itself when data
            // arrives; later taps open it straight away.
            if (mAreaList != null) {
                showAreaDialog();
            } else {
                loadAreaData();
            }
        } else if (v.getId() == R.id.flMore_common_title) {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle("提示");
            dialog.setMessage("确定删除该收货地址？");
            dialog.setLeftButtonClickListener("确定", new AlertDialog.OnButtonClickListener() {

                @Override
                public void onButtonClick(AlertDialog dialog) {
                    delAddress();
                    dialog.dismiss();
                }
            });
            dialog.setRightButtonClickListener("取消", null);
            dialog.show();
        }
    }

    private void delAddress() {
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("addrId", mAddressInfo.id);
        String method = "user/deliveryaddress/delete";
        httpRequest.exec(method, new HttpRequest.OnCallbackListener() {

            @Override
            public void onCallback(String data, int status, String error) {
                if (!doDefaultCallback(data, status, error))
                    return;
                SimpleParser parser = new SimpleParser(data);
                int dataRst = doDefaultParser(parser);
                // Any result except 0 counts as success here, including 1, which loadAreaData
                // reports as an unknown error.
                if (dataRst != 0) {
                    SToast.makeText(EditAddressActivity.this, "删除成功",
                            SToast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Null until the first load. Afterwards it holds at most one province: a copy holding only the
     * city that contains the user's county. It is empty when no county matches.
     */
    private ArrayList<AreaInfo> mAreaList; // 区域信息

    /**
     * -1 means the current tag has not yet been located in the county list. It is set once from
     * the tag, or later from the picker's result.
     */
    private int mCountyIndex = -1; // 区县的下标

    private void showAreaDialog() {
        // Searching only the first city of the first province is enough because loadAreaData keeps
        // just one of each. Example: a tag equal to the third county's code gives index 2, while
        // no tag or no match falls back to 0.
        if (mTvArea.getTag() != null && mCountyIndex == -1) {
            String countyAreaCode = mTvArea.getTag().toString();
            if (mAreaList != null && !mAreaList.isEmpty()
                    && mAreaList.get(0).children != null
                    && !mAreaList.get(0).children.isEmpty()
                    && mAreaList.get(0).children.get(0).children != null
                    && !mAreaList.get(0).children.get(0).children.isEmpty()) {
                for (int i = 0; i < mAreaList.get(0).children.get(0).children
                        .size(); i++) {
                    if (countyAreaCode
                            .equals(mAreaList.get(0).children.get(0).children
                                    .get(i).areaCode)) {
                        mCountyIndex = i;
                        break;
                    }
                }
            }
        }
        if (mCountyIndex == -1) {
            mCountyIndex = 0;
        }
        Intent intent = new Intent(this, AreaChoiseActivity.class);
        // The picker gets the trimmed list and the county to preselect, and returns the chosen
        // index to onActivityResult.
        intent.putExtra("areaData", mAreaList);
        intent.putExtra("countyIndex", mCountyIndex);
        startActivityForResult(intent, mRequestCodeForArea);
    }

    private void loadAreaData() {
        showProgressDialog(getString(R.string.loading));
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.exec("area/queryall", new HttpRequest.OnCallbackListener() {

            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog();
                if (!doDefaultCallback(data, status, error))
                    return;
                AreaInfoParser parser = new AreaInfoParser(data);
                int dataRst = doDefaultParser(parser);
                if (dataRst == 0) {
                } else if (dataRst == 1) {
                    SToast.makeText(EditAddressActivity.this, R.string.unknow_error,
                            SToast.LENGTH_SHORT).show();
                } else if (dataRst == 2) {
                    try {
                        // The list is assigned before filtering, so even if the loop throws, later
                        // taps skip the reload and open the picker with whatever was collected.
                        mAreaList = new ArrayList<AreaInfo>();
                        // 只保留当前登录用户所在的省和市
                        out:
                        for (AreaInfo province : parser.data.body) {
                            for (AreaInfo city : province.children) {
                                for (AreaInfo county : city.children) {
                                    // The search stops at the first county equal to the user's
                                    // area code. The province is copied with just its code, name
                                    // and that one city, while the city object itself, with all
                                    // its counties, is reused.
                                    if (Global.currentLoginUser().areaCode
                                            .equals(county.areaCode)) {
                                        AreaInfo p = new AreaInfo();
                                        p.areaCode = province.areaCode;
                                        p.areaName = province.areaName;
                                        p.children = new ArrayList<AreaInfo>();
                                        p.children.add(city);
                                        mAreaList.add(p);
                                        break out;
                                    }
                                }
                            }
                        }
                        // Reached only when the loops finish; an exception inside them is printed
                        // and the picker does not open.
                        showAreaDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void save() {
        // Fields are checked in screen order. The first failure shows a toast, focuses that field
        // and stops, and nothing is sent until every check passes.
        String name = mEtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            SToast.makeText(this, "收货人不能为空", SToast.LENGTH_SHORT).show();
            mEtName.requestFocus();
            return;
        }
        String phone = mEtPhone.getText().toString().trim();
        if (!StringUtils.regExpVerify(phone,
                Global.RegExp.PHONE)) {
            SToast.makeText(this, "联系电话无效", SToast.LENGTH_SHORT).show();
            mEtPhone.requestFocus();
            mEtPhone.setSelection(mEtPhone.length());
            return;
        }
        String area = mTvArea.getText().toString().trim();
        if (TextUtils.isEmpty(area)) {
            SToast.makeText(this, "请选择地区", SToast.LENGTH_SHORT).show();
            mTvArea.requestFocus();
            return;
        }
        String address = mEtAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            SToast.makeText(this, "请输入联系地址", SToast.LENGTH_SHORT).show();
            mEtAddress.requestFocus();
            return;
        }
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("receiver", name);
        httpRequest.addBodyParam("phone", phone);
        // The tag is set together with the area text in initView and onActivityResult, so a
        // non-empty area text comes with a code here.
        httpRequest.addBodyParam("areaCode", mTvArea.getTag().toString());
        httpRequest.addBodyParam("address", address);
        httpRequest.addBodyParam("isDefault", mChkDefault.isChecked() ? "1"
                : "0");
        String method = "user/deliveryaddress/add";
        // Modify sends the same fields as add, plus the address id.
        if (mOpt == 1) {
            method = "user/deliveryaddress/modify";
            httpRequest.addBodyParam("addrId", mAddressInfo.id);
        }
        httpRequest.exec(method, new HttpRequest.OnCallbackListener() {

            @Override
            public void onCallback(String data, int status, String error) {
                if (!doDefaultCallback(data, status, error))
                    return;
                SimpleParser parser = new SimpleParser(data);
                int dataRst = doDefaultParser(parser);
                if (dataRst != 0) {
                    SToast.makeText(EditAddressActivity.this, "保存成功",
                            SToast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private final int mRequestCodeForArea = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the area text, tag and county index unchanged.
        if (requestCode == mRequestCodeForArea && resultCode == RESULT_OK) {
            // The index applies to the single city in mAreaList, so the province and city always
            // come from position 0; an index of 2 picks the third county.
            mCountyIndex = data.getIntExtra("countyIndex", 0);
            AreaInfo province = mAreaList.get(0);
            AreaInfo city = province.children.get(0);
            AreaInfo county = city.children.get(mCountyIndex);
            mTvArea.setText(province.areaName + "/" + city.areaName + "/"
                    + county.areaName);
            mTvArea.setTag(county.areaCode);
        }
    }
}
