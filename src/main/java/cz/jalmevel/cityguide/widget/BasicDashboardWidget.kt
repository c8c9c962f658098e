/*
 * Base for dashboard tiles, carrying an icon, a target section, a column count that defaults to 2
 * and an optional bubble count that stays null until set.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

abstract class BasicDashboardWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var icon: Icon = Icon()
    var section: SectionBrief = SectionBrief()
    var columns = 2
    var bubbleCount: Int? = null
}
