/*
 * Holds one cached composable lambda. Unless the changed bitmask and composer.skipping allow a
 * skip, it passes the text q1.g_2.b resolves from Strings.urlContentTitle, together with an e0_2
 * style, to v1_2.c inside a trace bracket.
 */
package app.dialog.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.sp
import c0.v1_2
import resources.Strings
import t1.e0_2

object SelectUrlContentSingletons {
    val urlContentTitleLambda: (Composer, Int) -> Unit = composableLambdaInstance(-1985112736, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1985112736, changed, -1, "com.example.compose.dialog.ComposableSingletons\$SelectUrlContentScreenKt.lambda-1.<anonymous> (SelectUrlContentScreen.kt:176)")
            }

            // This follows the same text pattern as SelectMagazinesSingletons but passes 16 to the
            // first sp. The key must match the one given to traceEventStart.
            v1_2.c(q1.g_2.b(Strings.urlContentTitle, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, e0_2(0L, 16.sp, null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, 20.sp, null, 196605, null), composer, 0, 0, 32766)
            if (isTraceInProgress()) {
                traceEventEnd()
            }

        } else {
            // Reached only when changed masked with 0xb equals 2 and composer.skipping is true.
            // changed = 3 gives 3, so the text is emitted again instead.
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit
}
