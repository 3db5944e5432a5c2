/*
 * Plays voice-guidance audio from a file path or an in-memory byte array through a MediaPlayer.
 * Playback is skipped when the navigation voice setting is off or VoiceDataManager reports ready.
 * Both entry points build media attributes and an unprepared player, plus a focus request when the
 * low-media-volume setting is on, then hand off to play2. play2 applies gain, prepares, starts and
 * blocks until the clip ends. Completion, error, timeout and interrupt all funnel into runOnce, so
 * the player and focus are released once, and one static gain controller is shared by every play
 * and released after each.
 */
package app.audio;

import app.config.VoiceDataManager;
import app.util.AudioHelper;
import app.util.SettingsStore;
import app.settings.NaviSettings;

import app.util.ErrorReporter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AudioPlayer {
    /**
     * Reads the current volume of the stream chosen by getStreamType, going through the helper,
     * which resolves back to this class.
     */
    private static int getVolume(Activity activity) {
        return AudioHelper.getAudioManager(activity).getStreamVolume(AudioPlayer.AudioPlayerHelper.getStreamType());
    }

    private static int getStreamType() {
        // The same stream type is used for these volume reads and for the muted check in
        // adjustSoundGain2.
        return 3;
    }

    private static int getMaxVolume(Activity activity) {
        return AudioHelper.getAudioManager(activity).getStreamMaxVolume(AudioPlayer.AudioPlayerHelper.getStreamType());
    }

    private static int getMode(Application app) {
        // The stored guide-volume setting becomes the mode that play2 passes on as the gain
        // progress; a value of 10 leaves gain untouched.
        return SettingsStore.GuideVolumePrefs.getNaviGuideVolume(app);
    }

    private static boolean shouldIgnore(Application app) {
        boolean isVoicingStartOn = NaviSettings.NavigationVoice.isNavigationVoiceEnabled(app);
        boolean isVoicesImporting = VoiceDataManager.INSTANCE.getReady();

        AppLog.logState(!isVoicingStartOn, isVoicesImporting);
        // Returns true, which blocks playback, when the navigation voice setting is off or
        // getReady() is true; either condition alone is enough.
        return !isVoicingStartOn || isVoicesImporting;
    }

    public static void playFile(Application app, String path) {
        // Paths of two characters or fewer are rejected before any player is created, so nothing
        // needs releasing on this early return.
        if (path.length() <= 2) {
            AppLog.log("audioPlayer(), invalid path");
            return;
        }
        if (shouldIgnore(app)) {
            AppLog.log("audioPlayer(), shouldIgnore true");
            return;
        }

        // The low-media-volume setting decides whether a focus request is built; with it off,
        // play2 gets null and never touches audio focus.
        boolean fadeInFadeOut = NaviSettings.LowMediaVolume.isOtherMediaVolumeLow(app);
        AudioAttributesCompat attrs = buildAttributes(fadeInFadeOut);

        MediaPlayer player = createPlayer(path, (AudioAttributes) attrs.unwrap());
        // createPlayer has already logged, reported and released on failure, so returning here
        // leaves no player behind.
        if (player == null) return;

        AudioManager am = AudioHelper.getAudioManager(app);
        int mode = getMode(app);

        AudioManager.OnAudioFocusChangeListener listener = null;
        AudioFocusRequestCompat focusRequest = null;
        if (fadeInFadeOut) {
            listener = focusChangeListener;
            focusRequest = buildFocusRequest(attrs, listener);
        }
        // Ownership of the player passes to play2, which releases it itself.
        play2(app, player, am, mode, focusRequest);
    }

    public static void playByteArray2(Application app, byte[] byteArrayArg) {
        // Null and arrays of two bytes or fewer are rejected before any player exists.
        if ((byteArrayArg == null) || (byteArrayArg.length <= 2)) {
            AppLog.log("playByteArray(), buffer too small");
            return;
        }
        if (shouldIgnore(app)) {
            AppLog.log("playByteArray(), shouldIgnore true");
            return;
        }

        boolean fadeInFadeOut = NaviSettings.LowMediaVolume.isOtherMediaVolumeLow(app);
        AudioAttributesCompat attrs = buildAttributes(fadeInFadeOut);

        MediaPlayer player = createPlayerFromBytes(byteArrayArg, (AudioAttributes) attrs.unwrap());
        if (player == null) return;

        AudioManager am = AudioHelper.getAudioManager(app);
        int mode = getMode(app);

        AudioManager.OnAudioFocusChangeListener listener = null;
        AudioFocusRequestCompat focusRequest = null;
        if (fadeInFadeOut) {
            listener = focusChangeListener;
            focusRequest = buildFocusRequest(attrs, listener);
        }
        play2(app, player, am, mode, focusRequest);
    }

    // Blocks the calling thread until playback completes, fails or times out after 60 seconds.
    public static void play2(
            Application app,
            MediaPlayer player,
            AudioManager am,
            int mode,
            AudioFocusRequestCompat focusRequest
    ) {
        // The setting is read again only for logging; whether focus is used was already fixed by
        // the caller through focusRequest.
        boolean fadeInFadeOut = NaviSettings.LowMediaVolume.isOtherMediaVolumeLow(app);
        AppLog.log("====play====");
        AppLog.log("isFadeInFadeOut:" + fadeInFadeOut);

        int progress = mode;
        // Gain is set up before prepare, so a failed prepare still reaches releasePlayer, which
        // also releases the gain controller.
        adjustSoundGain2(player, am, progress);

        final AtomicBoolean completed = new AtomicBoolean(false);
        // The latch is counted down only inside runOnce, after cleanup, so await returns once the
        // player is released or the 60-second limit passes.
        CountDownLatch done = new CountDownLatch(1);

        try {
            AppLog.log("play(), prepare()");
            player.prepare();
        } catch (Exception e) {
            AppLog.logError("play(), prepare() exception", e);
            ErrorReporter.report(e);
            releasePlayer(player);
            // Focus has not been requested yet at this point, so only the player needs releasing.
            return;
        }

        // Listeners are registered after a successful prepare and before start; both route through
        // runOnce with the shared flag, so whichever fires first does the cleanup.
        player.setOnCompletionListener(mp -> runOnce(completed, player, am, focusRequest, done, () -> {
            AppLog.log("OnCompletion");
        }));

        player.setOnErrorListener((mp, what, extra) -> {
            runOnce(completed, player, am, focusRequest, done, () -> {
                AppLog.log("OnError what=" + what + ", extra=" + extra);
            });
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });

        try {
            if (focusRequest != null) {
                // Focus is requested only when the caller built a request; the result is not
                // checked, so playback starts even if focus is denied.
                AudioManagerCompat.requestAudioFocus(am, focusRequest);
            }
            AppLog.log("play(), start()");
            player.start();

            // A clip still running after 60 seconds is stopped and released through runOnce; for
            // example, a 75-second file is cut off at 60.
            boolean finished = done.await(60, TimeUnit.SECONDS);
            if (!finished) {
                AppLog.log("TIMEOUT: not completed within 60s");
                runOnce(completed, player, am, focusRequest, done, () -> stopIfPlaying(player, "timeout"));
            }
        } catch (InterruptedException ie) {
            // The interrupt flag is restored so that callers further up can still see it.
            Thread.currentThread().interrupt();
            AppLog.logError("play(), interrupted", ie);
            runOnce(completed, player, am, focusRequest, done, () -> AppLog.log("Interrupted cleanup"));
        } catch (Exception e) {
            AppLog.logError("play(), start/await exception", e);
            ErrorReporter.report(e);
            // Cleans up here only if no listener has already done so.
            if (!completed.get()) {
                releasePlayer(player);
                abandonFocus(am, focusRequest);
            }
        }
    }

    /**
     * Requests or abandons focus with a freshly built request that uses the same attributes and
     * shared listener as playback, whatever the low-media-volume setting.
     */
    public static void setAudioFocus(Context context, boolean isRequest) {
        AudioManager am = AudioHelper.getAudioManager(context);

        boolean fadeInFadeOut = NaviSettings.LowMediaVolume.isOtherMediaVolumeLow(context);
        AudioAttributesCompat attrs = buildAttributes(fadeInFadeOut);
        AudioFocusRequestCompat focusRequest = buildFocusRequest(attrs, focusChangeListener);

        if (isRequest) {
            AudioManagerCompat.requestAudioFocus(am, focusRequest);
        } else {
            AudioManagerCompat.abandonAudioFocusRequest(am, focusRequest);
        }
    }

    private static void adjustSoundGain2(MediaPlayer player, AudioManager am, int progress) {
        // A progress of 10 counts as the default volume and needs no gain change; for example, a
        // stored mode of 7 with stream volume 5 goes on to gainController.apply(player, 7).
        boolean isDefaultVolume = progress == 10;
        AppLog.log("adjustSoundGain(), progress=" + progress + ", default=" + isDefaultVolume);

        if (isDefaultVolume) return;

        int currentVol = am.getStreamVolume(getStreamType());
        // Gain is skipped when the stream is muted.
        if (currentVol <= 0) return;

        try {
            // Failures are printed and swallowed, so a gain problem does not stop playback.
            gainController.apply(player, progress);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // The flag is not used; the attributes are always the same.
    private static AudioAttributesCompat buildAttributes(boolean fadeInFadeOut) {
        return new AudioAttributesCompat.Builder()
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .build();
    }

    private static AudioFocusRequestCompat buildFocusRequest(
            AudioAttributesCompat attrs,
            AudioManager.OnAudioFocusChangeListener listener
    ) {
        // Each call builds a new request carrying the given attributes and listener.
        return new AudioFocusRequestCompat.Builder(3)
                .setAudioAttributes(attrs)
                .setOnAudioFocusChangeListener(listener)
                .build();
    }

    /**
     * Only logs focus changes; it does not pause or duck the player.
     */
    private static final AudioManager.OnAudioFocusChangeListener
            focusChangeListener = (focusChange) -> AppLog.log("OnAudioFocusChangeListener(),focusChange:" + focusChange);

    /**
     * One controller serves all plays; releasePlayer releases it after each playback.
     */
    private static final SoundGainController gainController = new SoundGainController();

    /**
     * Returns a player with attributes and data source set but not yet prepared; on failure the
     * partly built player is released and null is returned, which callers treat as a skip.
     */
    private static MediaPlayer createPlayer(String path, AudioAttributes attributes) {
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setAudioAttributes(attributes);
            mp.setDataSource(path);
            return mp;

        } catch (IOException io) {
            AppLog.logError("createMediaPlayer(path), IOException", io);
            ErrorReporter.report(io);
            if (mp != null) mp.release();
            return null;
        } catch (IllegalArgumentException | IllegalStateException st) {
            AppLog.logError("createMediaPlayer(path), invalid state", st);
            ErrorReporter.report(st);
            if (mp != null) mp.release();
            return null;
        }
    }

    /**
     * Same contract as createPlayer, but the audio is served from memory through
     * ByteArrayDataSource.
     */
    private static MediaPlayer createPlayerFromBytes(
            byte[] byteArray,
            AudioAttributes attributes
    ) {
        MediaPlayer mp = null;
        try {
            ByteArrayDataSource ds = new ByteArrayDataSource(byteArray);
            mp = new MediaPlayer();
            mp.setAudioAttributes(attributes);
            mp.setDataSource(ds);
            return mp;

        } catch (IllegalArgumentException | IllegalStateException st) {
            AppLog.logError("createMediaPlayer(byte[]), invalid state", st);
            ErrorReporter.report(st);
            if (mp != null) mp.release();
            return null;
        }
    }

    private static void abandonFocus(AudioManager am, AudioFocusRequestCompat req) {
        if (req != null) {
            AudioManagerCompat.abandonAudioFocusRequest(am, req);
        }
    }

    private static void stopIfPlaying(MediaPlayer player, String tag) {
        try {
            // Errors from querying or stopping are swallowed so the release can continue.
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static void releaseGainController() {
        try {
            gainController.release();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Stops, resets and releases in that order; the finally block releases the shared gain
     * controller even when the player calls throw.
     */
    private static void releasePlayer(MediaPlayer player) {
        try {
            stopIfPlaying(player, "resetAndRelease");
            player.reset();
            player.release();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            releaseGainController();
        }
    }

    // Runs the cleanup only once, whichever of completion, error, timeout or interrupt comes first.
    private static void runOnce(
            AtomicBoolean completed,
            MediaPlayer player,
            AudioManager am,
            AudioFocusRequestCompat focusRequest,
            CountDownLatch done,
            Runnable block
    ) {
        // compareAndSet lets only the first caller through; later calls from a listener, the
        // timeout or an interrupt return at once.
        if (!completed.compareAndSet(false, true)) return;
        block.run();
        releasePlayer(player);
        abandonFocus(am, focusRequest);
        // Counting down last means the waiting play2 thread resumes only after release and focus
        // abandon are done.
        done.countDown();
    }

    /**
     * Public wrappers that expose the private volume and stream-type lookups to other classes.
     */
    public abstract static class AudioPlayerHelper {
        public static int getVolume(Activity activity) {
            return AudioPlayer.getVolume(activity);
        }

        public static int getStreamType() {
            return AudioPlayer.getStreamType();
        }

        public static int getMaxVolume(Activity activity) {
            return AudioPlayer.getMaxVolume(activity);
        }
    }
}
