/*
 * Sends a login or registration request, whose endpoint is named by op, with the email and
 * password. On success it stores the returned token and the email in the private preferences file,
 * then posts the response to the UI handler with code 0. The processed email is lower-cased with
 * Locale.ROOT, so the sent and stored form does not depend on the device language.
 */
package app.actions;

import api.ApiClient;

import android.content.Context;

import com.renroren.onelockbusiness.MainActivity;

import kotlin.text.StringsKt;

import java.util.Locale;

import org.json.JSONObject;

public final class LoginTask implements  Runnable {

    public final MainActivity activity;

    public final String op;

    public final String email;

    public final String password;

    public LoginTask(MainActivity activity,String op, String email, String password) {
        this.activity = activity;
        this.op = op;
        this.email = email;
        this.password = password;
    }

    @Override
    public void run() {
        try {
            JSONObject r;
            try {
                // No token is passed, since this request is what obtains one.
                r = ApiClient.post(op, new JSONObject().put("email", StringsKt.trim(email).toString().toLowerCase(Locale.ROOT)).put("password", password), null);
            } catch (Exception e) {
                // A failed request is posted as a refusal, so the UI shows its error.
                r = new JSONObject().put("ok", false).put("error", "error: " + e.getMessage());
            }
            if (r.optBoolean("ok")) {
                // Only an ok response replaces the stored token; a refusal leaves whatever was
                // stored before.
                activity.getSharedPreferences("onelock_business", Context.MODE_PRIVATE).edit().putString("token", r.optString("token")).putString("email", StringsKt.trim(email).toString().toLowerCase(Locale.ROOT)).apply();
            }
            // Posted for success, refusal and a failed request alike.
            activity.uiHandler.post(new ServerResponseTask(r, activity, 0));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged from run().
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
