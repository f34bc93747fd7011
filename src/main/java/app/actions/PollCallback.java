/*
 * A callback whose invoke() result depends on the action code. Codes 0 and 1 both schedule the
 * main activity's pollRunnable to run again and return Unit.INSTANCE. Any other code calls
 * reportFullyDrawn on the host and returns null. Codes 0 and 1 cast the host to MainActivity, so
 * they need a MainActivity host.
 */
package app.actions;

import com.renroren.onelockbusiness.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PollCallback implements Function0<Unit> {
    public final androidx.appcompat.app.AppCompatActivity host;
    public final int action;

    public PollCallback(androidx.appcompat.app.AppCompatActivity mainHost, int action) {
        this.action = action;
        this.host = mainHost;
    }

    @Override
    public Unit invoke() {
        switch (action) {
            case  0 -> {
                final MainActivity activity = (MainActivity) host;
                // The delay is 30,000 ms, so the next poll starts 30 seconds after this callback
                // runs.
                activity.uiHandler.postDelayed(activity.pollRunnable, 30_000);
                return Unit.INSTANCE;
            }
            case  1 -> {
                final MainActivity activity = (MainActivity) host;
                activity.uiHandler.postDelayed(activity.pollRunnable, 30_000);
                return Unit.INSTANCE;
            }
            default -> {
                host.reportFullyDrawn();
                return null;
            }
        }
    }
}
