/*
 * Marks one inbox notice as read when tapped, then saves the inbox and redraws the message list
 * and the today view. The notice is changed in place, so every holder of the same JSONObject sees
 * the flag flip before the save and redraw run.
 */
package app.actions;

import android.view.View;

import com.renroren.onelockbusiness.MainActivity;

import org.json.JSONObject;

public final class MarkReadClickListener implements View.OnClickListener {

    public final JSONObject notice;
    public final MainActivity activity;

    public MarkReadClickListener(JSONObject notice, MainActivity mainActivity) {
        this.notice = notice;
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        try {
            // JSONObject.put declares JSONException, which sneakyThrow rethrows unchanged.
            notice.put("unread", false);
            activity.saveInbox();
            activity.renderMessages();
            activity.renderToday();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged from onClick().
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
