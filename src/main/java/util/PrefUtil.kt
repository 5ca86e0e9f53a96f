/*
 * Creates uniquely named temporary upload files in the app cache and turns I/O failure into null.
 */
package util

import android.content.Context
import java.io.File
import java.io.IOException

object PrefUtil {
    /**
     * A new empty file in the app's cache folder with the given extension, or null when none can
     * be created.
     */
    fun createCacheFile(context: Context, extension: String): File? = try {
        // The prefix and a random middle part keep names unique, for example upload_123.jpg.
        File.createTempFile("upload_", ".$extension", context.cacheDir)
    } catch (e: IOException) {
        null
    }
}
