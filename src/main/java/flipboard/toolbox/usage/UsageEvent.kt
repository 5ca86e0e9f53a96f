/*
 * Analytics events built by chaining set calls and uploaded once with submit.
 */
package flipboard.toolbox.usage

import analytics.Analytics

/** A usage (analytics) event: a name and its properties, uploaded on [submit]. */
class UsageEvent(val name: String) {
    val properties = linkedMapOf<String, Any?>()

    /**
     * Setting a key again replaces its value but keeps the key's first position in the ordered
     * map.
     */
    fun set(key: String, value: Any?) = apply { properties[key] = value }

    /**
     * toMap uploads a copy, so later set calls don't change what was sent.
     */
    fun submit() = Analytics.upload(name, properties.toMap())

    /** How the user got to a feed, when it was filtered. */
    class Filter(val name: String)

    @Suppress("EnumEntryName")
    enum class MethodEventData { personalize, overflow_menu }
}
