/*
 * Builds a confirm-style dialog with a title, a message, an optional close icon and up to two
 * buttons. Set the text, buttons and listeners before the dialog is first shown, because onCreate
 * copies these fields into the views once and later setter calls never reach them. Every click
 * arrives in onClick, which either hands the dialog to the matching button listener or dismisses
 * it. A layout listener, if one is set, runs at the end of onCreate so the caller can adjust the
 * finished views.
 */
package com.taldatec.sone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.taldatec.sone.R;

public class AlertDialog extends Dialog implements View.OnClickListener {

    private OnLayoutDrawedListener mLayoutDrawedListener;

    private CharSequence mText = "";
    private CharSequence mTitle = "";

    private CharSequence mLeftButton;
    private CharSequence mRightButton;
    private boolean mCancelable = true;

    private TextView mTvText;
    private Button mBtnLeft;
    private Button mBtnRight;
    private OnButtonClickListener mOnLeftButtonClickListener;
    private OnButtonClickListener mOnRightButtonClickListener;
    private Object mData;

    public AlertDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * Returns this so calls can be chained. A null listener with non-empty text still shows the
     * button, which then just dismisses.
     */
    public AlertDialog setLeftButtonClickListener(CharSequence text, OnButtonClickListener listener) {
        mLeftButton = text;
        mOnLeftButtonClickListener = listener;
        return this;
    }

    public AlertDialog setRightButtonClickListener(CharSequence text, OnButtonClickListener listener) {
        mRightButton = text;
        mOnRightButtonClickListener = listener;
        return this;
    }

    public void setOnLayoutDrawedListener(OnLayoutDrawedListener listener) {
        mLayoutDrawedListener = listener;
    }

    public void setTag(Object data) {
        mData = data;
    }
    public Object getTag() {
        return mData;
    }

    public void setMessage(CharSequence text) {
        mText = text;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    /**
     * Resolves the string resource and stores it through setTitle(CharSequence), so the title goes
     * to the layout's own title view and not to the window title.
     */
    @Override
    public void setTitle(int title) {
        setTitle(getContext().getResources().getString(title));
    }

    /**
     * Keeps its own copy of the flag because onCreate needs it to decide whether the close icon is
     * shown.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mCancelable = flag;
    }

    /**
     * Gives access to the message view so its text can change after creation. It is null until the
     * first onCreate has run.
     */
    public TextView getalertView() {
        return mTvText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle_dialog_alert);
        tvTitle.setText(mTitle);

        mTvText = (TextView) findViewById(R.id.tvConetnt_dialog_alert);
        mTvText.setText(mText);

        // A non-cancelable dialog loses its close icon, so that icon can no longer dismiss it.
        if(mCancelable) {
            findViewById(R.id.ivClose_dialog_alert).setOnClickListener(this);
        } else {
            findViewById(R.id.ivClose_dialog_alert).setVisibility(View.GONE);
        }

        mBtnLeft = (Button) findViewById(R.id.btnLeft_dialog_alert);
        mBtnLeft.setText(mLeftButton);
        mBtnLeft.setOnClickListener(this);

        mBtnRight = (Button) findViewById(R.id.btnRight_dialog_alert);
        mBtnRight.setText(mRightButton);
        mBtnRight.setOnClickListener(this);

        // A button is hidden only when it has neither text nor a listener. For example, text "OK"
        // with a null listener stays visible and dismisses on click.
        if(TextUtils.isEmpty(mLeftButton) && mOnLeftButtonClickListener == null) {
            mBtnLeft.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(mRightButton) && mOnRightButtonClickListener == null) {
            mBtnRight.setVisibility(View.GONE);
        }

        if(mLayoutDrawedListener != null) mLayoutDrawedListener.onLayoutDrawed(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ivClose_dialog_alert) {
            dismiss();
        } else if(v.getId() == R.id.btnLeft_dialog_alert) {
            // When a listener is set, the dialog stays open, so the listener must call dismiss
            // itself if the dialog should close.
            if(mOnLeftButtonClickListener != null) mOnLeftButtonClickListener.onButtonClick(this);
            else dismiss();
        } else if(v.getId() == R.id.btnRight_dialog_alert) {
            if(mOnRightButtonClickListener != null) mOnRightButtonClickListener.onButtonClick(this);
            else dismiss();
        }
    }

    public interface OnLayoutDrawedListener {
        void onLayoutDrawed(AlertDialog dialog);
    }

    public interface OnButtonClickListener {
        void onButtonClick(AlertDialog dialog);
    }
}
