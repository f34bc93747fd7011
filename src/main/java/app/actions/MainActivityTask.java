/*
 * Runs one of several jobs for the main activity, picked by the action code. Codes 0 to 2 call the
 * API and hand results to the activity's UI handler as ServerResponseTask or ErrorReportTask
 * objects. Code 4 and the default branch only touch views, so they belong on the UI thread, which
 * is how ApiRequestTask uses code 4. Enrollment (code 1) reads the login token, creates a
 * fingerprint and an RSA key pair on first use, and stores the returned device credentials, all in
 * the same private preferences file.
 */
package app.actions;

import api.ApiClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.renroren.onelockbusiness.MainActivity;

import kotlin.text.StringsKt;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.UUID;

import org.json.JSONObject;

public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    public final int action;

    public MainActivityTask(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        try {
            switch (action) {
                case 0 -> {
                    final Handler h = activity.uiHandler;
                    try {
                        // A successful status request is posted with result code 6, and any
                        // failure with error code 2, so no exception leaves this branch.
                        final JSONObject r = ApiClient.clockRequest(activity, "status");
                        h.post(new ServerResponseTask(r, activity, 6));
                    } catch (final Exception e) {
                        h.post(new ErrorReportTask(activity, e, 2));
                    }
                }

                case 1 -> {
                    final SharedPreferences prefs = activity.getSharedPreferences("onelock_business", Context.MODE_PRIVATE);
                    String token = prefs.getString("token", null);

                    final JSONObject result;

                    // Without a login token no request is made. A local object with ok false is
                    // posted instead, so the UI sees the same path as a refusal.
                    if (token == null) {
                        result = new JSONObject("{\"ok\":false,\"error\":\"not logged in\"}");
                    } else {
                        final JSONObject body = new JSONObject();
                        // The fingerprint is created once and reused afterwards.
                        String fp = prefs.getString("fp", null);
                        if (fp == null) {
                            // The fingerprint is "fp-" followed by at most 16 characters of the
                            // processed random UUID. Math.min keeps substring in range if that
                            // string is shorter.
                            final String compact = StringsKt.replace(UUID.randomUUID().toString(), "-", "", false);
                            fp = "fp-" + compact.substring(0, Math.min(16, compact.length()));
                            prefs.edit().putString("fp", fp).apply();
                        }
                        // Build.MODEL can be null, in which case "device" is sent as the name.
                        body.put("fingerprint", fp).put("name", Build.MODEL != null ? Build.MODEL : "device").put("model", Build.MANUFACTURER + " " + Build.MODEL);

                        String priv = prefs.getString("device_priv", null);
                        if (priv == null || StringsKt.isBlank(priv)) {
                            // Creates and stores the device's RSA key pair when none is stored yet.
                            final KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
                            kpg.initialize(2048);
                            final KeyPair kp = kpg.generateKeyPair();

                            // Both keys are Base64-encoded without line wrapping and stored
                            // together. Neither key is added to the enrollment body.
                            priv = Base64.encodeToString(kp.getPrivate().getEncoded(), Base64.NO_WRAP);
                            String pub = Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP);

                            prefs.edit().putString("device_priv", priv).putString("device_pub", pub).apply();
                        }

                        // Enrollment is authorized with the login token. A failed request is
                        // posted below as a refusal with its error.
                        JSONObject r;
                        try {
                            r = ApiClient.post("biz_enroll", body, token);
                        } catch (final Exception e) {
                            r = new JSONObject().put("ok", false).put("error", "error: " + e.getMessage());
                        }
                        result = r;

                        if (r.optBoolean("ok")) {
                            final SharedPreferences.Editor editor = activity.getSharedPreferences("onelock_business", Context.MODE_PRIVATE).edit();
                            // Device credentials are stored only for an ok response. Any
                            // device_type other than "company", including a missing one, is saved
                            // as "employee".
                            editor.putString("device_token", r.optString("device_token")).putInt("device_id", r.optInt("device_id")).putString("device_type", !r.optString("device_type").equals("company") ? "employee" : "company").apply();
                        }
                    }
                    // Posted with result code 2 whether enrollment succeeded, was refused, failed
                    // or had no token.
                    activity.uiHandler.post(new ServerResponseTask(result, activity, 2));
                }

                case 2 -> {
                    final JSONObject result;
                    try {
                        final String key = ApiClient.deviceToken(activity);
                        if (key == null) {
                            result = new JSONObject("{\"ok\":false,\"error\":\"no device\"}");
                        } else {
                            final JSONObject body = new JSONObject().put("device_id", ApiClient.deviceId(activity));
                            // The vehicle log fetch is authorized with the device token, not the
                            // login token.
                            result = ApiClient.post("biz_vlog_fetch", body, key);
                        }
                    } catch (final Exception e) {
                        // On failure nothing is posted.
                        return;
                    }
                    // This uses the ServerResponseTask overload that takes the activity first.
                    // Codes 2 and 6 above use the one that takes the result first.
                    activity.uiHandler.post(new ServerResponseTask(activity, result, 3));
                }
                // Starts another poll thread with PollCallback code 1, which reschedules
                // pollRunnable after 30 seconds.
                case 3 -> new Thread(new CommandPollTask(activity, new PollCallback(activity, 1), 0)).start();
                case 4 -> {
                    // Re-enables both clock buttons; ApiRequestTask posts this code after a failed
                    // clock request.
                    activity.clockIn.setEnabled(true);
                    activity.clockOut.setEnabled(true);
                }
                // Copies the accumulated log buffer into the visible log view.
                default -> activity.logView.setText(activity.logBuffer.toString());
            }
        } catch (Throwable thrown) {
            // Checked exceptions from JSON and key generation leave run() as their own type
            // instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged from run().
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
