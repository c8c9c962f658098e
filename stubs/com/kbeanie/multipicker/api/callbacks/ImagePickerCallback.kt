// Stand-in for the multipicker library's ImagePickerCallback (com.kbeanie.multipicker, not served by any registry).
package com.kbeanie.multipicker.api.callbacks

import com.kbeanie.multipicker.api.entity.ChosenImage

interface ImagePickerCallback {
    fun onImagesChosen(images: List<ChosenImage>)
    fun onError(message: String)
}
