/*
 * Ad fetching and placement for feeds. FLAdManager wraps the ad network with a blocking request
 * and per-URL impression reports. FeedAdPlacer requests at most one ad at a time on a worker
 * thread and posts the answer to the main thread. It keeps that ad as pending and hands it out
 * again on each fetchAd until onAdPlaced takes it. A generation counter, bumped by reset,
 * discardAdsAfter and release, drops answers to earlier requests. Placed ads live in the caller's
 * TreeMap, read through placedAdsProvider.
 */
package flipboard.service

import adnetwork.AdNetwork
import ads.AdPlacementOptions
import android.content.Context
import android.os.Handler
import android.os.Looper
import flipboard.gui.FloatingViewCoordinator
import flipboard.gui.board.BrandSafetyTargetingKeys
import flipboard.model.Ad
import util.TagLogger
import java.util.SortedMap
import java.util.TreeMap
import kotlin.concurrent.thread

/** The app's side of the ad network: ad requests and impression tracking. */
object FLAdManager {
    val log = TagLogger.create("ads")

    /** An ad and the number of feed items the reader had passed since the last ad when it was asked for. */
    class AdHolder(val ad: Ad, val drift: Int)

    enum class ImpressionType { VIEWED, SKIPPED }

    /** Blocking. */
    fun requestAd(sectionId: String, widthDp: Int, heightDp: Int, isLandscape: Boolean, neighboringUrls: List<String>, keys: BrandSafetyTargetingKeys): Ad? =
        AdNetwork.requestAd(sectionId, widthDp, heightDp, isLandscape, neighboringUrls, keys.sourceDomains)

    fun trackImpression(ad: Ad, urls: List<String>, type: ImpressionType) {
        // One network call per URL, in order, each tagged with the type's name (VIEWED or
        // SKIPPED).
        urls.forEach { AdNetwork.recordImpression(it, type.name) }
    }
}

/**
 * Decides which ad goes where in a feed: fetches one ad at a time ahead of the reader, hands it to
 * [onAdReady] until it is placed, and answers which placed ads ([placedAdsProvider], keyed by adapter
 * index) lie in a range.
 */
class FeedAdPlacer(
    private val context: Context,
    private val isHomeFeed: Boolean,
    private val options: AdPlacementOptions,
    private val placedAdsProvider: () -> TreeMap<Int, FLAdManager.AdHolder>,
    private val onAdReady: (FLAdManager.AdHolder) -> Unit,
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var pending: FLAdManager.AdHolder? = null
    private var fetching = false
    /** Bumped by reset/discard, so an answer to an older request is dropped. */
    private var generation = 0
    private var adCount = 0
    private var released = false

    fun fetchAd(
        section: Section,
        sectionId: String,
        widthDp: Int,
        heightDp: Int,
        position: Int,
        drift: Int,
        isLandscape: Boolean,
        coordinator: FloatingViewCoordinator,
        neighboringUrls: () -> List<String>,
        brandSafetyKeys: () -> BrandSafetyTargetingKeys,
    ) {
        // Nothing happens once released or while a request is in flight; the posted answer or
        // dropPending clears fetching.
        if (released || fetching) return
        // An ad fetched but not yet placed is offered again instead of fetching another, so at
        // most one ad waits.
        pending?.let { onAdReady(it); return }
        // One ad ahead of the reader at a time, and no more than the feed allows.
        if (placedAdsProvider().ceilingKey(position + 1) != null || coordinator.placedAds.size >= options.maxAdsPerFeed) return
        fetching = true
        val requested = generation
        // Both lambdas run on the calling thread before the worker starts.
        val urls = neighboringUrls()
        val keys = brandSafetyKeys()
        thread(name = "ad-fetch") {
            val ad = try {
                FLAdManager.requestAd(sectionId, widthDp, heightDp, isLandscape, urls, keys)
            } catch (e: Exception) {
                FLAdManager.log.info("Ad request failed: $e")
                null
            }
            mainHandler.post {
                // A reset or discard in between changes generation, so this answer is dropped;
                // dropPending has already cleared fetching.
                if (requested == generation && !released) {
                    fetching = false
                    if (ad != null) {
                        // Ads are numbered 1, 2, 3 ... in the order they arrive since the last
                        // reset.
                        ad.position = ++adCount
                        val holder = FLAdManager.AdHolder(ad, drift)
                        pending = holder
                        onAdReady(holder)
                    }
                }
            }
        }
    }

    /**
     * A view of the provider's map with the given inclusiveness: (5, false, 20, true) covers
     * indices 6 to 20.
     */
    fun getAdsInRange(from: Int, fromInclusive: Boolean, to: Int, toInclusive: Boolean): SortedMap<Int, FLAdManager.AdHolder> =
        placedAdsProvider().subMap(from, fromInclusive, to, toInclusive)

    /** Drops the ad waiting to be placed and answers the indices of placed ads after [position]. */
    fun discardAdsAfter(position: Int): List<Int> {
        dropPending()
        // Strictly after position: with placed ads at 4, 9 and 15 and position 9, the result is
        // [15].
        return placedAdsProvider().tailMap(position, false).keys.toList()
    }

    fun onAdPlaced(adHolder: FLAdManager.AdHolder, section: Section, coordinator: FloatingViewCoordinator) {
        // Only the exact pending holder (identity check) clears pending. Every placed ad is added
        // to the coordinator and counts toward maxAdsPerFeed.
        if (pending === adHolder) pending = null
        coordinator.placedAds.add(adHolder)
    }

    fun trackImpression(ad: Ad, urls: List<String>, type: FLAdManager.ImpressionType) = FLAdManager.trackImpression(ad, urls, type)

    fun reset() {
        dropPending()
        // Ads fetched after a reset are numbered from 1 again. The coordinator's list is left as
        // it is.
        adCount = 0
    }

    fun release() {
        // Nothing sets released back, so fetchAd stays inert for good.
        released = true
        reset()
    }

    private fun dropPending() {
        pending = null
        fetching = false
        // Bumping generation makes any request in flight be dropped when it answers.
        generation++
    }
}
