/*
 * Lets the user pick a province, city and county from a nested AreaInfo tree using three linked
 * wheels. setAreaData and setDefault must be called before the first show, since onCreate fills
 * the wheels from them. When a scroll ends, endSelect refills the wheels below the one that moved
 * from the children of the new choice. OK passes the three selected indices to the listener only
 * when every wheel has a selection, and both buttons dismiss.
 */
package com.taldatec.sone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.taldatec.sone.R;
import com.taldatec.sone.model.AreaInfo;

import java.util.ArrayList;
import java.util.List;

public class AreaDialog extends Dialog implements WheelView.OnSelectListener, View.OnClickListener {

    private OnConfirmListener mConfirmListener;

    private List<AreaInfo> mAreaData;

    /**
     * Starting positions from setDefault. They are read only in onCreate, so setting them after
     * the first show has no effect.
     */
    private int mProvinceIndex;
    private int mCityIndex;
    private int mCountyIndex;

    public void setOnConfirmListener(OnConfirmListener listener) {
        mConfirmListener = listener;
    }

    public void setAreaData(List<AreaInfo> data) {
        mAreaData = data;
    }

    private WheelView mWvProvince;
    private WheelView mWvCity;
    private WheelView mWvCounty;

    public AreaDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_address);

        mWvProvince = (WheelView) findViewById(R.id.wvProvince_dialog_address);
        mWvCity = (WheelView) findViewById(R.id.wvCity_dialog_address);
        mWvCounty = (WheelView) findViewById(R.id.wvCounty_dialog_address);

        mWvProvince.setOnSelectListener(this);
        mWvCity.setOnSelectListener(this);
        mWvCounty.setOnSelectListener(this);

        findViewById(R.id.btnCancel_dialog_address).setOnClickListener(this);
        findViewById(R.id.btnOK_dialog_address).setOnClickListener(this);

        // The setData calls clamp an index past the end to the last item, so the get calls below
        // use the wheels' selections.
        setData(mWvProvince, mAreaData, mProvinceIndex);
        if(mAreaData != null && !mAreaData.isEmpty()) {
            setData(mWvCity, mAreaData.get(mWvProvince.getSelected()).children, mCityIndex);
            // The county wheel is filled only when the selected province has cities.
            if (mWvCity.getSelected() != -1) {
                setData(mWvCounty, mAreaData.get(mWvProvince.getSelected()).children.get(mWvCity.getSelected()).children, mCountyIndex);
            }
        }
    }

    /**
     * Cuts names longer than five characters down to their first five, so a seven-character name
     * keeps its characters 0 to 4. Null, empty or short names pass through unchanged.
     */
    public String getSortName(String name) {
        if(TextUtils.isEmpty(name) || name.length() <= 5) {
            return name;
        }
        return name.substring(0, 5);
    }

    public void setDefault(int provinceIndex, int cityIndex, int countyIndex) {
        mProvinceIndex = provinceIndex;
        mCityIndex = cityIndex;
        mCountyIndex = countyIndex;
    }

    private void setData(WheelView v, List<AreaInfo> list, int index) {
        if(list != null) {
            ArrayList<String> arr = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                arr.add(getSortName(list.get(i).areaName));
            }
            v.setData(arr);
            // Clamps a too-large index, so index 7 on a three-item list selects item 2. An empty
            // list gives -1.
            v.setDefault(index >= list.size() ? list.size() - 1 : index);
        } else {
            // No list empties the wheel, so no earlier rows stay selectable.
            v.setData(null);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnCancel_dialog_address) {
            dismiss();
        } else if(v.getId() == R.id.btnOK_dialog_address) {
            // The listener is skipped if any wheel lacks a selection, but the dialog is dismissed
            // either way.
            if(mConfirmListener != null
                && mWvProvince.getSelected() != -1 && mWvCity.getSelected() != -1 && mWvCounty.getSelected() != -1) {
                mConfirmListener.onConfirm(mWvProvince.getSelected(), mWvCity.getSelected(), mWvCounty.getSelected());
            }
            dismiss();
        }
    }

    /**
     * Mid-scroll positions are ignored, and the dependent wheels change only when a scroll ends.
     */
    @Override
    public void selecting(WheelView v, int position, String text) {

    }

    @Override
    public void endSelect(WheelView v, int position, String text) {
        if(v.getId() == R.id.wvProvince_dialog_address) {
            // Changing the province resets the city and county wheels to their first entries (both
            // empty for a province without cities).
            setData(mWvCity, mAreaData.get(position).children, 0);
            setData(mWvCounty, mWvCity.getSelected() == -1 ? null : mAreaData.get(position).children.get(0).children, 0);
        } else if(v.getId() == R.id.wvCity_dialog_address) {
            // A new city refills only the county wheel, starting from its first entry, and leaves
            // the province untouched.
            setData(mWvCounty, mAreaData.get(mWvProvince.getSelected()).children.get(position).children, 0);
        }
    }

    public interface OnConfirmListener {
        void onConfirm(int provinceIndex, int cityIndex, int countyIndex);
    }
}
