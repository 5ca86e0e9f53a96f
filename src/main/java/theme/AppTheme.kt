/*
 * Compose text styles for the picker; headerStyle builds a new TextStyle on each call.
 */
package theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

object AppTheme {
    object TextStyles {
        /** The picker's header row: the same size as its top bar's title. */
        fun headerStyle() = TextStyle(fontSize = 22.sp, lineHeight = 28.sp)
    }
}
