package com.renroren.onelockbusiness;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start command (see README): opens MainActivity under Robolectric, does the actions in
 * -Dactions, separated by ';' ("viewId=text" types, "viewId" taps and is followed by a second of
 * looper time, a number waits that many seconds), prints each toast, runs the main looper for
 * -Dseconds real seconds, and prints the texts that the screen shows. Not part of the test
 * suite: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws InterruptedException {
        MainActivity activity = AppTestBase.start();
        for (String action : System.getProperty("actions", "").split(";")) {
            if (action.isBlank()) continue;
            if (action.trim().matches("\\d+")) {
                runLooper(Integer.parseInt(action.trim()));
                continue;
            }
            String[] parts = action.split("=", 2);
            View view = activity.findViewById(activity.getResources().getIdentifier(parts[0].trim(), "id", activity.getPackageName()));
            System.out.println("> " + action);
            if (parts.length == 2) {
                ((TextView) view).setText(parts[1]);
            } else {
                view.performClick();
                runLooper(1);
            }
        }
        runLooper(Integer.parseInt(System.getProperty("seconds", "5")));
        System.out.println("==== screen ====");
        print(activity.getWindow().getDecorView());
    }

    /** Toasts printed so far. */
    private static int toasts;

    /** Runs the looper in step with real time, printing each toast as it shows, a tap's own included. */
    private static void runLooper(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            toasts = ShadowToast.shownToastCount();
            Thread.sleep(100);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView text) {
            // An empty field shows its hint.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) System.out.println(shown);
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
