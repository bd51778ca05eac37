/*
 * Builds small zip archives in a temporary folder and unpacks them with ZipUtils.unzip. One test
 * checks that nested and top-level files come out with their contents. The other checks that an
 * entry whose path leaves the target directory raises an IOException and writes nothing.
 */
package com.pelmetro.callfilter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The downloaded database archives are unpacked through ZipUtils.unzip. */
public class ZipUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments are name and content pairs; a null content writes an entry with no data, used for
     * a directory name ending in '/'. An odd count throws at the missing content.
     */
    private File zip(String... namesAndContents) throws IOException {
        File file = tmp.newFile();
        // Closing the stream writes the zip's central directory, so the file is complete before
        // unzip reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                if (namesAndContents[i + 1] != null) {
                    out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unzipWritesEveryEntryAndDirectory() throws IOException {
        File target = new File(tmp.getRoot(), "out");
        ZipUtils.unzip(zip("db/", null, "db/spam.xml", "<numbers/>", "info.txt", "v2"), target);

        assertEquals("<numbers/>", new String(Files.readAllBytes(new File(target, "db/spam.xml").toPath()), StandardCharsets.UTF_8));
        assertEquals("v2", new String(Files.readAllBytes(new File(target, "info.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheTarget() throws IOException {
        File target = new File(tmp.getRoot(), "out");
        try {
            // '../out2/evil.txt' resolves to a sibling of out, tmp/out2/evil.txt, the file checked
            // for below.
            ZipUtils.unzip(zip("../out2/evil.txt", "x"), target);
            fail("an entry outside the target directory was written");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("outside"));
        }
        assertFalse(new File(tmp.getRoot(), "out2/evil.txt").exists());
    }
}
