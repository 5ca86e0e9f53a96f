/*
 * Fixed Compose text styles grouped by role: section headers are bold with 1sp letter spacing,
 * small titles are bold, and captions are plain at 12sp.
 */
package typography

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object FlipTypography {
    object Section {
        val header = TextStyle(fontSize = 12.sp, lineHeight = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
    }

    object Title {
        val smallTitle = TextStyle(fontSize = 14.sp, lineHeight = 18.sp, fontWeight = FontWeight.Bold)
    }

    object Body {
        val caption = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    }
}
