/*
 * Reads the MapIconDisplay table from the map image directory and looks up icon indices by the
 * value in a row's third field. readMapIcons returns the rows as arrays of comma-separated fields.
 * findMapIconIndices searches those rows, and parseIconIndices turns the fields from the fifth
 * onward into ints.
 */
package app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public abstract class MapIconReader {

    public static ArrayList readMapIcons(Context context) {
        String path = FilePaths.getMapImageDir(context)+ "MapIconDisplay";

        ArrayList iconList = new ArrayList();
        // Spaces are removed before splitting, and only rows with at least five fields are kept. A
        // missing or unreadable file is logged and yields whatever rows were read so far, possibly
        // an empty list.
        try (BufferedReader bfReader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "Unicode"))) {
            String line;
            for (line = bfReader.readLine(); line!=null; line = bfReader.readLine()) {
                line = line.replace(" ", "");
                String[] vals = line.split(",");
                if (vals!=null && vals.length>=5) {
                    iconList.add(vals);
                }
            }
        }
        catch (IOException e) {
            DebugUtil.logError();
        }
        return iconList;
    }
	
	/**
	 * Every row is scanned, so when several rows match, the last one wins; null means no row
	 * matched.
	 */
	public static int[] findMapIconIndices(Context context, String macValue) {
        ArrayList configs = readMapIcons(context);
        int[] selectedIndices = null;
        if (configs != null && configs.size() != 0) {
            for (int i = 0; i < configs.size(); i++) {
                String[] item = (String[]) configs.get(i);
                String mac = item[2];
                if (mac == null || !mac.equals(macValue)) continue;
                selectedIndices = MapIconReader.parseIconIndices(item);
            }
        }
		return selectedIndices;
	}
	
	/**
	 * Fields from index 4 onward lose every "P" and are parsed as ints, so "a,b,X,c,P3,P7" gives
	 * [3, 7]. A field that is still not numeric throws NumberFormatException.
	 */
	private static int[] parseIconIndices(String[] config) {
        int[] indices;
        if (config != null && config.length > 3) {
            indices = new int[config.length - 4];
            int k = 0;
            for (int j = 4; j < config.length; ++j) {
                indices[k] = Integer.valueOf(config[j].replace("P", ""));
                ++k;
            }
        } else {
            indices = null;
        }
		return indices;
	}
}
