package audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Handler
import java.util.concurrent.LinkedBlockingQueue

/**
 * Plays the voice-control prompts: 16 kHz mono 16-bit PCM (the engine's speech and recorded
 * waves) is written in pieces and played when flushed. When a flushed prompt has played the
 * handler gets message 2 (18 when the flush asked to stop after it) with arg1 1.
 */
class VoiceEngine(private val context: Context, private val handler: Handler) {

    private val pending = ArrayList<ShortArray>()
    private val queue = LinkedBlockingQueue<Prompt>()
    private var worker: Thread? = null
    @Volatile private var generation = 0
    @Volatile private var track: AudioTrack? = null

    private class Prompt(val generation: Int, val samples: ShortArray, val stop: Boolean)

    fun start() {
        if (worker != null) return
        worker = Thread({ playLoop() }, "VoiceEngine").apply {
            isDaemon = true
            start()
        }
    }

    /** Drops what was written and not yet flushed. */
    @Synchronized
    fun clear() {
        pending.clear()
    }

    /** isSpeech marks synthesized speech; speech and waves play alike. */
    @Synchronized
    fun write(pcm: ShortArray, isSpeech: Boolean) {
        if (pcm.isNotEmpty()) pending.add(pcm.copyOf())
    }

    /** Queues what was written as one prompt. */
    @Synchronized
    fun flush(stop: Boolean) {
        val samples = ShortArray(pending.sumOf { it.size })
        var offset = 0
        for (piece in pending) {
            piece.copyInto(samples, offset)
            offset += piece.size
        }
        pending.clear()
        queue.put(Prompt(generation, samples, stop))
    }

    /** Only position 0 is used: it cuts off the prompt playing and drops the queued ones. */
    fun seekTo(position: Int) {
        generation++
        queue.clear()
        track?.pause()
        track?.flush()
    }

    fun release() {
        seekTo(0)
        // Stopping lets a write in progress return; the worker releases the track as it ends.
        track?.stop()
        worker?.interrupt()
        worker = null
    }

    private fun playLoop() {
        try {
            while (!Thread.currentThread().isInterrupted) {
                val prompt = queue.take()
                if (prompt.generation != generation) continue
                if (prompt.samples.isNotEmpty()) play(prompt.samples)
                // A prompt cut off by seekTo is not reported as played.
                if (prompt.generation == generation) {
                    handler.obtainMessage(if (prompt.stop) 18 else 2, 1, 0).sendToTarget()
                }
            }
        } catch (e: InterruptedException) {
            // released
        } finally {
            track?.release()
            track = null
        }
    }

    private fun play(samples: ShortArray) {
        val audioTrack = track ?: AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(SAMPLE_RATE)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setTransferMode(AudioTrack.MODE_STREAM)
            .setBufferSizeInBytes(
                AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
            )
            .build()
            .also { track = it }
        audioTrack.play()
        audioTrack.write(samples, 0, samples.size)
        audioTrack.stop()
    }

    companion object {
        private const val SAMPLE_RATE = 16000
    }
}
