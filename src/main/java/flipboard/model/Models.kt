/*
 * Feed data models: the serializable FeedItem sent by the server, a wrapper for items fit for a
 * row, the grouping settings and the ad record whose mutable fields are filled during placement.
 */
package flipboard.model

import kotlinx.serialization.Serializable

/** One item of a section's feed, as the content server sends it. */
@Serializable
class FeedItem(
    val id: String,
    val type: String = "post",
    val title: String? = null,
    val url: String? = null,
    val imageUrl: String? = null,
    val text: String? = null,
    val sourceDomain: String? = null,
    val preselected: Boolean = false,
)

/** A feed item that has what a feed row needs: an id and a title or text. */
class ValidItem(val legacyItem: FeedItem) {
    val id: String get() = legacyItem.id
}

/**
 * An id of "x" with text but no title passes. An empty id, or neither a title nor text, gives
 * null.
 */
fun FeedItem.toValidItem(): ValidItem? =
    if (id.isNotEmpty() && (title != null || text != null)) ValidItem(this) else null

/** How a feed lays out its items: consecutive items of [groupedItemType] share one row, up to [maxGroupSize]. */
class NglFeedConfig(val groupedItemType: String = "status", val maxGroupSize: Int = 3)

/** An ad from the ad network; [position] is its 1-based number in the feed, set by the placer. */
class Ad(
    val ad_type: String,
    val title: String? = null,
    val click_url: String? = null,
    val impression_tracking_urls: List<String> = emptyList(),
    val min_items_before_shown: Int = 0,
) {
    /**
     * Stays 0 until FeedAdPlacer numbers the ad from its running count.
     */
    var position = 0
    var placementIndex = -1
    var sectionId: String? = null
    var impressionTracked = false
}
