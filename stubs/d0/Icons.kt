// Stand-in for the minified package d0 of a Compose build (androidx.compose.material.icons): the
// Outlined icon set of Compose 1.7.6.
@file:Suppress("ClassName")

package d0

import androidx.compose.material.icons.Icons

object a_2 {
    object b_2 {
        val a = Icons.Outlined
    }
}
