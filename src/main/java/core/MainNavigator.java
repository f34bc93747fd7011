/*
 * Switches the main screen between its five panels: home, msgs, send, clock and vehicle. The
 * named panel is shown and the others hidden; opening clock fetches the clock status and opening
 * vehicle the saved vehicle logs, each on a new thread.
 */
package core;

import android.view.View;

import app.actions.MainActivityTask;

import com.renroren.onelockbusiness.MainActivity;

public final class MainNavigator {
    public final MainActivity activity;

    public MainNavigator(MainActivity activity) {
        this.activity = activity;
    }

    public void showPage(String page) {
        show(activity.homePanel, page.equals("home"));
        show(activity.messagesPanel, page.equals("msgs"));
        show(activity.sendPanel, page.equals("send"));
        show(activity.clockPanel, page.equals("clock"));
        show(activity.vehiclePanel, page.equals("vehicle"));
        if (page.equals("clock")) {
            new Thread(new MainActivityTask(activity, 0)).start();
        } else if (page.equals("vehicle")) {
            new Thread(new MainActivityTask(activity, 2)).start();
        }
    }

    private static void show(View panel, boolean visible) {
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
