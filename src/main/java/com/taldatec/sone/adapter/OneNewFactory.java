/*
 * Supplies the views for a TextSwitcher and rotates its text through a string array every 1.5
 * seconds, using a Handler message that posts itself again. Callers give the switcher with
 * setTextSwitcher and the strings with setItems, then call startLoop. stopLoop removes pending
 * messages, which ends the rotation. makeView inflates one text layout each time the switcher asks
 * for a view.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.taldatec.sone.R;
import com.taldatec.sone.util.LogHelper;

public class OneNewFactory implements ViewSwitcher.ViewFactory{
    private final String TAG = "OneNewFactory";
    private Context mContext;

    private TextSwitcher mTextSwitcher;
    private String[] mItems;

    private int mCurrentIndex=0;

    private final int mWhatLoop =0;

    private final long mDelayMillis = 1500;
    /**
     * The Handler binds to the Looper of the thread that builds this object, so the text changes
     * run on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (null != mItems && mItems.length > 0) {
                // Wraps the index: with 3 strings, index 3 goes back to 0.
                if(mCurrentIndex>=mItems.length){
                    mCurrentIndex=0;
                }
                mTextSwitcher.setText(mItems[mCurrentIndex]);
            }
            mCurrentIndex++;
            mHandler.sendEmptyMessageDelayed(mWhatLoop, mDelayMillis);
        }
    };


    public OneNewFactory(Context cxt) {
        mContext = cxt;
    }

    @Override
    public View makeView() {
        // No parent is given here; the switcher adds the returned view itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.textview_one_news_layout, null);
        return v;
    }

    public void setTextSwitcher(TextSwitcher view) {
        mTextSwitcher = view;
    }

    public void setItems(String... items) {
        mItems = items;
        // The index goes back to 0, so a new list starts from its first string.
        mCurrentIndex = 0;
    }

    public void startLoop() {
        // Stopping first keeps a second startLoop call from running two message chains at once.
        stopLoop();
        if (null != mItems && mItems.length > 0) {
            if(mCurrentIndex>=mItems.length){
                mCurrentIndex=0;
            }
            // The first message goes out at once, so text shows without waiting. With no items
            // nothing is sent and the loop stays stopped.
            mHandler.sendEmptyMessage(mWhatLoop);

        }
        LogHelper.d(TAG, "startLoop");
    }

    public void stopLoop() {
        mHandler.removeMessages(mWhatLoop);
        LogHelper.d(TAG, "stopLoop");
    }
}
