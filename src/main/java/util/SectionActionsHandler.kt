/*
 * Carries out a section feed's user actions: sharing or flipping the section's link, opening
 * items, muting sources and choosing subsections. Share and flip each first submit a usage event
 * tagged with the caller's nav_from and then start an activity. Both actions build the link from
 * the server base URL and the section's remote id. Opening an item also asks the optional
 * similar-article handler for related stories. A mute change calls back so the feed can react.
 */
package util

import android.content.Intent
import android.view.View
import com.flipboard.data.models.ValidSectionLink
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.SimilarArticleHandler
import flipboard.gui.section.openItem
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import network.ServerSettings
import usage.createUsageEvent

/** The actions a feed offers on its section and items. */
class SectionActionsHandler(
    private val activity: FlipboardActivity,
    private val parentSection: Section?,
    private val section: Section,
    private val onUserSelectedSubsection: ((ValidSectionLink) -> Unit)?,
    private val model: SectionFeedModel,
    private val navFromItem: FeedItem?,
    private val view: View,
    private val onMutedSourcesChanged: () -> Unit,
    private val navFrom: String,
    val similarArticleHandler: SimilarArticleHandler?,
) {
    /** Shares the section's link through the system share sheet. */
    fun share(navFrom: String) {
        // The event goes out before the share sheet opens, so it is recorded whether or not the
        // user finishes sharing.
        createUsageEvent(section.usageInfo, "share").set("nav_from", navFrom).submit()
        activity.startActivity(shareIntent(section))
    }

    /** Opens the create-flip flow with the section's link as the content to flip. */
    fun flip(navFrom: String) {
        createUsageEvent(section.usageInfo, "flip").set("nav_from", navFrom).submit()
        activity.startActivity(
            Intent().setClassName(activity, "com.flipboard.flip_compose.dialog.CreateFlipActivity").putExtra("url", sectionLink(section))
        )
    }

    /** Opens the item; articles similar to it are then offered to the feed. */
    fun openItem(item: ValidItem, index: Int, sourceView: View?) {
        // The model's navFrom is used here, not the navFrom constructor argument.
        openItem(item, section, index, activity = activity, isPreselected = false, sourceView = sourceView, navFrom = model.navFrom)
        // Nothing is fetched when no handler was given.
        similarArticleHandler?.fetchSimilarTo(item.legacyItem)
    }

    /** Mutes the item's source, or unmutes it. */
    fun toggleMutedSource(item: FeedItem) {
        FlipboardManager.instance.user.toggleMutedSource(item)
        // Runs after the toggle, so the callback sees the new mute state.
        onMutedSourcesChanged()
    }

    /**
     * A handler supplied by the caller wins. invoke returns Unit, never null, so the elvis branch
     * runs only when there is no handler, and the link then opens in the section screen.
     */
    fun selectSubsection(link: ValidSectionLink) =
        onUserSelectedSubsection?.invoke(link) ?: ActivityUtil.openSectionLink(activity, link)

    companion object {
        // For remote id mag-tech this is the server base URL followed by section?id=mag-tech.
        fun sectionLink(section: Section) = ServerSettings.baseUrl + "section?id=" + section.remoteId

        /** The system share sheet for the section's link. */
        fun shareIntent(section: Section): Intent = Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, section.title)
                .putExtra(Intent.EXTRA_TEXT, sectionLink(section)),
            section.title
        )
    }
}
