/*
 * A callback whose a() result depends on the action code. Codes 0 and 1 both schedule the main
 * activity's pollRunnable to run again and return H0.c_2.c. Any other code calls reportFullyDrawn
 * on the host and returns null. Codes 0 and 1 cast the host to MainActivity, so they need a
 * MainActivity host.
 */
package app.actions;

import com.renroren.onelockbusiness.MainActivity;

public final class PollCallback implements O0.a_2 {
    public final androidx.appcompat.app.AppCompatActivity host;
    public final int action;

    public PollCallback(androidx.appcompat.app.AppCompatActivity mainHost, int action) {
        this.action = action;
        this.host = mainHost;
    }

    @Override
    public Object a() {
        switch (action) {
            case  0 -> {
                final MainActivity activity = (MainActivity) host;
                // The delay is 30,000 ms, so the next poll starts 30 seconds after this callback
                // runs.
                activity.uiHandler.postDelayed(activity.pollRunnable, 30_000);
                return H0.c_2.c;
            }
            case  1 -> {
                final MainActivity activity = (MainActivity) host;
                activity.uiHandler.postDelayed(activity.pollRunnable, 30_000);
                return H0.c_2.c;
            }
            default -> {
                host.reportFullyDrawn();
                return null;
            }
        }
    }
}
