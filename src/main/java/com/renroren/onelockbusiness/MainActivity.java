/*
 * Hosts the app's single screen: a sign-in form that gives way to device mode with a poll loop,
 * plus tab panels for messages, notes, clock-in and vehicle logs. onCreate binds every view into
 * public fields and hands click handling to listener objects keyed by small integer codes, and tab
 * switching to MainNavigator. Network work runs on new threads through task objects, and UI
 * updates are posted back through uiHandler on the main looper. The inbox deque is the shared
 * message store: it is restored from preferences at start, drawn by renderMessages and
 * renderToday, and written back by saveInbox. handleCommand turns polled command ops into result
 * strings, and reportError sends deduplicated errors upstream.
 */
package com.renroren.onelockbusiness;

import core.MainNavigator;
import core.PollRunnable;

import app.actions.CredentialsClickListener;
import app.actions.MainActionListener;
import app.actions.MainActivityTask;
import app.actions.MarkReadClickListener;
import app.actions.TabClickListener;
import app.actions.ApiRequestTask;
import app.actions.LoginTask;

import api.ApiClient;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android client for OneLock Business. Signing in switches to a poll loop
 * against the backend; server-issued commands (message, lock, ping) are
 * handled in handleCommand. Errors are reported back via biz_error.
 */
public final class MainActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so tasks posted through it, including those from appendLog, touch
     * views on the UI thread.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * appendLog prepends each timestamped line, so the newest entry is always at the start.
     */
    public final StringBuilder logBuffer = new StringBuilder();
    // In-app inbox
    public final ArrayDeque<JSONObject> inbox = new ArrayDeque<>();

    /**
     * Assigned in enterDeviceMode and null until device mode is entered.
     */
    public PollRunnable pollRunnable;

    public LinearLayout formLayout;
    public TextView statusView, nameView, detailView;
    public LinearLayout diagPanel;
    // ── Device Details ──
    public TextView statPending, statDevice, statState;
    public TextView devName, devMeta, dotView, statLast;
    public TextView diagTitle, diagToggle;
    public TextView versionView;
    public Button checkNow;
    // ── Bottom nav + panels ──
    public LinearLayout messagesPanel, sendPanel, homePanel;
    public TextView tabHome, tabMessages, tabSend, tabClock, tabVehicle;
    public LinearLayout msgList;
    public TextView msgEmpty;
    public LinearLayout todayList;
    public LinearLayout clockPanel, vehiclePanel, clockList, vlogForm, vlogList;
    public TextView clockState, clockToday, clockMsg, vlogStatus;
    public EditText vlogOdo, vlogVehicle, vlogDriver, vlogNotes, vlogFuel;
    public Button clockIn, clockOut, vlogSave;
    /**
     * One of all, unread or admin; renderMessages treats any other value like all.
     */
    public String selectedFilter = "all";
    public TextView filterAll, filterUnread, filterAdmin;
    /**
     * Label of the chosen note type; selectType sets it and restyles the three type chips.
     */
    public String selectedType = "General";
    public TextView typeGeneral, typeProblem, typeSupply;
    public EditText noteInput;
    public Button noteSend;
    public TextView noteStatus;
    public TextView titleView;
    // ── Command card and diagnostics log ──
    public View cmdCard, cmdEmpty;
    public TextView cmdLabel, cmdText, logView;

    // Error-reporting dedup: same code+message within 10 minutes won't re-report
    public String lastErrorCode = "";
    /**
     * Only the most recent report is remembered, so two different errors that alternate are each
     * sent every time.
     */
    public String  lastErrorMessage = "";
    /**
     * Starts at zero, so the first report passes the time check, because the current time minus
     * zero far exceeds the window.
     */
    public long    lastErrorTime    = 0L;

    /** Reports an error via biz_error, deduped within 10 minutes. */
    public final void reportError(String code, String message) {
        // 600,000 ms is 10 minutes: an identical repeat after 9 min 59 s is dropped, while one
        // after exactly 10 minutes is sent again.
        long now = System.currentTimeMillis();
        if (code.equals(lastErrorCode)
                && message.equals(lastErrorMessage)
                && (now - lastErrorTime) < 600_000) return;
        // The dedup state is updated before the token check, so an error seen while signed out
        // still suppresses the same error for the next 10 minutes.
        lastErrorCode = code;
        lastErrorMessage = message;
        lastErrorTime = now;
        String token = ApiClient.token(this);
        // Without a stored token the error is dropped and not queued.
        if (token == null) return;
        try {
            // Sends device_id, code and message; any exception from building or sending the
            // request is swallowed here.
            ApiClient.post("biz_error",
                    new JSONObject()
                            .put("device_id", ApiClient.deviceId(this))
                            .put("code", code)
                            .put("message", message),
                    token);
        } catch (Exception e) { /* best-effort */ }
    }

    /** Persists the inbox to shared preferences. */
    public final void saveInbox() {
        // Rebuilds the whole array in deque order and overwrites the inbox2 key; apply writes to
        // disk asynchronously.
        JSONArray array = new JSONArray();
        for (JSONObject m : inbox) array.put(m);
        getSharedPreferences("biz", MODE_PRIVATE).edit().putString("inbox2", array.toString()).apply();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_main);

        // The form inputs are kept local and are only passed to the credentials listeners.
        EditText email = findViewById(R.id.emailInput);
        EditText password = findViewById(R.id.passwordInput);
        Button login = findViewById(R.id.loginBtn);
        Button register = findViewById(R.id.registerBtn);

        formLayout = findViewById(R.id.form);
        titleView = findViewById(R.id.title);
        statusView = findViewById(R.id.status);
        nameView = findViewById(R.id.nameView);
        detailView  = findViewById(R.id.detailView);
        diagPanel  = findViewById(R.id.diagPanel);
        diagTitle  = findViewById(R.id.diagTitle);
        diagToggle = findViewById(R.id.diagToggle);

        // Device Details header stats
        statPending    = findViewById(R.id.statPending);
        statDevice     = findViewById(R.id.statDevice);
        statState      = findViewById(R.id.statConnection);
        devName   = findViewById(R.id.devName);
        devMeta   = findViewById(R.id.devMeta);
        dotView    = findViewById(R.id.statOnline);
        statLast   = findViewById(R.id.statLast);
        versionView = findViewById(R.id.versionView);
        cmdCard  = findViewById(R.id.cmdCard);
        cmdEmpty = findViewById(R.id.cmdEmpty);
        cmdLabel = findViewById(R.id.cmdLabel);
        cmdText  = findViewById(R.id.cmdText);
        logView  = findViewById(R.id.logView);

        // The device_id int defaults to 0, so 0 is shown before any id has been stored.
        String storedId = String.valueOf(getSharedPreferences("onelock_business", MODE_PRIVATE).getInt("device_id", 0));
        statDevice.setText(storedId == null ? "—" : storedId);
        devName.setText(Build.MODEL);
        devMeta.setText("Android " + Build.VERSION.RELEASE + " · OneLock Business v0.1.13");
        versionView.setText("OneLock Business v0.1.13");
        // MainActionListener dispatches on its integer code; each view gets its own code.
        diagToggle.setOnClickListener(new MainActionListener(this, 0));

        // The same listener class serves both buttons; the final argument 0 or 1 tells the login
        // button from the register button.
        login.setOnClickListener(new CredentialsClickListener(this, email, password, 0));

        register.setOnClickListener(new CredentialsClickListener(this, email, password, 1));

        checkNow = findViewById(R.id.checkNow);
        checkNow.setOnClickListener(new MainActionListener(this, 2));

        messagesPanel = findViewById(R.id.messagesPanel);
        sendPanel     = findViewById(R.id.sendPanel);
        homePanel     = findViewById(R.id.homePanel);
        tabHome        = findViewById(R.id.tabHome);
        tabMessages    = findViewById(R.id.tabMessages);
        tabSend        = findViewById(R.id.tabSend);
        clockPanel     = findViewById(R.id.clockPanel);
        vehiclePanel   = findViewById(R.id.vehiclePanel);
        tabClock       = findViewById(R.id.tabClock);
        tabVehicle     = findViewById(R.id.tabVehicle);
        clockState     = findViewById(R.id.clockInfo);
        clockToday     = findViewById(R.id.clockTime);
        clockIn        = findViewById(R.id.clockIn);
        clockOut       = findViewById(R.id.clockOut);
        clockMsg       = findViewById(R.id.clockMsg);
        clockList      = findViewById(R.id.clockSection);
        vlogOdo        = findViewById(R.id.vlogOdometer);
        vlogVehicle    = findViewById(R.id.vlogPlate);
        vlogFuel       = findViewById(R.id.vlogFuel);
        vlogDriver     = findViewById(R.id.vlogDriver);
        vlogNotes      = findViewById(R.id.vlogNotes);
        vlogSave       = findViewById(R.id.vlogSave);
        vlogStatus     = findViewById(R.id.vlogStatus);
        vlogForm       = findViewById(R.id.vlogForm);
        vlogList       = findViewById(R.id.vlogList);
        msgList  = findViewById(R.id.msgList);
        msgEmpty = findViewById(R.id.msgEmpty);
        todayList = findViewById(R.id.todayList);
        filterAll    = findViewById(R.id.filterAll);
        filterUnread = findViewById(R.id.filterUnread);
        filterAdmin  = findViewById(R.id.filterAdmin);
        typeGeneral  = findViewById(R.id.typeGeneral);
        typeProblem  = findViewById(R.id.typeProblem);
        typeSupply   = findViewById(R.id.typeSupply);
        noteInput    = findViewById(R.id.noteText);
        noteSend     = findViewById(R.id.noteSend);
        noteStatus   = findViewById(R.id.noteStatus);

        // One navigator is shared by all five tab listeners; the indexes 0 to 4 follow the order
        // home, messages, send, clock, vehicle.
        MainNavigator nav = new MainNavigator(this);
        tabHome.setOnClickListener(new TabClickListener(nav, 0));
        tabMessages.setOnClickListener(new TabClickListener(nav, 1));
        tabSend.setOnClickListener(new TabClickListener(nav, 2));
        tabClock.setOnClickListener(new TabClickListener(nav, 3));
        tabVehicle.setOnClickListener(new TabClickListener(nav, 4));
        // Codes 3 to 11 go to the clock, vehicle-log, filter and type views, while 0, 1 and 2 are
        // used by the diagnostics toggle, the note send button and check-now.
        clockIn.setOnClickListener(new MainActionListener(this, 3));
        clockOut.setOnClickListener(new MainActionListener(this, 4));
        vlogSave.setOnClickListener(new MainActionListener(this, 5));
        filterAll.setOnClickListener(new MainActionListener(this, 6));
        filterUnread.setOnClickListener(new MainActionListener(this, 7));
        filterAdmin.setOnClickListener(new MainActionListener(this, 8));
        typeGeneral.setOnClickListener(new MainActionListener(this, 9));
        typeProblem.setOnClickListener(new MainActionListener(this, 10));
        typeSupply.setOnClickListener(new MainActionListener(this, 11));
        noteSend.setOnClickListener(new MainActionListener(this, 1));

        // Restore persisted inbox
        JSONArray saved;
        try {
            // A missing key yields an empty array; malformed stored JSON is rethrown unchecked and
            // so aborts onCreate.
            saved = new JSONArray(getSharedPreferences("biz", MODE_PRIVATE).getString("inbox2", "[]"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        // Entries that are not objects become empty JSONObjects instead of being dropped, so the
        // inbox keeps the stored length and order.
        for (int i = 0, n = saved.length(); i < n; i++) inbox.addLast(saved.optJSONObject(i) == null ? new JSONObject() : saved.optJSONObject(i));
        // Both lists are drawn from the restored inbox before the sign-in state is checked.
        renderMessages();
        renderToday();

        // Resume if already signed in
        if (getSharedPreferences("onelock_business", MODE_PRIVATE).getString("token", null) != null
                && getSharedPreferences("onelock_business", MODE_PRIVATE).getString("device_token", null) != null) {
            // With both the account token and the device token present, the form is skipped and
            // polling starts at once.
            enterDeviceMode();
        } else if (getSharedPreferences("onelock_business", MODE_PRIVATE).getString("token", null) != null) {
            // With only the account token present, background task 1 runs on a new thread.
            new Thread(new MainActivityTask(this, 1)).start();
        }
    }

    public final void sendClock(String type) {
        // Both clock buttons are disabled before the request starts so that a second tap can't
        // launch a parallel request.
        clockIn.setEnabled(false); clockOut.setEnabled(false); clockMsg.setText("…");
        // The type string is handed unchanged to the request task, which runs off the UI thread.
        new Thread(new ApiRequestTask(this, type, 1)).start();
    }

    /** Starts sign-in or registration, if both fields are filled in. */
    public final void attemptLogin(String mode, String email, String password) {
        // Both fields need at least one non-whitespace character; for example email "a@b" with
        // password "   " shows the toast and starts nothing.
        if (!isBlank(email) && !isBlank(password)) {
            new Thread(new LoginTask(this, mode, email, password)).start();
            return;
        }
        Toast.makeText(this, "Email and password required", Toast.LENGTH_SHORT).show();
    }

    /** Empty or whitespace only. */
    private static boolean isBlank(String s) {
        // Checking both predicates makes no-break spaces count as blank as well; an empty string
        // returns true and a null string throws.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) return false;
        }
        return true;
    }

    /**
     * At most one chip is styled active; a value matching none of the three labels is still stored
     * but leaves every chip inactive.
     */
    public static void selectType(MainActivity activity, String t) {
        activity.selectedType = t;
        styleTypeChip(activity, activity.typeGeneral, t.equals("General"));
        styleTypeChip(activity, activity.typeProblem, t.equals("Problem report"));
        styleTypeChip(activity, activity.typeSupply, t.equals("Supply request"));
    }
    /**
     * An active chip gets the filled background and on_surface text, and an inactive chip gets the
     * ghost background and muted text.
     */
    public static void styleTypeChip(MainActivity activity, TextView tv, boolean active) {
        tv.setBackgroundResource(active ? R.drawable.chip_active : R.drawable.chip_ghost);
        tv.setTextColor(activity.getColor(active ? R.color.on_surface : R.color.on_surface_variant));
    }

    public static void selectFilter(MainActivity activity, String f) {
        activity.selectedFilter = f;
        styleFilterChip(activity, activity.filterAll, f.equals("all"));
        styleFilterChip(activity, activity.filterUnread, f.equals("unread"));
        styleFilterChip(activity, activity.filterAdmin, f.equals("admin"));
        // The list is re-rendered at once so that it matches the new filter.
        activity.renderMessages();
    }
    /**
     * Uses the same styling as styleTypeChip, applied to the filter chips.
     */
    public static void styleFilterChip(MainActivity activity, TextView tv, boolean active) {
        tv.setBackgroundResource(active ? R.drawable.chip_active : R.drawable.chip_ghost);
        tv.setTextColor(activity.getColor(active ? R.color.on_surface : R.color.on_surface_variant));
    }
    public final void renderMessages() {
        // Rows are rebuilt from scratch on every call, so the list mirrors the current inbox and
        // filter.
        msgList.removeAllViews();
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject m : inbox) {
            boolean show = true;
            // A missing flag reads as false, so an entry without unread is hidden under the unread
            // filter.
            if (selectedFilter.equals("unread")) show = m.optBoolean("unread");
            else if (selectedFilter.equals("admin")) show = m.optBoolean("fromAdmin");
            if (show) shown.add(m);
        }
        // The empty-state text shows only when the filter leaves no entries.
        msgEmpty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        for (JSONObject m : shown) {
            // Inflated with attachToRoot false so that layout params come from msgList; the row is
            // added explicitly below.
            View row = getLayoutInflater().inflate(R.layout.row_message, msgList, false);
            TextView tv = row.findViewById(R.id.rowText);
            TextView tag = row.findViewById(R.id.rowTag);
            tv.setText(m.optString("raw"));
            tag.setText(m.optBoolean("unread") ? "unread" : "");
            // Read messages get the muted row background and text, while unread ones keep the
            // layout defaults.
            if (!m.optBoolean("unread")) {
                row.setBackgroundResource(R.drawable.msg_row_bg);
                tv.setTextColor(getColor(R.color.on_surface_variant));
            }
            // The listener holds the same JSONObject that the inbox stores, so changes made
            // through it are seen by later renders and saves.
            row.setOnClickListener(new MarkReadClickListener(m, this));
            msgList.addView(row);
        }
    }
    public final void renderToday() {
        // Shows the first three inbox entries in deque order, with no filter and no unread tag.
        todayList.removeAllViews();
        int shown = 0;
        for (JSONObject m : inbox) {
            // Because of the post-increment, the check sees 0, 1 and 2 for the first three rows
            // and 3 on the fourth pass, which ends the loop.
            if (shown++ >= 3) break;
            View row = getLayoutInflater().inflate(R.layout.row_message, todayList, false);
            TextView tv = row.findViewById(R.id.rowText);
            TextView tag = row.findViewById(R.id.rowTag);
            tv.setText(m.optString("raw"));
            tag.setText("");
            tv.setTextColor(getColor(R.color.tertiary));
            todayList.addView(row);
        }
    }

    public final void enterDeviceMode() {
        // Hides the sign-in form and reveals the manual check button.
        formLayout.setVisibility(View.GONE);
        checkNow.setVisibility(View.VISIBLE);

        statusView.setText("Checking in…");
        detailView.setText("Device " + getSharedPreferences("onelock_business", MODE_PRIVATE).getInt("device_id", 0) + " — connecting");

        appendLog("OneLock Business v0.1.11 — device " + getSharedPreferences("onelock_business", MODE_PRIVATE).getInt("device_id", 0));
        appendLog("Connected to server.example — polling every 30s. Commands will appear here.");

        // Start polling
        pollRunnable = new PollRunnable(1, this);
        // Task 3 is posted instead of being run inline, so it runs on the main looper after the
        // current callback returns, by which time pollRunnable is assigned.
        uiHandler.post(new MainActivityTask(this, 3));
    }

    /** Handles a command op and returns its result string. */
    public final String handleCommand(String op, String argsJson) {
        // Each op yields a result string for the caller.
        switch (op) {
            case "message":
                JSONObject a;
                try {
                    // Malformed args JSON escapes as an unchecked JSONException rather than coming
                    // back as a result string.
                    a = new JSONObject(argsJson);
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
                // A missing text key gives the fallback; for example args {} returns "(no text)".
                return a.optString("text", "(no text)");
            case "lock":
                // Returns an acknowledgement only; no device admin call is made here.
                return "lock acknowledged (device admin op pending v0.2)";
            case "ping":
                return "pong";
            default:
                // Unknown op: report it and echo back that it was ignored.
                reportError("unknown_op", "command asked for unknown op '" + op + "'");
                return "unknown op '" + op + "' ignored";
        }
    }

    public final void appendLog(String line) {
        // A new formatter is made on each call; HH:mm:ss in the US locale gives a line such as
        // 14:05:09, followed by two spaces, the text and a newline.
        String t = new SimpleDateFormat("HH:mm:ss", Locale.US)
                .format(new Date()) + "  " + line + "\n";
        // Inserted at index 0 so the newest line comes first.
        logBuffer.insert(0, t);
        // The display refresh is posted to the main looper, so the view update runs on the UI
        // thread whichever thread called appendLog.
        uiHandler.post(new MainActivityTask(this, 5));
    }

    /** Rethrows a checked exception without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked exception is thrown
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
