package ads

/** Limits on the ads placed in one feed. */
class AdPlacementOptions(val maxAdsPerFeed: Int = 10)
