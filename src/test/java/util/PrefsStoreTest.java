/*
 * Stores one value of each kind through PrefsStore using the Robolectric application context,
 * reads each back, and checks that a missing key gives its default. It also checks that a null
 * context is accepted: a put with it changes nothing and every get with it returns the default.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void storesEachTypeAndNullContextGivesDefault() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore.putInt(context, "i", 7);
        PrefsStore.putFloat(context, "f", 1.5f);
        // 1L << 40 is 1099511627776, beyond int range, so the value only survives if it is kept as
        // a long.
        PrefsStore.putLong(context, "l", 1L << 40);
        PrefsStore.putString(context, "s", "gold");
        PrefsStore.putBoolean(context, "b", true);
        assertEquals(7, PrefsStore.getInt(context, "i", 0));
        // A delta of 0 works because 1.5 is exact in binary floating point.
        assertEquals(1.5f, PrefsStore.getFloat(context, "f", 0f), 0f);
        assertEquals(1L << 40, PrefsStore.getLong(context, "l", 0L));
        assertEquals("gold", PrefsStore.getString(context, "s", null));
        assertTrue(PrefsStore.getBoolean(context, "b", false));
        assertEquals(3, PrefsStore.getInt(context, "missing", 3));
        // A put with a null context must neither throw nor overwrite the stored 7, which the final
        // assertion confirms.
        PrefsStore.putInt(null, "i", 9);
        assertEquals(3, PrefsStore.getInt(null, "i", 3));
        assertEquals(2f, PrefsStore.getFloat(null, "f", 2f), 0f);
        assertEquals(4L, PrefsStore.getLong(null, "l", 4L));
        assertEquals("d", PrefsStore.getString(null, "s", "d"));
        assertFalse(PrefsStore.getBoolean(null, "b", false));
        assertEquals(7, PrefsStore.getInt(context, "i", 0));
    }
}
