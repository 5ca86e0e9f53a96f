/*
 * The base activity: on create it gives FlipboardManager the app context and starts
 * AppStateHelper. It routes activity results to per-request callbacks and opens home.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import flipboard.service.FlipboardManager
import gartavio.LaunchActivity
import toolbox.AppStateHelper

/** The app's activity base: results delivered to callbacks, and the way home. */
open class FlipboardActivity : ComponentActivity() {
    private val resultCallbacks = mutableMapOf<Int, (Int, Int, Intent?) -> Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FlipboardManager.instance.appContext = applicationContext
        AppStateHelper.start(application)
    }

    /** Starts [intent]; its result goes to [callback]. */
    @Suppress("DEPRECATION")
    fun startActivityForResult(intent: Intent, requestCode: Int, callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        // Reusing a request code replaces the earlier callback.
        resultCallbacks[requestCode] = callback
        startActivityForResult(intent, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Each callback is removed as it runs, so it fires at most once; a result whose code has
        // no callback is ignored.
        resultCallbacks.remove(requestCode)?.invoke(requestCode, resultCode, data)
    }

    /**
     * CLEAR_TOP brings an existing LaunchActivity forward and finishes the activities above it.
     */
    fun createHomeIntent(navFrom: String): Intent =
        Intent(this, LaunchActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("navFrom", navFrom)

    fun startHomeActivity(intent: Intent) {
        startActivity(intent)
        finish()
    }
}
