/*
 * The feed's top bar as a horizontal row: fixed buttons at both ends with a title taking the width
 * left over. bind sets the title and button visibility. It also remembers the parent, subsections
 * and read-more choice, so update can redo the bind with the same settings after the section
 * changes.
 */
package gartavio

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.R
import com.flipboard.data.models.ValidSectionLink
import flipboard.service.Section

/** The feed's action bar: back, app logo, section title and the section's action buttons. */
class FeedActionBar(context: Context) : LinearLayout(context) {
    private fun button(icon: Int, description: Int) = ImageButton(context).apply {
        setImageResource(icon)
        contentDescription = context.getString(description)
        background = null
        // 40 dp buttons leave the title room at phone width.
        val size = (40 * resources.displayMetrics.density).toInt()
        layoutParams = LayoutParams(size, size)
    }

    val backButton = button(android.R.drawable.ic_menu_revert, R.string.feed_back)
    val flipboardButton = button(android.R.drawable.star_big_on, R.string.feed_open_app)
    val sectionTitleView = TextView(context).apply {
        textSize = 18f
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }
    val shareButton = button(android.R.drawable.ic_menu_share, R.string.share)
    val flipButton = button(android.R.drawable.ic_menu_add, R.string.feed_flip)
    val flipComposeButton = button(android.R.drawable.ic_menu_edit, R.string.feed_flip_compose)
    val personalizeButton = button(android.R.drawable.ic_menu_preferences, R.string.feed_personalize)
    val overflowButton = button(android.R.drawable.ic_menu_more, R.string.feed_more)
    var navFrom: String? = null
    private var parentSection: Section? = null
    private var subsections: List<ValidSectionLink>? = null
    private var showReadMore = false

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(backButton)
        addView(flipboardButton)
        // Width 0 with weight 1 gives the title all width the buttons leave, ellipsized on one
        // line.
        addView(sectionTitleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // The order added sets the left-to-right order on screen.
        listOf(shareButton, flipButton, flipComposeButton, personalizeButton, overflowButton).forEach { addView(it) }
    }

    /** Shows [section]: its title (under its parent's, with a picker mark when it has subsections) and the buttons it allows. */
    fun bind(section: Section, parentSection: Section?, subsections: List<ValidSectionLink>?, showReadMoreButton: Boolean) {
        this.parentSection = parentSection
        this.subsections = subsections
        showReadMore = showReadMoreButton
        val title = if (parentSection != null) parentSection.title + " · " + section.title else section.title
        // A parent "News" and a section "Tech" with subsections show "News · Tech ▾".
        sectionTitleView.text = if (subsections.isNullOrEmpty()) title else "$title ▾"
        flipboardButton.visibility = if (showReadMoreButton) View.VISIBLE else View.GONE
        // Only the read-more and compose buttons change visibility here; the others stay as
        // created.
        flipComposeButton.visibility = if (section.isMagazine) View.VISIBLE else View.GONE
    }

    /** Shows [section] again after it changed; a magazine first takes its title from the user's magazine. */
    fun update(section: Section) {
        // refreshMetadata copies the user's magazine title first, so a rename shows in the bar.
        if (section.isMagazine) section.refreshMetadata()
        bind(section, parentSection, subsections, showReadMore)
    }
}
