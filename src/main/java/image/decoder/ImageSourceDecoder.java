/*
 * Adapts Glide's ResourceDecoder to Android's ImageDecoder. handles accepts every source, and
 * decode casts the source and reads the decode format, downsample strategy, hardware-config flag
 * and preferred color space from the Options. A header listener captures those values. Once the
 * image header gives the real size, it picks the allocator, memory policy, target size and target
 * color space, and it rejects partial images. Subclasses supply decodeBitmap, which receives the
 * source, the requested size and that listener and returns the Resource.
 */
package image.decoder;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.graphics.ImageDecoder.OnHeaderDecodedListener;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import java.io.IOException;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.PreferredColorSpace;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;

public abstract class ImageSourceDecoder implements ResourceDecoder {

    /**
     * Shared HardwareConfigState singleton, asked once per decoded header whether a hardware
     * bitmap may be used for the requested size.
     */
    final HardwareConfigState cache = HardwareConfigState.getInstance();

    @Override
    public boolean handles(Object source, Options options) {
        // The cast assumes the registered source type is ImageDecoder.Source, so any other object
        // throws ClassCastException; shouldDecode ignores its arguments, so every such source is
        // accepted.
        return shouldDecode((ImageDecoder.Source) source, options);
    }

    @Override
    public Resource decode(Object source, int width, int height, Options options) throws IOException {
        return decodeSource((ImageDecoder.Source) source, width, height, options);
    }

    public final Resource decodeSource(ImageDecoder.Source source, final int width, final int height,
                                        final Options options) throws IOException {
        final DecodeFormat decodeFormat = (DecodeFormat) options.get(Downsampler.DECODE_FORMAT);
        final DownsampleStrategy downsampleStrategy = (DownsampleStrategy) options.get(DownsampleStrategy.OPTION);
        // A missing option counts as false, so a null Boolean is never unboxed.
        final boolean isHardwareConfigSafe1 = options.get(Downsampler.ALLOW_HARDWARE_CONFIG) != null
                && (Boolean) options.get(Downsampler.ALLOW_HARDWARE_CONFIG);
        final PreferredColorSpace colorSpace = (PreferredColorSpace) options.get(Downsampler.PREFERRED_COLOR_SPACE);
        return decodeBitmap(
                source,
                width,
                height,
                new OnHeaderDecodedListener() {

                    @Override
                    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source){
                        final ColorSpace.Named newColorSpace;
                        // The check uses the requested width and height, not the size read from
                        // the header.
                        if (cache.isHardwareConfigAllowed(width, height, isHardwareConfigSafe1, false)) {
                            decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
                        } else {
                            decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                        }

                        // The low-RAM policy lets ImageDecoder pick a smaller pixel format, which
                        // is how an RGB_565 preference is honoured here.
                        if (decodeFormat == DecodeFormat.PREFER_RGB_565) {
                            decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
                        }

                        // Returning false makes a truncated or corrupt image end the decode with
                        // the DecodeException instead of returning a partly filled bitmap.
                        decoder.setOnPartialImageListener(new ImageDecoder.OnPartialImageListener() {
                            @Override
                            public boolean onPartialImage(ImageDecoder.DecodeException exception) {
                                // Never allow partial images to be used.
                                return false;
                            }
                        });

                        Size size = info.getSize();
                        int requestedWidth = width;
                        // Integer.MIN_VALUE is Glide's original-size marker, so that axis falls
                        // back to the intrinsic size; for example, a request of MIN_VALUE x 300 on
                        // a 1200x900 image becomes 1200x300.
                        if (requestedWidth == Integer.MIN_VALUE) {
                            requestedWidth = size.getWidth();
                        }

                        int requestedHeight = height;
                        if (requestedHeight == Integer.MIN_VALUE) {
                            requestedHeight = size.getHeight();
                        }

                        // The strategy returns one factor for both axes, which keeps the aspect
                        // ratio; for example, a 2000x1000 image with a factor of 0.5 gives
                        // round(1000.0) x round(500.0) = 1000x500.
                        float densityMultiplier = downsampleStrategy.getScaleFactor(size.getWidth(), size.getHeight(), requestedWidth, requestedHeight);
                        int targetWidth = Math.round(size.getWidth() * densityMultiplier);
                        int targetHeight = Math.round(size.getHeight() * densityMultiplier);

                        if (Log.isLoggable("ImageDecoder", Log.VERBOSE)) {
                            new StringBuilder().append("Resizing from [").append(size.getWidth()).append("x").append(size.getHeight()).append("] to [").append(targetWidth).append("x").append(targetHeight).append("] scaleFactor: ").append(densityMultiplier);
                        }

                        // ImageDecoder resamples while decoding, so no full-size bitmap is
                        // allocated first.
                        decoder.setTargetSize(targetWidth, targetHeight);

                        // Display P3 is chosen only when the caller prefers it and the image's own
                        // color space is wide-gamut; every other case decodes into sRGB.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            boolean isP3Eligible =
                                    colorSpace == PreferredColorSpace.DISPLAY_P3
                                            && info.getColorSpace() != null
                                            && info.getColorSpace().isWideGamut();
                            newColorSpace =
                                    isP3Eligible ? ColorSpace.Named.DISPLAY_P3 : ColorSpace.Named.SRGB;
                            decoder.setTargetColorSpace(ColorSpace.get(newColorSpace));
                        } else {
                            decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
                        }
                    }
                });
    }


    /**
     * Implementations perform the decode with the given listener, which must run for the size,
     * allocator and color-space choices above to take effect.
     */
    protected abstract Resource decodeBitmap(ImageDecoder.Source source, int width, int height, ImageDecoder.OnHeaderDecodedListener listener) throws IOException;

    /**
     * Final and unconditional, so subclasses cannot narrow which sources this decoder claims.
     */
    public final boolean shouldDecode(ImageDecoder.Source source, Options options) {
        return true;
    }

}
