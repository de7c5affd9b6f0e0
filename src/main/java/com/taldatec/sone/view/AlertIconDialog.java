/*
 * Shows a dialog with an icon, a message, an optional close icon and up to two buttons. Call the
 * setters before the first show, because onCreate copies the fields into the views a single time.
 * Button and close clicks meet in onClick, which either passes the dialog to a listener or
 * dismisses it. An optional layout listener is called once the views are filled, so callers can
 * tweak them.
 */
package com.taldatec.sone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.R;

public class AlertIconDialog extends Dialog implements View.OnClickListener {

    private OnLayoutDrawedListener mLayoutDrawedListener;

    private CharSequence mText = "";

    /**
     * Drawable for the icon view, starting from a default image. setIcon replaces it, and onCreate
     * applies it once.
     */
    private int mIconResid = R.drawable.hint2_icon;

    private CharSequence mLeftButton;
    private CharSequence mRightButton;
    private boolean mCancelable = true;

    private TextView mTvText;
    private Button mBtnLeft;
    private Button mBtnRight;
    private OnButtonClickListener mOnLeftButtonClickListener;
    private OnButtonClickListener mOnRightButtonClickListener;
    private Object mData;

    public AlertIconDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * Returns this for chaining. A button whose text is set but whose listener is null still
     * appears and simply closes the dialog when tapped.
     */
    public AlertIconDialog setLeftButtonClickListener(CharSequence text, OnButtonClickListener listener) {
        mLeftButton = text;
        mOnLeftButtonClickListener = listener;
        return this;
    }

    public AlertIconDialog setRightButtonClickListener(CharSequence text, OnButtonClickListener listener) {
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

    public void setIcon(int iconResid) {
        mIconResid = iconResid;
    }

    /**
     * The flag is mirrored here so onCreate can choose between wiring and hiding the close icon.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mCancelable = flag;
    }

    /**
     * Lets callers edit the message after the dialog is built. It returns null before onCreate.
     */
    public TextView getAlertView() {
        return mTvText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_icon_alert);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ImageView ivIcon = (ImageView) findViewById(R.id.ivIcon_dialog_icon_alert);
        ivIcon.setImageResource(mIconResid);

        mTvText = (TextView) findViewById(R.id.tvConetnt_dialog_icon_alert);
        mTvText.setText(mText);

        // Without cancelability the close icon is removed, so that icon cannot close the dialog.
        if(mCancelable) {
            findViewById(R.id.ivClose_dialog_icon_alert).setOnClickListener(this);
        } else {
            findViewById(R.id.ivClose_dialog_icon_alert).setVisibility(View.GONE);
        }

        mBtnLeft = (Button) findViewById(R.id.btnLeft_dialog_icon_alert);
        mBtnLeft.setText(mLeftButton);
        mBtnLeft.setOnClickListener(this);

        mBtnRight = (Button) findViewById(R.id.btnRight_dialog_icon_alert);
        mBtnRight.setText(mRightButton);
        mBtnRight.setOnClickListener(this);

        // Hiding needs both an empty label and no listener. A button with either one stays on
        // screen.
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
        if(v.getId() == R.id.ivClose_dialog_icon_alert) {
            dismiss();
        } else if(v.getId() == R.id.btnLeft_dialog_icon_alert) {
            // A registered listener takes over, and the dialog only closes if that listener
            // dismisses it.
            if(mOnLeftButtonClickListener != null) mOnLeftButtonClickListener.onButtonClick(this);
            else dismiss();
        } else if(v.getId() == R.id.btnRight_dialog_icon_alert) {
            if(mOnRightButtonClickListener != null) mOnRightButtonClickListener.onButtonClick(this);
            else dismiss();
        }
    }

    public interface OnLayoutDrawedListener {
        void onLayoutDrawed(AlertIconDialog dialog);
    }

    public interface OnButtonClickListener {
        void onButtonClick(AlertIconDialog dialog);
    }
}
