package cz.jalmevel.et_kutils.widgetBase

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * Gives each widget layout its own view type and remembers a widget of that layout to create
 * the view holders with.
 */
class MyMapperContext {
    private val widgets = ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

    fun getViewType(widget: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>): Int {
        // A type is an index into widgets, so it stays stable for the life of this context. The
        // first widget of a layout registers it.
        val type = widgets.indexOfFirst { it.viewLayoutId == widget.viewLayoutId }
        if (type >= 0) return type
        widgets.add(widget)
        return widgets.size - 1
    }

    /**
     * Only types returned by getViewType exist. Any other index throws.
     */
    fun getWidget(viewType: Int): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> = widgets[viewType]
}
