// Stand-in for the minified package q1 of a Compose build (androidx.compose.ui.res): string and colour
// resources through Compose 1.7.6's stringResource / colorResource.
@file:Suppress("ClassName", "UNUSED_PARAMETER")

package q1

import androidx.compose.runtime.Composer
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import app.dialog.compose.compose

/** stringResource. */
object g_2 {
    fun b(id: Int, composer: Composer, changed: Int): String = composer.compose { stringResource(id) }
    fun c(id: Int, formatArgs: Array<Any>, composer: Composer, changed: Int): String =
        composer.compose { stringResource(id, *formatArgs) }
}

/** colorResource, as the packed Long that the minified Text and Icon take. */
object c_2 {
    fun a(id: Int, composer: Composer, changed: Int): Long = composer.compose { colorResource(id) }.value.toLong()
}
