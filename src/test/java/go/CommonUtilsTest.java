/*
 * Covers CommonUtils' helpers on the Robolectric application context. These are encryption and
 * encrypted files (which surface the KeystoreCrypter failure as a LinkageError), plain files,
 * typed preferences, string compression, JSON-to-map parsing, percentage rolls, dp-to-pixel
 * conversion and space normalizing. In the cases shown, a null context and empty or missing input
 * give defaults, empty strings or null rather than exceptions.
 */
package go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void encryptionDiesInKeystoreCrypter() {
        // LinkageError is the parent of both ExceptionInInitializerError and NoClassDefFoundError,
        // so these checks pass whichever error the crypter class gives in this run.
        assertThrows(LinkageError.class, () -> CommonUtils.encrypt(context, "level=3", "app.game"));
        assertThrows(LinkageError.class, () -> CommonUtils.decrypt(context, "bGV2ZWw9Mw==", "app.game"));
        // Empty input returns "" without an error. Reading the encrypted file that failed to be
        // written also gives "".
        assertEquals("", CommonUtils.decrypt(context, "", "app.game"));
        assertThrows(LinkageError.class, () -> CommonUtils.writeFile(context, "orders", "[1]", true));
        assertEquals("", CommonUtils.readFile(context, "orders", true));
    }

    @Test
    public void plainFileRoundTripsAndHiddenNameIsLost() {
        CommonUtils.writeFile(context, "orders.json", "[\"o1\",\"o2\"]", false);
        assertEquals("[\"o1\",\"o2\"]", CommonUtils.readFile(context, "orders.json", false));
        // In plain mode, a file that does not exist reads as null.
        assertNull(CommonUtils.readFile(context, "missing.json", false));
        // BillingManager's order file name is hidden: ""
        CommonUtils.writeFile(context, "", "[\"o1\"]", true);
        assertNull(CommonUtils.readFile(context, "", true));
    }

    @Test
    public void preferencesStoreEachType() {
        CommonUtils.saveInt(context, "i", 7);
        CommonUtils.saveFloat(context, "f", 1.5f);
        CommonUtils.saveLong(context, "l", 1L << 40);
        CommonUtils.saveBoolean(context, "b", true);
        assertEquals(7, CommonUtils.getInt(context, "i", 0));
        assertEquals(1.5f, CommonUtils.getFloat(context, "f", 0f), 0f);
        assertEquals(1L << 40, CommonUtils.getLong(context, "l", 0L));
        assertTrue(CommonUtils.getBoolean(context, "b", false));
        // Saving an encrypted string fails in the crypter, so the later read falls back to the
        // default "d".
        assertThrows(LinkageError.class, () -> CommonUtils.saveEncryptedString(context, "s", "v"));
        assertEquals("d", CommonUtils.getDecryptedString(context, "s", "d"));
        assertEquals(3, CommonUtils.getInt(null, "i", 3));
        assertEquals(2f, CommonUtils.getFloat(null, "f", 2f), 0f);
        assertEquals(4L, CommonUtils.getLong(null, "l", 4L));
        assertFalse(CommonUtils.getBoolean(null, "b", false));
        assertEquals("d", CommonUtils.getDecryptedString(null, "s", "d"));
    }

    @Test
    public void compressRoundTrips() {
        // Mixes non-ASCII text with a 50-fold repeat. The repetition lets the packed form come out
        // shorter, and the round trip shows the non-ASCII characters survive.
        String text = "关卡 level=3 " + "gold=10;".repeat(50);
        String packed = CommonUtils.compress(text);
        assertTrue(packed.length() < text.length());
        assertEquals(text, CommonUtils.decompress(packed));
    }

    @Test
    public void parseJsonToMapGivesStringsOrNull() {
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        expected.put("b", "x");
        expected.put("c", "{\"d\":true}");
        // Numbers and nested objects come back as their JSON text ("1", "{\"d\":true}"), and the
        // entry with key "" is left out. Bad, empty or null input gives null.
        assertEquals(expected, CommonUtils.parseJsonToMap("{\"a\":1,\"b\":\"x\",\"c\":{\"d\":true},\"\":2}"));
        assertNull(CommonUtils.parseJsonToMap("{a:"));
        assertNull(CommonUtils.parseJsonToMap(""));
        assertNull(CommonUtils.parseJsonToMap(null));
    }

    @Test
    public void rollPercentageBounds() {
        // Inputs at or above 100 pass, and inputs at or below 0 fail.
        assertTrue(CommonUtils.rollPercentage(100));
        assertTrue(CommonUtils.rollPercentage(150));
        assertFalse(CommonUtils.rollPercentage(0));
        assertFalse(CommonUtils.rollPercentage(-5));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpToPxRoundsByDensity() {
        // hdpi is density 1.5: 3 dp is 4.5 px, rounded to 5, and 32 dp is exactly 48.
        assertEquals(5, CommonUtils.dpToPx(context, 3));
        assertEquals(48, CommonUtils.dpToPx(context, 32));
    }

    @Test
    public void normalizeSpacesSplitsEveryCharacter() {
        // the pattern is hidden: replaceAll("", " ") puts a space between all characters
        assertEquals("P i x e l   7", CommonUtils.normalizeSpaces(" Pixel 7"));
        // null gives an empty string rather than null.
        assertEquals("", CommonUtils.normalizeSpaces(null));
    }
}
