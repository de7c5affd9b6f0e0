package com.taldatec.sone;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;

/** The README's start: SplashActivity against the server stand-in, then the screens the app opens itself. */
public class StartApp extends AppTest {
    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        // Loops while the current screen has started another one; whatever follow returns is the
        // screen checked next.
        while (org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null) {
            activity = follow(activity);
        }
        System.out.println("SCREEN " + screen(activity));
    }
}
