/*
 * The signed-in user's data as sent by the content server, and its changes. Each change replaces
 * an immutable collection and then calls changed. changed posts SectionChangedEvent on the
 * companion eventBus when a section is involved, then saves the whole user to the server. Toggling
 * a muted source also posts item events on the per-instance changeBus, which is Transient and
 * therefore not serialized.
 */
package flipboard.service

import com.flipboard.data.models.Magazine
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import flipboard.model.FeedItem
import rxutil.RxBus

/**
 * The signed-in user as the content server describes it: own magazines, the ones contributed to,
 * the ones flipped into lately, the sections followed and the sources and users muted.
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
    var mutedSources: Set<String> = emptySet(),
    var mutedUserIds: Set<String> = emptySet(),
) {
    /** Item-level changes of this user: [ItemMutedEvent], [ItemUnmutedEvent]. */
    @Transient
    val changeBus = RxBus<Any>()

    class ItemMutedEvent(val target: FeedItem, val source: String)
    class ItemUnmutedEvent(val target: FeedItem)

    fun isFollowing(section: Section) = section.remoteId in following

    fun follow(section: Section) = setFollowing(section, following + section.remoteId)

    fun unfollow(section: Section) = setFollowing(section, following - section.remoteId)

    private fun setFollowing(section: Section, ids: List<String>) {
        // distinct keeps first-occurrence order, so following twice keeps one entry and unfollow's
        // minus removes it completely.
        following = ids.distinct()
        changed(section)
    }

    /** Renames the user's magazine [id] to [title]. */
    fun renameMagazine(id: String, title: String) {
        // Only magazines with the matching id are copied with the new title; the list order stays.
        magazines = magazines.map { if (it.remoteId == id) it.copy(title = title) else it }
        // Listeners receive a new Section built from the id and title, not an instance they
        // already hold.
        changed(Section(id, title, "magazine"))
    }

    /** Tells the app of the change to [section] and keeps it on the content server. */
    private fun changed(section: Section?) {
        // With a null section the user is only saved, and nothing is posted on eventBus.
        section?.let { eventBus.post(SectionChangedEvent(it)) }
        FlipboardManager.instance.saveUser(this)
    }

    /** Mutes the source of [item] (its domain), or unmutes it when it is muted already. */
    fun toggleMutedSource(item: FeedItem) {
        // An item without a source domain changes nothing: no event and no save.
        val source = item.sourceDomain ?: return
        if (source in mutedSources) {
            mutedSources = mutedSources - source
            changeBus.post(ItemUnmutedEvent(item))
        } else {
            mutedSources = mutedSources + source
            changeBus.post(ItemMutedEvent(item, source))
        }
        // A source mute is announced only on changeBus, so eventBus gets nothing here.
        changed(null)
    }

    /** Mutes the owner of [section], or unmutes them when muted already. */
    fun toggleMutedUser(section: Section) {
        val owner = section.ownerUserId ?: return
        // Toggles the owner: an owner "u1" not yet muted is added, and a second call removes it.
        mutedUserIds = if (owner in mutedUserIds) mutedUserIds - owner else mutedUserIds + owner
        changed(section)
    }

    companion object {
        /** App-wide events about sections and the user, e.g. [SectionChangedEvent]. */
        val eventBus = RxBus<Any>()
    }
}
