// Stand-in for the larger app's "report a user" screen: a system dialog whose confirmation is
// sent as an analytics event instead of to a moderation service.
package reports

import android.app.Activity
import android.app.AlertDialog
import analytics.Analytics

object ReportUserDialog {
    fun show(activity: Activity, userId: String, username: String, sectionId: String) {
        AlertDialog.Builder(activity)
            .setTitle("Report $username?")
            .setPositiveButton(android.R.string.ok) { _, _ -> Analytics.upload("report_user", mapOf("user_id" to userId, "section_id" to sectionId)) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
