/*
 * Runs CommandCardTask built with the application context, an EmojiCompat loader callback and a
 * new executor. Robolectric provides no emoji font provider, so the task reports that failure
 * through the callback and shuts the executor down.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandCardTaskTest {

    @Test
    public void emojiFontLoadFailsWithoutAFontProviderAndShutsTheExecutorDown() {
        // The executor is new and untouched, so isShutdown can only be true afterwards if the task
        // itself shut it down.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // A one-element array lets the anonymous callback store the failure for the assertions
        // below.
        Throwable[] failure = new Throwable[1];
        EmojiCompat.MetadataRepoLoaderCallback callback = new EmojiCompat.MetadataRepoLoaderCallback() {
            @Override
            public void onLoaded(MetadataRepo metadataRepo) {}

            @Override
            public void onFailed(Throwable throwable) {
                failure[0] = throwable;
            }
        };
        new CommandCardTask(RuntimeEnvironment.getApplication(), callback, executor, 1).run();
        assertEquals("EmojiCompat font provider not available on this device.", failure[0].getMessage());
        assertTrue(executor.isShutdown());
    }
}
