/*
 * Runs an enrolled app in device mode against the server that AppTestBase starts. Tests wait for
 * the first poll to reach Connected, then queue commands as an administrator would. They check the
 * server's recorded results and errors alongside the activity's views, log buffer and inbox.
 * Signatures are tested end to end by rewriting a queued command on the server, and directly
 * through ApiClient.verifySignature with a new RSA key pair.
 */
package com.renroren.onelockbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import api.ApiClient;
import app.actions.CommandCardTask;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DeviceModeTest extends AppTestBase {

    /**
     * Every test that needs a live device starts here, once the first poll after start has
     * succeeded.
     */
    private static MainActivity connected(MainActivity activity) throws InterruptedException {
        waitFor(() -> text(activity.statusView).equals("Connected"));
        return activity;
    }

    @Test
    public void pollsAtOnceThenEveryThirtySeconds() throws Exception {
        MainActivity activity = connected(startEnrolled());
        assertEquals("OK", text(activity.statState));
        assertEquals(activity.getColor(R.color.online), activity.statState.getCurrentTextColor());
        assertEquals("Device 1 — polling every 30s", text(activity.detailView));
        assertTrue(text(activity.statLast).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The command is queued after the first poll has finished, so only the next scheduled poll
        // can fetch it.
        sendCommand("ping", null);
        // The next poll waits on the looper for 30 seconds.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        // After 29 seconds of looper time the poll must not have started. The short real sleep
        // gives any poll that did start time to reach the server before results is checked for
        // emptiness.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.results.isEmpty());
        // The last second reaches the 30-second mark. The posted PollRunnable then starts a poll,
        // which fetches the ping and reports pong.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> activity.cmdCard.getVisibility() == View.VISIBLE);
        assertEquals("pong", server.results.get(0).getString("output"));
    }

    @Test
    public void checkNowShowsTheConnectionLostWhenTheServerIsDown() throws Exception {
        MainActivity activity = connected(startEnrolled());
        // With the server stopped, the next poll's post throws. That throw drives the offline
        // state, the log line and the poll_error code checked below.
        server.stop();
        click(activity.checkNow);
        waitFor(() -> text(activity.statusView).equals("Connection lost"));
        assertEquals("DOWN", text(activity.statState));
        assertEquals(activity.getColor(R.color.offline), activity.dotView.getCurrentTextColor());
        assertEquals("Can't reach server.example — retrying every 30s", text(activity.detailView));
        assertTrue(activity.logBuffer.toString().contains("  poll error: "));
        assertEquals("poll_error", activity.lastErrorCode);
    }

    @Test
    public void signedCommandsRunAndAreReportedLoggedShownAndKept() throws Exception {
        MainActivity activity = connected(startEnrolled());
        // Three commands are queued together, a message, a known op and an unknown op, so a single
        // checkNow fetches all three.
        sendCommand("message", "Hello team");
        sendCommand("lock", null);
        sendCommand("selfdestruct", null);
        click(activity.checkNow);
        waitFor(() -> activity.inbox.size() == 3);
        // Outputs are listed in queue order. The unknown op is still reported as done, and it is
        // also sent to the server as an unknown_op error.
        String[] outputs = {"Hello team", "lock acknowledged (device admin op pending v0.2)", "unknown op 'selfdestruct' ignored"};
        for (int i = 0; i < 3; i++) {
            assertEquals("done", server.results.get(i).getString("status"));
            assertEquals(outputs[i], server.results.get(i).getString("output"));
        }
        assertTrue(activity.logBuffer.toString().contains("EXECUTED #1 — message → Hello team"));
        assertEquals("unknown_op", server.errors.get(0).getString("code"));
        assertEquals("Command: selfdestruct", text(activity.cmdLabel));
        assertEquals("Executed — acknowledged", text(activity.cmdText));
        assertEquals(View.GONE, activity.cmdEmpty.getVisibility());
        // The newest inbox entry comes first, so the last command handled, selfdestruct, is at the
        // head and the message is at the tail.
        JSONObject newest = activity.inbox.getFirst();
        JSONObject oldest = activity.inbox.getLast();
        assertTrue(newest.getString("raw").endsWith(" — Command: selfdestruct: Executed — acknowledged"));
        assertTrue(newest.getBoolean("unread"));
        assertFalse(newest.getBoolean("fromAdmin"));
        assertTrue(oldest.getString("raw").endsWith(" — Message from your administrator: Hello team"));
        assertTrue(oldest.getBoolean("fromAdmin"));
        assertEquals(3, activity.msgList.getChildCount());
        // The inbox is also saved as a JSON array under inbox2 in the biz preferences, with one
        // element per entry.
        assertEquals(3, new JSONArray(activity.getSharedPreferences("biz", 0).getString("inbox2", "")).length());
    }

    @Test
    public void commandWithABadSignatureIsRejectedAndNotRun() throws Exception {
        MainActivity activity = connected(startEnrolled());
        sendCommand("message", "Hello");
        synchronized (server) {
            // The queued payload is replaced but its stored signature is left as it was, so the
            // two no longer match.
            server.devices.get(1).commands.get(0).put("cmd", "{\"op\":\"message\",\"text\":\"Forged\"}");
        }
        click(activity.checkNow);
        // The rejected command is still reported, with status rejected. It is not run, not shown
        // on the command card and not added to the inbox.
        waitFor(() -> server.results.size() == 1);
        assertEquals("rejected", server.results.get(0).getString("status"));
        waitFor(() -> activity.logBuffer.toString().contains("REJECTED #1 — bad signature"));
        assertEquals("bad_signature", server.errors.get(0).getString("code"));
        assertEquals(View.GONE, activity.cmdCard.getVisibility());
        assertTrue(activity.inbox.isEmpty());
    }

    @Test
    public void verifySignatureAcceptsOnlyTheKeysOwnSignature() throws Exception {
        // A new 2048-bit pair signs the ping payload. The public key is passed as Base64 X.509
        // bytes, the form verifySignature decodes.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"op\":\"ping\"}".getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        assertTrue(ApiClient.verifySignature(key, "{\"op\":\"ping\"}", signature));
        // Each false case changes one input: the payload, then a key string that cannot be decoded
        // into an RSA key, then a signature string that cannot verify.
        assertFalse(ApiClient.verifySignature(key, "{\"op\":\"lock\"}", signature));
        assertFalse(ApiClient.verifySignature("not a key", "{\"op\":\"ping\"}", signature));
        assertFalse(ApiClient.verifySignature(key, "{\"op\":\"ping\"}", "%%%"));
    }

    @Test
    public void inboxKeepsTheThirtyNewestAndFlagsTheAdministrator() {
        MainActivity activity = start();
        // Thirty-one entries go in, one more than the cap, so n0 is dropped. That leaves n30 at
        // the head and n1 at the tail.
        for (int i = 0; i < 31; i++) {
            new CommandCardTask(activity, "{\"op\":\"ping\",\"text\":\"n" + i + "\"}", "ping", 0).run();
        }
        assertEquals(30, activity.inbox.size());
        assertTrue(activity.inbox.getFirst().optString("raw").endsWith("Command: ping: n30"));
        assertTrue(activity.inbox.getLast().optString("raw").endsWith("Command: ping: n1"));
        assertFalse(activity.inbox.getFirst().optBoolean("fromAdmin"));
        // Text that contains ADMINISTRATOR sets fromAdmin even for a ping, so the flag depends on
        // the text and not on the op.
        new CommandCardTask(activity, "{\"op\":\"ping\",\"text\":\"from the ADMINISTRATOR\"}", "ping", 0).run();
        assertTrue(activity.inbox.getFirst().optBoolean("fromAdmin"));
        assertEquals("(no text)", activity.handleCommand("message", "{}"));
    }

    @Test
    public void diagnosticsToggleShowsTheLogNewestFirst() throws Exception {
        MainActivity activity = connected(startEnrolled());
        // The log view shows the newest line first, so this line leads it and the startup banner
        // ends it.
        activity.appendLog("latest line");
        click(activity.diagToggle);
        assertEquals(View.VISIBLE, activity.logView.getVisibility());
        assertEquals("Diagnostics ▴", text(activity.diagToggle));
        assertTrue(text(activity.logView).matches("\\d\\d:\\d\\d:\\d\\d  latest line\n[\\s\\S]*OneLock Business v0.1.11 — device 1\n"));
        click(activity.diagToggle);
        assertEquals(View.GONE, activity.logView.getVisibility());
        assertEquals("Diagnostics ▾", text(activity.diagToggle));
    }
}
