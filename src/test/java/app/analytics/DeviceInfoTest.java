/*
 * Robolectric tests that read version name, version code, package name and debug flag through
 * AppInfo, and check that DeviceInfo.getScreenSize throws NullPointerException in this
 * environment.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appInfoReadsManifest() {
        // Values come from the Robolectric test application's manifest.
        assertEquals("1.0", AppInfo.getVersionName(context));
        assertEquals(1, AppInfo.getVersionCode(context));
        assertEquals("app.game", AppInfo.getPackageName(context));
        assertFalse(AppInfo.isDebug(context));
    }

    @Test
    public void screenSizeDiesOnHiddenServiceName() {
        // getSystemService("") gives no WindowManager
        assertThrows(NullPointerException.class, () -> DeviceInfo.getScreenSize(context));
    }
}
