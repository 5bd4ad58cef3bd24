/*
 * Robolectric test that stores a long timestamp in shared preferences. It then checks that
 * constructing EventQueue throws ClassCastException both before and after a login, and that the
 * mock backend receives no request within one second.
 */
package app.analytics;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import app.common.AppUtils;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {

    @Test
    public void hiddenKeyStopsTheQueueBeforeTheMessageIdFetch() throws Exception {
        MockWebServer backend = new MockWebServer();
        backend.start();
        Context app = RuntimeEnvironment.getApplication();
        try {
            // hidden keys "": timestamp (long) and token (string) share one key
            AppUtils.putLong(app, "", System.currentTimeMillis());
            assertThrows(ClassCastException.class, EventQueue::new);
            // Logging in with the mock server's URL must not make later EventQueue construction
            // succeed.
            Tracker.onLoginSuccess("42", backend.url("/").toString());
            shadowOf(Looper.getMainLooper()).idle();
            assertThrows(ClassCastException.class, EventQueue::new);
            assertNull(backend.takeRequest(1, TimeUnit.SECONDS));
        } finally {
            // Shut down in finally so the server's port is released even when an assertion fails.
            backend.shutdown();
        }
    }
}
