/*
 * Builds usage events that start with a section's key-value info, adds event-specific numbers, and
 * submits them.
 */
package usage

import flipboard.model.Ad
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Copies every pair of sectionInfo onto a new event called name; callers chain more set calls and
 * then submit.
 */
fun createUsageEvent(sectionInfo: Map<String, String>, name: String): UsageEvent =
    UsageEvent(name).apply { sectionInfo.forEach { (key, value) -> set(key, value) } }

/** Reports where an ad was shown: its index among the feed's items, its number and the drift before it. */
fun trackAdPlacement(section: Section, placementIndex: Int, adIndex: Int, drift: Int, ad: Ad) {
    createUsageEvent(section.usageInfo, "ad_placement")
        .set("placement_index", placementIndex)
        .set("ad_index", adIndex)
        .set("drift", drift)
        .set("ad_type", ad.ad_type)
        .submit()
}
