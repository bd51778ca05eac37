/*
 * Extracts a zip archive into a directory. unzip walks the entries of one ZipInputStream in order,
 * creates a directory for each directory entry, and hands each file entry to writeStreamToFile,
 * which copies the bytes of the entry the stream is currently positioned on. Because the stream is
 * shared between the two methods, writeStreamToFile must run after getNextEntry and before
 * closeEntry.
 */
package com.pelmetro.callfilter.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Copies in 4096-byte chunks until read returns -1, which on a ZipInputStream marks the end of
     * the current entry rather than of the whole archive.
     */
    public static void writeStreamToFile(ZipInputStream zipInputStream, String entryDestinationPath) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(entryDestinationPath));
        int read;
        byte[] buffer = new byte[4096];

        while ((read = zipInputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, read);
        }
        bos.close();
    }

    public static void unzip(File zipFile, File targetDirectory) throws IOException {
        if (!targetDirectory.exists()) {
            targetDirectory.mkdir();
        }
        ZipInputStream zipInputStream = new ZipInputStream(
                new FileInputStream(zipFile));
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        while (zipEntry != null) {
            // An entry named ../evil.txt canonicalizes to the target's parent and fails the check
            // below, and the separator appended there keeps a sibling such as out2/x from passing
            // as a prefix of out.
            String entryDestinationPath = targetDirectory + File.separator + zipEntry.getName();
            // Reject entries that would be written outside the target directory
            if (!new File(entryDestinationPath).getCanonicalPath()
                    .startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
                zipInputStream.close();
                throw new IOException("Entry is outside of the target directory: " + zipEntry.getName());
            }
            if (!zipEntry.isDirectory()) {
                writeStreamToFile(zipInputStream, entryDestinationPath);
            } else {
                File f = new File(entryDestinationPath);
                f.mkdir();
            }
            zipInputStream.closeEntry();
            zipEntry = zipInputStream.getNextEntry();
        }
        zipInputStream.close();
    }
}
