/* Stand-in for the native map database library's com.tortafen.jni.DBLib, which can't be had: the map version is the
   first line of the "Release Note.txt" that map data keeps in its MAP folder, or null when there is none. */
package com.tortafen.jni;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class DBLib {

    public static String GetMapVersion(String mapPath) {
        if (mapPath == null) return null;
        File note = new File(mapPath, "Release Note.txt");
        if (!note.exists()) return null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(note),
                StandardCharsets.UTF_8))) {
            String line = in.readLine();
            return line != null ? line.trim() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
