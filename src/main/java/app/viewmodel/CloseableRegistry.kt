/*
 * Holds AutoCloseable objects keyed by string and closes them together when closeAll runs. Storing
 * under an existing key closes the object it replaces, and anything added after closeAll is closed
 * right away instead of being stored.
 */
package app.viewmodel

class CloseableRegistry {
    private val keyedCloseables = mutableMapOf<String, AutoCloseable>()
    private val closeables = mutableSetOf<AutoCloseable>()
    private val lock = Any()

    @Volatile
    private var closed = false

    private fun closeWithoutThrowing(closeable: AutoCloseable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    fun addCloseable(key: String, closeable: AutoCloseable) {
        if (closed) {
            closeWithoutThrowing(closeable)
            return
        }
        // put returns the object previously held under this key, or null if there was none; that
        // object is closed after the lock is released.
        val oldCloseable = synchronized(lock) { keyedCloseables.put(key, closeable) }
        closeWithoutThrowing(oldCloseable)
    }

    fun closeAll() {
        if (closed) return

        closed = true
        synchronized(lock) {
            keyedCloseables.values.forEach { closeWithoutThrowing(it) }
            closeables.forEach { closeWithoutThrowing(it) }
            closeables.clear()
        }
    }

    fun getCloseable(key: String): AutoCloseable? {
        return synchronized(lock) { keyedCloseables[key] }
    }
}
