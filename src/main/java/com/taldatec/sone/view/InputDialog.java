/*
 * Single-field input dialog. Setters store the title and button texts, and onCreate binds them on
 * the first show. A button with no text and no listener is hidden. A button with a listener hands
 * the dialog and its EditText to that listener instead of dismissing. After binding the views,
 * onCreate calls OnLayoutDrawedListener so the caller can set the hint, input type or text of the
 * EditText. getInputView returns that EditText once onCreate has run.
 */
package com.taldatec.sone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.sone.R;

/**
 * Input twin of AlertDialog: a title, one EditText and two buttons, configured by setters and
 * applied once in onCreate. The caller shapes the EditText in onLayoutDrawed.
 */
public class InputDialog extends Dialog implements View.OnClickListener {

    private OnLayoutDrawedListener mLayoutDrawedListener;

    private CharSequence mTitle = "";

    /**
     * A null text with a non-null listener keeps the button visible but blank.
     */
    private CharSequence mLeftButton;
    private CharSequence mRightButton;

    private EditText mEtInput;
    private Button mBtnLeft;
    private Button mBtnRight;
    private OnButtonClickListener mOnLeftButtonClickListener;
    private OnButtonClickListener mOnRightButtonClickListener;

    public InputDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * A null listener makes the button dismiss the dialog on click.
     */
    public InputDialog setLeftButtonClickListener(CharSequence text, OnButtonClickListener listener) {
        mLeftButton = text;
        mOnLeftButtonClickListener = listener;
        return this;
    }

    /**
     * Same rules as the left button.
     */
    public InputDialog setRightButtonClickListener(CharSequence text, OnButtonClickListener listener) {
        mRightButton = text;
        mOnRightButtonClickListener = listener;
        return this;
    }

    public void setOnLayoutDrawedListener(OnLayoutDrawedListener listener) {
        mLayoutDrawedListener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    /**
     * Null until onCreate has run, that is, before the first show().
     */
    public EditText getInputView() {
        return mEtInput;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        // Opens the keyboard together with the dialog and resizes the window around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle_dialog_input);
        tvTitle.setText(mTitle);

        mEtInput = (EditText) findViewById(R.id.etInput_dialog_input);

        mBtnLeft = (Button) findViewById(R.id.btnLeft_dialog_input);
        mBtnLeft.setText(mLeftButton);
        mBtnLeft.setOnClickListener(this);

        mBtnRight = (Button) findViewById(R.id.btnRight_dialog_input);
        mBtnRight.setText(mRightButton);
        mBtnRight.setOnClickListener(this);

        // A button is hidden only when its text is empty and it has no listener. Text alone keeps
        // it as a dismiss button.
        if(TextUtils.isEmpty(mLeftButton) && mOnLeftButtonClickListener == null) {
            mBtnLeft.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(mRightButton) && mOnRightButtonClickListener == null) {
            mBtnRight.setVisibility(View.GONE);
        }

        // Runs after every view is bound, so the callback sees a non-null getInputView().
        if(mLayoutDrawedListener != null) mLayoutDrawedListener.onLayoutDrawed(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnLeft_dialog_input) {
            // A listener replaces the default dismiss, so it must dismiss the dialog itself.
            if(mOnLeftButtonClickListener != null) mOnLeftButtonClickListener.onButtonClick(this, mEtInput);
            else dismiss();
        } else if(v.getId() == R.id.btnRight_dialog_input) {
            if(mOnRightButtonClickListener != null) mOnRightButtonClickListener.onButtonClick(this, mEtInput);
            else dismiss();
        }
    }

    public interface OnLayoutDrawedListener {
        void onLayoutDrawed(InputDialog dialog);
    }

    public interface OnButtonClickListener {
        void onButtonClick(InputDialog dialog, EditText editText);
    }
}
