/*
 * Updates the connection indicator from one flag. When online, it shows one colour with "OK" and
 * "Connected" plus the device id read from the "onelock_business" preferences. When offline, it
 * shows another colour with "DOWN" and "Connection lost". Both cases stamp the check time and show
 * the checkNow control.
 */
package app.actions;

import com.renroren.onelockbusiness.MainActivity;
import com.renroren.onelockbusiness.R;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionStatusTask implements Runnable {
    public final boolean online;
    public final MainActivity activity;

    public ConnectionStatusTask(boolean online, MainActivity mainActivity) {
        this.online = online;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Uses a US-locale HH:mm:ss format, so the time is shown in 24-hour form however the
        // device is set.
        java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US);
        java.util.Date date = new java.util.Date();
        java.lang.String format = simpleDateFormat.format(date);
        MainActivity mainActivity = this.activity;
        if (online) {
            android.widget.TextView view = mainActivity.dotView;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dotView");
                throw null;
            }
            view.setTextColor(mainActivity.getColor(R.color.online));
            android.widget.TextView view2 = mainActivity.statState;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statState");
                throw null;
            }
            view2.setTextColor(mainActivity.getColor(R.color.online));
            android.widget.TextView view3 = mainActivity.statState;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statState");
                throw null;
            }
            view3.setText("OK");
            android.widget.TextView view4 = mainActivity.statusView;
            if (view4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusView");
                throw null;
            }
            view4.setText("Connected");
            android.widget.TextView view5 = mainActivity.detailView;
            if (view5 != null) {
                // A missing "device_id" shows "Device 0".
                view5.setText("Device " + mainActivity.getSharedPreferences("onelock_business", android.content.Context.MODE_PRIVATE).getInt("device_id", 0) + " — polling every 30s");
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("detailView");
                throw null;
            }
        } else {
            android.widget.TextView view6 = mainActivity.dotView;
            if (view6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dotView");
                throw null;
            }
            view6.setTextColor(mainActivity.getColor(R.color.offline));
            android.widget.TextView view7 = mainActivity.statState;
            if (view7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statState");
                throw null;
            }
            view7.setTextColor(mainActivity.getColor(R.color.offline));
            android.widget.TextView view8 = mainActivity.statState;
            if (view8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statState");
                throw null;
            }
            view8.setText("DOWN");
            android.widget.TextView view9 = mainActivity.statusView;
            if (view9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusView");
                throw null;
            }
            view9.setText("Connection lost");
            android.widget.TextView view10 = mainActivity.detailView;
            if (view10 != null) {
                // Both detail texts say 30s, which matches the 30000 ms delay in DelayedRetryTask.
                // If that delay changes, these strings need to change with it.
                view10.setText("Can't reach server.example — retrying every 30s");
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("detailView");
                throw null;
            }
        }
        android.widget.TextView view11 = mainActivity.statLast;
        if (view11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statLast");
            throw null;
        }
        // The time is set for both outcomes, so it shows the last attempt, not the last success.
        view11.setText(format);
        android.view.View view12 = mainActivity.checkNow;
        if (view12 != null) {
            // The checkNow control is made visible after every status update, online or offline.
            view12.setVisibility(android.view.View.VISIBLE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("checkNow");
            throw null;
        }
    }
}
