/*
 * Tracks whether the voice-recognition data files are installed and holds the voice-recognition
 * state shared across the app. isAllWavesPresent asks VoiceFileGroups for the file groups that fit
 * the package channel and resolves each name against the voice folder from WaveFilePaths. It also
 * checks the native library files under the lib folder, but only when
 * PackageVariant.ChannelCheck.isNotStore is true. vrEnabled and the listening, stage and ready
 * flags are process-wide values behind plain accessors, and VrHintMessages reads vrEnabled to
 * choose between recorded waves and spoken text. getWaveLister creates one VoiceWaveFileLister on
 * first use and reuses it after that.
 */
package app.config

import android.content.Context
import app.license.LicenseManager
import app.util.PackageVariant
import app.util.SettingsStore
import java.io.File

/** 管理語音波檔：檢查各群組波檔與程式庫檔是否存在，並保存語音狀態。 */
object VoiceDataManager {

    // 語音狀態旗標
    @JvmField
    var vrEnabled: Boolean = true
    private var listening: Boolean = false
    private var stage: Int = 0
    private var ready: Boolean = false

    /** 所有必要波檔是否存在於語音目錄與（若適用）lib 目錄。 */
    @JvmStatic
    fun isAllWavesPresent(context: Context): Boolean {
        // Walks every file of every group and returns false at the first file that is missing. An
        // empty group list skips straight to the channel check.
        for (group in listWaveGroups(context)) {
            for (fileName in group) {
                val path = WaveFilePaths.getVoiceFolder(context) + fileName
                if (!File(path).exists()) {
                    return false
                }
            }
        }
        // When isNotStore is false the method stops here, so only the base groups decide the
        // result and the lib folder is never looked at.
        if (!PackageVariant.ChannelCheck.isNotStore(context)) {
            return true
        }
        // Library names are joined to the lib folder with an explicit "/" separator, unlike the
        // wave groups above.
        for (fileName in VoiceFileGroups.getLibraryFiles()) {
            val path = WaveFilePaths.getLibFolder(context) + "/" + fileName
            if (!File(path).exists()) {
                return false
            }
        }
        return true
    }

    /**
     * isNotStore true selects the nine full groups, which include the models, the POI address data
     * and the bilingual files. Otherwise it selects the four base groups, which are a subset of
     * the full ones.
     */
    private fun listWaveGroups(context: Context): ArrayList<Array<String>> {
        return if (PackageVariant.ChannelCheck.isNotStore(context)) {
            VoiceFileGroups.getFullFileGroups(context)
        } else {
            VoiceFileGroups.getBaseFileGroups(context)
        }
    }


    private var waveLister: VoiceWaveFileLister? = null

    /**
     * Builds the lister on the first call and returns that same instance on every later call, so
     * the context passed later is ignored.
     */
    @JvmStatic
    fun getWaveLister(context: Context): VoiceWaveFileLister {
        if (waveLister == null) {
            waveLister = VoiceWaveFileLister(context)
        }
        return waveLister!!
    }

    /**
     * Replaces each ASCII digit with the character at the same index in chineseDigits and copies
     * every other character unchanged. For example, "A12" becomes "A一二", and an empty input gives
     * an empty string.
     */
    @JvmStatic
    fun toChineseDigits(input: String): String {
        val chineseDigits = "零一二三四五六七八九"
        val result = StringBuilder()
        for (i in input.indices) {
            val char = input[i]
            if (char in '0'..'9') {
                result.append(chineseDigits[char.code - '0'.code])
            } else {
                result.append(char)
            }
        }
        return result.toString()
    }

    /**
     * Returns the beep sound type stored in SettingsStore.VrBeepPrefs and uses it as the engine
     * version.
     */
    fun getEngineVersion(context: Context): Int {
        return SettingsStore.VrBeepPrefs.getVrBeepSoundType(context)
    }

