/*
 * Fetches the system audio service from a context and casts it to AudioManager.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;

public abstract class AudioHelper {

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService("audio");
    }
}
