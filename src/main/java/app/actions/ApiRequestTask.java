/*
 * Performs one user-triggered API request and posts the outcome to the activity's UI handler. Code
 * 0 sends a note, code 1 sends a clock request, and any other code saves a vehicle log. The text
 * field carries the note, the clock value or the vehicle name, depending on the code. Exceptions
 * in each branch are turned into a posted task rather than leaving run().
 */
package app.actions;

import api.ApiClient;

import android.os.Handler;

import com.renroren.onelockbusiness.MainActivity;

import kotlin.text.StringsKt;

import java.util.Objects;

import org.json.JSONObject;

public final class ApiRequestTask implements Runnable {

    public final MainActivity activity;
    public final String text;
    public final int action;

    public ApiRequestTask(MainActivity activity, String text, int action) {
        this.action = action;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            switch (action) {
                // With type "Problem report" and text "Door stuck", the note sent is "[Problem
                // report] Door stuck".
                case 0 -> {
                    // Types other than "General" are prefixed with the type in brackets.
                    final String prefixed = Objects.equals(activity.selectedType, "General") ? text : "[" + activity.selectedType + "] " + text;

                    JSONObject result;

                    try {
                        final String key = ApiClient.deviceToken(activity);
                        // Without a stored device token the request is skipped and a local
                        // ok-false result is posted.
                        if (key == null) {
                            result = new JSONObject("{\"ok\":false,\"error\":\"no device\"}");
                        } else {
                            result = ApiClient.post("biz_note", new JSONObject().put("device_id", ApiClient.deviceId(activity)).put("text", prefixed), key);
                        }
                    } catch (final Exception e) {
                        // String.valueOf turns a null exception message into the text "null"
                        // rather than leaving the error field out.
                        result = new JSONObject().put("ok", false).put("error", String.valueOf(e.getMessage()));
                    }

                    // Success, refusal and error are all posted under result code 1.
                    activity.uiHandler.post(new ServerResponseTask(activity, result, 1));
                }
                case 1 -> {
                    final Handler h = activity.uiHandler;
                    try {
                        // The text is the clock value, "in" or "out" when started from
                        // MainActionListener.
                        final JSONObject vr = ApiClient.clockRequest(activity, text);
                        h.post(new ServerResponseTask(activity, vr, 5));
                    } catch (final Exception e) {
                        // After reporting the error with code 1, code 4 of MainActivityTask is
                        // posted so the clock buttons are re-enabled on the UI thread.
                        h.post(new ErrorReportTask(activity, e, 1));
                        h.post(new MainActivityTask(activity, 4));
                    }
                }
                default -> {
                    final Handler h = activity.uiHandler;
                    try {
                        // The other vehicle fields are read from their views here, when the task
                        // runs, while the vehicle name was captured at click time.
                        final String odometer = StringsKt.trim(activity.vlogOdo.getText().toString()).toString();
                        final String fuel = StringsKt.trim(activity.vlogFuel.getText().toString()).toString();
                        final String notes = StringsKt.trim(activity.vlogNotes.getText().toString()).toString();
                        final JSONObject vr = ApiClient.saveVehicleLog(activity, text, odometer, fuel, notes);
                        h.post(new ServerResponseTask(activity, vr, 4));
                    } catch (final Exception e) {
                        // Vehicle log failures are reported with error code 0.
                        h.post(new ErrorReportTask(activity, e, 0));
                    }
                }
            }
        } catch (Throwable thrown) {
            // Anything else, such as a JSONException while building the fallback result, is
            // rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged from run().
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