    /**
     * Returns true whenever LicenseManager allows voice, and otherwise returns the stored purchase
     * flag. Both lookups run on every call.
     */
    fun isVoiceAvailable(context: Context?): Boolean {
        val purchased = SettingsStore.isPurchaseVrBought(context)
        val isPaidOrTrial = LicenseManager.isVoiceAllowed(context)
        return if (isPaidOrTrial) true else purchased
    }

    fun getListening(): Boolean {
        return listening
    }

    fun getStage(): Int {
        return stage
    }

    fun getReady(): Boolean {
        return ready
    }

    fun setListening(value: Boolean) {
        listening = value
    }

    fun setStage(value: Int) {
        stage = value
    }

    fun setReady(value: Boolean) {
        ready = value
    }

    /**
     * Holds the fixed name lists used by the presence check. Only the wave-file group is built on
     * each call, because its name depends on the voice language setting.
     */
    object VoiceFileGroups {
        /** 取得 TalkWavFile 檔名（含副檔名）。 */
        private fun getWaveFileArray(context: Context): Array<String> {
            return arrayOf(WaveFilePaths.getWaveFileName(context))
        }

        /** 取得基本波檔群組：VRMTO、TalkWavFile、VRRoadJunc、TurnWavFile。 */
        fun getBaseFileGroups(context: Context): ArrayList<Array<String>> {
            val files = getWaveFileArray(context)
            val groups = ArrayList<Array<String>>()
            groups.add(this.vrmtoFiles)
            groups.add(files)
            groups.add(this.roadJuncFiles)
            groups.add(this.turnWaveFiles)
            return groups
        }

        /** 取得完整 VR 檔案群組列表。 */
        fun getFullFileGroups(context: Context): ArrayList<Array<String>> {
            val files = getWaveFileArray(context)
            val groups = ArrayList<Array<String>>()
            groups.add(this.poiAddrFiles)
            groups.add(this.modelFiles)
            groups.add(this.vrmtoFiles)
            groups.add(this.poiAddrDataFiles)
            groups.add(files)
            groups.add(this.bilingualFiles)
            groups.add(this.roadJuncFiles)
            groups.add(this.roadUniqFiles)
            groups.add(this.turnWaveFiles)
            return groups
        }

        fun getLibraryFiles(): Array<String> {
            return libraryFiles
        }

        /**
         * Names with a "bin/..." prefix are relative, so the check expects those subfolders
         * beneath the voice folder.
         */
        private var poiAddrFiles = arrayOf<String>("POIAddr_Android.ein")
        private var modelFiles = arrayOf<String>("bin/Model/FAM1.bin", "bin/Model/FDAM.bin", "bin/Model/MTB.bin")
        private var vrmtoFiles = arrayOf<String>("VRMTO.bin")
        private var poiAddrDataFiles = arrayOf<String>(
            "bin/POIAddr/H_Data_Addr.bin",
            "bin/POIAddr/H_lm2_POIAddr.bin",
            "bin/POIAddr/H_TreeLex_POIAddr.bin",
            "bin/POIAddr/H_WordPool_POIAddr.bin"
        )
        /**
         * These names are checked only for builds where isNotStore is true, and in the lib folder
         * rather than the voice folder.
         */
        private var libraryFiles = arrayOf<String>(
            "libCBLexMgr.0404.so", "libCBSDKToolPro.so",
            "libCBVSRPro16k.so", "libCBVSRPro8k.so", "libCNaviPro.so", "libNBestNLP_Addr.so"
        )
        private var bilingualFiles = arrayOf<String>("VSRPro_Bilingual_8k.0404.bin", "VSRPro_Bilingual_16k.0404.bin")
        private var roadJuncFiles = arrayOf<String>("VRRoadJunc.bin")
        private var roadUniqFiles = arrayOf<String>("VRRoadUniq.bin")
        private var turnWaveFiles = arrayOf<String>("TurnWavFile.bin")
    }
}
