/*
 * Builds a section feed as a RecyclerView list of rows and keeps that row list in step with the
 * views. The items list always starts with the header row and, once showEndOfFeed runs, ends with
 * the end-of-feed row. Stories, groups and ads are inserted between these two, and contentEnd
 * marks where content stops. Each change to items is followed at once by the matching notify call,
 * so adapter positions stay consistent. AdViewBinder creates and binds ad rows and counts their
 * impressions when an AutoPlayViewHolder gets onScrollStopped, and PageSnapHelper snaps only onto
 * rows that isPageItem calls pages.
 */
package gartavio

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.flipboard.data.models.ValidSectionLink
import experiments.FeedExperiments
import flipboard.activities.FlipboardActivity
import flipboard.gui.FloatingViewCoordinator
import flipboard.gui.board.BrandSafetyTargetingKeys
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.NglFeedConfig
import flipboard.model.ValidItem
import flipboard.service.FLAdManager
import flipboard.service.FeedAdPlacer
import flipboard.service.FlipboardManager
import flipboard.service.Section
import subsections.SubsectionsBar
import util.SectionActionsHandler
import kotlin.math.max

/** One row of a section feed. */
sealed class FeedPackageItem

/**
 * The first row; clear keeps it, so items is never empty.
 */
object PackageHeaderItem : FeedPackageItem()

class PackageStoryItem(val item: ValidItem) : FeedPackageItem()

/**
 * Mutable so that addItem can extend the last group in place, up to maxGroupSize.
 */
class PackageGroupItem(val items: MutableList<ValidItem>) : FeedPackageItem()

/** An ad placed in the feed; [drift]: feed items passed since the last ad when it was asked for. */
class PackageAdItem<T : Ad>(val adHolder: FLAdManager.AdHolder, val drift: Int) : FeedPackageItem() {
    /**
     * The cast to T is unchecked, so a holder whose ad is not a T fails only where the value is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    val ad: T get() = adHolder.ad as T
}

/**
 * Only showEndOfFeed adds this row, and only once; contentEnd leaves it out, so new content goes
 * before it.
 */
object PackageEndOfFeedItem : FeedPackageItem()

/**
 * Flattens rows to their feed items in row order: a story gives one item, a group gives all its
 * members, and the header, ads and end row give none. neighbors, indexOfItem and notifySource all
 * rely on this.
 */
fun feedItemsOf(items: List<FeedPackageItem>): List<FeedItem> = items.flatMap {
    when (it) {
        is PackageStoryItem -> listOf(it.item.legacyItem)
        is PackageGroupItem -> it.items.map { item -> item.legacyItem }
        else -> emptyList()
    }
}

/** The feed items (story and group rows) among [items], which ad drift counts; ads and other rows are not counted. */
fun countPlacementItems(items: List<FeedPackageItem>) = items.count { it is PackageStoryItem || it is PackageGroupItem }

/** A row that plays something once scrolling stops on it. */
interface AutoPlayViewHolder {
    /**
     * Called when scrolling stops on a row whose holder has this interface; AdViewHolder uses it
     * to count an impression.
     */
    fun onScrollStopped()
}

/** Snaps the list onto page rows only. */
class PageSnapHelper(private val isPage: (View) -> Boolean) : LinearSnapHelper() {
    /**
     * Keeps LinearSnapHelper's choice only when isPage accepts it; a null result leaves the list
     * where it stopped, so the list never snaps onto the header or the end row.
     */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? = super.findSnapView(layoutManager)?.takeIf(isPage)

