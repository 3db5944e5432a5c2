/*
 * Caches storage directories and a string array so repeated lookups skip system and resource
 * calls. getExternalDirs fills the directory cache on first use; getSecondaryDir and getBasePath
 * read entries from it.
 */
package app.util

import android.content.Context
import android.os.Environment
import androidx.core.content.ContextCompat
import app.res2.ArrayResources
import java.io.File

object StoragePaths {

    /**
     * Set once and never cleared here, so later calls return the first result even if volumes
     * change.
     */
    private var cachedDirs: Array<File?>? = null
    private var cachedNames: Array<String>? = null

    @JvmStatic
    fun getExternalDirs(ctx: Context): Array<File?>
    {
        if(cachedDirs == null)
        {
            // A failure leaves the cache null, and the check below then puts the cache directory
            // in its place.
            try {
                cachedDirs = ContextCompat.getExternalFilesDirs(ctx, "")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Fall back to the cache directory when no external directory is available
        if (cachedDirs?.get(0) == null) cachedDirs = arrayOf(ctx.cacheDir)
        val ret: Array<File?> = cachedDirs!!
        return ret
    }

    @JvmStatic
    fun getSecondaryDir(ctx: Context): File?
    {
        val arr = getExternalDirs(ctx)
        var ret: File? = null

        // With a single entry, as after the fallback, there is no secondary directory and null is
        // returned.
        if ((cachedDirs != null) && ((cachedDirs as Array<File?>?)?.size!! >= 2))
            ret = arr[1]

        return ret
    }

    @JvmStatic
    fun getNamesArray(ctx: Context): Array<String> {
        if (cachedNames == null) cachedNames = ctx.getResources().getStringArray(ArrayResources.names)
        return cachedNames as Array<String>
    }

    fun getBasePath(ctx: Context): String? {
        val arr = getExternalDirs(ctx)
        val dir = if((cachedDirs != null) && (cachedDirs as Array<File?>).size > 0) arr[0] else null
        val absolute = dir?.absolutePath
        return absolute
    }

fun getExternalStoragePath(): String
{
    val file: File = Environment.getExternalStorageDirectory()
    val absolutePath = file.getAbsolutePath()
    return absolutePath
}
}
