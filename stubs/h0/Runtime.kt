// Stand-in for the minified package h0 of a Compose build (the Compose runtime): the composer, tracing,
// node updaters and the applier check, each handing on to Compose 1.7.6's runtime.
@file:Suppress("ClassName", "FunctionName", "UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalComposeApi::class)

package h0

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.node.ComposeUiNode

/** The composer: wraps Compose's own [Composer]; a source composable passes `j_2(currentComposer)`. */
class j_2(val composer: Composer) {
    fun j(): Boolean = composer.skipping
    fun I() = composer.skipToGroupEnd()
    fun z(key: Int) = composer.startReplaceableGroup(key)
    fun O() = composer.endReplaceableGroup()
    fun <T> a(local: CompositionLocal<T>): T = composer.consume(local)
    fun l(): Applier<*> = composer.applier
    fun E() = composer.startReusableNode()
    fun g(): Boolean = composer.inserting
    fun <T> s(factory: () -> T) = composer.createNode(factory)
    fun q() = composer.useNode()
    fun F() = composer.disableReusing()
    fun d() = composer.enableReusing()
    fun u() = composer.endNode()

    /** Runs [content] as a composable in this composer and answers its result. */
    fun <R> compose(content: @Composable () -> R): R = (content as (Composer, Int) -> R)(composer, 0)
}

/** The Applier type. */
typealias f_2 = Applier<*>

/** invalidApplier. */
object i_2 {
    fun c() = invalidApplier()
}

/** Tracing: isTraceInProgress, traceEventStart, traceEventEnd. */
object l_2 {
    fun O(): Boolean = isTraceInProgress()
    fun Z(key: Int, dirty1: Int, dirty2: Int, info: String) = traceEventStart(key, dirty1, dirty2, info)
    fun Y() = traceEventEnd()
}

/** Updater and its set. */
object k2_2 {
    internal fun a(composer: j_2): Updater<ComposeUiNode> = Updater(composer.composer)
    fun <T, V> b(updater: Updater<T>, value: V, block: T.(V) -> Unit) = updater.set(value, block)
}

/** SkippableUpdater: b is its constructor on the composer, a boxes it. */
object p1_2 {
    fun b(composer: j_2): Composer = composer.composer
    internal fun a(composer: Composer) = SkippableUpdater<ComposeUiNode>(composer)
}
