/*
 * Shows one wheel of bank names and reports the chosen position when OK is pressed. setBankData
 * must be called before the first show, because onCreate fills the wheel from it. The reported
 * position indexes that same list. Both buttons dismiss the dialog.
 */
package com.taldatec.sone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.taldatec.sone.R;
import com.taldatec.sone.model.BankInfo;

import java.util.ArrayList;
import java.util.List;

public class BankDialog extends Dialog implements WheelView.OnSelectListener, View.OnClickListener {

    private OnConfirmListener mConfirmListener;

    private List<BankInfo> mBankData;

    public void setOnConfirmListener(OnConfirmListener listener) {
        mConfirmListener = listener;
    }

    public void setBankData(List<BankInfo> data) {
        mBankData = data;
    }

    private WheelView mWvBank;

    public BankDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bank);

        mWvBank = (WheelView) findViewById(R.id.wvBank_dialog_bank);

        mWvBank.setOnSelectListener(this);

        findViewById(R.id.btnCancel_dialog_bank).setOnClickListener(this);
        findViewById(R.id.btnOK_dialog_bank).setOnClickListener(this);

        setData(mWvBank, mBankData);
    }

    /**
     * A null list leaves the wheel as the layout created it. Names are added in list order, so
     * wheel positions match list indices.
     */
    private void setData(WheelView v, List<BankInfo> list) {
        if(list != null) {
            ArrayList<String> arr = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                arr.add(list.get(i).bankName);
            }
            v.setData(arr);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnCancel_dialog_bank) {
            dismiss();
        } else if(v.getId() == R.id.btnOK_dialog_bank) {
            // The listener runs before dismiss, and the dialog closes whether or not a listener is
            // set.
            if(mConfirmListener != null) {
                mConfirmListener.onConfirm(mWvBank.getSelected());
            }
            dismiss();
        }
    }

    @Override
    public void selecting(WheelView v, int position, String text) {

    }

    @Override
    public void endSelect(WheelView v, int position, String text) {
    }

    public interface OnConfirmListener {
        void onConfirm(int position);
    }
}
