// Stand-in for opening the full app from the light reader variant: the system's launcher intent
// for the full app's package, else its store page.
package util

import android.content.Context
import android.content.Intent
import android.net.Uri

fun openFlipboardApp(context: Context, navFrom: String, from: String) {
    val launch = context.packageManager.getLaunchIntentForPackage("app.gartavio.full")
        ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app.gartavio.full&referrer=$from"))
    context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
