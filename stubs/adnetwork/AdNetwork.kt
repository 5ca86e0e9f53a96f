// Stand-in for the ad network that the app's FLAdManager talks to: it answers every request with a
// native ad (numbered in order, shown after two items) and records the impressions reported to it.
package adnetwork

import flipboard.model.Ad

object AdNetwork {
    private var served = 0

    /** (tracking url, impression type) in the order reported. */
    val impressions = mutableListOf<Pair<String, String>>()

    @Synchronized
    fun requestAd(sectionId: String, widthDp: Int, heightDp: Int, isLandscape: Boolean, neighboringUrls: List<String>, sourceDomains: List<String>): Ad {
        val n = ++served
        return Ad("native", "Sponsored story $n", "https://example.com/ad/$n", listOf("adnetwork:impression/$n"), 2)
    }

    @Synchronized
    fun recordImpression(url: String, type: String) {
        impressions.add(url to type)
    }
}
