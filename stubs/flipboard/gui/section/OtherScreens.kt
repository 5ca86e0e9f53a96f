// Stand-ins for screens of the larger app that the section feed opens: the item viewer (the
// system's viewer for the item's link) and the subsection picker (a system list dialog).
package flipboard.gui.section

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import com.flipboard.data.models.ValidSectionLink
import flipboard.model.ValidItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import util.ActivityUtil

/** Opens the item's link. */
fun openItem(item: ValidItem, section: Section, index: Int, activity: Activity, isPreselected: Boolean, sourceView: View?, navFrom: String) {
    val url = item.legacyItem.url ?: return
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * Lists the subsections of [parentSection] (or, without them, the sections the user follows);
 * the one picked goes to [onSelected], else it is opened.
 */
class SubsectionPicker(
    private val activity: Activity,
    private val section: Section,
    private val parentSection: Section? = null,
    private val subsections: List<ValidSectionLink>? = null,
    private val onSelected: ((ValidSectionLink) -> Unit)? = null,
) {
    fun show() {
        val links = subsections ?: FlipboardManager.instance.user.following.map { ValidSectionLink(it) }
        AlertDialog.Builder(activity)
            .setTitle(parentSection?.title ?: section.title)
            .setItems(links.map { it.title ?: it.remoteId }.toTypedArray()) { _, which ->
                onSelected?.invoke(links[which]) ?: ActivityUtil.openSectionLink(activity, links[which])
            }
            .show()
    }
}
