package H3

import android.app.Application
import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import app.util.SystemCompat
import java.util.Date

/**
 * Reads a picked image: its name and date from the content resolver, its place from the EXIF data
 * (0, 0 when it has none). Null when the resolver has no row for the uri.
 */
class ImageRepository(private val application: Application, private val contentResolver: ContentResolver) {

    fun importUri(uri: Uri): MediaStoreImage? {
        val cursor = contentResolver.query(uri, null, null, null, null) ?: return null
        cursor.use {
            if (!it.moveToFirst()) return null
            val idIndex = it.getColumnIndex(MediaStore.MediaColumns._ID)
            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val dateIndex = it.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)
            val location = with(SystemCompat) { uri.readGeoLocation(application) }
            return MediaStoreImage(
                if (idIndex >= 0) it.getLong(idIndex) else -1L,
                if (nameIndex >= 0) it.getString(nameIndex) ?: "" else "",
                if (dateIndex >= 0) Date(it.getLong(dateIndex) * 1000) else null,
                uri,
                location?.get(0) ?: 0.0,
                location?.get(1) ?: 0.0
            )
        }
    }
}
