/*
 * Completion callback for the poll loop that, each time it is called, posts the PollRunnable to
 * uiHandler again with a 30-second delay, so polls are spaced by that delay plus the time each
 * poll takes.
 */
package app.actions;

import com.renroren.onelockbusiness.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DelayedRetryTask implements Function0<Unit> {
    /**
     * The task is posted rather than run directly, so it runs later on the handler's thread and
     * not inside the caller.
     */
    public final core.PollRunnable task;
    public final MainActivity activity;

    public DelayedRetryTask(MainActivity mainActivity, core.PollRunnable pollRunnable) {
        this.activity = mainActivity;
        this.task = pollRunnable;
    }

    // Schedules the next poll 30 seconds from now.
    @Override
    public final Unit invoke() {
        this.activity.uiHandler.postDelayed(this.task, 30000L);
        return Unit.INSTANCE;
    }
}
