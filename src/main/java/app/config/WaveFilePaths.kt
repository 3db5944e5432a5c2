/*
 * Builds the file-system locations of the voice data from settings and the package channel.
 * getVoiceFolder places the VR folder under the save root when isNotStore is true and under the
 * map folder otherwise. getLibFolder and getWaveFilePath both extend that folder, and
 * getWaveFileName picks the wave file by voice language. getFolderForZip maps a downloaded archive
 * name to the folder it should be unzipped into.
 */
package app.config

import android.content.Context
import app.util.FileUtils
import app.settings.NaviSettings
import app.util.FilePaths
import app.util.PackageVariant

object WaveFilePaths {

    @JvmStatic
    fun getWaveFileName(context: Context?): String {
        val voiceLangType = NaviSettings.VoiceLanguage.getVoiceLangType(context)
        // Only voice language type 4 uses TalkWavFile.bin; every other value uses
        // TalkWavFile_Woman.bin.
        val fileName = if (voiceLangType == 4) "TalkWavFile.bin" else "TalkWavFile_Woman.bin"
        return fileName
    }

    private fun getUnzipFolder(context: Context?): String {
        return FilePaths.PathResolver.getUnzipFolder(context)
    }

    @JvmStatic
    fun getVoiceFolder(context: Context?): String {
        var voiceFolder: String
        if (PackageVariant.ChannelCheck.isNotStore(context)) {
            val root = FilePaths.getSaveRootDir(context)
            voiceFolder = FileUtils.joinPath(root, "VR")!!
        } else {
            val mapFolder = FilePaths.getMapFolder(context)
            voiceFolder = FileUtils.joinPath(mapFolder, "VR")!!
        }
        return voiceFolder
    }

    @JvmStatic
    fun getLibFolder(context: Context?): String {
        val voiceFolder = getVoiceFolder(context)
        return FileUtils.joinPath(voiceFolder, "lib")
    }

    private fun getVrUnzipFolder(context: Context?): String {
        return FilePaths.PathResolver.getVrFolder(context)
    }

    @JvmStatic
    fun getFolderForZip(context: Context?, fileNamePath: String): String {
        var unzipFolder: String
        // Matching is by name suffix. VR4 goes to bin/Model, VR6 to bin/POIAddr and VR8 to lib,
        // all under the VR unzip folder. VR1, 3, 5, 7, 9, 10, 11 and 12 go to the VR unzip folder
        // itself. Any other name, such as VR2.zip, goes to the general unzip folder. "VR10.zip"
        // does not match the VR1 test, because its last seven characters differ from "VR1.zip".
        if (fileNamePath.endsWith("VR1.zip") || fileNamePath.endsWith("VR3.zip") || fileNamePath.endsWith(
                "VR5.zip"
            )
        ) {
            unzipFolder = getVrUnzipFolder(context)
        } else if (fileNamePath.endsWith("VR4.zip")) {
            unzipFolder = FileUtils.joinPath(getVrUnzipFolder(context), "bin/Model")!!
        } else if (fileNamePath.endsWith("VR6.zip")) {
            unzipFolder = FileUtils.joinPath(getVrUnzipFolder(context), "bin/POIAddr")!!
        } else if (fileNamePath.endsWith("VR7.zip")) {
            unzipFolder = getVrUnzipFolder(context)
        } else if (fileNamePath.endsWith("VR8.zip")) {
            unzipFolder = FileUtils.joinPath(getVrUnzipFolder(context), "lib")!!
        } else if (fileNamePath.endsWith("VR9.zip")) {
            unzipFolder = getVrUnzipFolder(context)
        } else if (fileNamePath.endsWith("VR10.zip")) {
            unzipFolder = getVrUnzipFolder(context)
        } else if (fileNamePath.endsWith("VR11.zip")) {
            unzipFolder = getVrUnzipFolder(context)
        } else if (fileNamePath.endsWith("VR12.zip")) {
            unzipFolder = getVrUnzipFolder(context)
        } else {
            unzipFolder = getUnzipFolder(context)
        }
        return unzipFolder
    }

    @JvmStatic
    fun getWaveFilePath(context: Context?): String {
        val voiceFolder = getVoiceFolder(context)
        val waveName = getWaveFileName(context)
        // Joins with an explicit "/" separator. For example, a voice folder ".../VR" with language
        // type 4 gives ".../VR/TalkWavFile.bin".
        return voiceFolder + "/" + waveName
    }
}
