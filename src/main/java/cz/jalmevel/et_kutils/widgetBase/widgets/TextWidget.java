/*
 * Fills the row's TextView at bind with the text, a style-based typeface, the gravity, a colour
 * resolved from a resource and the size. When no size is set, 16sp is used, which follows the
 * user's font scale. A set size is applied as raw pixels.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.jetbrains.annotations.NotNull;

import cz.jalmevel.et_kutils.R;

/**
 * A line of text: size in px, typeface style (Typeface.BOLD...), gravity and colour resource.
 */
public class TextWidget extends MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private String text = "";
    /**
     * Null means the 16sp default in bind. Any value is taken as pixels.
     */
    private Float textSizePx = null;
    /**
     * This holds a style constant such as Typeface.BOLD, not a Typeface. bind turns it into the
     * default typeface in that style.
     */
    private int typeface = Typeface.NORMAL;
    private int gravity = Gravity.START;
    /**
     * This is a resource id, resolved with ContextCompat.getColor at bind. A value that is not a
     * colour resource makes that lookup throw.
     */
    private int textColorRes = R.color.black;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public Float getTextSizePx() { return textSizePx; }
    public void setTextSizePx(Float textSizePx) { this.textSizePx = textSizePx; }
    public int getTypeface() { return typeface; }
    public void setTypeface(int typeface) { this.typeface = typeface; }
    public int getGravity() { return gravity; }
    public void setGravity(int gravity) { this.gravity = gravity; }
    public void setTextColorRes(int textColorRes) { this.textColorRes = textColorRes; }

    @Override
    public int getViewLayoutId() { return R.layout.widget_text; }

    @Override
    public void bind(@NotNull DynamicViewHolder holder) {
        TextView textView = holder.itemView.findViewById(R.id.widgetTextView);
        textView.setText(text);
        textView.setTypeface(Typeface.defaultFromStyle(typeface));
        textView.setGravity(gravity);
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), textColorRes));
        if (textSizePx != null) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        else textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }
}
