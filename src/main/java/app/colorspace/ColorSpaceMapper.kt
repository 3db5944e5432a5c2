/*
 * Converts a Compose color space model into the platform android.graphics.ColorSpace. Each
 * predefined model in ColorSpaces is matched by equality to the platform's Named constant, and on
 * API 34 and above the two BT.2020 HDR models are resolved through HdrColorSpaces. Any other Rgb
 * model is rebuilt from its primaries, white point and either its parametric transfer values or
 * its oetf and eotf functions. The object holds no state.
 */
package app.colorspace

import androidx.compose.ui.graphics.colorspace.ColorSpace as ColorSpaceModel
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.colorspace.Rgb
import android.graphics.ColorSpace
import android.os.Build

/**
 * 提供 [ColorSpaceModel] 轉換成 [ColorSpace] 支援
 */
internal object ColorSpaceMapper {
    /**
     * 將 [ColorSpaceModel] 轉換成 [ColorSpace]
     */
    @JvmStatic
    fun ColorSpaceModel.toColorSpace(): ColorSpace = when {
        // Each check compares against the ColorSpaces instances; a model equal to none of them
        // goes to the else branch below.
        this == ColorSpaces.Srgb -> ColorSpace.get(ColorSpace.Named.SRGB)
        this == ColorSpaces.Aces -> ColorSpace.get(ColorSpace.Named.ACES)
        this == ColorSpaces.Acescg -> ColorSpace.get(ColorSpace.Named.ACESCG)
        this == ColorSpaces.AdobeRgb -> ColorSpace.get(ColorSpace.Named.ADOBE_RGB)
        this == ColorSpaces.Bt2020 -> ColorSpace.get(ColorSpace.Named.BT2020)
        this == ColorSpaces.Bt709 -> ColorSpace.get(ColorSpace.Named.BT709)
        this == ColorSpaces.CieLab -> ColorSpace.get(ColorSpace.Named.CIE_LAB)
        this == ColorSpaces.CieXyz -> ColorSpace.get(ColorSpace.Named.CIE_XYZ)
        this == ColorSpaces.DciP3 -> ColorSpace.get(ColorSpace.Named.DCI_P3)
        this == ColorSpaces.DisplayP3 -> ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
        this == ColorSpaces.ExtendedSrgb -> ColorSpace.get(ColorSpace.Named.EXTENDED_SRGB)
        this == ColorSpaces.LinearExtendedSrgb -> ColorSpace.get(ColorSpace.Named.LINEAR_EXTENDED_SRGB)
        this == ColorSpaces.LinearSrgb -> ColorSpace.get(ColorSpace.Named.LINEAR_SRGB)
        this == ColorSpaces.Ntsc1953 -> ColorSpace.get(ColorSpace.Named.NTSC_1953)
        this == ColorSpaces.ProPhotoRgb -> ColorSpace.get(ColorSpace.Named.PRO_PHOTO_RGB)
        this == ColorSpaces.SmpteC -> ColorSpace.get(ColorSpace.Named.SMPTE_C)
        else -> {
            // HDR color spaces are only available from API 34; otherwise fall through
            val hdrColorSpace = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Returns a platform space only for Bt2020Hlg and Bt2020Pq; any other model yields
                // null and goes on to the Rgb check.
                HdrColorSpaces.toHdrColorSpace(this)
            } else {
                null
            }
            when {
                hdrColorSpace != null -> hdrColorSpace
                // A model that is not named, not HDR and not an Rgb falls back to
                // sRGB.
                this is Rgb -> {
                    // Only the x and y chromaticity of the white point is passed, a two-value form
                    // the platform Rgb constructor accepts.
                    val whitePoint = floatArrayOf(whitePoint.x, whitePoint.y)
                    // Null when the model was built from transfer functions rather than
                    // parameters; otherwise the seven values a to f and gamma are copied one to
                    // one.
                    val transferParameters = transferParameters?.let { param ->
                        ColorSpace.Rgb.TransferParameters(param.a, param.b, param.c, param.d, param.e, param.f, param.gamma)
                    }
                    when {
                        transferParameters != null -> ColorSpace.Rgb(
                            name, getPrimaries(), whitePoint, transferParameters
                        )
                        else -> {
                            // The model's oetf goes first and its eotf second, the order the
                            // platform constructor expects.
                            val transferFunction = oetf
                            val inverseTransferFunction = eotf
                            // The range of component 0 is used as the single min and max for the
                            // whole platform space.
                            ColorSpace.Rgb(
                                name,
                                getPrimaries(),
                                whitePoint,
                                { evalTransfer(transferFunction, it) },
                                { evalInverseTransfer(inverseTransferFunction, it) },
                                getMinValue(0),
                                getMaxValue(0)
                            )
                        }
                    }
                }
                else -> ColorSpace.get(ColorSpace.Named.SRGB)
            }
        }
    }

    private fun evalTransfer(function: (Double) -> Double, value: Double): Double =
        function(value)

    private fun evalInverseTransfer(function: (Double) -> Double, value: Double): Double =
        function(value)
}
