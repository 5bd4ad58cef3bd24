/*
 * Runs FileOps.INSTANCE against a JUnit temporary folder. One test writes, appends, renames, reads
 * back, sizes and deletes a single file. The other empties a nested directory tree and checks the
 * exceptions thrown for a path that does not exist.
 */
package io.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileOpsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Closing the sink flushes the buffered text to disk before the next step opens the same file
     * again.
     */
    private static void write(BufferedSink sink, String text) throws IOException {
        sink.writeUtf8(text);
        sink.close();
    }

    @Test
    public void writeAppendReadRenameAndDelete() throws IOException {
        FileOps ops = FileOps.INSTANCE;
        // The parent folders new/dir do not exist yet, so openWrite is expected to create them.
        File file = new File(folder.getRoot(), "new/dir/save.txt");

        write(Okio.buffer(ops.openWrite(file)), "level=3");
        write(Okio.buffer(ops.openAppend(file)), ";gold=10");
        File moved = new File(folder.getRoot(), "save2.txt");
        ops.rename(file, moved);
        BufferedSource source = Okio.buffer(ops.openRead(moved));

        assertEquals("level=3;gold=10", source.readUtf8());
        source.close();
        assertFalse(ops.exists(file));
        // 15 is the UTF-8 byte count of level=3 (7 bytes) plus ;gold=10 (8 bytes).
        assertEquals(15, ops.size(moved));
        ops.delete(moved);
        assertFalse(ops.exists(moved));
        // Deleting a file that is already gone must not throw.
        ops.delete(moved);
    }

    @Test
    public void deleteContentsEmptiesNestedDirectories() throws IOException {
        File root = folder.newFolder("cache");
        File nested = new File(root, "a/b");
        assertTrue(nested.mkdirs());
        Files.write(new File(nested, "x.bin").toPath(), new byte[]{1});

        FileOps.INSTANCE.deleteContents(root);

        // Only the children are removed, so the root folder itself must still be there.
        assertTrue(root.exists());
        assertEquals(0, root.listFiles().length);
        // A directory that does not exist is expected to raise IOException, and opening a missing
        // file for reading raises FileNotFoundException.
        assertThrows(IOException.class, () -> FileOps.INSTANCE.deleteContents(new File(root, "missing")));
        assertThrows(FileNotFoundException.class, () -> FileOps.INSTANCE.openRead(new File(root, "missing")));
    }
}
