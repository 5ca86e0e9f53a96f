/*
 * Wraps Material's IconButton, which blocks taps when disabled; the vector's name serves as the
 * content description, and a disabled icon is drawn with its tint at 0.38 alpha.
 */
package buttons

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A Material icon button tinted with [iconTintColor]; it ignores taps while [isEnabled] is false.
 */
@Composable
fun IconButton(
    imageVector: ImageVector,
    onClick: () -> Unit,
    isEnabled: Boolean = true,
    iconTintColor: Color = Color.Unspecified,
) {
    androidx.compose.material.IconButton(onClick = onClick, enabled = isEnabled) {
        Icon(
            imageVector,
            contentDescription = imageVector.name,
            tint = if (isEnabled) iconTintColor else iconTintColor.copy(alpha = 0.38f)
        )
    }
}
