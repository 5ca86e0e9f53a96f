// Stand-in for the minified x0_2 of a Compose build: the composition locals LocalDensity,
// LocalLayoutDirection and LocalViewConfiguration of Compose 1.7.6.
@file:Suppress("ClassName")

package androidx.compose.ui.platform

object x0_2 {
    fun d() = LocalDensity
    fun i() = LocalLayoutDirection
    fun m() = LocalViewConfiguration
}
