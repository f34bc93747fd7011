package com.renroren.onelockbusiness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import api.ApiClient;
import backend.StandInServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in backend on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected String accountToken;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("onelock.server", server.address());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("onelock_business", 0);
    }

    protected static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Registers an account on the server and returns its token. */
    protected static String register(String email, String password) throws Exception {
        return ApiClient.post("register", new JSONObject().put("email", email).put("password", password), null).getString("token");
    }

    /** Stores an account token, enrolls a device with it and starts the app in device mode. */
    protected MainActivity startEnrolled() throws Exception {
        accountToken = register("worker@example.com", "secret");
        JSONObject device = ApiClient.post("biz_enroll", new JSONObject().put("fingerprint", "fp-test"), accountToken);
        prefs().edit().putString("token", accountToken).putString("device_token", device.getString("device_token"))
                .putInt("device_id", device.getInt("device_id")).apply();
        return start();
    }

    /** Queues a command for device 1 as its administrator does. */
    protected void sendCommand(String op, String text) throws Exception {
        ApiClient.post("biz_command_send", new JSONObject().put("device_id", 1).put("op", op).putOpt("text", text), accountToken);
    }

    /** Runs the main looper until the condition holds, letting background requests finish. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
