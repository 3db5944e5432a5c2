/*
 * Loads thirty string arrays from app resources once, in the constructor, and keeps them for the
 * life of the instance. VoiceDataManager.getWaveLister shares a single instance of it. Each field
 * waveListNN is filled from the ArrayResources entry with the same number. Because every field is
 * a val, adding a list means declaring the field and also assigning it in init. Only waveList07,
 * through getWaveList07, and waveList29, as a public field, can be read from outside the class.
 */
package app.config

import android.content.Context
import app.res2.ArrayResources

/**
 * Needs a Context whose resources can be read. Construction is eager, so creating an instance
 * performs all thirty resource lookups at once.
 */
class VoiceWaveFileLister(context: Context) {
    /**
     * Each array is fixed once init finishes, because the fields are val and are assigned only
     * there.
     */
    private val waveList01: Array<String?>
    private val waveList02: Array<String?>
    private val waveList03: Array<String?>
    private val waveList04: Array<String?>
    private val waveList05: Array<String?>
    private val waveList06: Array<String?>
    private val waveList07: Array<String?>
    private val waveList08: Array<String?>
    private val waveList09: Array<String?>
    private val waveList10: Array<String?>
    private val waveList11: Array<String?>
    /**
     * Returns the stored array itself rather than a copy, so any element a caller changes is seen
     * through the shared lister.
     */
    fun getWaveList07(): Array<String?> {
        return waveList07
    }

    private val waveList12: Array<String?>
    private val waveList13: Array<String?>
    private val waveList14: Array<String?>
    private val waveList15: Array<String?>
    private val waveList16: Array<String?>
    private val waveList17: Array<String?>
    private val waveList18: Array<String?>
    private val waveList19: Array<String?>
    private val waveList20: Array<String?>
    private val waveList21: Array<String?>
    private val waveList22: Array<String?>
    private val waveList23: Array<String?>
    private val waveList24: Array<String?>
    private val waveList25: Array<String?>
    private val waveList26: Array<String?>
    private val waveList27: Array<String?>
    private val waveList28: Array<String?>
    @JvmField
    val waveList29: Array<String?>
    private val waveList30: Array<String?>

    /**
     * Fetches Resources once and then assigns every field in numeric order. If any id is missing,
     * getStringArray throws Resources.NotFoundException, the constructor fails, and getWaveLister
     * caches nothing.
     */
    init {
        val res = context.getResources()
        waveList01 = res.getStringArray(ArrayResources.waveList01)
        waveList02 = res.getStringArray(ArrayResources.waveList02)
        waveList03 = res.getStringArray(ArrayResources.waveList03)
        waveList04 = res.getStringArray(ArrayResources.waveList04)
        waveList05 = res.getStringArray(ArrayResources.waveList05)
        waveList06 = res.getStringArray(ArrayResources.waveList06)
        waveList07 = res.getStringArray(ArrayResources.waveList07)
        waveList08 = res.getStringArray(ArrayResources.waveList08)
        waveList09 = res.getStringArray(ArrayResources.waveList09)
        waveList10 = res.getStringArray(ArrayResources.waveList10)
        waveList11 = res.getStringArray(ArrayResources.waveList11)
        waveList12 = res.getStringArray(ArrayResources.waveList12)
        waveList13 = res.getStringArray(ArrayResources.waveList13)
        waveList14 = res.getStringArray(ArrayResources.waveList14)
        waveList15 = res.getStringArray(ArrayResources.waveList15)
        waveList16 = res.getStringArray(ArrayResources.waveList16)
        waveList17 = res.getStringArray(ArrayResources.waveList17)
        waveList18 = res.getStringArray(ArrayResources.waveList18)
        waveList19 = res.getStringArray(ArrayResources.waveList19)
        waveList20 = res.getStringArray(ArrayResources.waveList20)
        waveList21 = res.getStringArray(ArrayResources.waveList21)
        waveList22 = res.getStringArray(ArrayResources.waveList22)
        waveList23 = res.getStringArray(ArrayResources.waveList23)
        waveList24 = res.getStringArray(ArrayResources.waveList24)
        waveList25 = res.getStringArray(ArrayResources.waveList25)
        waveList26 = res.getStringArray(ArrayResources.waveList26)
        waveList27 = res.getStringArray(ArrayResources.waveList27)
        waveList28 = res.getStringArray(ArrayResources.waveList28)
        waveList29 = res.getStringArray(ArrayResources.waveList29)
        waveList30 = res.getStringArray(ArrayResources.waveList30)
    }
}
