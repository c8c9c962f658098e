package cz.jalmevel.widget.dynamics;

import java.util.ArrayList;

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget;

/**
 * The widgets of one list, in the order they are shown.
 */
public class MyDynamicWidgetListModel extends ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
}
