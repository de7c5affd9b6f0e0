package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.robolectric.shadows.ShadowToast;

/** Helpers for the account tests (issue 7): the toasts of input checks. */
public abstract class AccountBaseTest extends AppTest {
    /** Taps {@code id} and returns the toast it shows. */
    protected static String toastAfter(Activity a, int id) {
        // Counting first makes sure an older toast is not taken for this tap's result.
        int before = ShadowToast.shownToastCount();
        tap(a, id);
        assertTrue("no toast", ShadowToast.shownToastCount() > before);
        return lastToast();
    }

    /** For each (field id or 0, text, toast): types the text into the field, taps {@code button}, expects the toast. */
    protected static void checks(Activity a, int button, Object... f) {
        // Arguments come in triples, so their number must be a multiple of 3. A field id of 0 taps
        // the button without typing anything.
        for (int i = 0; i < f.length; i += 3) {
            if ((Integer) f[i] != 0) {
                type(a, (Integer) f[i], (String) f[i + 1]);
            }
            assertEquals(f[i + 2], toastAfter(a, button));
        }
    }
}
