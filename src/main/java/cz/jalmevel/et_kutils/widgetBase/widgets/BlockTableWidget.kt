/*
 * Rebuilds the whole table on every bind. Old views are removed, and each row becomes a horizontal
 * LinearLayout of vertical cell layouts. Every widget in a cell creates and binds its own holder
 * outside any RecyclerView.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import cz.jalmevel.et_kutils.R

/**
 * A table: rows of cells, each cell a column of widgets. Columns share the width by weights (a
 * column without one gets 1), equally when there are none.
 */
class BlockTableWidget : BlockWidget() {
    var gridArray = ArrayList<ArrayList<ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>>>()
    var weights: IntArray? = null

    override val viewLayoutId: Int
        get() = R.layout.widget_block_table

    override fun bind(holder: DynamicViewHolder) {
        val table = holder.itemView.findViewById<LinearLayout>(R.id.widgetBlockTable)
        table.removeAllViews()
        gridArray.forEach { row ->
            val rowLayout = LinearLayout(table.context)
            row.forEachIndexed { i, cell ->
                val weight = weights?.getOrNull(i)?.takeIf { it > 0 } ?: 1
                val cellLayout = LinearLayout(table.context).apply { orientation = LinearLayout.VERTICAL }
                cell.forEach { widget ->
                    val cellHolder = widget.getViewHolder(cellLayout)
                    widget.bindView(cellHolder)
                    cellLayout.addView(cellHolder.itemView)
                }
                rowLayout.addView(cellLayout, LinearLayout.LayoutParams(0, WRAP_CONTENT, weight.toFloat()))
            }
            table.addView(rowLayout)
        }
    }
}
