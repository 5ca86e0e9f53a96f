// Stand-in for the minified package u of a Compose build (androidx.compose.foundation.layout): Spacer
// and the Row's measure policy of Compose 1.7.6.
@file:Suppress("ClassName", "UNUSED_PARAMETER", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package u

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import app.dialog.compose.compose

/** Spacer. */
object s0_2 {
    fun a(modifier: Modifier, composer: Composer, changed: Int) = composer.compose { Spacer(modifier) }
}

/** The Row's measure policy. */
object l0_2 {
    fun a(
        arrangement: Arrangement.Horizontal, alignment: Alignment.Vertical, composer: Composer, changed: Int,
    ): MeasurePolicy = composer.compose { rowMeasurePolicy(arrangement, alignment) }
}
