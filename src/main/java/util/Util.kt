/*
 * Small helpers the feed screens share: the state a feed keeps between its views, logging and
 * error forwarding, finding a view's host activity, ending a stream when a view leaves its window,
 * and starting section, mute and report actions. The only mutable state is the model's maps and
 * flag and each logger's enabled switch.
 */
package util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import com.flipboard.data.models.ValidSectionLink
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.service.FlipboardManager
import flipboard.service.Section
import gartavio.LaunchActivity
import io.reactivex.rxjava3.core.Observable
import reports.ReportUserDialog

/** What a section feed keeps across its views: where it came from, trackers, scroll positions. */
class SectionFeedModel(var navFrom: String) {
    /**
     * Keyed by Section, so lookups depend on Section's equals and hashCode.
     */
    val usageTrackers = mutableMapOf<Section, SectionViewUsageTracker>()

    /** The id of the item each section was left at. */
    val savedScrollPositions = mutableMapOf<Section, String?>()
    var preselectedItemOpened = false
}

/** A named logger under the app's tag. */
class TagLogger(val name: String) {
    var isEnabled = true

    fun info(message: String) {
        // The main logger uses the bare tag, and any other logger appends its name. For example,
        // create("feed") logs under "gartavio: feed". Nothing is logged while isEnabled is false.
        if (isEnabled) Log.i(if (this === main) appTag else "$appTag: $name", message)
    }

    companion object {
        const val appTag = "gartavio"
        /**
         * info compares loggers by identity, so only this instance gets the bare tag, even if
         * another logger is also named main.
         */
        val main = TagLogger("main")

        fun create(name: String) = TagLogger(name)
    }
}

object ErrorReporter {
    /**
     * Passes the throwable and message on unchanged.
     */
    fun report(throwable: Throwable, message: String?) = analytics.Analytics.reportError(throwable, message)
}

/** The app's activity that [view] is shown in. */
fun activityOf(view: View): FlipboardActivity {
    var context: Context = view.context
    // Unwraps ContextWrapper layers until it reaches the activity. If a context that is not a
    // ContextWrapper comes first, the cast throws ClassCastException.
    while (context !is FlipboardActivity) context = (context as ContextWrapper).baseContext
    return context
}

/** [source] until [view] is detached from its window. */
fun <T : Any> bindToView(source: Observable<T>, view: View): Observable<T> =
    source.takeUntil(Observable.create<Unit> { emitter ->
        val listener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            // Detaching emits once, which makes takeUntil complete the source stream.
            override fun onViewDetachedFromWindow(v: View) = emitter.onNext(Unit)
        }
        view.addOnAttachStateChangeListener(listener)
        // When the inner stream is disposed, either because takeUntil fired or because the
        // subscriber left, the listener is removed so the view stops holding it.
        emitter.setCancellable { view.removeOnAttachStateChangeListener(listener) }
    })

/** A short message at the bottom of the screen; [duration] -1 short, 0 long. */
fun showSnackbar(view: View, activity: Activity, messageId: Int, duration: Int) {
    // Any duration other than -1 gives a long toast.
    Toast.makeText(activity, messageId, if (duration == -1) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
}

object ActivityUtil {
    /** Opens the linked section in the section screen. */
    fun openSectionLink(activity: Activity, link: ValidSectionLink) {
        // Only the remote id is sent; LaunchActivity finds the section from its sectionId extra.
        activity.startActivity(Intent(activity, LaunchActivity::class.java).putExtra("sectionId", link.remoteId))
    }

    fun toggleUserMute(section: Section, activity: Activity) = FlipboardManager.instance.user.toggleMutedUser(section)

    object Reports {
        // When username is null, the user id is passed in its place.
        fun reportUser(activity: Activity, userId: String, username: String?, section: Section) =
            ReportUserDialog.show(activity, userId, username ?: userId, section.remoteId)
    }
}
