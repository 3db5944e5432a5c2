package pageloader

import android.content.Context
import app.util.FilePaths

/**
 * The local folders the map download reads and clears, resolved through FilePaths.
 */
class LocalDirectoryDataSource(private val context: Context) {
    /** The folder that holds the engine's map database (MAP/NKData.dat and its release note). */
    fun getEngineDbPath(): String = FilePaths.getMapPath(context)

    fun getPath(): String = FilePaths.getMapPath(context)

    fun getAltPath(): String = FilePaths.getInstance(context).getAltPath(context)

    fun getMapDir(): String = FilePaths.getMapFolder(context)

    fun getBaseDir(): String = FilePaths.getMapRootDir(context)
}
