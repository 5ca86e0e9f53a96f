/*
 * Launches the create-flip activity for one magazine and sends its result back through a callback
 * on the host activity.
 */
package util

import android.app.Activity
import android.content.Intent
import com.flipboard.data.models.ValidSectionLink
import flipboard.activities.FlipboardActivity

/**
 * Opens the create-flip flow for the magazine [remoteId]; [callback] gets its result. Needs a
 * [FlipboardActivity], which delivers the result.
 */
fun openFlipCompose(
    activity: Activity,
    profileSectionLink: ValidSectionLink?,
    remoteId: String,
    requestCode: Int,
    callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit
) {
    // The target is named by a string, so it is resolved only when the intent is started; the
    // remoteId extra tells the flow which magazine to use.
    val intent = Intent().setClassName(activity, "com.flipboard.flip_compose.dialog.CreateFlipActivity")
        .putExtra("remoteId", remoteId)
    (activity as FlipboardActivity).startActivityForResult(intent, requestCode, callback)
}
