package cz.jalmevel.cityguide.widget

import android.view.View
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.SchemeHandler
import cz.jalmevel.et_kutils.getETColor

/**
 * A tile in the section's colour, without the icon background, the icon and the title in the
 * tile image colour.
 */
class DashboardWidgetV4 : DashboardWidgetV3() {

    override val withIconBackground = false

    override fun tileColor(v: View) = SchemeHandler.sectionColor(section)

    override fun titleColor(v: View) = v.context.getETColor(R.color.tileImageColor)
}
