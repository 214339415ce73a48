/*
 * Extracts each zip entry, read from the file path when one is given and otherwise from the byte
 * array, into the output folder. Entries whose canonical path falls outside that folder are
 * skipped, directory entries are created, and file entries are copied through an 8 KB buffer. An
 * I/O or null error ends the unpack and is only logged; files written before it stay.
 */
package com.iflytek.util.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip, given as a file or as bytes, into a folder.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    public static void UnZipFolder(String zipFile, byte[] zipData, String outDir) {
        try (InputStream source = zipFile != null ? new FileInputStream(zipFile)
                : new ByteArrayInputStream(zipData);
             ZipInputStream zip = new ZipInputStream(source)) {
            File root = new File(outDir).getCanonicalFile();
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                // Appending the separator stops a sibling such as /data/out2 from passing the
                // prefix test for root /data/out.
                String rootPath = root.getPath().endsWith(File.separator)
                        ? root.getPath() : root.getPath() + File.separator;
                if (!target.getPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are made here because an archive may list a file without a directory
                // entry before it.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException | NullPointerException e) {
            com.iflytek.lab.util.Logging.e("ZipUtils", "unzip failed: " + e);
        }
    }
}
