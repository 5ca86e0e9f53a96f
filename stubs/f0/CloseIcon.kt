// Stand-in for the minified package f0 of a Compose build (androidx.compose.material.icons.outlined):
// the Close icon of Compose 1.7.6.
@file:Suppress("ClassName")

package f0

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.ui.graphics.vector.ImageVector

object c_2 {
    fun a(icons: Icons.Outlined): ImageVector = icons.Close
}
