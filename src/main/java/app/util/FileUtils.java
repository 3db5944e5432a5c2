package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * FileUtils Utility.
 */
public abstract class FileUtils {
    /**
     * Join the path.
     *
     * @param dir the directory of the path.
     * @param fileName the filename to join.
     * @return the joined path, normalized
     */
	public static  String joinPath(String dir, String fileName) {
        String result = dir;

		if (result == null) result = null;

		// A non-null fileName always leaves a trailing slash. For example, "a/" and "b" give
		// "a//b/", which normalizes to "a/b/".
		if (fileName != null) result = (result == null ? "" : result + "/") + fileName + "/";

        return normalizePath(result);
	}

    public static void ensureParentDir(String filePath) {
        try {
            File file = new File(filePath);
            File parentDir = file.getParentFile();

            // getParentFile is null for a bare file name. The resulting exception is caught and
            // printed.
            if (!parentDir.exists()) parentDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Children are deleted before the directory because File.delete fails on a non-empty
	 * directory. Failed deletes are ignored.
	 */
	public static void deleteRecursively(File f)  {
		if (f.exists()) {
			if (f.listFiles() != null) {
				for (File c : f.listFiles())
					if (c.isDirectory())
						deleteRecursively(c);
					else
						c.delete();
			}
			
			f.delete();
		}
	}

	public static void makeDir(String path) {
		File d = new File(path);

		// mkdir creates only the last path level, and its result is ignored.
		d.mkdir();
	}
	
	/**
	 * Fix the double and conflict slash of a path.
	 *
	 * @param path the path to fix
	 * @return the path that is normalized
	 */
    static String normalizePath(String path) {
        if (path != null) {
    	    // This is a single pass, so "a///b" becomes "a//b".
    	    path = path.replace("//", "/");
    		path = path.replace("\\\\", "\\");
    
    		// Mixed slash pairs collapse to one backslash.
    		path = path.replace("\\/", "\\");
    		path = path.replace("/\\", "\\");
    	}
    		
		return path;
	}

    /**
     * Joins a directory and a file name without the trailing slash that joinPath leaves.
     */
    public static String joinFilePath(String dir, String fileName) {
        return normalizePath(dir + "/" + fileName);
    }

    public static String childPath(File dir, String child) {
        return joinPath(dir.getAbsolutePath(), child);
    }

    public static File resolveFile(String dir, String fileName) {
        return new File(dir, fileName);
    }

    public static void makeDirs(String path) {
        new File(path).mkdirs();
    }

    public static void deleteRecursively(String path) {
        if (path != null) deleteRecursively(new File(path));
    }

    public static boolean rename(File from, File to) {
        return from.renameTo(to);
    }

    /**
     * A readable file can be opened and read; a missing or unreadable one throws IOException.
     */
    public static boolean isReadable(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            in.read();
        }
        return true;
    }

    /**
     * True when the first file or folder was modified after the second, or the second is missing.
     */
    public static boolean isNewer(File file, File other) {
        return !other.exists() || file.lastModified() > other.lastModified();
    }

    /**
     * The whole file as UTF-8 text, or null when it is missing or cannot be read.
     */
    public static String readText(File file) {
        if (file == null || !file.isFile()) return null;
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeText(String path, String content) {
        ensureParentDir(path);
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a file, or a folder with everything in it, over whatever is at the target.
     */
    public static void copy(String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        File target = new File(targetPath);
        try {
            if (source.isDirectory()) {
                target.mkdirs();
                String[] names = source.list();
                if (names == null) return;
                for (String name : names) {
                    copy(new File(source, name).getPath(), new File(target, name).getPath());
                }
            } else {
                ensureParentDir(targetPath);
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) out.write(buffer, 0, count);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public abstract static class StatFsHelper {
        public static StatFs getStatFs(String path) {
            return new StatFs(path);
        }
    }

    public abstract static class LogWriter {
        public static void append(File file, String text) {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(text);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract static class RemoteBitmapFetcher {
        /**
         * Null when the address cannot be read or holds no image.
         */
        public static Bitmap downloadBitmap(String url) {
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
