package app.audio;

import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;

/**
 * Applies the guide volume setting (0 to 19, 10 unchanged) to one player: below 10 the player's
 * volume is scaled down in tenths, above 10 each step adds 1 dB of loudness.
 */
public class SoundGainController {
    private LoudnessEnhancer enhancer;

    public void apply(MediaPlayer player, int progress) {
        if (progress < 10) {
            release();
            float volume = progress / 10f;
            player.setVolume(volume, volume);
            return;
        }
        release();
        player.setVolume(1f, 1f);
        enhancer = new LoudnessEnhancer(player.getAudioSessionId());
        enhancer.setTargetGain((progress - 10) * 100);
        enhancer.setEnabled(true);
    }

    public void release() {
        if (enhancer != null) {
            enhancer.release();
            enhancer = null;
        }
    }
}
