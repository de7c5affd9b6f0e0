/*
 * Downloads a new APK with a progress bar and hands the finished file to the system installer.
 * doUpdate shows the dialog and starts a background thread that downloads to sone.apk in the app's
 * external files directory. Progress callbacks and the final result are posted to a main-looper
 * handler, so views are only touched on the UI thread. The static mIsUpdating flag is raised
 * before the download and cleared when the result is handled. Cancelling the dialog reaches the
 * caller's OnCancelListener through the framework listener installed in the constructor.
 */
package com.taldatec.sone.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.http.MultHttpHelper;

import java.io.File;

/**
 * 版本更新：下载新版本apk（显示进度），下载完交给系统安装器。
 * 非强制更新时可以关掉对话框在后台继续下载，关掉（或下载失败）时回调OnCancelListener。
 */
public class UpdateVersionDialog extends Dialog implements View.OnClickListener {

    /** 正在下载中 */
    public static boolean mIsUpdating;

    private OnCancelListener mOnCancelListener;
    private boolean mAllowBackground;

    private ProgressBar mPbProgress;
    private TextView mTvProgress;

    /**
     * Bound to the main looper so the download thread can post UI work to it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateVersionDialog(Context context) {
        super(context, R.style.dialog);
        // 对话框被关掉（返回键或"后台下载"）时通知调用方继续
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnCancelListener != null) mOnCancelListener.onCancel();
            }
        });
    }

    /**
     * This overload takes the class's own interface; the framework listener set in the constructor
     * forwards to it.
     */
    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_version);

        mPbProgress = (ProgressBar) findViewById(R.id.pbProgress_dialog_update_version);
        mTvProgress = (TextView) findViewById(R.id.tvProgress_dialog_update_version);

        View btnBackground = findViewById(R.id.btnBackground_dialog_update_version);
        btnBackground.setOnClickListener(this);
        // 强制更新时只能等下载完
        btnBackground.setVisibility(mAllowBackground ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBackground_dialog_update_version) {
            cancel();
        }
    }

    /**
     * @param apkUrl          新版本下载地址
     * @param allowBackground 非强制更新时允许在后台下载
     */
    public void doUpdate(final String apkUrl, boolean allowBackground) {
        // Must be set before show() below, because onCreate runs on the first show and reads it to
        // show or hide the background button.
        mAllowBackground = allowBackground;
        // A forced update cannot be dismissed with the back key.
        setCancelable(allowBackground);
        setCanceledOnTouchOutside(false);
        mIsUpdating = true;
        show();

        final Context appContext = getContext().getApplicationContext();
        // Every update uses this same path.
        final File file = new File(appContext.getExternalFilesDir(null), "sone.apk");
        new Thread() {
            @Override
            public void run() {
                final boolean ok = new MultHttpHelper().download(file.getAbsolutePath(), apkUrl, new CustomMultiPartEntity.ProgressListener() {
                    // Last whole percent shown. Starting at -1 makes the first callback post, even
                    // at 0%.
                    private long mPercent = -1;

                    @Override
                    public void transferred(long transferred, long total) {
                        // Posts only when the integer percent changes. With a total of 2048 bytes,
                        // 512 gives 25, and every count up to 532 still gives 25 and posts
                        // nothing. A total of 0 or less is skipped, which avoids dividing by zero.
                        if (total > 0 && transferred * 100 / total != mPercent) {
                            mPercent = transferred * 100 / total;
                            showProgress((int) mPercent);
                        }
                    }
                }) == 1;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread before the branch, so both outcomes reset it.
                        mIsUpdating = false;
                        if (ok) {
                            // The dialog is not showing when the user sent the download to the
                            // background. Unlike cancel, dismiss does not call the cancel
                            // listener.
                            if (isShowing()) dismiss();
                            install(appContext, file);
                        } else {
                            SToast.makeText(appContext, "下载失败", SToast.LENGTH_SHORT).show();
                            // cancel() calls the OnCancelListener, so the caller goes on after a
                            // failure as after a background dismissal. If the dialog was already
                            // hidden, the listener ran at that earlier cancel.
                            if (isShowing()) cancel();
                        }
                    }
                });
            }
        }.start();
    }

    private void showProgress(final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the update while onCreate has not yet bound the views.
                if (mPbProgress != null) {
                    mPbProgress.setProgress(percent);
                    mTvProgress.setText(percent + "%");
                }
            }
        });
    }

    /**
     * 交给系统安装器
     */
    private static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Required because the installer is started from the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
