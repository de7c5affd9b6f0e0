package com.taldatec.sone;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Helpers of the shopping tests (issue 9): a tall screen shows every row. */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class ShoppingBaseTest extends AppTest {
    /** Changes the shipped answer of {@code method} for this test. */
    protected void edit(String method, Consumer<JsonObject> change) throws IOException {
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(mData.resolve(method + ".json")), UTF_8)).getAsJsonObject();
        change.accept(json);
        answer(method, json.toString());
    }

    /** A bottom tab of the main screen and the activity it opens. */
    protected static <T extends Activity> T tab(MainActivity main, int id) {
        tap(main, id);
        return follow(main);
    }

    /** The row of {@code list} (a direct child) with a text containing {@code text}. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new StringBuilder()).indexOf(text) >= 0) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }
}
