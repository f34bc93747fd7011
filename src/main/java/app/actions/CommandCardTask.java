/*
 * Combines two unrelated jobs chosen by kind, using untyped fields that each branch casts to what
 * it needs. Kind 0 shows a command that has just run on the activity's command card. It then
 * records a summary in the inbox, keeping at most 30 entries, saves it, and redraws the message
 * and today views. Any other kind gets the default emoji font config from a context, sets an
 * executor on its loader under the loader's lock, and starts loading with a callback that forwards
 * to the given callback and then shuts the executor down. On any failure it passes the throwable
 * to the callback and shuts the executor down.
 */
package app.actions;

import com.renroren.onelockbusiness.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CommandCardTask implements Runnable {
    public final int kind;
    /**
     * What the fields hold depends on kind. For 0 they are the activity, the command payload and
     * the op. For any other kind they are a context, a callback and an executor. A
     * mismatched type fails with ClassCastException.
     */
    public final java.lang.Object first;
    public final java.lang.Object second;
    public final java.lang.Object third;

    public CommandCardTask(java.lang.Object first, java.lang.Object second, java.lang.Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 0: {
                    MainActivity mainActivity = (MainActivity) this.first;
                    java.lang.String payload = (java.lang.String) this.second;
                    java.lang.String op = (java.lang.String) this.third;
                    android.view.View view = mainActivity.cmdCard;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cmdCard");
                        throw null;
                    }
                    // The card is shown and the empty placeholder is hidden.
                    view.setVisibility(android.view.View.VISIBLE);
                    android.view.View view2 = mainActivity.cmdEmpty;
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cmdEmpty");
                        throw null;
                    }
                    view2.setVisibility(android.view.View.GONE);
                    // The payload is parsed again here. Invalid JSON throws a JSONException, which
                    // leaves run() unchanged through sneakyThrow.
                    org.json.JSONObject command = new org.json.JSONObject(payload);
                    // The op "message" gets the administrator label and "(no text)" as its
                    // fallback. Any other op is labelled "Command: " plus the op, with an
                    // acknowledgement as its fallback.
                    if (op.equals("message")) {
                        android.widget.TextView view3 = mainActivity.cmdLabel;
                        if (view3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cmdLabel");
                            throw null;
                        }
                        view3.setText("Message from your administrator");
                        android.widget.TextView view4 = mainActivity.cmdText;
                        if (view4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cmdText");
                            throw null;
                        }
                        view4.setText(command.optString("text", "(no text)"));
                    } else {
                        android.widget.TextView view5 = mainActivity.cmdLabel;
                        if (view5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cmdLabel");
                            throw null;
                        }
                        view5.setText("Command: ".concat(op));
                        android.widget.TextView view6 = mainActivity.cmdText;
                        if (view6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cmdText");
                            throw null;
                        }
                        view6.setText(command.optString("text", "Executed — acknowledged"));
                    }
                    // The timestamp is the local time the card is shown, not a time taken from the
                    // command.
                    java.lang.String format = new java.text.SimpleDateFormat("MMM d HH:mm", java.util.Locale.US).format(new java.util.Date());
                    android.widget.TextView view7 = mainActivity.cmdLabel;
                    if (view7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cmdLabel");
                        throw null;
                    }
                    java.lang.CharSequence text = view7.getText();
                    android.widget.TextView view8 = mainActivity.cmdText;
                    if (view8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cmdText");
                        throw null;
                    }
                    java.lang.CharSequence text2 = view8.getText();
                    // The entry is built from the label and text as currently displayed, for
                    // example "<time> — Message from your administrator: Hello".
                    java.lang.String summary = format + " — " + text + ": " + text2;
                    java.util.ArrayDeque<org.json.JSONObject> arrayDeque = mainActivity.inbox;
                    org.json.JSONObject notice = new org.json.JSONObject();
                    notice.put("raw", summary);
                    notice.put("unread", true);
                    // fromAdmin is true whenever "administrator" appears anywhere in the entry.
                    // That includes every "message" op, because its label contains the word, and
                    // any other command whose text happens to contain it.
                    boolean fromAdmin = false;
                    Intrinsics.checkNotNullParameter(summary, "<this>");
                    // Case-insensitive search for "administrator" in the entry.
                    if (StringsKt.indexOf(summary, "administrator", 0, true) >= 0) {
                        fromAdmin = true;
                    }
                    notice.put("fromAdmin", fromAdmin);
                    // The newest entry goes first. When the inbox then holds 31 entries, the
                    // oldest is dropped to bring it back to 30.
                    arrayDeque.addFirst(notice);
                    while (arrayDeque.size() > 30) {
                        arrayDeque.removeLast();
                    }
                    // The inbox is saved before the views are redrawn.
                    mainActivity.saveInbox();
                    mainActivity.renderMessages();
                    mainActivity.renderToday();
                    return;
                }
                default: {
                    android.content.Context context = (android.content.Context) this.first;
                    androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback callback = (androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback) this.second;
                    java.util.concurrent.ThreadPoolExecutor threadPoolExecutor = (java.util.concurrent.ThreadPoolExecutor) this.third;
                    try {
                        androidx.emoji2.text.FontRequestEmojiCompatConfig config = androidx.emoji2.text.DefaultEmojiCompatConfig.create(context);
                        if (config != null) {
                            // setLoadingExecutor assigns the executor while holding the font
                            // loader's lock.
                            config.setLoadingExecutor(threadPoolExecutor);
                            // The loader getter is protected in EmojiCompat.Config.
                            java.lang.reflect.Method loaderGetter = androidx.emoji2.text.EmojiCompat.Config.class.getDeclaredMethod("getMetadataRepoLoader");
                            loaderGetter.setAccessible(true);
                            ((androidx.emoji2.text.EmojiCompat.MetadataRepoLoader) loaderGetter.invoke(config)).load(new androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback() {
                                @Override
                                public void onLoaded(androidx.emoji2.text.MetadataRepo metadataRepo) {
                                    try {
                                        callback.onLoaded(metadataRepo);
                                    } finally {
                                        threadPoolExecutor.shutdown();
                                    }
                                }

                                @Override
                                public void onFailed(java.lang.Throwable throwable) {
                                    try {
                                        callback.onFailed(throwable);
                                    } finally {
                                        threadPoolExecutor.shutdown();
                                    }
                                }
                            });
                            return;
                        }
                        // A null config goes to the catch below like any other failure.
                        throw new java.lang.RuntimeException("EmojiCompat font provider not available on this device.");
                    } catch (java.lang.Throwable th) {
                        // On failure the executor is shut down here. On success it stays running
                        // and the forwarding callback shuts it down once loading ends.
                        callback.onFailed(th);
                        threadPoolExecutor.shutdown();
                        return;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Lets checked exceptions such as JSONException pass out of run() unwrapped.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
