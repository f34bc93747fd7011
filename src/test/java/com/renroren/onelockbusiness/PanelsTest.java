/*
 * Drives the main screen's panels against the test server: tab switching, the inbox with its
 * filters and read marks, typed notes to the administrator, clocking in and out, and the vehicle
 * log. Most tests start enrolled, click real views and wait on the main looper until background
 * replies reach the views. Some tests hand canned replies straight to ServerResponseTask, to check
 * formatting and error display without a request.
 */
package com.renroren.onelockbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.actions.ServerResponseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PanelsTest extends AppTestBase {

    /** The texts of a list's rows: a message row's rowText, or the row itself. */
    private static List<String> rows(LinearLayout list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Plain TextView rows, such as the empty-list hint, are read directly. Inflated
            // message rows keep their text in rowText.
            texts.add(text(row instanceof TextView ? (TextView) row : row.findViewById(R.id.rowText)));
        }
        return texts;
    }

    /**
     * Builds one inbox entry in the stored shape: the raw text plus the unread and fromAdmin
     * flags.
     */
    private static JSONObject message(String raw, boolean unread, boolean fromAdmin) throws Exception {
        return new JSONObject().put("raw", raw).put("unread", unread).put("fromAdmin", fromAdmin);
    }

    @Test
    public void tabsShowTheirPanelAndFetchClockAndVehicleData() throws Exception {
        MainActivity activity = startEnrolled();
        View[] panels = {activity.homePanel, activity.messagesPanel, activity.sendPanel, activity.clockPanel, activity.vehiclePanel};
        View[] tabs = {activity.tabHome, activity.tabMessages, activity.tabSend, activity.tabClock, activity.tabVehicle};
        // Tabs are clicked from last to first, so each click has to hide the panel the previous
        // click showed.
        for (int i = tabs.length - 1; i >= 0; i--) {
            click(tabs[i]);
            for (int j = 0; j < panels.length; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, panels[j].getVisibility());
            }
        }
        // Clicking clock again starts a status fetch. With no shifts, the server answers clocked
        // out with zero minutes.
        click(activity.tabClock);
        waitFor(() -> text(activity.clockState).equals("○ Clocked out"));
        assertEquals("Today: 0h 00m", text(activity.clockToday));
        assertEquals("No shifts yet.", text(activity.clockMsg));
        click(activity.tabVehicle);
        // An empty log list holds a single hint row in place of entries.
        waitFor(() -> rows(activity.vlogList).equals(List.of("No entries yet. Save your first one above.")));
    }

    @Test
    public void inboxFiltersMarksReadAndIsKeptAcrossARestart() throws Exception {
        // Entries are stored newest first, as the inbox keeps them. Two are unread and two are
        // read, and two come from the administrator.
        String[] raw = {"Jan 2 09:00 — Message from your administrator: Lunch", "Jan 1 08:00 — Command: ping: pong",
                "Dec 31 07:00 — Command: lock: done", "Dec 30 06:00 — Message from your administrator: Hi"};
        JSONArray stored = new JSONArray().put(message(raw[0], true, true)).put(message(raw[1], true, false))
                .put(message(raw[2], false, false)).put(message(raw[3], false, true));
        // Seeding inbox2 before start shows that the activity loads its inbox from preferences
        // when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("biz", 0).edit().putString("inbox2", stored.toString()).apply();
        MainActivity activity = start();
        assertEquals(List.of(raw), rows(activity.msgList));
        // Here todayList holds only the three newest entries, while msgList holds all four.
        assertEquals(List.of(raw[0], raw[1], raw[2]), rows(activity.todayList));
        assertEquals("unread", text(activity.msgList.getChildAt(0).findViewById(R.id.rowTag)));
        assertEquals(View.GONE, activity.msgEmpty.getVisibility());

        // The unread filter keeps raw[0] and raw[1]. The active filter is coloured on_surface and
        // the other filters on_surface_variant.
        click(activity.filterUnread);
        assertEquals(List.of(raw[0], raw[1]), rows(activity.msgList));
        assertEquals(activity.getColor(R.color.on_surface), activity.filterUnread.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.on_surface_variant), activity.filterAll.getCurrentTextColor());
        // The admin filter keeps both fromAdmin entries, whatever their unread state.
        click(activity.filterAdmin);
        assertEquals(List.of(raw[0], raw[3]), rows(activity.msgList));

        // Tapping a row marks it read and empties its tag, so the unread filter then leaves only
        // raw[1].
        click(activity.msgList.getChildAt(0));
        assertEquals("", text(activity.msgList.getChildAt(0).findViewById(R.id.rowTag)));
        click(activity.filterUnread);
        assertEquals(List.of(raw[1]), rows(activity.msgList));
        // Reading the last unread entry empties the filtered list, which then shows the no
        // messages hint.
        click(activity.msgList.getChildAt(0));
        assertEquals(0, activity.msgList.getChildCount());
        assertEquals(View.VISIBLE, activity.msgEmpty.getVisibility());
        assertEquals("no messages", text(activity.msgEmpty));

        // A new activity reloads the inbox from preferences. Both entries that were unread now
        // read false, which shows the read marks were saved.
        MainActivity restarted = start();
        assertEquals(List.of(raw), rows(restarted.msgList));
        assertFalse(restarted.inbox.getFirst().getBoolean("unread"));
        assertFalse(((JSONObject) restarted.inbox.toArray()[1]).getBoolean("unread"));
    }

    @Test
    public void noteOfAChosenTypeIsSentWithItsPrefix() throws Exception {
        MainActivity activity = startEnrolled();
        click(activity.tabSend);
        // The chosen type is coloured on_surface and General is dimmed to on_surface_variant.
        click(activity.typeProblem);
        assertEquals(activity.getColor(R.color.on_surface), activity.typeProblem.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.on_surface_variant), activity.typeGeneral.getCurrentTextColor());
        // The surrounding spaces are trimmed before sending, and the text gets the bracketed
        // Problem report prefix.
        activity.noteInput.setText("  Door stuck ");
        click(activity.noteSend);
        waitFor(() -> text(activity.noteStatus).equals("Sent to your administrator."));
        assertEquals("[Problem report] Door stuck", server.notes.get(0).getString("text"));
        assertEquals("", text(activity.noteInput));
        assertEquals("Message sent", toast());
        assertTrue(activity.noteSend.isEnabled());
    }

    @Test
    public void generalNotesHaveNoPrefixAndEmptyOrRefusedNotesAreKept() throws Exception {
        MainActivity activity = startEnrolled();
        // A blank note is refused on the device with a status line. Nothing is sent, as the note
        // count of one below shows.
        activity.noteInput.setText("   ");
        click(activity.noteSend);
        assertEquals("Type a message first.", text(activity.noteStatus));
        // Choosing Supply and then General shows that General sends the text without a prefix.
        click(activity.typeSupply);
        click(activity.typeGeneral);
        activity.noteInput.setText("Need gloves");
        click(activity.noteSend);
        waitFor(() -> text(activity.noteStatus).equals("Sent to your administrator."));
        assertEquals("Need gloves", server.notes.get(0).getString("text"));
        assertEquals(1, server.notes.size());

        // The server does not know this token and answers unknown device. The note text stays in
        // the field for another try.
        prefs().edit().putString("device_token", "revoked").apply();
        activity.noteInput.setText("Again");
        click(activity.noteSend);
        waitFor(() -> text(activity.noteStatus).equals("Couldn't send: unknown device"));
        assertEquals("Again", text(activity.noteInput));
        assertTrue(activity.noteSend.isEnabled());
    }

    @Test
    public void clockInAndOutRecordAShift() throws Exception {
        MainActivity activity = startEnrolled();
        click(activity.tabClock);
        waitFor(() -> text(activity.clockState).equals("○ Clocked out"));
        // The buttons are disabled while a clock request is running and are enabled again when its
        // reply arrives.
        click(activity.clockIn);
        assertFalse(activity.clockOut.isEnabled());
        waitFor(() -> text(activity.clockState).equals("● CLOCKED IN"));
        assertEquals("Clocked in.", text(activity.clockMsg));
        // An open shift ends in now and OPEN instead of an end time and a duration.
        assertTrue(rows(activity.clockList).get(0).endsWith("  →  now   OPEN"));
        assertTrue(activity.clockIn.isEnabled());

        // The server refuses a second clock-in, so there is still only one shift.
        click(activity.clockIn);
        waitFor(() -> text(activity.clockMsg).equals("already clocked in"));
        assertEquals(1, server.devices.get(1).shifts.size());
        click(activity.clockOut);
        waitFor(() -> text(activity.clockState).equals("○ Clocked out"));
        assertEquals("Clocked out.", text(activity.clockMsg));
        // A shift that opens and closes within the same minute lasts 0h 00m.
        assertTrue(rows(activity.clockList).get(0).endsWith("   0h 00m"));
    }

    @Test
    public void clockStatusFormatsTimesAndShowsErrors() throws Exception {
        MainActivity activity = startEnrolled();
        // This reply fills the clock panel. today_minutes 135 becomes 2h 15m, the shift with
        // clock_out 0 shows now and OPEN, and the closed shift's 485 minutes becomes 8h 05m.
        new ServerResponseTask(new JSONObject("{\"ok\":true,\"state\":\"in\",\"today_minutes\":135,\"shifts\":["
                + "{\"clock_in\":40000,\"clock_out\":0,\"minutes\":3},{\"clock_in\":1000,\"clock_out\":30100,\"minutes\":485}]}"),
                activity, 6).run();
        assertEquals("● CLOCKED IN", text(activity.clockState));
        assertEquals("Today: 2h 15m", text(activity.clockToday));
        assertTrue(rows(activity.clockList).get(0).endsWith("  →  now   OPEN"));
        assertTrue(rows(activity.clockList).get(1).matches("\\w{3} \\d+ \\d\\d:\\d\\d  →  \\w{3} \\d+ \\d\\d:\\d\\d   8h 05m"));

        server.stop();
        // With the server down the clock request throws. The message shows the error and both
        // buttons are enabled again.
        click(activity.clockIn);
        waitFor(() -> text(activity.clockMsg).startsWith("error: "));
        waitFor(() -> activity.clockIn.isEnabled() && activity.clockOut.isEnabled());
        new ServerResponseTask(new JSONObject("{\"ok\":true,\"state\":\"out\"}"), activity, 6).run();
        assertEquals("No shifts yet.", text(activity.clockMsg));
        // A refused reply sets the state to a dash and shows the server's error text as the
        // message.
        new ServerResponseTask(new JSONObject("{\"ok\":false,\"error\":\"closed\"}"), activity, 6).run();
        assertEquals("—", text(activity.clockState));
        assertEquals("closed", text(activity.clockMsg));
    }

    @Test
    public void vehicleLogIsSavedAndListedNewestFirst() throws Exception {
        MainActivity activity = startEnrolled();
        click(activity.tabVehicle);
        // All four fields are filled for the first entry. After the save only the vehicle name is
        // kept.
        activity.vlogVehicle.setText("Van 2");
        activity.vlogOdo.setText("12000");
        activity.vlogFuel.setText("40");
        activity.vlogNotes.setText("tyres");
        click(activity.vlogSave);
        waitFor(() -> String.join("\n", rows(activity.vlogList)).startsWith("Van 2"));
        assertEquals("Saved.", text(activity.vlogStatus));
        // A row shows the vehicle and save time, then odometer and fuel, then the notes.
        assertTrue(rows(activity.vlogList).get(0).matches("Van 2  ·  \\w{3} \\d+ \\d\\d:\\d\\d\nOdometer: 12000   Fuel: 40\ntyres"));
        assertEquals("Van 2", text(activity.vlogVehicle));
        assertEquals("", text(activity.vlogOdo) + text(activity.vlogFuel) + text(activity.vlogNotes));

        // With only a name, the new row has no odometer and fuel line and its notes are empty. It
        // is listed above the earlier entry.
        activity.vlogVehicle.setText("Truck");
        click(activity.vlogSave);
        waitFor(() -> rows(activity.vlogList).size() == 2);
        assertTrue(rows(activity.vlogList).get(0).matches("Truck  ·  \\w{3} \\d+ \\d\\d:\\d\\d\n"));
        assertTrue(rows(activity.vlogList).get(1).startsWith("Van 2"));
    }

    @Test
    public void vehicleNameIsRequiredAndAFailedSaveShowsTheError() throws Exception {
        MainActivity activity = startEnrolled();
        activity.vlogVehicle.setText("  ");
        click(activity.vlogSave);
        assertEquals("Vehicle name is required.", text(activity.vlogStatus));
        // The failed save shows the error, enables the button again and stores nothing on the
        // server.
        server.stop();
        activity.vlogVehicle.setText("Van");
        click(activity.vlogSave);
        waitFor(() -> text(activity.vlogStatus).startsWith("error: "));
        assertTrue(activity.vlogSave.isEnabled());
        assertTrue(server.devices.get(1).logs.isEmpty());
    }
}
