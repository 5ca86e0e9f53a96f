// Stand-in for the minified package f2 of a Compose build (androidx.compose.ui.unit): sp and dp of
// Compose 1.7.6.
@file:Suppress("ClassName")

package f2

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** n.sp */
object t_2 {
    fun f(n: Int): TextUnit = n.sp
}

/** n.dp */
object h_2 {
    fun q(n: Int): Dp = n.dp
}
