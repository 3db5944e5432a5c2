package H3

import android.net.Uri
import java.util.Date

/**
 * A class to hold information about an imported image
 */
data class MediaStoreImage(
    val id: Long,
    val displayName: String,
    val dateAdded: Date?,
    val contentUri: Uri,
    val latitude: Double,
    val longitude: Double
)
