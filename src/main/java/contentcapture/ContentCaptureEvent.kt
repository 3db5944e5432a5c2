/*
 * One content-capture event: id, timestamp, type and an optional ViewStructureCompat.
 */
package contentcapture

internal data class ContentCaptureEvent(
    val id: Int,
    private val timestamp: Long,
    val type: ContentCaptureType,
    val structureCompat: androidx.compose.ui.platform.coreshims.ViewStructureCompat?
)
