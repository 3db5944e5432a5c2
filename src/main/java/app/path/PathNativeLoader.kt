/*
 * Loads the native androidx.graphics.path library when the companion object initializes.
 */
package app.path

abstract class PathNativeLoader {
    private companion object {
        init {
            System.loadLibrary("androidx.graphics.path")
        }
    }
}