    fun attachTo(recyclerView: RecyclerView) = attachToRecyclerView(recyclerView)
}

/** The rows of a section feed: a header, stories, groups of short items, ads and the end of the feed. */
class GartaVioAdapter(
    private val activity: FlipboardActivity,
    private val layoutManager: LinearLayoutManager,
    private val adPlacer: FeedAdPlacer,
    private val section: Section,
    private val parentSection: Section?,
    private val subsections: List<ValidSectionLink>?,
    private val subsectionsBarState: SubsectionsBar.State?,
    private val actionsHandler: SectionActionsHandler,
    private val adViewBinder: AdViewBinder,
    private val feedConfig: NglFeedConfig,
    private val isInHomeCarousel: Boolean,
    private val maxWidth: Int,
    private val availableHeight: Int,
    private val usageTracker: SectionViewUsageTracker,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The rows in adapter order, with index 0 always PackageHeaderItem; every change below is
     * paired with a notify call for the same indices.
     */
    val items = mutableListOf<FeedPackageItem>(PackageHeaderItem)
    val itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
    /**
     * Set when the adapter is attached; layOutPendingRows does nothing while it is null.
     */
    private var list: RecyclerView? = null

    /** Height of the header row while it is laid out. */
    val headerOffset: Int get() = layoutManager.findViewByPosition(0)?.height ?: 0

    /** The first story on screen. */
    val currentItem: ValidItem?
        get() = getItemsOnScreen().firstNotNullOfOrNull { (it as? PackageStoryItem)?.item ?: (it as? PackageGroupItem)?.items?.first() }

    /**
     * The index one past the last content row: items.size, or items.size - 1 when the end-of-feed
     * row is last. For example, header, two stories and the end row give 3, so new content goes at
     * 3, just before the end row.
     */
    private val contentEnd get() = if (items.last() === PackageEndOfFeedItem) items.size - 1 else items.size

    /** Adds [item] at the end; items of the grouped type join a group row before them. */
    fun addItem(item: ValidItem) {
        // The last content row; it is the header when there is no content yet, and it may be an
        // ad, in which case a grouped item starts a new group.
        val last = items[contentEnd - 1]
        if (item.legacyItem.type == feedConfig.groupedItemType) {
            // Example with maxGroupSize 3: a group of two takes the item, while a group of three
            // is full, so a new one-item group is added.
            if (last is PackageGroupItem && last.items.size < feedConfig.maxGroupSize) {
                last.items.add(item)
                // Growing a group changes an existing row instead of adding one, so only that row
                // rebinds.
                notifyItemChanged(contentEnd - 1)
                return
            }
            items.add(contentEnd, PackageGroupItem(mutableListOf(item)))
        } else {
            items.add(contentEnd, PackageStoryItem(item))
        }
        // The add has grown contentEnd by one, so contentEnd - 1 is now the index of the new row.
        notifyItemInserted(contentEnd - 1)
    }

    fun insertItem(item: ValidItem, position: Int) {
        // Clamped so the story never goes before the header or after the end-of-feed row: position
        // 0 becomes 1, and 99 becomes 5 when contentEnd is 5. Unlike addItem, this never merges
        // grouped types.
        val index = position.coerceIn(1, contentEnd)
        items.add(index, PackageStoryItem(item))
        notifyItemInserted(index)
    }

    fun clear() {
        // Drops every row except the header, including ads and the end-of-feed row.
        items.subList(1, items.size).clear()
        notifyDataSetChanged()
    }

    /**
     * The index of the row that holds the feed item with this id, looking inside groups as well;
     * -1 when no row holds it.
     */
    fun indexOfItem(id: String) = items.indexOfFirst { row -> feedItemsOf(listOf(row)).any { it.id == id } }

    fun showEndOfFeed() {
        if (items.last() !== PackageEndOfFeedItem) {
            items.add(PackageEndOfFeedItem)
            notifyItemInserted(items.size - 1)
        }
    }

    /**
     * Places the ad after [currentPosition], so that min_items_before_shown feed items lie between
     * it and the ad before it (the holder's drift of them already passed); when the feed is not
     * that long yet the ad waits and [onPlaced] is not called.
     */
    fun placeAd(adHolder: FLAdManager.AdHolder, container: ViewGroup, currentPosition: Int, coordinator: FloatingViewCoordinator, onPlaced: () -> Unit) {
        // The number of rows to skip is whatever min_items_before_shown still needs after drift.
        // Example: currentPosition 4, min_items_before_shown 5 and drift 2 give 4 + 1 + 3 = 8;
        // with drift 6 the result is 5, right after the current row. A negative position counts as
        // 0.
        val index = max(currentPosition, 0) + 1 + max(0, adHolder.ad.min_items_before_shown - adHolder.drift)
        // index may equal contentEnd, which appends after the last content row, but may not go
        // beyond it; in that case the ad waits.
        if (index > contentEnd) return
        items.add(index, PackageAdItem<Ad>(adHolder, adHolder.drift))
        notifyItemInserted(index)
        onPlaced()
    }

    /** Removes the ad rows at [indices] (adapter indices). */
    fun removeAdItems(indices: List<Int>) {
        // Works from the highest index down, so each removal leaves the indices still to remove
        // unchanged; [2, 5] removes 5 first, then 2.
        for (index in indices.sortedDescending()) {
            // Skips indices that are out of range or that hold a row other than an ad.
            if (items.getOrNull(index) is PackageAdItem<*>) {
                items.removeAt(index)
                notifyItemRemoved(index)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        list = recyclerView
    }

    /** Lays out the rows added or removed since the last layout, so that the positions read are those on screen. */
    private fun layOutPendingRows() {
        // Runs only when a layout is pending, the list already has a width and the list is not in
        // a layout pass, so a layout never starts from inside another.
        val list = list?.takeIf { it.isLayoutRequested && it.width > 0 && !it.isComputingLayout } ?: return
        // Measures exactly at the current size, so this forced pass never changes the list's
        // bounds.
        list.measure(MeasureSpec.makeMeasureSpec(list.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(list.height, MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
    }

    fun getItemsOnScreen(): List<FeedPackageItem> {
        layOutPendingRows()
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        // A first position below 0 (NO_POSITION) means no row is on screen. toList copies the
        // rows, so later changes to items do not show through.
        return if (first < 0) emptyList() else items.subList(first, minOf(last + 1, items.size)).toList()
    }

    /** The [count] rows after the last one on screen. */
    fun getUpcomingItems(count: Int): List<FeedPackageItem> {
        layOutPendingRows()
        // With nothing on screen the last visible position is -1, so the result starts at row 0.
        // Example: rows 3 to 5 on screen and count 2 give rows 6 and 7, and fewer near the end of
        // the list.
        val start = (layoutManager.findLastVisibleItemPosition() + 1).coerceIn(0, items.size)
        return items.subList(start, minOf(start + count, items.size)).toList()
    }

    /**
     * Takes rows position - 2 through position + 2, clamped to the list, and flattens them to feed
     * items. Position 5 takes rows 3 to 7, and position 0 takes rows 0 to 2.
     */
    private fun neighbors(position: Int) = feedItemsOf(items.subList((position - 2).coerceIn(0, items.size), (position + 3).coerceIn(0, items.size)))

    fun getNeighboringUrls(position: Int): List<String> = neighbors(position).mapNotNull { it.url }

    /**
     * The neighbors' source domains, each listed once; items that have no source are left out.
     */
    fun getBrandSafetyTargetingKeys(position: Int) = BrandSafetyTargetingKeys(neighbors(position).mapNotNull { it.sourceDomain }.distinct())

    /**
     * Rebinds every row, so addStory reads the user's muted sources again.
     */
    fun refreshMutedSources() = notifyDataSetChanged()

    /**
     * Rebinds every row that holds an item from source.
     */
    fun onItemMuted(target: FeedItem, source: String) = notifySource(source)

    /**
     * Uses the item's own source domain; nothing happens when the item has none.
     */
    fun onItemUnmuted(target: FeedItem) = target.sourceDomain?.let(::notifySource)

    /**
     * Checks every row, including the members of groups, and rebinds each row with at least one
     * item from source.
     */
    private fun notifySource(source: String) = items.forEachIndexed { index, row ->
        if (feedItemsOf(listOf(row)).any { it.sourceDomain == source }) notifyItemChanged(index)
    }

    override fun getItemCount() = items.size

    /**
     * This when covers every sealed row type, so any new row type must also get a view type here.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        PackageHeaderItem -> TYPE_HEADER
        is PackageStoryItem -> TYPE_STORY
        is PackageGroupItem -> TYPE_GROUP
        is PackageAdItem<*> -> TYPE_AD
        PackageEndOfFeedItem -> TYPE_END
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Ads get the binder's AdViewHolder; every other type shares one plain vertical
        // LinearLayout that is filled at bind time.
        if (viewType == TYPE_AD) return adViewBinder.createViewHolder(parent)
        val row = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 24, 32, 24)
            // When page snapping is on, page rows take the whole availableHeight so that each
            // fills the screen; other rows wrap their content. Padding is in pixels.
            val paged = isPageItem(viewType) && FeedExperiments.isPageSnappingEnabled()
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (paged) availableHeight else ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = items[position]
        // This cast holds because adViewBinder creates every TYPE_AD holder.
        if (row is PackageAdItem<*>) return adViewBinder.bind(holder as AdViewBinder.AdViewHolder, row)
        val view = holder.itemView as LinearLayout
        // Holders are reused between rows, so the previous row's views are removed before the row
        // is filled again.
        view.removeAllViews()
        when (row) {
            PackageHeaderItem -> {
                view.addView(text(section.title, 24f, bold = true))
                if (!subsections.isNullOrEmpty()) {
                    view.addView(SubsectionsBar(activity).apply {
                        // Without a state, SubsectionsBar.State's default selects the first
                        // subsection.
                        bind(subsections, subsectionsBarState ?: SubsectionsBar.State(), actionsHandler::selectSubsection)
                    })
                }
            }
            is PackageStoryItem -> addStory(view, row.item, position)
            is PackageGroupItem -> row.items.forEach { addStory(view, it, position) }
            else -> view.addView(text(activity.getString(R.string.feed_end), 14f))
        }
    }

    /** A story: title and text, or a muted notice; tap opens it, long-press mutes or unmutes its source. */
    private fun addStory(row: LinearLayout, item: ValidItem, position: Int) {
        val feedItem = item.legacyItem
        val source = feedItem.sourceDomain
        val story = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // A story from a muted source shows only the notice and does nothing on tap; the long
        // press still works, so the user can unmute the source.
        if (source != null && source in FlipboardManager.instance.user.mutedSources) {
            story.addView(text(activity.getString(R.string.feed_muted_source, source), 14f))
        } else {
            // The headline is the title, or else the text, or else an empty string.
            story.addView(text(feedItem.title ?: feedItem.text.orEmpty(), 18f, bold = true))
            // The text appears below only when the title took the headline, so it never shows
            // twice; the source line follows when the source is known.
            listOfNotNull(feedItem.text.takeIf { feedItem.title != null }, source).forEach { story.addView(text(it, 14f)) }
            story.setOnClickListener { actionsHandler.openItem(item, position, it) }
        }
        // Returning true consumes the long press, so no click follows it.
        story.setOnLongClickListener { actionsHandler.toggleMutedSource(feedItem); true }
        row.addView(story)
    }

    private fun text(value: String, size: Float, bold: Boolean = false) = TextView(activity).apply {
        text = value
        textSize = size
        // Qualified because TextView has its own maxWidth; the adapter's value sets the widest any
        // text may be.
        maxWidth = this@GartaVioAdapter.maxWidth
        if (bold) setTypeface(typeface, Typeface.BOLD)
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_STORY = 1
        const val TYPE_GROUP = 2
        const val TYPE_AD = 3
        const val TYPE_END = 4

        /** Stories, groups and ads are pages; the header and the end of the feed are not. */
        fun isPageItem(viewType: Int) = viewType == TYPE_STORY || viewType == TYPE_GROUP || viewType == TYPE_AD
    }
}

/** Binds an ad into its row and reports what happens to it through a [GartaVioView.AdEventListener]. */
class AdViewBinder(private val activity: FlipboardActivity, private val adPlacer: FeedAdPlacer) {
    /**
     * One listener that every ad row from this binder shares.
     */
    val listener = object : GartaVioView.AdEventListener {
        override fun onAdClicked(ad: Ad) {
            // Opens the click URL with ACTION_VIEW; an ad without a click URL does nothing.
            ad.click_url?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }

        override fun onAdImpression(ad: Ad, view: View) {
            // The flag is stored on the Ad itself, so each ad is tracked once, however often its
            // row stops on screen or is bound again.
            if (!ad.impressionTracked) {
                ad.impressionTracked = true
                adPlacer.trackImpression(ad, ad.impression_tracking_urls, FLAdManager.ImpressionType.VIEWED)
            }
        }

        override fun onAdHidden(ad: Ad) = FLAdManager.log.info("Ad ${ad.position} scrolled out of view")

        override fun onAdDismissed(ad: Ad) = FLAdManager.log.info("Ad ${ad.position} dismissed")
    }

    /** An ad row; its impression counts once scrolling stops with the row on screen. */
    inner class AdViewHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row), AutoPlayViewHolder {
        var ad: Ad? = null

        override fun onScrollStopped() {
            val ad = ad ?: return
            // A "no-ad" placeholder counts no impression, and neither does a row that is not
            // shown, meaning a row that is hidden or not attached.
            if (ad.ad_type != "no-ad" && row.isShown) listener.onAdImpression(ad, row)
        }
    }

    /**
     * Same layout as the adapter's plain rows, but it always wraps its content.
     */
    fun createViewHolder(parent: ViewGroup) = AdViewHolder(LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(32, 24, 32, 24)
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    fun bind(holder: AdViewHolder, item: PackageAdItem<*>) {
        val ad = item.adHolder.ad
        // When a reused holder moves to a different ad, the old ad is reported hidden first;
        // binding the same ad again reports nothing.
        holder.ad?.takeIf { it !== ad }?.let(listener::onAdHidden)
        holder.ad = ad
        holder.row.removeAllViews()
        // A "no-ad" placeholder leaves the row empty.
        if (ad.ad_type == "no-ad") return
        holder.row.addView(TextView(activity).apply { setText(R.string.feed_sponsored) })
        holder.row.addView(TextView(activity).apply {
            text = ad.title
            textSize = 18f
            setOnClickListener { listener.onAdClicked(ad) }
        })
        holder.row.addView(TextView(activity).apply {
            text = "✕"
            contentDescription = activity.getString(R.string.feed_dismiss_ad)
            // Dismissing clears this row's views and shows a notice in their place; the adapter's
            // items are left as they are.
            setOnClickListener {
                holder.row.removeAllViews()
                holder.row.addView(TextView(activity).apply { setText(R.string.feed_ad_dismissed) })
                listener.onAdDismissed(ad)
            }
        })
    }
}
