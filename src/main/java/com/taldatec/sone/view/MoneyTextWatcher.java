/*
 * Rewrites the edited text into the form formatMoney returns whenever it differs, then reports the
 * final text to the listener. The rewrite fires afterTextChanged again. The mEditing flag makes
 * that nested call return at once, so the listener hears once per user edit.
 */
package com.taldatec.sone.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText a money amount: digits and one point, at most two decimals, no leading zeros,
 * a leading "." becomes "0.". The listener then gets the corrected text.
 */
public class MoneyTextWatcher implements TextWatcher {

    private EditText mEditText;

    private OnTextChangedListener mTextChangedListener;

    /**
     * Guards afterTextChanged against reacting to its own correction.
     */
    private boolean mEditing = false;

    public MoneyTextWatcher(Context context, EditText editText) {
        mEditText = editText;
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        mTextChangedListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(mEditing) return;

        String text = s.toString();
        String money = formatMoney(text);
        if(!money.equals(text)) {
            mEditing = true;
            // Edits the EditText's own Editable in place. Characters other than digits and points
            // are gone at this step, so "1a2" becomes "12".
            s.replace(0, s.length(), money);
            mEditing = false;
        }

        if(mTextChangedListener != null) mTextChangedListener.onTextChanged(mEditText, s.toString());
    }

    /**
     * "00" becomes "0", "012" becomes "12", ".5" becomes "0.5", "1.234" becomes "1.23", "1.2.3"
     * becomes "1.23".
     */
    private String formatMoney(String text) {
        StringBuilder intPart = new StringBuilder();
        StringBuilder decPart = new StringBuilder();
        boolean hasPoint = false;
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A second point is dropped but still counts as the decimal switch, so the digits
            // after it count as decimals.
            if(c == '.') {
                hasPoint = true;
            } else if(c >= '0' && c <= '9') {
                // Digits past two decimals are dropped: "1.239" keeps "23".
                if(!hasPoint) intPart.append(c);
                else if(decPart.length() < 2) decPart.append(c);
            }
        }
        // 去掉整数部分多余的前导0
        while(intPart.length() > 1 && intPart.charAt(0) == '0') {
            intPart.deleteCharAt(0);
        }
        if(hasPoint) {
            // An empty integer part before a point gets a 0. Text with no digits and no point
            // comes back empty.
            if(intPart.length() == 0) intPart.append('0');
            return intPart + "." + decPart;
        }
        return intPart.toString();
    }

    public interface OnTextChangedListener {
        void onTextChanged(EditText editText, String text);
    }
}
