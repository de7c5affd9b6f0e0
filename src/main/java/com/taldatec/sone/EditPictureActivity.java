/*
 * Abstract screen that lets the user take a photo or pick one from the gallery and reports a local
 * file path through onPictureBack. The camera writes straight into a cache file shared through
 * FileProvider. A gallery pick is copied from its content URI into a new cache file, so subclasses
 * receive a plain file path either way. mCameraFile carries the camera target from the dialog to
 * onActivityResult. Cancelling the dialog, a cancelled result or a failed copy reports null.
 */
package com.taldatec.sone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片（拍照或相册），得到本地文件路径后回调onPictureBack；取消时回调空路径
 */
public abstract class EditPictureActivity extends BaseActivity {

    /**
     * These request codes pick out this class's results; any other code is left to super and
     * ignored here.
     */
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_ALBUM = 1002;

    /**
     * Lives only in this instance. If the activity is recreated while the camera is open, the
     * field is null and the result reports null.
     */
    private File mCameraFile; // 相机把照片写到这里

    public abstract void onPictureBack(String picPath);

    public void showDefaultHeadFromDialog(String title) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // A timestamped name gives each capture a new file in the app's cache
                            // directory.
                            mCameraFile = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // getUriForFile needs a declared provider whose authority is the
                            // package name plus ".fileprovider" and whose paths cover the cache
                            // directory.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(EditPictureActivity.this, getPackageName() + ".fileprovider", mCameraFile));
                            // Lets the camera app write the photo through the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, REQUEST_ALBUM);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a tap outside the list cancels the dialog, and that is reported
                        // as a null path.
                        onPictureBack(null);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA) {
            // With EXTRA_OUTPUT set, the path comes from the stored file rather than from the
            // returned Intent.
            if (resultCode == RESULT_OK && mCameraFile != null) {
                path = mCameraFile.getAbsolutePath();
            }
        } else if (resultCode == RESULT_OK && data != null) {
            try {
                // The picked content is copied into its own timestamped cache file so the callback
                // always gets a file path.
                File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
                OutputStream out = new FileOutputStream(file);
                InputStream in = getContentResolver().openInputStream(data.getData());
                byte[] buffer = new byte[8192];
                int len;
                // Copies 8 KB at a time until read returns -1 at end of stream.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.close();
                path = file.getAbsolutePath();
            } catch (Exception e) {
                // Any failure, such as a missing URI or an unreadable stream, leaves path null.
                e.printStackTrace();
            }
        }
        // Reached for both request codes; path is null on cancel or failure.
        onPictureBack(path);
    }
}
