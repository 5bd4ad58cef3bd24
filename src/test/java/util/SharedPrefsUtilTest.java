/*
 * Applies the same checks to SharedPrefsUtil: each value type is written with the Robolectric
 * application context and read back, and a key never written gives its default. With a null
 * context, puts are dropped and every getter returns the default it was given.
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
public class SharedPrefsUtilTest {

    @Test
    public void storesEachTypeAndNullContextGivesDefault() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtil.putInt(context, "i", 7);
        SharedPrefsUtil.putFloat(context, "f", 1.5f);
        // 1L << 40 equals 1099511627776, too large for an int, so the round trip proves the long
        // keeps all its bits.
        SharedPrefsUtil.putLong(context, "l", 1L << 40);
        SharedPrefsUtil.putString(context, "s", "gold");
        SharedPrefsUtil.putBoolean(context, "b", true);
        assertEquals(7, SharedPrefsUtil.getInt(context, "i", 0));
        assertEquals(1.5f, SharedPrefsUtil.getFloat(context, "f", 0f), 0f);
        assertEquals(1L << 40, SharedPrefsUtil.getLong(context, "l", 0L));
        assertEquals("gold", SharedPrefsUtil.getString(context, "s", null));
        assertTrue(SharedPrefsUtil.getBoolean(context, "b", false));
        // The key missing was never stored, so the default 3 comes back.
        assertEquals(3, SharedPrefsUtil.getInt(context, "missing", 3));
        // Writing 9 with a null context must not throw and must leave the earlier 7 in place.
        SharedPrefsUtil.putInt(null, "i", 9);
        assertEquals(3, SharedPrefsUtil.getInt(null, "i", 3));
        assertEquals(2f, SharedPrefsUtil.getFloat(null, "f", 2f), 0f);
        assertEquals(4L, SharedPrefsUtil.getLong(null, "l", 4L));
        assertEquals("d", SharedPrefsUtil.getString(null, "s", "d"));
        assertFalse(SharedPrefsUtil.getBoolean(null, "b", false));
        // Reading again with the real context gives 7, confirming that the null-context put of 9
        // went nowhere.
        assertEquals(7, SharedPrefsUtil.getInt(context, "i", 0));
    }
}
