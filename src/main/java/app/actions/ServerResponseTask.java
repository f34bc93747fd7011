/*
 * Applies one server JSON reply to MainActivity's views, with the action code given at
 * construction choosing how. Code 0 starts MainActivityTask 1 on success. Code 1 finishes a note
 * send, 2 finishes device enrollment, 3 rebuilds the vehicle log list, 4 finishes saving a log
 * entry, and 5 finishes a clock in/out request. Any other code renders the clock status and the
 * shift list. Because it changes views, it has to run on the UI thread, and several branches start
 * a new MainActivityTask thread (codes 0, 1, 2) so that a write is followed by a fresh read. Every
 * view field is checked before use, and a null one ends the task with an exception instead of
 * being skipped.
 */
package app.actions;

import com.renroren.onelockbusiness.MainActivity;
import com.renroren.onelockbusiness.R;

import kotlin.jvm.internal.Intrinsics;

public final class ServerResponseTask implements Runnable {
    /**
     * Chooses the branch in run(). Only 0 to 5 have their own cases, so any other value, including
     * a negative one, renders the clock status.
     */
    public final int action;
    public final org.json.JSONObject response;
    public final MainActivity activity;

    public ServerResponseTask(org.json.JSONObject response, MainActivity mainActivity, int action) {
        this.action = action;
        this.response = response;
        this.activity = mainActivity;
    }

