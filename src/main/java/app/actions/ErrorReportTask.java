/*
 * Shows a failed request's exception on screen as "error: " followed by its message. Kind 0
 * reports a failed vehicle log save, and any other kind writes to the clock message.
 * ServerResponseTask later clears a clock message that starts with "error" once the server answers
 * ok.
 */
package app.actions;

import com.renroren.onelockbusiness.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorReportTask implements Runnable {
    public final int kind;
    public final java.lang.Exception error;
    public final MainActivity activity;

    public ErrorReportTask(MainActivity mainActivity, java.lang.Exception error, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                android.view.View view = mainActivity.vlogSave;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vlogSave");
                    throw null;
                }
                // The save button is re-enabled here as well, so the user can try again after an
                // exception.
                view.setEnabled(true);
                android.widget.TextView view2 = mainActivity.vlogStatus;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vlogStatus");
                    throw null;
                }
                view2.setText("error: " + this.error.getMessage());
                return;
            }
            // Kind 1 and the default branch do the same thing.
            case 1: {
                android.widget.TextView view3 = this.activity.clockMsg;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("clockMsg");
                    throw null;
                }
                view3.setText("error: " + this.error.getMessage());
                return;
            }
            default: {
                android.widget.TextView view4 = this.activity.clockMsg;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("clockMsg");
                    throw null;
                }
                view4.setText("error: " + this.error.getMessage());
                return;
            }
        }
    }
}
