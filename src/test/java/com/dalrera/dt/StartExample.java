/*
 * Boots the app from its launcher activity and keeps following each activity the current one
 * starts, until three seconds pass with no new start. It then lays the last screen out at 480 by
 * 800, prints its visible texts through the recursive printTexts and writes a PNG of it. Nothing
 * is asserted, so the test fails only on an exception.
 */
package com.dalrera.dt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrera.dt.activity.SpalishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: BaseApplication, then the launcher SpalishActivity, against the
 * server stand-in; follows the screens it opens, prints the one it reaches with its visible texts
 * and saves it to target/screen.png. Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Activity activity = launch(SpalishActivity.class);
        // Deadline for the quiet period. It is pushed back 3000 ms whenever a new screen opens, so
        // with starts at 1 s and 2.5 s the loop ends near 5.5 s.
        long quiet = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quiet) {
            waitFor("the app", () -> true);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Builds the started class with the intent that started it, so its extras reach
                // it. A class that is not an Activity fails asSubclass with a ClassCastException.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                quiet = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // Exact measure specs and the matching layout give the tree the same 480 by 800 size as
        // the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Screen reached: " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void printTexts(View view) {
        // GONE and INVISIBLE views are skipped along with their whole subtree. A TextView prints
        // its text, or its hint in parentheses when the text is empty, and prints nothing when
        // both are empty.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : (text.getHint() == null ? "" : "(" + text.getHint() + ")");
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
