/*
 * Turns ItemTouchHelper swipes and drags into adapter-position callbacks on the delegate, which
 * must change its data to match; MyDynamicWidgetRecyclerAdapter implements that delegate.
 */
package cz.jalmevel.et_kutils.widgetBase

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * ItemTouchHelper callback: rows are swiped sideways and/or dragged up and down, as type says.
 */
class SwipeAndDragHelper(private val delegate: SwipeAndDragHelperDelegate, private val type: Type) : ItemTouchHelper.Callback() {

    enum class Type { SWIPE, DRAG, SWIPE_AND_DRAG }

    interface SwipeAndDragHelperDelegate {
        fun onViewMoved(oldPosition: Int, newPosition: Int)
        fun onViewSwiped(position: Int)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // SWIPE allows no dragging and DRAG no swiping; SWIPE_AND_DRAG allows up and down drags
        // and start and end swipes.
        val dragFlags = if (type == Type.SWIPE) 0 else ItemTouchHelper.UP or ItemTouchHelper.DOWN
        val swipeFlags = if (type == Type.DRAG) 0 else ItemTouchHelper.START or ItemTouchHelper.END
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        delegate.onViewMoved(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true makes ItemTouchHelper treat the row as now at the target's position.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        delegate.onViewSwiped(viewHolder.adapterPosition)
    }
}
