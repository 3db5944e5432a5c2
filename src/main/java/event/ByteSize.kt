package event

/** A size in bytes. */
@JvmInline
value class ByteSize(val bytes: Long)
