package app.colorspace

import colormodel.ColorSpaceModel
import colormodel.ColorSpaces
import colormodel.RgbColorSpaceModel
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
        // Each check uses equals, top to bottom. A model that matches none of the named spaces
        // goes on to the HDR lookup and then the custom RGB branch.
        this == ColorSpaces.sRGB() -> ColorSpace.get(ColorSpace.Named.SRGB)
        this == ColorSpaces.aces() -> ColorSpace.get(ColorSpace.Named.ACES)
        this == ColorSpaces.acescg() -> ColorSpace.get(ColorSpace.Named.ACESCG)
        this == ColorSpaces.adobeRgb() -> ColorSpace.get(ColorSpace.Named.ADOBE_RGB)
        this == ColorSpaces.bt2020() -> ColorSpace.get(ColorSpace.Named.BT2020)
        this == ColorSpaces.bt709() -> ColorSpace.get(ColorSpace.Named.BT709)
        this == ColorSpaces.cieLab() -> ColorSpace.get(ColorSpace.Named.CIE_LAB)
        this == ColorSpaces.cieXyz() -> ColorSpace.get(ColorSpace.Named.CIE_XYZ)
        this == ColorSpaces.dciP3() -> ColorSpace.get(ColorSpace.Named.DCI_P3)
        this == ColorSpaces.displayP3() -> ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
        this == ColorSpaces.extendedSrgb() -> ColorSpace.get(ColorSpace.Named.EXTENDED_SRGB)
        this == ColorSpaces.linearExtendedSrgb() -> ColorSpace.get(ColorSpace.Named.LINEAR_EXTENDED_SRGB)
        this == ColorSpaces.linearSrgb() -> ColorSpace.get(ColorSpace.Named.LINEAR_SRGB)
        this == ColorSpaces.ntsc1953() -> ColorSpace.get(ColorSpace.Named.NTSC_1953)
        this == ColorSpaces.proPhotoRgb() -> ColorSpace.get(ColorSpace.Named.PRO_PHOTO_RGB)
        this == ColorSpaces.smpteC() -> ColorSpace.get(ColorSpace.Named.SMPTE_C)
        else -> {
            // HDR color spaces are only available from API 34; otherwise fall through
            val hdrColorSpace = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Only the BT.2020 HLG and PQ models map here. Anything else yields null and
                // continues to the branches below.
                HdrColorSpaces.toHdrColorSpace(this)
            } else {
                null
            }
            when {
                hdrColorSpace != null -> hdrColorSpace
                // A model that is not named, not HDR and not an RgbColorSpaceModel falls back to
                // sRGB.
                this is RgbColorSpaceModel -> {
                    val whitePoint = whitePoint().toFloatArray()
                    val transferParameters = transferParameters()?.let { param ->
                        ColorSpace.Rgb.TransferParameters(param.transferA(), param.transferB(), param.transferC(), param.transferD(), param.transferE(), param.transferF(), param.gamma())
                    }
                    when {
                        // Parametric transfer parameters take priority. The function-based
                        // constructor is used only when the model supplies none.
                        transferParameters != null -> ColorSpace.Rgb(
                            name, primaries(), whitePoint, transferParameters
                        )
                        else -> {
                            // Both functions are read once here, so each evaluation inside the
                            // lambdas does not call the getters again.
                            val transferFunction = transferFunction()
                            val inverseTransferFunction = inverseTransferFunction()
                            // ColorSpace.Rgb takes a single min/max for all components, so the
                            // range of component 0 stands for every channel.
                            ColorSpace.Rgb(
                                name,
                                primaries(),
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
