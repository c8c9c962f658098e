package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.DashboardLayoutUtils
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * A light tile: the icon in its own colours on the app's icon background (c.iconBackgroundIconUrl),
 * the section title below.
 */
open class DashboardWidgetV3 : BasicDashboardWidget() {

    override val viewLayoutId = R.layout.widget_dashboard_tile

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val v = holder.itemView
        val utils = DashboardLayoutUtils()
        // the tile is as high as the dashboard setting says, else by the layout's rule for its width
        v.layoutParams = v.layoutParams.apply {
            height = c.dashboard.getDashboardTileHeightDp() ?: utils.tileHeight(utils.tileWidth(columns).toInt())
        }
        v.findViewById<View>(R.id.dashboardTile).setBackgroundColor(tileColor(v))
        v.findViewById<TextView>(R.id.dashboardTitle).apply {
            text = section.title
            setTextColor(titleColor(v))
        }
        v.findViewById<AppCompatImageView>(R.id.dashboardIconBackground).apply {
            visible(withIconBackground && c.iconBackgroundIconUrl != null)
            Icon(c.iconBackgroundIconUrl).into(this)
            setPadding(c.iconBackgroundInset)
        }
        v.findViewById<AppCompatImageView>(R.id.dashboardIcon).apply {
            icon.into(this)
            setPadding(c.iconInset)
        }
    }

    open val withIconBackground = true

    open fun tileColor(v: View) = v.context.getETColor(R.color.grayDelimiter)

    open fun titleColor(v: View) = v.context.getETColor(R.color.black)
}
