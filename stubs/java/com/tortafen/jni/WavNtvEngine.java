/* Stand-in for the native voice-wave library's com.tortafen.jni.WavNtvEngine, which can't be had. A handle is given
   for an existing wave file; the stand-in decodes no sound, so a named wave comes back as empty PCM. */
package com.tortafen.jni;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WavNtvEngine {

    private static final Map<Long, String> open = new HashMap<>();
    private static long nextHandle = 1;

    /** 0 when the file does not exist. */
    public static synchronized long NewWAVEngine(String path) {
        if (path == null || !new File(path).exists()) return 0;
        long handle = nextHandle++;
        open.put(handle, path);
        return handle;
    }

    public static synchronized short[] GetWAVResult1(long handle, char[] name) {
        return open.containsKey(handle) && name != null && name.length > 0 ? new short[0] : null;
    }

    public static synchronized void DestroyWAVEngine(long handle) {
        open.remove(handle);
    }
}
