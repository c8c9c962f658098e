/*
 * Callback that receives a text field's current text and whether it is valid.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

interface IEditTextDelegate {
    fun afterTextChanged(text: String, valid: Boolean)
}
