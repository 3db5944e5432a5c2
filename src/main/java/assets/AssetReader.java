package assets;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads files shipped in the app's assets.
 */
public abstract class AssetReader {

    /**
     * The whole asset as UTF-8 text.
     */
    public static String readText(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) out.write(buffer, 0, count);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The POI category list that CategoryRegistry builds its tree from, one "group-id group-name
     * item-code kind-id kind-codes" line per kind.
     */
    public static String read(Context context) throws IOException {
        return readText(context, "poi_category.txt");
    }

    /**
     * How many files an asset folder holds; 0 when it cannot be listed.
     */
    public static int getFileCount(Context context, String path) {
        try {
            String[] names = context.getAssets().list(path);
            return names == null ? 0 : names.length;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
