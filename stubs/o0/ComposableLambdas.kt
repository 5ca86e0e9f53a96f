// Stand-in for the minified package o0 of a Compose build (composable lambdas): c_2.c makes one with
// Compose 1.7.6's composableLambdaInstance and keeps it callable with the minified composer h0.j_2.
@file:Suppress("ClassName", "UNCHECKED_CAST")

package o0

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import h0.j_2

object c_2 {
    /** [block] is a `(j_2, Int) -> Unit` or a `(scope, j_2, Int) -> Unit`; the answer takes the same arguments. */
    fun c(key: Int, tracked: Boolean, block: Any): Any {
        if (block is Function3<*, *, *, *>) {
            val body = block as (Any?, j_2, Int) -> Unit
            val lambda = composableLambdaInstance(key, tracked, { scope: Any?, c: Composer, changed: Int ->
                body(scope, j_2(c), changed)
            })
            return { scope: Any?, composer: j_2, changed: Int -> lambda(scope, composer.composer, changed); Unit }
        }
        val body = block as (j_2, Int) -> Unit
        val lambda = composableLambdaInstance(key, tracked, { c: Composer, changed: Int -> body(j_2(c), changed) })
        return { composer: j_2, changed: Int -> lambda(composer.composer, changed); Unit }
    }
}
