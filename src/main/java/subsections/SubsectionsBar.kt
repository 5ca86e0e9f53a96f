/*
 * A horizontal bar of text tabs, one per subsection, rebuilt on each bind; a tap reports the
 * chosen link.
 */
package subsections

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import com.flipboard.data.models.ValidSectionLink

/** A row of a section's subsections; the selected one is bold. */
class SubsectionsBar(context: Context) : LinearLayout(context) {
    data class State(val selectedIndex: Int = 0)

    fun bind(subsections: List<ValidSectionLink>, state: State, onSelected: (ValidSectionLink) -> Unit) {
        /**
         * Cleared first, so binding again replaces the tabs instead of adding more.
         */
        removeAllViews()
        subsections.forEachIndexed { index, link ->
            addView(TextView(context).apply {
                // Uses remoteId when a link has no title.
                text = link.title ?: link.remoteId
                setPadding(24, 12, 24, 12)
                // A selectedIndex outside the list makes no tab bold. Padding is in pixels.
                if (index == state.selectedIndex) setTypeface(typeface, Typeface.BOLD)
                setOnClickListener { onSelected(link) }
            })
        }
    }
}
