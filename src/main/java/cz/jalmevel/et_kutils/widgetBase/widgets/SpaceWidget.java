/*
 * A row with a single view whose height, margins and background are set at bind. By default
 * everything is zero and the colour is transparent. A divider is made from a small heightPx, an
 * opaque colour resource and side margins. For example, heightPx 1 and marginLeftPx 16 give a 1px
 * line inset 16px from the left. The constructor zeroes the paddings so that only these margins
 * space the line.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;

import cz.jalmevel.et_kutils.R;

/**
 * An empty row heightPx high, or a line of the colour resource color inside its margins.
 */
public class SpaceWidget extends MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private int heightPx = 0;
    private int marginLeftPx = 0;
    private int marginRightPx = 0;
    private int marginTopPx = 0;
    private int marginBottomPx = 0;
    /**
     * This is a colour resource id, not an ARGB value, because bind passes it to
     * setBackgroundResource.
     */
    private int color = R.color.transparent;

    public SpaceWidget() {
        setPaddingLeftPx(0);
        setPaddingRightPx(0);
        setPaddingTopPx(0);
        setPaddingBottomPx(0);
    }

    public int getHeightPx() { return heightPx; }
    public void setHeightPx(int heightPx) { this.heightPx = heightPx; }
    public int getMarginLeftPx() { return marginLeftPx; }
    public void setMarginLeftPx(int marginLeftPx) { this.marginLeftPx = marginLeftPx; }
    public int getMarginRightPx() { return marginRightPx; }
    public void setMarginRightPx(int marginRightPx) { this.marginRightPx = marginRightPx; }
    public int getMarginTopPx() { return marginTopPx; }
    public void setMarginTopPx(int marginTopPx) { this.marginTopPx = marginTopPx; }
    public int getMarginBottomPx() { return marginBottomPx; }
    public void setMarginBottomPx(int marginBottomPx) { this.marginBottomPx = marginBottomPx; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }

    @Override
    public int getViewLayoutId() { return R.layout.widget_space; }

    @Override
    public void bind(@NotNull DynamicViewHolder holder) {
        View line = holder.itemView.findViewById(R.id.widgetSpaceView);
        // The cast needs the view's parent in the layout to supply MarginLayoutParams. Any other
        // type throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
        params.height = heightPx;
        params.setMargins(marginLeftPx, marginTopPx, marginRightPx, marginBottomPx);
        // Setting the params again makes the changed height and margins take effect in layout.
        line.setLayoutParams(params);
        line.setBackgroundResource(color);
    }
}
