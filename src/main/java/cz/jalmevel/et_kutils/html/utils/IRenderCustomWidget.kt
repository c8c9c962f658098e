package cz.jalmevel.et_kutils.html.utils

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

/**
 * An app's own rendering of a block (in the list, or inside a table cell); null: the default one.
 */
interface IRenderCustomWidget {
    fun renderCustomWidget(block: Block): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>?
    fun renderCustomTableWidget(block: Block): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>?
}
