// Stand-ins for screens of the larger app that the section feed opens: personalizing a section,
// editing a magazine and inviting contributors. Each is a small system dialog or the share sheet.
package flipboard.gui.board

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.widget.EditText
import com.flipboard.data.models.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import util.SectionActionsHandler

object PersonalizeBottomSheet {
    /** Asks whether to personalize [section]; [onDone] gets the answer. */
    fun show(activity: Activity, section: Section, method: UsageEvent.MethodEventData, navFrom: String, onDone: (Boolean) -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("Personalize ${section.title}")
            .setMessage("Show more stories like the ones in this section?")
            .setPositiveButton(android.R.string.ok) { _, _ -> onDone(true) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onDone(false) }
            .show()
    }
}

/** Shows the magazine's title for editing; OK saves it for the user. */
fun editMagazine(magazine: Magazine, activity: Activity, section: Section?, navFrom: String) {
    val title = EditText(activity).apply { setText(magazine.title) }
    AlertDialog.Builder(activity).setTitle("Edit magazine").setView(title)
        .setPositiveButton(android.R.string.ok) { _, _ ->
            FlipboardManager.instance.user.renameMagazine(magazine.remoteId, title.text.toString())
        }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

/** Shares an invitation to contribute to the magazine through the system share sheet. */
fun inviteContributors(activity: Activity, section: Section, method: UsageEvent.MethodEventData, navFrom: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "Contribute to ${section.title}: " + SectionActionsHandler.sectionLink(section))
    activity.startActivity(Intent.createChooser(send, "Invite contributors"))
}
