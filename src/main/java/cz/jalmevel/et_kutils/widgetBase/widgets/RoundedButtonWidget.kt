/*
 * Every property is applied only in bind, so a change shows on the next bind. bind sets the text
 * colour resource, a fill colour (colorPrimary when fillColor is null), the corner radius and the
 * size. The enable flag sets isEnabled, the alpha and whether the click listener is attached.
 * bindDefault keeps the row-level click off, so only the drawn button reacts.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getDp

/**
 * A rounded button filled with fillColor (a colour); a disabled button is drawn faded and takes
 * no clicks.
 */
class RoundedButtonWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var text: String = ""
    var fillColor: Int? = null
    var heightPx: Int = 50.getDp()
    var widthPx: Int = ViewGroup.LayoutParams.MATCH_PARENT
    /**
     * 25dp is half of the default 50dp height, so both ends are fully round. If heightPx changes,
     * change this too to keep that shape.
     */
    var roundRadiusPx: Float = 25f.getDp()
    private var textColorRes: Int = R.color.white
    private var enable: Boolean = true

    override val viewLayoutId: Int
        get() = R.layout.widget_rounded_button

    fun setTextColorRes(res: Int) {
        textColorRes = res
    }

    fun isEnable(): Boolean = enable

    /**
     * This only stores the flag. The button shows it at the next bind.
     */
    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    override fun bindDefault(holder: DynamicViewHolder) {
        // the button itself takes the click, not the whole row
        val listener = onClickListener
        onClickListener = null
        super.bindDefault(holder)
        // The listener is restored after super.bindDefault so that bind can still hand it to the
        // button.
        onClickListener = listener
    }

    override fun bind(holder: DynamicViewHolder) {
        val button = holder.itemView.findViewById<TextView>(R.id.widgetRoundedButton)
        button.text = text
        button.setTextColor(ContextCompat.getColor(button.context, textColorRes))
        button.background = GradientDrawable().apply {
            setColor(fillColor ?: ContextCompat.getColor(button.context, R.color.colorPrimary))
            cornerRadius = roundRadiusPx
        }
        // Reassigning layoutParams, rather than only changing the object, makes the view lay
        // itself out again with the new size.
        button.layoutParams = button.layoutParams.apply {
            height = heightPx
            width = widthPx
        }
        button.isEnabled = enable
        button.alpha = if (enable) 1f else 0.4f
        // A disabled button gets no listener, and its alpha drops to 0.4.
        button.setOnClickListener(if (enable) onClickListener else null)
    }
}
