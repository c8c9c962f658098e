/*
 * Callback that receives the path of a picked image and the path of its thumbnail.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

interface IImagePickerDelegate {
    fun photoChanged(imagePath: String, thumbPath: String)
}
