/*
 * Asks for a purchase quantity using minus and plus buttons around an edit field. onCreate writes
 * the count from setCount into the field, and the buttons and the text watcher keep it from
 * showing 0. OK parses the field, passes the number to the listener and dismisses. An empty field
 * instead shows a short toast and keeps the dialog open.
 */
package com.taldatec.sone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.taldatec.sone.R;
import com.taldatec.sone.util.SToast;

public class BuyCountDialog extends Dialog implements View.OnClickListener, TextWatcher {

    private OnConfirmListener mConfirmListener;

    private EditText mEtCount;

    /**
     * Kept as text because it is written straight into the edit field. It defaults to 1.
     */
    private String mCount = "1";

    private Object mData;

    public BuyCountDialog(Context context) {
        super(context, R.style.dialog);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mConfirmListener = listener;
    }

    public void setTag(Object data) {
        mData = data;
    }
    public Object getTag() {
        return mData;
    }

    public void setCount(int count) {
        mCount = String.valueOf(count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buycount);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mEtCount = (EditText) findViewById(R.id.etCount_dialog_buycount);
        // The text is set before the watcher is attached, so the preset count does not pass
        // through afterTextChanged.
        mEtCount.setText(mCount);
        mEtCount.addTextChangedListener(this);
        mEtCount.setSelection(mEtCount.length());
        mEtCount.clearFocus();

        findViewById(R.id.ivClose_dialog_buycount).setOnClickListener(this);
        findViewById(R.id.ivDel_dialog_buycount).setOnClickListener(this);
        findViewById(R.id.ivAdd_dialog_buycount).setOnClickListener(this);

        findViewById(R.id.btnCancel_dialog_buycount).setOnClickListener(this);
        findViewById(R.id.btnOk_dialog_buycount).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnCancel_dialog_buycount || v.getId() == R.id.ivClose_dialog_buycount) {
            dismiss();
        } else if(v.getId() == R.id.ivDel_dialog_buycount) {
            // An empty field becomes 1. Otherwise the count drops by one but not below 1, so 3
            // becomes 2 and 1 stays 1.
            if(mEtCount.length() == 0) {
                mEtCount.setText("1");
            } else {
                int count = Integer.parseInt(mEtCount.getText().toString());
                if(count > 1) --count;
                else count = 1;

                mEtCount.setText(String.valueOf(count));
            }

            mEtCount.setSelection(mEtCount.length());

        } else if(v.getId() == R.id.ivAdd_dialog_buycount) {
            if(mEtCount.length() == 0) {
                mEtCount.setText("1");
            } else {
                int count = Integer.parseInt(mEtCount.getText().toString());
                // The plus button stops at 999, so 998 becomes 999 and 999 stays 999. Typed values
                // do not pass through this cap.
                if(count < 999) ++count;
                else count = 999;

                mEtCount.setText(String.valueOf(count));
            }

            mEtCount.setSelection(mEtCount.length());

        } else if(v.getId() == R.id.btnOk_dialog_buycount) {
            String countStr = mEtCount.getText().toString();
            if(TextUtils.isEmpty(countStr)) {
                SToast.makeText(getContext(), "数量不能为空", SToast.LENGTH_SHORT).show();
            } else {
                // The listener gets the parsed value, and the dialog closes even when no listener
                // is set.
                if(mConfirmListener != null) {
                    mConfirmListener.onConfirm(this, Integer.parseInt(countStr));
                }
                dismiss();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String count = s.toString();
        // A lone "0" is replaced with "1". That setText calls this method again with "1", which
        // matches nothing and ends the chain.
        if("0".equals(count)) {
            mEtCount.setText("1");
        }
        // Keeps the cursor at the end after every edit, including the replacement above.
        mEtCount.setSelection(mEtCount.length());
    }

    public interface OnConfirmListener {
        void onConfirm(BuyCountDialog dialog, int count);
    }
}
