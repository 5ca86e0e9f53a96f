/*
 * Shows one section's feed as a page and ties usage tracking to the page's lifecycle, while
 * subclasses supply the view, the list and the tracker. onCreate registers a tracker for the
 * section in the shared model. It also reports the visible items each time scrolling stops on the
 * active page. setActive acts only on a real change and flushes the registered tracker when the
 * page goes inactive. onDestroy deactivates the page before disposing its subscriptions, so
 * pending usage is sent first.
 */
package flipboard.gui.board

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.service.refreshSection
import io.reactivex.rxjava3.disposables.CompositeDisposable
import usage.createUsageEvent
import util.SectionFeedModel

/**
 * A section's feed as one page of the app: its lifecycle ([onCreate], [setActive], [onDestroy]),
 * its subscriptions and the usage tracking of the items it shows.
 */
abstract class BaseSectionFeedView(val section: Section, val model: SectionFeedModel, val navFrom: String) {
    abstract val view: View
    abstract val recyclerView: RecyclerView
    abstract val layoutManager: LinearLayoutManager
    abstract val itemViewUsageTracker: SectionViewUsageTracker

    val subscriptions = CompositeDisposable()
    var isActive = false
        private set
    val pageContainer: ViewGroup get() = recyclerView
    /**
     * The later pair wins in Map plus, so a nav_from already in usageInfo is replaced by navFrom.
     */
    val sectionUsageContext: Map<String, String> get() = section.usageInfo + ("nav_from" to navFrom)

    abstract fun updateVisibleItems()

    abstract fun getVisibleItems(): List<FeedItem>

    open fun onCreate(savedInstanceState: Bundle?) {
        // getOrPut keeps a tracker already registered for this section, so pages sharing a model
        // and section report into one tracker. This page's own tracker is used only when none is
        // registered yet.
        model.usageTrackers.getOrPut(section) { itemViewUsageTracker }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only the idle state on the active page counts, so scrolling a page in the
                // background adds nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isActive) updateVisibleItems()
            }
        })
    }

    /** Makes this the page the user sees, or not. */
    fun setActive(active: Boolean, fromUser: Boolean) {
        // A call with the current state is ignored, so onActiveChanged and its flush run once per
        // change.
        if (active != isActive) {
            isActive = active
            onActiveChanged(active, fromUser)
        }
    }

    open fun onActiveChanged(active: Boolean, fromUser: Boolean) {
        // Flushes the tracker registered in the model for this section, which may be another
        // page's tracker.
        if (active) onBecameActive() else model.usageTrackers[section]?.flush(section, sectionUsageContext)
    }

    open fun onBecameActive() {}

    /** Fetches the section again. */
    open fun refresh(keepExisting: Boolean) {
        // force is true here, so a section that already holds items is fetched again.
        refreshSection(section, keepExisting, true)
    }

    open fun onDestroy() {
        // Deactivating first flushes pending usage through onActiveChanged before the
        // subscriptions go.
        setActive(false, false)
        subscriptions.dispose()
    }
}

/** The sources around a position in a feed, for ads to be kept away from unsafe content. */
class BrandSafetyTargetingKeys(val sourceDomains: List<String>)

object PersonalizationUsage {
    fun onPersonalized(activity: Activity, section: Section, navFrom: String, personalized: Boolean) {
        createUsageEvent(section.usageInfo, "personalize").set("nav_from", navFrom).set("personalized", personalized).submit()
    }
}