    /**
     * Takes the activity and the reply in the other argument order and stores the same three
     * fields as the first constructor.
     */
    public ServerResponseTask(MainActivity mainActivity, org.json.JSONObject response, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            switch (action) {
                case 0: {
                    // optBoolean gives false when "ok" is missing, so a reply without that key
                    // counts as a failure.
                    if (response.optBoolean("ok")) {
                        // The follow-up is handed to MainActivityTask code 1 on its own new thread
                        // rather than done inside this task.
                        new Thread(new MainActivityTask(activity, 1)).start();
                        return;
                    } else {
                        // Shows the server's "error" text if there is one, otherwise "failed".
                        android.widget.Toast.makeText(activity, response.optString("error", "failed"), android.widget.Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                case 1: {
                    android.view.View view = activity.noteSend;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("noteSend");
                        throw null;
                    }
                    // The send button is re-enabled before the result is checked, so it becomes
                    // usable again after both success and failure.
                    view.setEnabled(true);
                    if (response.optBoolean("ok")) {
                        android.widget.TextView view2 = activity.noteInput;
                        if (view2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("noteInput");
                            throw null;
                        }
                        // The input is cleared only on success, so after a failure the typed note
                        // is still there to resend.
                        view2.setText("");
                        android.widget.TextView view3 = activity.noteStatus;
                        if (view3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("noteStatus");
                            throw null;
                        }
                        view3.setText("Sent to your administrator.");
                        android.widget.Toast.makeText(activity, "Message sent", android.widget.Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        android.widget.TextView view4 = activity.noteStatus;
                        if (view4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("noteStatus");
                            throw null;
                        }
                        // For a reply of {"ok":false}, this shows "Couldn't send: network error".
                        view4.setText("Couldn't send: " + response.optString("error", "network error"));
                        return;
                    }
                }
                case 2: {
                    if (response.optBoolean("ok")) {
                        // optInt gives 0 when "device_id" is absent, so a success reply without it
                        // shows "seat 0".
                        android.widget.Toast.makeText(activity, "Device enrolled (seat " + response.optInt("device_id") + ")", android.widget.Toast.LENGTH_SHORT).show();
                        // Device mode is entered only after a successful reply. A failed
                        // enrollment leaves the activity as it was.
                        activity.enterDeviceMode();
                        return;
                    }
                    android.widget.Toast.makeText(activity, response.optString("error", "enroll failed"), android.widget.Toast.LENGTH_LONG).show();
                    return;
                }
                case 3: {
                    android.view.ViewGroup viewGroup = activity.vlogList;
                    if (viewGroup == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("vlogList");
                        throw null;
                    }
                    // Old rows are removed first so that repeated replies don't pile up duplicate
                    // rows.
                    viewGroup.removeAllViews();
                    org.json.JSONArray logs = response.optJSONArray("logs");
                    // A missing "logs" key and an empty array are treated the same and both show
                    // one placeholder row.
                    if (logs == null || logs.length() == 0) {
                        android.widget.TextView textView = new android.widget.TextView(activity);
                        textView.setPadding(18, 14, 18, 14);
                        textView.setBackgroundResource(R.drawable.msg_row_bg);
                        textView.setTextSize(13.0f);
                        textView.setTextColor(activity.getColor(R.color.on_surface_variant));
                        textView.setText("No entries yet. Save your first one above.");
                        android.view.ViewGroup viewGroup2 = activity.vlogList;
                        if (viewGroup2 != null) {
                            viewGroup2.addView(textView);
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("vlogList");
                            throw null;
                        }
                    }
                    // The fixed US locale keeps month abbreviations the same whatever the device
                    // language is.
                    java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("MMM d HH:mm", java.util.Locale.US);
                    int length = logs.length();
                    for (int i = 0; i < length; i++) {
                        org.json.JSONObject log = logs.getJSONObject(i);
                        android.widget.TextView textView2 = new android.widget.TextView(activity);
                        textView2.setPadding(18, 14, 18, 14);
                        textView2.setBackgroundResource(R.drawable.msg_row_bg);
                        textView2.setTextSize(13.0f);
                        textView2.setTextColor(activity.getColor(R.color.on_surface));
                        String fuel = log.optString("fuel");
                        String odometer = log.optString("odometer");
                        String notes = log.optString("notes");
                        String vehicle = log.optString("vehicle");
                        // "created_at" is in seconds and is multiplied by 1000 because Date takes
                        // milliseconds. A missing value gives 0, which formats as the epoch start
                        // in the device time zone.
                        String format = simpleDateFormat.format(new java.util.Date(log.optLong("created_at", 0) * 1000));
                        Intrinsics.checkNotNull(odometer);
                        String fuelPart = "";
                        // The odometer and fuel parts appear only when they aren't empty. For
                        // example, odometer "12000" with fuel "" gives "Odometer: 12000   " and no
                        // fuel part.
                        String odometerPart = odometer.length() > 0 ? "Odometer: " + odometer + "   " : "";
                        Intrinsics.checkNotNull(fuel);
                        if (fuel.length() > 0) {
                            fuelPart = "Fuel: ".concat(fuel);
                        }
                        Intrinsics.checkNotNull(notes);
                        // The first line is vehicle and date, the second is odometer then fuel,
                        // and notes get a third line only when present. For example, vehicle "Van
                        // 2", odometer "12000", fuel "40" and empty notes give "Van 2  ·
                        // <date>\nOdometer: 12000   Fuel: 40".
                        StringBuilder sb = new StringBuilder();
                        sb.append(vehicle);
                        sb.append("  ·  ");
                        sb.append(format);
                        sb.append('\n');
                        sb.append(odometerPart);
                        sb.append(fuelPart);
                        sb.append(notes.length() > 0 ? "\n".concat(notes) : "");
                        textView2.setText(sb.toString());
                        // Every row after the first gets full width, wrap-content height and an 8
                        // px top margin, so the first row sits flush with the top and later rows
                        // are spaced apart.
                        if (i > 0) {
                            android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.topMargin = 8;
                            textView2.setLayoutParams(layoutParams);
                        }
                        android.view.ViewGroup viewGroup3 = activity.vlogList;
                        if (viewGroup3 != null) {
                            viewGroup3.addView(textView2);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("vlogList");
                            throw null;
                        }
                    }
                    return;
                }
                case 4: {
                    android.view.View view5 = activity.vlogSave;
                    if (view5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("vlogSave");
                        throw null;
                    }
                    // The save button is re-enabled whether the save worked or not.
                    view5.setEnabled(true);
                    if (response.optBoolean("ok")) {
                        android.widget.TextView view6 = activity.vlogStatus;
                        if (view6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vlogStatus");
                            throw null;
                        }
                        view6.setText("Saved.");
                        android.widget.TextView view7 = activity.vlogOdo;
                        if (view7 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vlogOdo");
                            throw null;
                        }
                        // The form is cleared only on success, so a failed entry can be submitted
                        // again unchanged.
                        view7.setText("");
                        android.widget.TextView view8 = activity.vlogFuel;
                        if (view8 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vlogFuel");
                            throw null;
                        }
                        view8.setText("");
                        android.widget.TextView view9 = activity.vlogNotes;
                        if (view9 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vlogNotes");
                            throw null;
                        }
                        view9.setText("");
                        // After a successful save, MainActivityTask code 2 is started on a new
                        // thread so that a refresh follows the write.
                        new Thread(new MainActivityTask(activity, 2)).start();
                        return;
                    }
                    android.widget.TextView view10 = activity.vlogStatus;
                    if (view10 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("vlogStatus");
                        throw null;
                    }
                    view10.setText(response.optString("error", "save failed"));
                    return;
                }
                case 5: {
                    android.view.View view11 = activity.clockIn;
                    if (view11 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("clockIn");
                        throw null;
                    }
                    // Both clock buttons are re-enabled whatever the outcome was.
                    view11.setEnabled(true);
                    android.view.View view12 = activity.clockOut;
                    if (view12 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("clockOut");
                        throw null;
                    }
                    view12.setEnabled(true);
                    android.widget.TextView view13 = activity.clockMsg;
                    if (view13 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("clockMsg");
                        throw null;
                    }
                    // Uses "msg" if present, then "error", then an empty string.
                    view13.setText(response.optString("msg", response.optString("error", "")));
                    // MainActivityTask code 0 is started after every clock reply, whether it
                    // succeeded or not.
                    new Thread(new MainActivityTask(activity, 0)).start();
                    return;
                }
                default: {
                    if (response.optBoolean("ok")) {
                        // The clocked-in label is chosen by comparing "state" with "in". A missing
                        // state reads as an empty string.
                        boolean clockedIn = Intrinsics.areEqual(response.optString("state"), "in");
                        android.widget.TextView view14 = activity.clockState;
                        if (view14 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("clockState");
                            throw null;
                        }
                        view14.setText(clockedIn ? "● CLOCKED IN" : "○ Clocked out");
                        // Minutes are split into hours and zero-padded minutes, so 135 becomes
                        // "Today: 2h 15m". A missing value shows "Today: 0h 00m".
                        int todayMinutes = response.optInt("today_minutes", 0);
                        android.widget.TextView view15 = activity.clockToday;
                        if (view15 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("clockToday");
                            throw null;
                        }
                        view15.setText(String.format("Today: %dh %02dm", todayMinutes / 60, todayMinutes % 60));
                        android.widget.TextView view16 = activity.clockMsg;
                        if (view16 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("clockMsg");
                            throw null;
                        }
                        // A message still starting with "error" from an earlier failure is cleared
                        // once the server answers ok, so stale error text doesn't stay on screen.
                        java.lang.CharSequence text = view16.getText();
                        Intrinsics.checkNotNullExpressionValue(text, "getText(...)");
                        boolean startsWithError;
                        // A String is checked with startsWith. Any other CharSequence, such as
                        // styled text, is compared by its first five characters, which gives the
                        // same answer.
                        if (text instanceof java.lang.String) {
                            startsWithError = ((java.lang.String) text).startsWith("error");
                        } else {
                            // Compare the first five characters one by one.
                            startsWithError = text.length() >= 5;
                            for (int k = 0; startsWithError && k < 5; k++) {
                                if (text.charAt(k) != "error".charAt(k)) {
                                    startsWithError = false;
                                }
                            }
                        }
                        if (startsWithError) {
                            android.widget.TextView view17 = activity.clockMsg;
                            if (view17 != null) {
                                view17.setText("");
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("clockMsg");
                                throw null;
                            }
                        }
                    } else {
                        android.widget.TextView view18 = activity.clockState;
                        if (view18 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("clockState");
                            throw null;
                        }
                        // On failure the state shows a dash and the message shows the server error
                        // or "unavailable". The shift list below is still rebuilt from whatever
                        // "shifts" the reply holds.
                        view18.setText("—");
                        android.widget.TextView view19 = activity.clockMsg;
                        if (view19 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("clockMsg");
                            throw null;
                        }
                        view19.setText(response.optString("error", "unavailable"));
                    }
                    org.json.JSONArray shifts = response.optJSONArray("shifts");
                    android.view.ViewGroup viewGroup4 = activity.clockList;
                    if (viewGroup4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("clockList");
                        throw null;
                    }
                    viewGroup4.removeAllViews();
                    // When there are no shifts, a message already in clockMsg is kept. "No shifts
                    // yet." appears only if the message is empty, so an error shown above isn't
                    // overwritten.
                    if (shifts == null || shifts.length() == 0) {
                        android.widget.TextView view20 = activity.clockMsg;
                        if (view20 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("clockMsg");
                            throw null;
                        }
                        java.lang.String message = view20.getText().toString();
                        if (message.length() == 0) {
                            message = "No shifts yet.";
                        }
                        view20.setText(message);
                        return;
                    }
                    java.text.SimpleDateFormat simpleDateFormat2 = new java.text.SimpleDateFormat("MMM d HH:mm", java.util.Locale.US);
                    int length2 = shifts.length();
                    for (int i2 = 0; i2 < length2; i2++) {
                        org.json.JSONObject shift = shifts.getJSONObject(i2);
                        android.widget.TextView textView3 = new android.widget.TextView(activity);
                        textView3.setPadding(18, 12, 18, 12);
                        textView3.setBackgroundResource(R.drawable.msg_row_bg);
                        textView3.setTextSize(13.0f);
                        textView3.setTextColor(activity.getColor(R.color.on_surface));
                        // Both times are in seconds. A clock_out of 0, including a missing one,
                        // marks a shift that is still open.
                        long clockIn = shift.optLong("clock_in", 0);
                        long clockOut = shift.optLong("clock_out", 0);
                        int minutes = shift.optInt("minutes", 0);
                        // A closed shift with minutes 485 shows "8h 05m". An open shift shows
                        // "OPEN" with the end time "now", and its "minutes" is ignored.
                        java.lang.String duration = clockOut > 0 ? minutes / 60 + "h " + java.lang.String.format("%02d", minutes % 60) + "m" : "OPEN";
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(simpleDateFormat2.format(new java.util.Date(clockIn * 1000)));
                        sb2.append("  →  ");
                        sb2.append(clockOut > 0 ? simpleDateFormat2.format(new java.util.Date(clockOut * 1000)) : "now");
                        sb2.append("   ");
                        sb2.append(duration);
                        textView3.setText(sb2.toString());
                        if (i2 > 0) {
                            android.widget.LinearLayout.LayoutParams layoutParams2 = new android.widget.LinearLayout.LayoutParams(
                                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams2.topMargin = 8;
                            textView3.setLayoutParams(layoutParams2);
                        }
                        android.view.ViewGroup viewGroup5 = activity.clockList;
                        if (viewGroup5 != null) {
                            viewGroup5.addView(textView3);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("clockList");
                            throw null;
                        }
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Every throwable, including the checked JSONException that getJSONObject can throw,
            // is rethrown unchanged instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Lets checked exceptions such as JSONException pass out of run() unwrapped.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
