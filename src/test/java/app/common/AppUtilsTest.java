/*
 * Round-trips each preference type through AppUtils' put and get helpers on the application
 * context. It also checks that with a null context every getter returns the caller's default and a
 * put stores nothing.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void storesEachTypeAndNullContextGivesDefault() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.putInt(context, "i", 7);
        AppUtils.putFloat(context, "f", 1.5f);
        // 1L << 40 is outside the int range, so the long must be stored at full width to read back
        // equal.
        AppUtils.putLong(context, "l", 1L << 40);
        AppUtils.putString(context, "s", "gold");
        AppUtils.putBoolean(context, "b", true);
        assertEquals(7, AppUtils.getInt(context, "i", 0));
        assertEquals(1.5f, AppUtils.getFloat(context, "f", 0f), 0f);
        assertEquals(1L << 40, AppUtils.getLong(context, "l", 0L));
        assertEquals("gold", AppUtils.getString(context, "s", null));
        assertTrue(AppUtils.getBoolean(context, "b", false));
        assertEquals(3, AppUtils.getInt(context, "missing", 3));
        AppUtils.putInt(null, "i", 9);
        assertEquals(3, AppUtils.getInt(null, "i", 3));
        assertEquals(2f, AppUtils.getFloat(null, "f", 2f), 0f);
        assertEquals(4L, AppUtils.getLong(null, "l", 4L));
        assertEquals("d", AppUtils.getString(null, "s", "d"));
        assertFalse(AppUtils.getBoolean(null, "b", false));
        // Reading i with the real context still gives 7, so the null-context put of 9 stored
        // nothing.
        assertEquals(7, AppUtils.getInt(context, "i", 0));
    }
}
