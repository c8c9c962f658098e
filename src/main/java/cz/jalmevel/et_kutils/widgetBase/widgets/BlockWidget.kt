package cz.jalmevel.et_kutils.widgetBase.widgets

import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat

/**
 * Common colours of the content block widgets: linkColor is a colour, the others resources.
 */
abstract class BlockWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var linkColor: Int? = null
    var textColorRes: Int? = null
    var backgroundColorRes: Int?
        get() = bgColorRes
        set(value) { bgColorRes = value }

    /**
     * Uses compact HTML mode, and the whitespace and line breaks the conversion leaves at the end
     * are trimmed.
     */
    fun html(text: String): CharSequence = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT).trimEnd()

    /** Shows text with tappable links in linkColor, in the font resource and size given. */
    fun TextView.showBlockText(text: CharSequence, colorRes: Int?, fontRes: Int?, sizePx: Float? = null) {
        this.text = text
        // Without LinkMovementMethod, links in the text are drawn but do not react to taps.
        movementMethod = LinkMovementMethod.getInstance()
        colorRes?.let { setTextColor(ContextCompat.getColor(context, it)) }
        linkColor?.let { setLinkTextColor(it) }
        // This is set even when fontRes is null, so a reused view drops the font of the widget
        // bound before.
        typeface = fontRes?.let { ResourcesCompat.getFont(context, it) }
        sizePx?.let { setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
    }
}
