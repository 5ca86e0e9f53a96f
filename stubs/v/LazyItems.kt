// Stand-in for the minified package v of a Compose build (androidx.compose.foundation.lazy): the lazy
// list item scope of Compose 1.7.6.
@file:Suppress("ClassName")

package v

import androidx.compose.foundation.lazy.LazyItemScope

typealias g_2 = LazyItemScope
