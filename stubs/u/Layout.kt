// Stand-in for the minified package u of a Compose build (androidx.compose.foundation.layout): size
// modifiers, Spacer, Arrangement and the Row's measure policy and scope of Compose 1.7.6.
@file:Suppress("ClassName", "UNUSED_PARAMETER", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package u

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Dp
import app.dialog.compose.compose

/** Size modifiers: r = height, l = fillMaxWidth (bit 0 of the mask: default fraction). */
object p0_2 {
    fun r(modifier: Modifier, height: Dp): Modifier = modifier.height(height)
    fun l(modifier: Modifier, fraction: Float, mask: Int, marker: Any?): Modifier =
        modifier.fillMaxWidth(if (mask and 1 != 0) 1f else fraction)
}

/** Spacer. */
object s0_2 {
    fun a(modifier: Modifier, composer: Composer, changed: Int) = composer.compose { Spacer(modifier) }
}

/** Arrangement; b() is Arrangement.Start. */
object a_2 {
    object a {
        fun b(): Arrangement.Horizontal = Arrangement.Start
    }
}

/** The Row's measure policy. */
object l0_2 {
    fun a(
        arrangement: Arrangement.Horizontal, alignment: Alignment.Vertical, composer: Composer, changed: Int,
    ): MeasurePolicy = composer.compose { rowMeasurePolicy(arrangement, alignment) }
}

/** The Row's scope. */
object o0_2 {
    val a: RowScope = RowScopeInstance
}
