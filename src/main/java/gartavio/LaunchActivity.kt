/*
 * Hosts one GartaVioView. Sign-in runs on a worker thread, show then builds the feed on the UI
 * thread, and the lifecycle callbacks pass start, stop and destroy on to the feed once it exists.
 */
package gartavio

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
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
    /**
     * Null until sign-in ends and show runs; the lifecycle methods skip the feed until then.
     */
    var feed: GartaVioView? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navFrom = intent.getStringExtra("navFrom") ?: "launcher"
        thread(name = "sign-in") {
            // runCatching catches a failed sign-in, and also first() failing when the user has no
            // magazines and no sectionId was given.
            val sectionId = runCatching {
                val user = FlipboardManager.instance.signIn()
                intent.getStringExtra("sectionId") ?: user.magazines.first().remoteId
            }
            runOnUiThread {
                // The activity may have been destroyed while sign-in ran; in that case the result
                // is dropped.
                if (!isDestroyed) sectionId.fold({ show(it, navFrom, savedInstanceState) }) { error ->
                    ErrorReporter.report(error, "Sign-in failed")
                    Toast.makeText(this, app.R.string.loading_error, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun show(sectionId: String, navFrom: String, savedInstanceState: Bundle?) {
        val title = FlipboardManager.instance.user.magazines.firstOrNull { it.remoteId == sectionId }?.title ?: ""
        val kept: KeptFeed by viewModels()
        // On recreation the kept model and section are reused, so a new feed model is not made; on
        // the first run a new pair is made and stored.
        val (model, section) = kept.feed ?: (SectionFeedModel(navFrom) to Section(sectionId, title)).also { kept.feed = it }
        val feed = GartaVioView(this, model, section, navFrom, true, false)
        this.feed = feed
        setContentView(feed.view)
        feed.onCreate(savedInstanceState)
        // onStart may already have run while feed was still null, so the feed is activated here as
        // well.
        feed.setActive(true, false)
    }

    /** The feed is the page the user sees while this activity is started. */
    override fun onStart() {
        super.onStart()
        feed?.setActive(true, false)
    }

    override fun onStop() {
        // The feed is made inactive before super.onStop runs.
        feed?.setActive(false, false)
        super.onStop()
    }

    override fun onDestroy() {
        feed?.onDestroy()
        super.onDestroy()
    }
}

/** The launcher's feed model and section, kept while the launcher is recreated (rotation). */
class KeptFeed : ViewModel() {
    var feed: Pair<SectionFeedModel, Section>? = null
}
