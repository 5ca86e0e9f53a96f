/*
 * Helpers for a feed page's views. ActionMenu is a popup menu whose items run lambdas.
 * ActivePageRecyclerViewWrapper stacks a RecyclerView inside a pull-to-refresh layout and reports
 * how far its first row has scrolled. HeaderSpaceDecoration pads the top rows, and
 * childViewHolders returns the attached view holders. The wrapper only reports scrolling after
 * setup() has run, and it reads whichever listener is set at the time of each scroll.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import toolbox.pxToDp

/** A popup menu of texts, each with its action. */
class ActionMenu(private val context: Context, anchor: View) {
    private val popup = PopupMenu(context, anchor)
    private val actions = mutableListOf<() -> Unit>()

    fun addItem(textId: Int, action: () -> Unit) = addTextItem(context.getString(textId), action)

    fun addTextItem(text: String, action: () -> Unit) {
        // Each item's id and order are its index in actions, so the click listener can run
        // actions[itemId], and items appear in the order they were added.
        popup.menu.add(0, actions.size, actions.size, text)
        actions.add(action)
    }

    fun show() {
        // The listener is attached only when the menu is shown, and it returns true to mark the
        // click as handled.
        popup.setOnMenuItemClickListener { actions[it.itemId](); true }
        popup.show()
    }
}

/** The ads placed in a feed since it was last cleared. */
class FloatingViewCoordinator {
    val placedAds = mutableListOf<Any>()

    fun reset() = placedAds.clear()
}

/** A feed's list inside its pull-to-refresh layout. */
class ActivePageRecyclerViewWrapper(context: Context) : FrameLayout(context) {
    val recyclerView = RecyclerView(context)
    /**
     * The list sits inside the refresh layout, which init makes fill this frame, so
     * pull-to-refresh covers the whole list.
     */
    val swipeRefreshLayout = SwipeRefreshLayout(context).apply { addView(recyclerView) }
    val floatingViewCoordinator = FloatingViewCoordinator()
    private var headerListener: ((Int) -> Unit)? = null

    init {
        addView(swipeRefreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** [listener] gets how far (dp) the list's first row has scrolled away, on every scroll. */
    fun setOnHeaderViewVisibilityChange(listener: (Int) -> Unit) {
        headerListener = listener
    }

    fun setup() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Position 0 has no view holder once it is recycled off screen, and Int.MAX_VALUE
                // then stands for "scrolled far away". Otherwise -header.top grows as the first
                // row moves up: a top of -90 px reports pxToDp(90).
                val header = recyclerView.findViewHolderForAdapterPosition(0)?.itemView
                headerListener?.invoke(if (header == null) Int.MAX_VALUE else pxToDp(-header.top, context))
            }
        })
    }
}

/** Space of [height] px above the first [count] rows. */
class HeaderSpaceDecoration(private val count: Int, private val height: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With count 2, adapter positions 0 and 1 get height px above them. NO_POSITION (-1) falls
        // outside the range and gets no offset.
        if (parent.getChildAdapterPosition(view) in 0 until count) outRect.top = height
    }
}

/**
 * Covers only the children attached right now, in child order, not every adapter item.
 */
fun childViewHolders(recyclerView: RecyclerView): List<RecyclerView.ViewHolder> =
    (0 until recyclerView.childCount).map { recyclerView.getChildViewHolder(recyclerView.getChildAt(it)) }
