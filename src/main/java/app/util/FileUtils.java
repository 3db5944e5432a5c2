package app.util;

import java.io.File;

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
		if (fileName != null) result += "/" + fileName + "/";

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
}
