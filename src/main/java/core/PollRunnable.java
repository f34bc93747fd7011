/*
 * One turn of the device-mode poll loop: run() starts a command poll on a new thread, and the
 * poll's DelayedRetryTask posts this runnable again 30 seconds after the poll ends.
 */
package core;

import app.actions.CommandPollTask;
import app.actions.DelayedRetryTask;

import com.renroren.onelockbusiness.MainActivity;

public final class PollRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public PollRunnable(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        new Thread(new CommandPollTask(activity, new DelayedRetryTask(activity, this), 0)).start();
    }
}
