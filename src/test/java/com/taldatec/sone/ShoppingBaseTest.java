package com.taldatec.sone;

import android.app.Activity;

import org.robolectric.annotation.Config;

/** Helpers of the shopping tests (issue 9): a tall screen shows every row. */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class ShoppingBaseTest extends AppTest {
    /** A bottom tab of the main screen and the activity it opens. */
    protected static <T extends Activity> T tab(MainActivity main, int id) {
        // T is inferred from the caller's variable, so one helper returns each tab's own activity
        // type.
        tap(main, id);
        return follow(main);
    }
}
