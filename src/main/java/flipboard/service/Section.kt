/*
 * Sections, their feed events and their loading. refreshSection fetches a section on its own
 * thread, writes the new fields and then posts on the section's itemEventBus in a fixed order. The
 * order is MetadataChanged if the title or type changed, then Cleared, one ItemAdded per item and
 * Finished, or Failed instead. The fetching flag allows one fetch per section at a time. Ownership
 * checks compare ownerUserId with the signed-in user's uid. CollectionUtils and PromptManager
 * serve the feeds showing these items.
 */
package flipboard.service

import android.widget.Toast
import com.flipboard.data.models.ValidSectionLink
import flipboard.model.FeedItem
import flipboard.model.NglFeedConfig
import io.reactivex.rxjava3.core.Observable
import kotlinx.serialization.Serializable
import network.ServerSettings
import okhttp3.HttpUrl.Companion.toHttpUrl
import rxutil.RxBus
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * A section (magazine, profile, topic ...) and its feed. Its items come from the content server
 * through [refreshSection]; listeners follow [itemEventBus].
 */
class Section(
    val remoteId: String,
    var title: String = "",
    var type: String = "",
    var ownerUserId: String? = null,
    val isStatic: Boolean = false,
) {
    sealed class FeedEvent {
        object Loading : FeedEvent()
        class Cleared(val keepExisting: Boolean) : FeedEvent()
        object MetadataChanged : FeedEvent()
        class ItemAdded(val item: FeedItem) : FeedEvent()
        object Finished : FeedEvent()
        class Failed(val error: Throwable) : FeedEvent()
        class Prompt(val prompt: String) : FeedEvent()
    }

    class Meta(val profileSectionLink: ValidSectionLink?, val authorUsername: String?)

    /**
     * Volatile because the fetch thread writes the list and other threads read it.
     */
    @Volatile
    var items: List<FeedItem> = emptyList()
    var isEndOfFeed = false
    val itemEventBus = RxBus<FeedEvent>()
    val nglFeedConfig = NglFeedConfig()
    /**
     * Set by compareAndSet in refreshSection and cleared on both its success and failure paths.
     */
    internal val fetching = AtomicBoolean(false)

    val meta: Meta
        get() = Meta(ownerUserId?.let { ValidSectionLink("profile-$it") }, ownerUserId)
    val usageInfo: Map<String, String> get() = mapOf("section_id" to remoteId, "type" to type)
    val feedType: String get() = type
    val isMagazine get() = type == "magazine"
    val isProfile get() = type == "profile"
    val isTopic get() = type == "topic"
    val isStoryboard get() = type == "storyboard"
    val isHomeFeed get() = type == "home"
    val isSingleItemSection get() = type == "item"
    val isLocal get() = isStatic
    /**
     * A profile or magazine without an owner is never owned, so it counts as reportable.
     */
    val isReportable get() = (isProfile || isMagazine) && !isOwnedBy(FlipboardManager.instance.user)
    val isOwnProfile get() = isProfile && isOwnedBy(FlipboardManager.instance.user)
    val isMuted get() = ownerUserId in FlipboardManager.instance.user.mutedUserIds

    fun isOwnedBy(user: User) = ownerUserId != null && ownerUserId == user.uid

    /** Replays the items already held: Cleared, one ItemAdded each, Finished. */
    fun getExistingItems(): Observable<FeedEvent> =
        Observable.fromIterable(listOf(FeedEvent.Cleared(false)) + items.map { FeedEvent.ItemAdded(it) } + FeedEvent.Finished)

    /** A magazine takes its title from the user's own magazine of the same id. */
    fun refreshMetadata() {
        // Only a user magazine with this id changes the title; otherwise it stays.
        FlipboardManager.instance.user.magazines.firstOrNull { it.remoteId == remoteId }?.let { title = it.title }
    }
}

/** A section's metadata changed (title, following, muting); sent on User.eventBus. */
class SectionChangedEvent(val section: Section)

@Serializable
private class SectionResponse(
    val id: String,
    val title: String = "",
    val type: String = "",
    val ownerUserId: String? = null,
    val items: List<FeedItem> = emptyList(),
    val endOfFeed: Boolean = true,
)

/**
 * Fetches [section]'s items from the content server on a background thread and emits
 * Cleared(keepExisting) / ItemAdded... / Finished, or Failed, on its itemEventBus (MetadataChanged
 * first when the title or kind changed). Without [force] a section that has items is not fetched.
 * Answers whether a fetch started.
 */
fun refreshSection(section: Section, keepExisting: Boolean, force: Boolean): Boolean {
    /**
     * Static sections, sections that already hold items when force is false, and sections already
     * being fetched return false with no events. compareAndSet comes last so the flag is set only
     * when a fetch will run.
     */
    if (section.isStatic || (!force && section.items.isNotEmpty()) || !section.fetching.compareAndSet(false, true)) {
        return false
    }
    val bus = section.itemEventBus
    thread(name = "section-fetch") {
        try {
            val url = (ServerSettings.baseUrl + "section").toHttpUrl().newBuilder().addQueryParameter("id", section.remoteId).build()
            val response = FlipboardManager.instance.getJson(url, SectionResponse.serializer())
            // Compared before the fields below are overwritten.
            val metadataChanged = response.title != section.title || response.type != section.type
            section.title = response.title
            section.type = response.type
            section.ownerUserId = response.ownerUserId
            // Items are written before any event, so listeners reading section.items see the new
            // list.
            section.items = response.items
            section.isEndOfFeed = response.endOfFeed
            // Cleared before the events go out, so a refresh started while they are posted is not
            // refused.
            section.fetching.set(false)
            if (metadataChanged) bus.post(Section.FeedEvent.MetadataChanged)
            bus.post(Section.FeedEvent.Cleared(keepExisting))
            response.items.forEach { bus.post(Section.FeedEvent.ItemAdded(it)) }
            bus.post(Section.FeedEvent.Finished)
        } catch (e: Exception) {
            // getJson throws before any field is written, so a failed fetch leaves the section as
            // it was.
            section.fetching.set(false)
            bus.post(Section.FeedEvent.Failed(e))
        }
    }
    return true
}

object CollectionUtils {
    /** The items by id (by url when [byUrl]); local items need no fetching, so none for them. */
    fun buildItemMap(items: List<FeedItem>, byUrl: Boolean, isLocal: Boolean): Map<String, FeedItem> =
        if (isLocal) emptyMap() else items.associateBy { if (byUrl) it.url ?: it.id else it.id }
}

object PromptManager {
    /** Shows a prompt the server attached to a feed; in the home carousel prompts are not shown. */
    fun show(feedType: String, sectionId: String, prompt: String, isInHomeCarousel: Boolean) {
        // Shown with the app context, so it needs no activity.
        if (!isInHomeCarousel) Toast.makeText(FlipboardManager.instance.appContext, prompt, Toast.LENGTH_LONG).show()
    }
}
