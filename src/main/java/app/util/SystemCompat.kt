/*
 * Holds device checks and small helpers: cached API-level flags, an ABI check, a delayed process
 * kill and EXIF location reads from content URIs. The URI extensions open a stream through the
 * content resolver and turn read failures into null or false.
 */
package app.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Process
import androidx.exifinterface.media.ExifInterface
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

object SystemCompat {
    /**
     * These flags are evaluated once, when the object is first used, and the getters return the
     * cached values.
     */
    private val isApi30Plus: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    private val isApi33Plus: Boolean = Build.VERSION.SDK_INT >= 33
    private val isApi34Plus: Boolean = Build.VERSION.SDK_INT >= 34
    private val isApi29Plus: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    private val isApi31Plus: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /**
     * True when the device does not list arm64-v8a, whatever other ABIs it supports.
     */
    fun isX86Only(): Boolean = !Build.SUPPORTED_ABIS.contains("arm64-v8a")

    fun isApi29Plus() = isApi29Plus

    fun isApi33Plus() = isApi33Plus

    fun isApi30Plus() = isApi30Plus

    /**
     * Shuts down the whole app process.
     */
    private fun killApp() {
        Process.killProcess(Process.myPid())
    }


    fun scheduleKillApp() {
        // The no-argument Handler needs a Looper on the calling thread. The kill then runs about
        // 150 ms later on that thread.
        Handler().postDelayed({
            killApp()
        }, 150)
    }


    /**
     * Returns EXIF latitude and longitude, or null when the stream cannot be opened, the image has
     * no location, or the read fails.
     */
    fun Uri.readGeoLocation(context: Context): DoubleArray? {
        return try {
            context.contentResolver.openInputStream(this)?.use {
                ExifInterface(it).latLong
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Checks whether the EXIF location of the image lies within latitude 21..27 and longitude 118..124.
     */
    fun Uri.isGeotaggedInRange(context: Context): Boolean {
        var stream: InputStream? = null
        try {
            stream = context.contentResolver.openInputStream(this) ?: return false
            val exifInterface = ExifInterface(stream)
            val latLong = FloatArray(2) { 0.0F }

            if (!exifInterface.getLatLong(latLong)) {
                return false
            }

            val latitude = latLong[0]
            val longitude = latLong[1]
            return latitude in 21.0F..27.0F && longitude in 118.0F..124.0F
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            try {
                // Closes the stream whenever it was opened, on the early returns too.
                stream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
