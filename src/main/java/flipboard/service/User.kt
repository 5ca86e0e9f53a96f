package flipboard.service

import com.flipboard.data.models.Magazine
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import flipboard.model.FeedItem
import rxutil.RxBus

/**
 * The signed-in user as the content server describes it: own magazines, the ones contributed to,
 * the ones flipped into lately and the sections followed.
 */
@Serializable
class User(
    @SerialName("userId") val uid: String,
    val name: String = "",
    val avatarUrl: String? = null,
    var magazines: List<Magazine> = emptyList(),
    var contributorMagazines: List<Magazine> = emptyList(),
    var recentMagazineIds: List<String> = emptyList(),
    var following: List<String> = emptyList(),
) {
    /** Item-level changes of this user: [ItemMutedEvent], [ItemUnmutedEvent]. */
    @Transient
    val changeBus = RxBus<Any>()
    @Transient
    var mutedSources: Set<String> = emptySet()
    @Transient
    var mutedUserIds: Set<String> = emptySet()

    class ItemMutedEvent(val target: FeedItem, val source: String)
    class ItemUnmutedEvent(val target: FeedItem)

    fun isFollowing(section: Section) = section.remoteId in following

    fun follow(section: Section) = setFollowing(section, following + section.remoteId)

    fun unfollow(section: Section) = setFollowing(section, following - section.remoteId)

    private fun setFollowing(section: Section, ids: List<String>) {
        following = ids.distinct()
        eventBus.post(SectionChangedEvent(section))
    }

    /** Mutes the source of [item] (its domain), or unmutes it when it is muted already. */
    fun toggleMutedSource(item: FeedItem) {
        val source = item.sourceDomain ?: return
        if (source in mutedSources) {
            mutedSources = mutedSources - source
            changeBus.post(ItemUnmutedEvent(item))
        } else {
            mutedSources = mutedSources + source
            changeBus.post(ItemMutedEvent(item, source))
        }
    }

    /** Mutes the owner of [section], or unmutes them when muted already. */
    fun toggleMutedUser(section: Section) {
        val owner = section.ownerUserId ?: return
        mutedUserIds = if (owner in mutedUserIds) mutedUserIds - owner else mutedUserIds + owner
        eventBus.post(SectionChangedEvent(section))
    }

    companion object {
        /** App-wide events about sections and the user, e.g. [SectionChangedEvent]. */
        val eventBus = RxBus<Any>()
    }
}
