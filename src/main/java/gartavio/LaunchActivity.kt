package gartavio

import android.os.Bundle
import android.widget.Toast
import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import util.ErrorReporter
import util.SectionFeedModel
import kotlin.concurrent.thread

/**
 * The app's start: signs in the local user (off the main thread), then shows one section's feed:
 * the intent's "sectionId", else the user's first magazine.
 */
class LaunchActivity : FlipboardActivity() {
    var feed: GartaVioView? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navFrom = intent.getStringExtra("navFrom") ?: "launcher"
        thread(name = "sign-in") {
            val sectionId = runCatching {
                val user = FlipboardManager.instance.signIn()
                intent.getStringExtra("sectionId") ?: user.magazines.first().remoteId
            }
            runOnUiThread {
                if (!isDestroyed) sectionId.fold({ show(it, navFrom, savedInstanceState) }) { error ->
                    ErrorReporter.report(error, "Sign-in failed")
                    Toast.makeText(this, app.R.string.loading_error, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun show(sectionId: String, navFrom: String, savedInstanceState: Bundle?) {
        val title = FlipboardManager.instance.user.magazines.firstOrNull { it.remoteId == sectionId }?.title ?: ""
        val feed = GartaVioView(this, SectionFeedModel(navFrom), Section(sectionId, title), navFrom, true, false)
        this.feed = feed
        setContentView(feed.view)
        feed.onCreate(savedInstanceState)
        feed.setActive(true, false)
    }

    override fun onDestroy() {
        feed?.onDestroy()
        super.onDestroy()
    }
}
