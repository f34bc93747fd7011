/*
 * Routes clicks from many main-screen buttons to one handler, chosen by the action code fixed at
 * construction. The codes cover the diagnostics toggle, sending a note, a command poll, clock in
 * and out, saving a vehicle log, and the message filter and type selectors. Network work is
 * started on new background threads, and ApiRequestTask posts its outcome back through the
 * activity's UI handler.
 */
package app.actions;

import android.view.View;

import com.renroren.onelockbusiness.MainActivity;

import kotlin.text.StringsKt;

public final class MainActionListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int action;

    public MainActionListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0 -> {
                // Shows or hides the diagnostics log and flips the arrow.
                final boolean show = activity.logView.getVisibility() == View.GONE;
                activity.logView.setVisibility(show ? View.VISIBLE : View.GONE);
                activity.diagToggle.setText(show ? "Diagnostics ▴" : "Diagnostics ▾");
            }
            case 1 -> {
                // The input passes through StringsKt.trim before the emptiness check, and that same
                // processed string is what gets sent.
                final String text = StringsKt.trim(activity.noteInput.getText().toString()).toString();

                if (text.length() == 0) {
                    activity.noteStatus.setText("Type a message first.");
                } else {
                    // The send button is disabled before the thread starts, so a second tap cannot
                    // launch a second request. Nothing in this listener enables it again.
                    activity.noteSend.setEnabled(false);
                    activity.noteStatus.setText("Sending…");

                    // ApiRequestTask with code 0 sends the text as a note.
                    new Thread(new ApiRequestTask(activity, text, 0)).start();
                }
            }
            case 2 -> {
                // PollCallback with code 0 is handed to the poll task. When invoked, it schedules
                // the activity's pollRunnable again after 30 seconds.
                new Thread(new CommandPollTask(activity, new PollCallback(activity, 0), 0)).start();
            }
            case 3 -> activity.sendClock("in");
            case 4 -> activity.sendClock("out");
            case 5 -> {
                final String veh = StringsKt.trim(activity.vlogVehicle.getText().toString()).toString();
                if (veh.length() == 0) {
                    activity.vlogStatus.setText("Vehicle name is required.");
                } else {
                    activity.vlogSave.setEnabled(false);
                    activity.vlogStatus.setText("Saving…");

                    // Code 2 reaches ApiRequestTask's default branch, which reads the remaining
                    // vehicle fields itself and saves the log.
                    new Thread(new ApiRequestTask(activity, veh, 2)).start();
                }
            }
            case 6 -> MainActivity.selectFilter(activity, "all");
            case 7 -> MainActivity.selectFilter(activity, "unread");
            case 8 -> MainActivity.selectFilter(activity, "admin");
            case 9 -> MainActivity.selectType(activity, "General");
            case 10 -> MainActivity.selectType(activity, "Problem report");
            // Covers code 11 and any other unexpected code.
            default -> MainActivity.selectType(activity, "Supply request");
        }
    }
}
