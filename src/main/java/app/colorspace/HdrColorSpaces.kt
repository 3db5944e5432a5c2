package app.colorspace

import androidx.compose.ui.graphics.colorspace.ColorSpace as ColorSpaceModel
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import android.graphics.ColorSpace
import androidx.annotation.RequiresApi

/**
 * Helper to return [ColorSpace]s that can be used for High Dynamic Range (HDR) images.
 */
@RequiresApi(34)
internal object HdrColorSpaces {
    /**
     * Returns null for any model other than BT.2020 HLG or PQ, so callers can fall back to their
     * own mapping.
     */
    @JvmStatic
    fun toHdrColorSpace(colorSpace: ColorSpaceModel): ColorSpace? = when {
        colorSpace == ColorSpaces.Bt2020Hlg -> ColorSpace.get(ColorSpace.Named.BT2020_HLG)
        colorSpace == ColorSpaces.Bt2020Pq -> ColorSpace.get(ColorSpace.Named.BT2020_PQ)
        else -> null
    }
}
