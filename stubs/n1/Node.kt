// Stand-in for the minified package n1 of a Compose build (androidx.compose.ui.node): the layout node's
// constructor and setters, from Compose 1.7.6's ComposeUiNode companion.
@file:Suppress("ClassName", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package n1

import androidx.compose.ui.node.ComposeUiNode

object a_2 {
    /**
     * ComposeUiNode's companion: a() the constructor; d(), b(), c(), f() set the measure policy, density,
     * layout direction and view configuration.
     */
    object i0 {
        internal fun a() = ComposeUiNode.Constructor
        internal fun d() = ComposeUiNode.SetMeasurePolicy
        internal fun b() = ComposeUiNode.SetDensity
        internal fun c() = ComposeUiNode.SetLayoutDirection
        internal fun f() = ComposeUiNode.SetViewConfiguration
    }
}
