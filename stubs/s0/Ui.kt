// Stand-in for the minified package s0 of a Compose build (androidx.compose.ui): the Modifier companion
// and Alignment of Compose 1.7.6.
@file:Suppress("ClassName")

package s0

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Modifier; k0 is its companion. */
object g_2 {
    val k0: Modifier = Modifier
}

/** Alignment; l() is Alignment.Top. */
object a_2 {
    object a {
        fun l(): Alignment.Vertical = Alignment.Top
    }
}
