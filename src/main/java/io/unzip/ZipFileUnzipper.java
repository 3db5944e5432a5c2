package io.unzip;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Used where UnzipTask unpacks through ZipFile itself, entry by entry: this opens the archive,
 * so a damaged file fails before anything is written, and reports its unpacked size.
 */
class ZipFileUnzipper implements Unzipper {

    @Override
    public void unzip(String zipSourcePath, String unzipFolderPath, ProgressListener progressListener) {
        try (ZipFile zipFile = new ZipFile(zipSourcePath)) {
            long total = 0L;
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                long size = entries.nextElement().getSize();
                if (size > 0) total += size;
            }
            progressListener.onTotal(total);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
