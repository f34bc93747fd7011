/*
 * Covers how the app moves from the sign-in form to device mode. Register and login trim and
 * lower-case the email, then enroll the device and store the account and device credentials in the
 * onelock_business preferences. A stored account token on its own triggers enrollment at start,
 * and with both tokens the form is skipped. Blank input and server failures leave the form up with
 * a toast, and reportError is checked for its token check and its handling of repeats.
 */
package com.renroren.onelockbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    /**
     * Fills in both fields, clicks the button with the given id and idles the main looper once.
     */
    private static void signIn(MainActivity activity, String email, String password, int button) {
        ((EditText) activity.findViewById(R.id.emailInput)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordInput)).setText(password);
        click(activity.findViewById(button));
    }

    /**
     * Device mode hides the form and shows checkNow, and the status reads Checking in… until the
     * first poll finishes.
     */
    private static void waitForDeviceMode(MainActivity activity) throws InterruptedException {
        waitFor(() -> activity.formLayout.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.checkNow.getVisibility());
        assertEquals("Checking in…", text(activity.statusView));
    }

    @Test
    public void startShowsTheSignInForm() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.formLayout.getVisibility());
        assertEquals("Email", ((EditText) activity.findViewById(R.id.emailInput)).getHint().toString());
        assertEquals("Password", ((EditText) activity.findViewById(R.id.passwordInput)).getHint().toString());
        assertEquals("Login", text((Button) activity.findViewById(R.id.loginBtn)));
        assertEquals("Register", text((Button) activity.findViewById(R.id.registerBtn)));
        assertEquals(View.GONE, activity.checkNow.getVisibility());
    }

    @Test
    public void registerCreatesTheAccountEnrollsAndEntersDeviceMode() throws Exception {
        MainActivity activity = start();
        signIn(activity, " Boss@Example.com ", "secret", R.id.registerBtn);
        waitForDeviceMode(activity);
        assertEquals("Device enrolled (seat 1)", toast());
        assertTrue(server.accounts.containsKey("boss@example.com"));
        assertEquals("boss@example.com", prefs().getString("email", null));
        assertEquals(server.accounts.get("boss@example.com"), server.accountTokens.get(prefs().getString("token", null)));
        assertEquals(server.devices.get(1).token, prefs().getString("device_token", null));
        assertEquals(1, prefs().getInt("device_id", 0));
        // Enrollment also stores a device type, a fingerprint made of fp- and 16 hex digits, and a
        // device key pair.
        assertEquals("employee", prefs().getString("device_type", null));
        assertTrue(prefs().getString("fp", "").matches("fp-[0-9a-f]{16}"));
        assertNotNull(prefs().getString("device_priv", null));
        assertNotNull(prefs().getString("device_pub", null));
    }

    @Test
    public void loginRefusesAWrongPasswordAndSignsInWithTheRightOne() throws Exception {
        register("boss@example.com", "secret");
        MainActivity activity = start();
        // The server refuses the wrong password and no token is stored, so the form stays up.
        signIn(activity, "boss@example.com", "wrong", R.id.loginBtn);
        waitFor(() -> "wrong email or password".equals(toast()));
        assertNull(prefs().getString("token", null));
        assertEquals(View.VISIBLE, activity.formLayout.getVisibility());
        signIn(activity, "boss@example.com", "secret", R.id.loginBtn);
        waitForDeviceMode(activity);
        assertEquals("Device enrolled (seat 1)", toast());
    }

    @Test
    public void blankEmailOrPasswordSendsNothing() throws Exception {
        MainActivity activity = start();
        signIn(activity, "boss@example.com", "   ", R.id.registerBtn);
        assertEquals("Email and password required", toast());
        // A non-breaking space also counts as blank, so a second toast appears. After a pause for
        // any request that might be under way, the server still has no account.
        signIn(activity, "\u00a0", "secret", R.id.registerBtn);
        assertEquals(2, ShadowToast.shownToastCount());
        Thread.sleep(300);
        assertTrue(server.accounts.isEmpty());
    }

    @Test
    public void failedLoginAndEnrollmentRequestsShowTheirError() throws Exception {
        // With the server down, both the login post and the enrollment at start fail with an error
        // toast.
        server.stop();
        MainActivity activity = start();
        signIn(activity, "boss@example.com", "secret", R.id.loginBtn);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(toast().startsWith("error: "));
        assertEquals(View.VISIBLE, activity.formLayout.getVisibility());
        // An account token with no device token makes start try to enroll.
        prefs().edit().putString("token", "account-token").apply();
        start();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(toast().startsWith("error: "));
        assertNull(prefs().getString("device_token", null));
    }

    @Test
    public void resumeWithBothTokensOpensInDeviceMode() throws Exception {
        MainActivity activity = startEnrolled();
        assertEquals(View.GONE, activity.formLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.checkNow.getVisibility());
        waitFor(() -> text(activity.statusView).equals("Connected"));
        // Resuming with both tokens does not enroll again, so the server still has a single
        // device.
        assertEquals(1, server.devices.size());
    }

    @Test
    public void resumeWithTheAccountTokenAloneEnrollsFirst() throws Exception {
        // Only the account token is stored, so start enrolls the device before entering device
        // mode.
        prefs().edit().putString("token", register("boss@example.com", "secret")).apply();
        MainActivity activity = start();
        waitFor(() -> activity.formLayout.getVisibility() == View.GONE);
        assertEquals("Device enrolled (seat 1)", toast());
        assertEquals(server.devices.get(1).token, prefs().getString("device_token", null));
    }

    @Test
    public void reportErrorNeedsATokenAndDropsRepeatsWithinTenMinutes() throws Exception {
        MainActivity activity = start();
        // With no account token yet, the error is not sent.
        activity.reportError("offline", "no token yet");
        assertTrue(server.errors.isEmpty());
        prefs().edit().putString("token", register("boss@example.com", "secret")).putInt("device_id", 4).apply();
        activity.reportError("poll_error", "poll failed");
        // The same code and message sent twice in a row reach the server once.
        activity.reportError("poll_error", "poll failed");
        assertEquals(1, server.errors.size());
        JSONObject sent = server.errors.get(0);
        assertEquals(4, sent.getInt("device_id"));
        assertEquals("poll_error", sent.getString("code"));
        assertEquals("poll failed", sent.getString("message"));
        // A new message gets through even though the code repeats. Moving lastErrorTime back
        // 600000 ms, ten minutes, lets the identical report through too, which makes three.
        activity.reportError("poll_error", "poll failed again");
        activity.lastErrorTime -= 600_000;
        activity.reportError("poll_error", "poll failed again");
        assertEquals(3, server.errors.size());
    }
}
