/*
 * Gives checkboxes the app's colors from resources; colors() reads resources, so it must be called
 * during composition.
 */
package checkbox

import androidx.compose.material.CheckboxColors
import androidx.compose.material.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import resources.R

object FlipCheckboxDefaults {
    @Composable
    fun colors(): CheckboxColors = CheckboxDefaults.colors(
        checkedColor = colorResource(R.color.refresh_indicator),
        uncheckedColor = colorResource(R.color.onSurface50),
        checkmarkColor = colorResource(R.color.menuBackground)
    )
}
