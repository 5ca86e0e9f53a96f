/*
 * Actions started from a feed, plus per-feed usage and similar-article handling. Following and
 * unfollowing go through User, which posts SectionChangedEvent and saves the user; the action then
 * submits usage and shows a toast. SectionViewUsageTracker gathers distinct item ids and an ad
 * count until flush sends one "section_viewed" event and resets both. SimilarArticleHandler
 * fetches related items on a worker thread and posts them to the main looper. It queues them until
 * the feed is active, then hands them to its insert callback.
 */
package flipboard.gui.section

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.ViewModel
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import gartavio.FeedPackageItem
import gartavio.feedItemsOf
import kotlinx.serialization.builtins.ListSerializer
import network.ServerSettings
import okhttp3.HttpUrl.Companion.toHttpUrl
import usage.createUsageEvent
import util.ErrorReporter
import util.SectionActionsHandler
import kotlin.concurrent.thread

class FeedActionContext(val activity: Activity, val section: Section, val navFrom: String)

object HomeFeedAction {
    class Request(val section: Section)
}

object ShareSectionAction {
    class Request(val section: Section)
}

/** Section actions of the overflow menu, shared by the feeds of one activity. */
class FeedActionsViewModel : ViewModel() {
    /** Adds the section to the user's home: the user follows it. */
    fun addToHome(context: FeedActionContext, request: HomeFeedAction.Request) {
        // follow posts SectionChangedEvent and saves the user before the usage event and the toast
        // below.
        FlipboardManager.instance.user.follow(request.section)
        createUsageEvent(request.section.usageInfo, "add_to_home").set("nav_from", context.navFrom).submit()
        Toast.makeText(context.activity, "Added ${request.section.title} to home", Toast.LENGTH_SHORT).show()
    }

    fun shareSection(context: FeedActionContext, request: ShareSectionAction.Request) {
        createUsageEvent(request.section.usageInfo, "share").set("nav_from", context.navFrom).submit()
        context.activity.startActivity(SectionActionsHandler.shareIntent(request.section))
    }
}

fun unfollowSection(activity: Activity, section: Section) {
    FlipboardManager.instance.user.unfollow(section)
    Toast.makeText(activity, "Unfollowed ${section.title}", Toast.LENGTH_SHORT).show()
}

/** Collects the items and ads a feed showed, and reports them as one usage event on [flush]. */
class SectionViewUsageTracker(
    private val trackItems: Boolean,
    private val isInHomeCarousel: Boolean,
    private val parentSection: Section?,
    private val navFromSection: Section?,
    private val navFromItem: FeedItem?,
    private val navFromFilter: UsageEvent.Filter?,
) {
    /**
     * A linked set counts each item once however often it scrolls into view: tracking ids a, b, a
     * gives items_seen 2.
     */
    private val seenItemIds = linkedSetOf<String>()
    private var adsSeen = 0

    fun trackVisibleItems(items: List<FeedPackageItem>, section: Section, navFrom: String) {
        // With trackItems false no ids are kept, so only seen ads can make flush report.
        if (trackItems) feedItemsOf(items).forEach { seenItemIds.add(it.id) }
    }

    fun onAdSeen() {
        adsSeen++
    }

    fun hasPendingItems() = seenItemIds.isNotEmpty() || adsSeen > 0

    fun flush(section: Section, context: Map<String, String>) {
        // With nothing seen there is no event, so toggling a page without scrolling sends nothing.
        if (!hasPendingItems()) return
        // Context entries are set first, so a context key named like a later property (items_seen,
        // filter ...) is overwritten by that property.
        UsageEvent("section_viewed").apply { context.forEach { (key, value) -> set(key, value) } }
            .set("items_seen", seenItemIds.size)
            .set("ads_seen", adsSeen)
            .set("in_home_carousel", isInHomeCarousel)
            .set("parent_section", parentSection?.remoteId)
            .set("nav_from_section", navFromSection?.remoteId)
            .set("nav_from_item", navFromItem?.id)
            .set("filter", navFromFilter?.name)
            .submit()
        // The counts restart after each submit, so the next flush reports only what was seen
        // since.
        seenItemIds.clear()
        adsSeen = 0
    }
}

/** Holds similar articles offered for a feed and hands them to [insert] while the feed is active. */
class SimilarArticleHandler(private val section: Section, private val insert: (FeedItem) -> Unit) {
    private val waiting = mutableListOf<FeedItem>()
    private var active = false

    fun offer(item: FeedItem) {
        waiting.add(item)
        // On an active feed, setActive(true) inserts the new item at once along with any waiting
        // ones. Otherwise the item waits in the list.
        if (active) setActive(true)
    }

    /** Asks the content server for articles similar to [item], opened from this feed, and offers them. */
    fun fetchSimilarTo(item: FeedItem) {
        val url = (ServerSettings.baseUrl + "similar").toHttpUrl().newBuilder()
            .addQueryParameter("section", section.remoteId).addQueryParameter("item", item.id).build()
        // The blocking request runs on its own thread. Results are posted to the main looper
        // before offer runs on them.
        thread(name = "similar-articles") {
            // Any failure, whether network, HTTP status or JSON decoding, is reported and nothing
            // is offered.
            runCatching { FlipboardManager.instance.getJson(url, ListSerializer(FeedItem.serializer())) }
                .onSuccess { Handler(Looper.getMainLooper()).post { it.forEach(::offer) } }
                .onFailure { ErrorReporter.report(it, "Similar articles failed") }
        }
    }

    fun setActive(active: Boolean) {
        this.active = active
        if (active) {
            // Items reach insert in the order offered. After setActive(false), new offers wait
            // again.
            waiting.forEach(insert)
            waiting.clear()
        }
    }
}
