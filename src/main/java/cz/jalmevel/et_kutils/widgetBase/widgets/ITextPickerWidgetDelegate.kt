/*
 * Callback that receives the item of type T that was just chosen.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

interface ITextPickerWidgetDelegate<T> {
    fun changed(item: T)
}
