/*
 * Only the exact property value "true" switches page snapping on.
 */
package experiments

/** Feed experiments, switched on by system properties. */
object FeedExperiments {
    fun isPageSnappingEnabled() = System.getProperty("experiment.page_snapping") == "true"
}
