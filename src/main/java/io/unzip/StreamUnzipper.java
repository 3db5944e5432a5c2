package io.unzip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the archive by reading it once as a stream, for devices where ZipFile is not used.
 * Progress counts the archive bytes read against the archive's size; an entry that would land
 * outside the target folder stops the unpacking.
 */
class StreamUnzipper implements Unzipper {

    @Override
    public void unzip(String zipSourcePath, String unzipFolderPath, ProgressListener progressListener) {
        File zip = new File(zipSourcePath);
        final long total = zip.length();
        progressListener.onTotal(total);
        final long[] read = {0L};
        try (InputStream counting = new FilterInputStream(new BufferedInputStream(new FileInputStream(zip))) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    if (n > 0) {
                        read[0] += n;
                        progressListener.onProgress(read[0], total);
                    }
                    return n;
                }
            };
             ZipInputStream in = new ZipInputStream(counting)) {
            String folder = new File(unzipFolderPath).getCanonicalPath();
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File target = new File(unzipFolderPath, entry.getName());
                String path = target.getCanonicalPath();
                if (!path.equals(folder) && !path.startsWith(folder + File.separator)) {
                    throw new IllegalArgumentException("Found Zip Path Traversal Vulnerability with" + path);
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                    int count;
                    while ((count = in.read(buffer)) > 0) out.write(buffer, 0, count);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
