// Stand-in for the minified package l1 of a Compose build (androidx.compose.ui.layout): the modifier
// materializer of Compose 1.7.6's Layout.
@file:Suppress("ClassName", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package l1

import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.materializerOf
import androidx.compose.ui.node.ComposeUiNode

object x_2 {
    internal fun a(modifier: Modifier): (SkippableUpdater<ComposeUiNode>, Composer, Int) -> Unit {
        val materializer = materializerOf(modifier) as ComposableLambda
        return { updater, composer, changed -> materializer(updater, composer, changed); Unit }
    }
}
