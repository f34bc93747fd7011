/*
 * Runs one poll for remote commands. Kind 0 loads the device token, fetches pending commands, and
 * checks each command's signature against the account public key. It runs accepted commands
 * through MainActivity.handleCommand, reports each result back, and logs it, posting UI changes
 * through uiHandler. It then posts kind 1 to that handler, which copies logBuffer into logView and
 * calls callback. That callback, for example DelayedRetryTask, schedules the next poll. The order
 * matters because callback is reached only through kind 1 or the early failure return.
 */
package app.actions;

import android.os.Handler;

import api.ApiClient;

import com.renroren.onelockbusiness.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CommandPollTask implements Runnable {
    public final int kind;
    public final Function0<Unit> callback;
    public final MainActivity activity;

    public CommandPollTask(MainActivity mainActivity, Function0<Unit> completion, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.callback = completion;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Handler handler = activity.uiHandler;

                try {
                    String deviceToken = ApiClient.deviceToken(activity);

                    JSONObject result;

                    // Without a stored token, no request is made. A built-in failure reply takes
                    // the same path as a failure from the server.
                    if (deviceToken == null) {
                        result = new JSONObject(
                                "{\"ok\":false,\"error\":\"no device\"}"
                        );
                    } else {
                        result = ApiClient.post(
                                "biz_commands_fetch",
                                new JSONObject().put(
                                        "device_id",
                                        ApiClient.deviceId(activity)
                                ),
                                deviceToken
                        );
                    }

                    // A failed fetch calls callback directly on this thread and returns. This
                    // skips the connection status update and the posting of kind 1, so logView
                    // isn't refreshed in this cycle.
                    if (!result.optBoolean("ok")) {
                        callback.invoke();
                        return;
                    }

                    // The indicator is set to connected only after an ok reply.
                    handler.post(new ConnectionStatusTask(true, activity));

                    String accountPublicKey =
                            result.optString("account_pubkey");

                    JSONArray commands =
                            result.optJSONArray("commands");

                    // A missing "commands" array is treated as an empty batch.
                    if (commands == null) {
                        commands = new JSONArray();
                    }

                    for (int index = 0;
                         index < commands.length();
                         index++) {

                        JSONObject command =
                                commands.getJSONObject(index);

                        int commandId =
                                command.optInt("id");

                        String commandPayload =
                                command.optString("cmd");

                        String signature =
                                command.optString("signature");

                        Intrinsics.checkNotNull(accountPublicKey);
                        Intrinsics.checkNotNull(commandPayload);
                        Intrinsics.checkNotNull(signature);

                        // Reject any command whose signature does not
                        // verify against the account public key.
                        if (!ApiClient.verifySignature(
                                accountPublicKey,
                                commandPayload,
                                signature
                        )) {

                            // A command that fails verification is reported as "rejected" and
                            // logged, then skipped, and the loop moves on to the next one.
                            ApiClient.reportCommand(
                                    activity,
                                    commandId,
                                    "rejected",
                                    "signature verification failed"
                            );

                            activity.reportError(
                                    "bad_signature",
                                    "command #" + commandId +
                                            " rejected — signature verification failed"
                            );

                            activity.appendLog(
                                    "REJECTED #" + commandId +
                                            " — bad signature"
                            );

                            continue;
                        }

                        // The payload is parsed only after verification, and the same verified
                        // string goes to handleCommand. A payload that isn't valid JSON throws
                        // here, so the rest of the batch isn't handled in this cycle.
                        JSONObject commandJson =
                                new JSONObject(commandPayload);

                        String op =
                                commandJson.optString("op");

                        Intrinsics.checkNotNull(op);

                        // The string that handleCommand returns becomes both the reported output
                        // and the log text.
                        String output =
                                activity.handleCommand(
                                        op,
                                        commandPayload
                                );

                        ApiClient.reportCommand(
                                activity,
                                commandId,
                                "done",
                                output
                        );

                        activity.appendLog(
                                "EXECUTED #" + commandId +
                                        " — " + op +
                                        " → " + output
                        );

                        // Shows the command on the card through CommandCardTask kind 0, posted to
                        // the handler because it changes views.
                        handler.post(
                                new CommandCardTask(
                                        activity,
                                        commandPayload,
                                        op,
                                        0
                                )
                        );
                    }

                } catch (Exception problem) {
                    // Any exception is logged, reported, and marks the connection as down.
                    // Commands already run earlier in the batch stay done and reported.
                    activity.appendLog(
                            "poll error: " +
                                    problem.getMessage()
                    );

                    activity.reportError(
                            "poll_error",
                            "poll failed: " +
                                    problem.getMessage()
                    );

                    handler.post(
                            new ConnectionStatusTask(
                                    false,
                                    activity
                            )
                    );
                }

                // Reached both after a full pass and after a caught exception, so the log view is
                // refreshed and callback is called on the handler's thread.
                handler.post(
                        new CommandPollTask(
                                activity,
                                callback,
                                1
                        )
                );

                return;
            }

            default: {
                // The log is copied into the view before callback is called. If logView is null,
                // the task throws before callback runs.
                android.widget.TextView textView = activity.logView;
                if (textView != null) {
                    textView.setText(activity.logBuffer.toString());
                    callback.invoke();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("logView");
                    throw null;
                }
            }
        }
    }
}
