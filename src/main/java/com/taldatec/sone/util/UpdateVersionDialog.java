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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
        mAllowBackground = allowBackground;
        setCancelable(allowBackground);
        setCanceledOnTouchOutside(false);
        mIsUpdating = true;
        show();

        final Context appContext = getContext().getApplicationContext();
        final File file = new File(appContext.getExternalFilesDir(null), "sone.apk");
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(15000);
                    if (conn.getResponseCode() == 200) {
                        long total = conn.getContentLength();
                        InputStream in = conn.getInputStream();
                        FileOutputStream out = new FileOutputStream(file);
                        byte[] b = new byte[4096];
                        long transferred = 0;
                        int lastPercent = -1;
                        int j;
                        while ((j = in.read(b)) != -1) {
                            out.write(b, 0, j);
                            transferred += j;
                            if (total > 0) {
                                int percent = (int) (transferred * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    showProgress(percent);
                                }
                            }
                        }
                        out.flush();
                        out.close();
                        in.close();
                        success = true;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = success;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIsUpdating = false;
                        if (ok) {
                            if (isShowing()) dismiss();
                            install(appContext, file);
                        } else {
                            SToast.makeText(appContext, "下载失败", SToast.LENGTH_SHORT).show();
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
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
