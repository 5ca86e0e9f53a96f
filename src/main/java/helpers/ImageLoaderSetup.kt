/*
 * Registers one animated-image decoder with coil: ImageDecoderDecoder from API 28 up, where the
 * platform's ImageDecoder exists, and GifDecoder on older versions.
 */
package helpers

import android.os.Build
import coil.ComponentRegistry
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder

object ImageLoaderSetup {
    /**
     * Adds the app's image-loading components: animated GIFs decode as animations (through
     * ImageDecoder where the platform has it).
     */
    fun addComponents(builder: ComponentRegistry.Builder) {
        builder.add(if (Build.VERSION.SDK_INT >= 28) ImageDecoderDecoder.Factory() else GifDecoder.Factory())
    }
}
