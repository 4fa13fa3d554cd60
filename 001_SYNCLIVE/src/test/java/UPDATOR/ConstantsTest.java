/*
 * Tests the Constants file helpers on temporary folders: copying and deleting files and folders,
 * unzipping with a count of extracted files, and reading text files, by whole text and by lines,
 * without leaving them open. The static logger is assigned first so the code under test has a
 * logger to write through.
 */
package UPDATOR;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConstantsTest {

    /**
     * Sets IshyigaUpdateManager.piu_logger before any test, so logging through that static field
     * has an object to write with.
     */
    @BeforeAll
    static void logger() {
        IshyigaUpdateManager.piu_logger = new ISHYIGA_LOGGING();
    }

    @Test
    void copiesFilesAndFolders() throws Exception {
        File dir = Files.createTempDirectory("copy").toFile();
        File source = new File(dir, "a/x.txt");
        source.getParentFile().mkdirs();
        Files.writeString(source.toPath(), "x");
        assertTrue(Constants.copyFile(source, new File(dir, "y.txt")));
        // A missing source makes copyFile return false instead of throwing.
        assertFalse(Constants.copyFile(new File(dir, "missing"), new File(dir, "z.txt")));
        assertTrue(Constants.copyDir(new File(dir, "a"), new File(dir, "b")));
        assertEquals("x", Files.readString(new File(dir, "b/x.txt").toPath()));
        assertTrue(Constants.deleteFile(source));
    }

    @Test
    void unzipsIntoTheFolderOnly() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "l.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"sub/", "sub/a.txt", "b.txt", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.closeEntry();
            }
        }
        // The count of 2 covers the two files inside the folder; the directory entry is not
        // counted and the entry starting with ../ is not written outside it.
        assertEquals(2, Constants.unzipping(zip.getPath(), new File(dir, "lib").getPath()));
        assertTrue(new File(dir, "lib/sub/a.txt").exists());
        assertFalse(new File(dir, "evil.txt").exists());
    }

    @Test
    void readingTextFilesClosesThem() throws Exception {
        File file = Files.createTempFile("read", ".txt").toFile();
        Files.writeString(file.toPath(), "a\nb");
        // Counts the process's open descriptors through /proc/self/fd, so this test needs Linux.
        File descriptors = new File("/proc/self/fd");
        int open = descriptors.list().length;
        for (int i = 0; i < 20; i++) {
            // readTxtFile joins the lines without separators, so a then b reads as ab.
            assertEquals("ab", Constants.readTxtFile(file));
            assertEquals(List.of("a", "b"), Constants.readTxtFileList(file));
        }
        // Forty reads that closed nothing would leave the count well above ten more than at the
        // start.
        assertTrue(descriptors.list().length < open + 10);
    }
}
