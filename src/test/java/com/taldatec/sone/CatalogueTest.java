package com.taldatec.sone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.time.Duration;

/** Helpers for the catalogue tests (issue 8): taps inside lists, drawer frames. */
public abstract class CatalogueTest extends AppTest {
    /** Splash, login screen, log in: the home page with its lists loaded. */
    protected static MainActivity home() {
        MainActivity main = login();
        // Frames are drawn so that views that only settle on drawing are in place before the test
        // reads them.
        frames(main);
        return main;
    }

    /** The news titles the home page's ticker holds (its two text views). */
    protected static String news(MainActivity main) {
        TextSwitcher ticker = main.findViewById(R.id.textSwitcher_fragment_home24);
        // The empty string makes + a String concatenation, which two CharSequences alone would not
        // compile to.
        return ((TextView) ticker.getChildAt(0)).getText() + "" + ((TextView) ticker.getChildAt(1)).getText();
    }

    /** Clicks the {@code n}-th shown view (0-based, layout order) with id {@code id}. */
    protected static void tap(Activity a, int id, int n) {
        // The index goes in a one-element array so nth can count it down across recursive calls.
        View v = nth(a.getWindow().getDecorView(), id, new int[]{n});
        if (v == null) {
            throw new AssertionError("no view #" + n + " on " + screen(a));
        }
        tap(v);
    }

    /** The {@code n}-th shown view with id {@code id}. */
    protected static View nth(View v, int id, int[] n) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden matches never
        // use up the count.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // n is a one-element array shared by every level of the recursion, so matches are counted
        // across siblings in depth-first pre-order. The post-decrement means n = 0 returns the
        // first match.
        if (v.getId() == id && n[0]-- == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = nth(((ViewGroup) v).getChildAt(i), id, n);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws frames so that sliding drawers finish moving (Robolectric draws nothing by itself). */
    protected static void frames(Activity a) {
        // 40 rounds of 20 ms advance the main looper by 800 ms, drawing the decor view into a
        // 400x800 bitmap after each round.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Whether every row of the list/grid {@code id} in {@code root} is laid out (none cut off by its height). */
    protected static boolean allRows(View root, int id) {
        return allRows(root.findViewById(id));
    }

    protected static boolean allRows(View list) {
        AdapterView<?> v = (AdapterView<?>) list;
        // The list counts as complete only if the adapter view made one child per item and the
        // last child's bottom fits within the view's height.
        return v.getChildCount() == v.getCount() && v.getChildAt(v.getChildCount() - 1).getBottom() <= v.getHeight();
    }
}
