/*
 * Starts the activity once, then loops over the comma-separated words. For each word it picks the
 * dialog that is showing, or else the activity window, and clicks the first view whose text equals
 * the word. It then drains the main looper and prints a snapshot. show prints the content view
 * tree through print, then the open dialog, the latest toast and any newly started intent.
 */
package cn.renberix.sgametool;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the real MainActivity under Robolectric, taps in order the views whose text is
 * one of the words of -Dtap, and prints what a user sees after each step. It is not named like a
 * test, so only -Dtest=Launch runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Set once in run and read by show on every step.
     */
    MainActivity activity;

    @Test
    public void run() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show("start");
        // With no -Dtap, "".split(",") gives one empty word, which the next check skips.
        // "GLES3,,MTR" likewise skips its middle element.
        for (String word : System.getProperty("tap", "").split(",")) {
            if (word.isEmpty()) {
                continue;
            }
            ArrayList<View> found = new ArrayList<>();
            AlertDialog dialog = dialog();
            // A dialog that is showing takes the tap ahead of the activity behind it, so its
            // buttons can be reached by word.
            View root = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
            // This lookup matches any text that contains the word, ignoring case, so the loop
            // below keeps only an exact match. A word with no exact match clicks nothing, but the
            // step is still printed.
            root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (((TextView) view).getText().toString().equals(word)) {
                    view.performClick();
                    break;
                }
            }
            // Runs work posted by the click, such as toasts, dialogs and started activities,
            // before the snapshot.
            shadowOf(Looper.getMainLooper()).idle();
            show("tap " + word);
        }
    }

    AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A dismissed dialog counts as none, so later taps go back to the activity window.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    void show(String step) {
        System.out.println("== " + step);
        print(activity.findViewById(android.R.id.content));
        AlertDialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
        }
        // This keeps returning the last toast, so an earlier toast is printed again until a new
        // one replaces it.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
        }
        // Each call takes the next intent off the queue, so a started activity is printed at one
        // step only.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started.getAction() + " " + started.getData());
        }
    }

    /**
     * Walks the tree depth first and prints only text-bearing leaves, in layout order.
     */
    void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + checked);
        }
    }
}
