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
        AppUtils.putInt2(context, "i", 7);
        AppUtils.putFloat2(context, "f", 1.5f);
        AppUtils.putLong2(context, "l", 1L << 40);
        AppUtils.putString2(context, "s", "gold");
        AppUtils.putBoolean2(context, "b", true);
        assertEquals(7, AppUtils.getInt4(context, "i", 0));
        assertEquals(1.5f, AppUtils.getFloat4(context, "f", 0f), 0f);
        assertEquals(1L << 40, AppUtils.getLong4(context, "l", 0L));
        assertEquals("gold", AppUtils.getString3(context, "s", null));
        assertTrue(AppUtils.getBoolean4(context, "b", false));
        assertEquals(3, AppUtils.getInt4(context, "missing", 3));
        AppUtils.putInt2(null, "i", 9);
        assertEquals(3, AppUtils.getInt4(null, "i", 3));
        assertEquals(2f, AppUtils.getFloat4(null, "f", 2f), 0f);
        assertEquals(4L, AppUtils.getLong4(null, "l", 4L));
        assertEquals("d", AppUtils.getString3(null, "s", "d"));
        assertFalse(AppUtils.getBoolean4(null, "b", false));
        assertEquals(7, AppUtils.getInt4(context, "i", 0));
    }
}
