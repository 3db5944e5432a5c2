package contentcapture

/**
 * The kind of a [ContentCaptureEvent]. Compose 1.7.6 on the class path has no such type of its
 * own, so this package holds it; no code names a constant of it yet.
 */
internal enum class ContentCaptureType
