/*
 * Collects a bank card number in an edit field that regroups the characters into blocks of four as
 * the user types. afterTextChanged rewrites the text through getGroupCode. The OK button gives the
 * listener both the plain number, with separators removed, and a masked, grouped form built by
 * getPasswordCode. OK does not dismiss, so the listener decides when the dialog closes.
 */
package com.taldatec.sone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.taldatec.sone.R;

public class BankCodeDialog extends Dialog implements View.OnClickListener, TextWatcher {

    private OnConfirmListener mConfirmListener;

    private EditText mEtText;

    private CharSequence mText = "";

    private Object mData;

    /**
     * Stops afterTextChanged from reacting to its own setText, which would otherwise fire the
     * watcher again without end.
     */
    private boolean mIsTextChanged = true;
    /**
     * Separator placed between groups. It is stripped before regrouping so that text already
     * grouped is not split a second time.
     */
    private String mGroupSplit = "  ";

    public BankCodeDialog(Context context) {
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

    public void setText(CharSequence text) {
        mText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bankcode);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mEtText = (EditText) findViewById(R.id.etCount_dialog_bankcode);
        // The watcher is attached before setText, so preset text is grouped as well.
        mEtText.addTextChangedListener(this);
        mEtText.setText(mText);
        mEtText.setSelection(mEtText.length());
        mEtText.clearFocus();

        findViewById(R.id.ivClose_dialog_bankcode).setOnClickListener(this);

        findViewById(R.id.btnCancel_dialog_bankcode).setOnClickListener(this);
        findViewById(R.id.btnOk_dialog_bankcode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnCancel_dialog_bankcode || v.getId() == R.id.ivClose_dialog_bankcode) {
            dismiss();
        } else if(v.getId() == R.id.btnOk_dialog_bankcode) {
            if(mConfirmListener != null) {
                mConfirmListener.onConfirm(this, mEtText.getText().toString().replace(mGroupSplit, ""), getPasswordCode(mEtText.getText().toString().replace(mGroupSplit, "")));
            }
        }
    }

    /**
     * Replaces the characters at positions 4 to 11 with asterisks, then groups the result. For
     * "6222020212345678" this gives "6222  ****  ****  5678". Shorter input is masked only as far
     * as its length reaches.
     */
    private String getPasswordCode(String code) {
        char[] chars = code.toCharArray();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < chars.length; i++) {
            if(i > 3 && i < 12) {
                sb.append("*");
            } else {
                sb.append(chars[i]);
            }
        }
        return getGroupCode(sb.toString());
    }

    /**
     * Inserts the separator before every fourth character except the first, so "12345678" becomes
     * "1234  5678".
     */
    private String getGroupCode(String code) {
        char[] chars = code.replace(mGroupSplit, "").toCharArray();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < chars.length; i++) {
            if(i % 4 == 0 && i != 0) {
                sb.append(mGroupSplit);
            }
            sb.append(chars[i]);
        }
        return sb.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(mIsTextChanged) {
            mIsTextChanged = false;
            mEtText.setText(getGroupCode(s.toString()));
            // setText replaces the whole content, so the cursor is put back at the end for
            // continued typing.
            mEtText.setSelection(mEtText.length());
            mIsTextChanged = true;
        }
    }

    public interface OnConfirmListener {
        void onConfirm(BankCodeDialog dialog, CharSequence code, CharSequence passwordCode);
    }
}
