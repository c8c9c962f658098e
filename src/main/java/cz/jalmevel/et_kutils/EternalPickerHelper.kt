package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback

/**
 * Picks one image from the gallery or the camera for the fragment; the callback gets the copy in
 * the app's files and its thumbnail. The camera's file survives a recreation through the instance
 * state.
 */
class EternalPickerHelper(val fragment: Fragment, val callback: ImagePickerCallback) {
    private var imagePicker: ImagePicker? = null
    private var cameraPicker: CameraImagePicker? = null
    private var cameraPath: String? = null

    fun setupGalleryPicker() {
        imagePicker = ImagePicker(fragment).apply { setImagePickerCallback(callback) }
    }

    fun pickGallery() {
        imagePicker?.pickImage()
    }

    fun setupCameraPicker() {
        cameraPicker = CameraImagePicker(fragment).apply {
            setImagePickerCallback(callback)
            // reinitialize with the restored path lets a recreated picker still find the file the
            // camera wrote.
            reinitialize(cameraPath)
        }
    }

    fun pickCamera() {
        // The returned path is where the camera writes. saveInstanceState keeps it.
        cameraPath = cameraPicker?.pickImage()
    }

    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks are dropped, and the callback is never called for them.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            Picker.PICK_IMAGE_DEVICE -> {
                // After recreation the pickers are null. They are rebuilt before submit, and the
                // camera one with the restored cameraPath.
                if (imagePicker == null) setupGalleryPicker()
                imagePicker?.submit(data)
            }
            Picker.PICK_IMAGE_CAMERA -> {
                if (cameraPicker == null) setupCameraPicker()
                cameraPicker?.submit(data)
            }
        }
    }

    fun saveInstanceState(outState: Bundle) {
        outState.putString(KEY_CAMERA_PATH, cameraPath)
    }

    fun loadInstanceState(savedInstanceState: Bundle?) {
        // A missing key leaves the current path as it is rather than clearing it.
        savedInstanceState?.getString(KEY_CAMERA_PATH)?.let { cameraPath = it }
    }

    companion object {
        private const val KEY_CAMERA_PATH = "picker_path"
    }
}
