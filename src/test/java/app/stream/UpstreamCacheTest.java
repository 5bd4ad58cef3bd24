/*
 * Checks that UpstreamCache.open and UpstreamCache.read both fail at once with the
 * IllegalArgumentException that RandomAccessFile raises for a mode it does not accept. It uses a
 * real file in a JUnit temporary folder and needs no Robolectric runner.
 */
package app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;

import okio.Buffer;
import okio.ByteString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpstreamCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openAndReadDieOnHiddenFileMode() throws Exception {
        File file = folder.newFile("cache");
        // the RandomAccessFile mode is hidden: ""
        String expected = "Illegal mode \"\" must be one of \"r\", \"rw\", \"rws\", or \"rwd\"";
        assertEquals(expected, assertThrows(IllegalArgumentException.class,
                () -> UpstreamCache.open(file, new Buffer().writeUtf8("abc"), ByteString.EMPTY, 64)).getMessage());
        assertEquals(expected, assertThrows(IllegalArgumentException.class,
                () -> UpstreamCache.read(file)).getMessage());
    }
}
