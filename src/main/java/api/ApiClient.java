/*
 * Talks to the OneLock backend: each call posts a JSON body to the server address plus the op name
 * and returns the JSON reply, which has ok and, when ok is false, error. The account and device
 * credentials are read from the onelock_business preferences. Device calls that find no device
 * token answer "no device" themselves. verifySignature checks the account's signature on a
 * polled command.
 */
package api;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {

    private ApiClient() {}

    /** Server address, which the system property onelock.server can replace. */
    private static String server() {
        return System.getProperty("onelock.server", "https://server.example/api/");
    }

    /**
     * Posts body to the op, authorized by token when it isn't null. An unreachable server or a
     * reply that is not JSON throws.
     */
    public static JSONObject post(String op, JSONObject body, String token) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server() + op).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream error = connection.getErrorStream();
            try (InputStream in = error != null ? error : connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
                return new JSONObject(reply.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String prefString(Context context, String key) {
        return context.getSharedPreferences("onelock_business", Context.MODE_PRIVATE).getString(key, null);
    }

    /** The account token, or null before sign-in. */
    public static String token(Context context) {
        return prefString(context, "token");
    }

    /** The device token, or null before enrollment. */
    public static String deviceToken(Context context) {
        return prefString(context, "device_token");
    }

    /** The enrolled device's id, 0 when there is none. */
    public static int deviceId(Context context) {
        return context.getSharedPreferences("onelock_business", Context.MODE_PRIVATE).getInt("device_id", 0);
    }

    /** Posts body with this device's id under the device token. */
    private static JSONObject deviceCall(Context context, String op, JSONObject body) throws IOException, JSONException {
        String key = deviceToken(context);
        if (key == null) return new JSONObject("{\"ok\":false,\"error\":\"no device\"}");
        return post(op, body.put("device_id", deviceId(context)), key);
    }

    /** Clocks in or out, or asks for the clock status, by type in, out or status. */
    public static JSONObject clockRequest(Context context, String type) throws IOException, JSONException {
        return deviceCall(context, "biz_clock", new JSONObject().put("type", type));
    }

    public static JSONObject saveVehicleLog(Context context, String vehicle, String odometer, String fuel, String notes)
            throws IOException, JSONException {
        return deviceCall(context, "biz_vlog_save", new JSONObject()
                .put("vehicle", vehicle).put("odometer", odometer).put("fuel", fuel).put("notes", notes));
    }

    /** Reports what became of a polled command: done with its output, or rejected. */
    public static JSONObject reportCommand(Context context, int id, String status, String output)
            throws IOException, JSONException {
        return deviceCall(context, "biz_command_result", new JSONObject()
                .put("id", id).put("status", status).put("output", output));
    }

    /**
     * True when signature (Base64 SHA256withRSA over the payload's UTF-8 bytes) verifies against
     * the Base64 X.509 RSA public key; false for a bad signature or any malformed input.
     */
    public static boolean verifySignature(String accountPublicKey, String payload, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(accountPublicKey, Base64.DEFAULT))));
            verifier.update(payload.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
