// Stand-in for the ZXing scanner screen (com.obrino.library.zxing.android.CaptureActivity), a camera device:
// there is no camera, so it closes at once without a scan (RESULT_CANCELED, no "codedContent" extra).
package com.obrino.library.zxing.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
