package com.taldatec.sone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.taldatec.sone.R;

/**
 * "正在上传" progress shown while a picture uploads; it cannot be cancelled, the caller dismisses it.
 */
public class UploadingDialog extends Dialog {

    public UploadingDialog(Context context) {
        super(context, R.style.dialog);
        // Back and outside touches do not close it, so only dismiss() ends it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_uploading);
    }
}
