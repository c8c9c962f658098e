package cz.jalmevel.et_kutils.widgetBase.widgets

/**
 * A widget without an id; subclasses give viewLayoutId and bind.
 */
abstract class MyNoIdDynamicWidget<T : MyDynamicWidget.DynamicViewHolder> : MyDynamicWidget<T>(-1, "")
