/*
 * Once setAlphabetScroller is called, draws a fixed A to Z strip over the right edge and takes
 * touches inside it for itself. The touch height picks a letter, and the list jumps to the first
 * model widget whose normalized searchText starts with it. Touches elsewhere, and all touches
 * before the strip is enabled, go to normal RecyclerView handling.
 */
package cz.jalmevel.et_kutils.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.normalize
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter

/**
 * RecyclerView that can show a letter index at its right side; touching a letter scrolls to the
 * first widget whose searchText starts with it.
 */
class IndexFastScrollRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private val letters = ('A'..'Z').toList()
    private var showIndex = false
    /**
     * Strip width in px, also the right-edge band in which touches count as on the index.
     */
    private val indexWidthPx = getDp(20)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textSize = getDp(11f)
        textAlign = Paint.Align.CENTER
    }

    fun setAlphabetScroller() {
        showIndex = true
        invalidate()
    }

    override fun draw(c: Canvas) {
        super.draw(c)
        if (!showIndex) return
        val letterHeight = height.toFloat() / letters.size
        letters.forEachIndexed { i, letter ->
            c.drawText(letter.toString(), width - indexWidthPx / 2f, letterHeight * (i + 0.7f), paint)
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean = isOnIndex(e) || super.onInterceptTouchEvent(e)

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (!isOnIndex(e)) return super.onTouchEvent(e)
        if (e.action == MotionEvent.ACTION_DOWN || e.action == MotionEvent.ACTION_MOVE) {
            // E.g. height 520 and y 130 give 130 * 26 / 520 = 6.5, so index 6, which is G;
            // coerceIn maps touches above or below the view to A or Z.
            val letter = letters[(e.y * letters.size / height).toInt().coerceIn(0, letters.size - 1)]
            val position = (adapter as? MyDynamicWidgetRecyclerAdapter)?.model
                ?.indexOfFirst { it.searchText.normalize().startsWith(letter, ignoreCase = true) } ?: -1
            // A LinearLayoutManager puts the row at the top; other managers only scroll it into
            // view.
            if (position >= 0) (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                ?: scrollToPosition(position)
        }
        return true
    }

    private fun isOnIndex(e: MotionEvent) = showIndex && height > 0 && e.x >= width - indexWidthPx
}
