// Stand-in for the multipicker library's image pickers (com.kbeanie.multipicker: Picker, ImagePicker,
// CameraImagePicker; not served by any registry). Gallery and camera are other apps: the pickers start their
// intents, then copy the returned image into the app's files with a thumbnail and hand both paths to the callback.
package com.kbeanie.multipicker.api

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import java.io.File

object Picker {
    const val PICK_IMAGE_DEVICE = 3111
    const val PICK_IMAGE_CAMERA = 4222
}

abstract class ImagePickerImpl(protected val fragment: Fragment, private val requestCode: Int) {
    private var callback: ImagePickerCallback? = null

    fun setImagePickerCallback(callback: ImagePickerCallback) {
        this.callback = callback
    }

    protected fun start(intent: Intent) = fragment.startActivityForResult(intent, requestCode)

    /**
     * Runs on the calling thread; the library copies and scales in a background thread and calls
     * back on the UI thread.
     */
    protected fun process(uri: Uri?) {
        val callback = callback ?: return
        val context = fragment.context ?: return
        if (uri == null) return callback.onError("Žádný obrázek nebyl vybrán.")
        try {
            val dir = File(context.filesDir, "pictures").apply { mkdirs() }
            val name = "image_${System.currentTimeMillis()}"
            val original = File(dir, "$name.jpg")
            context.contentResolver.openInputStream(uri)!!.use { input -> original.outputStream().use { input.copyTo(it) } }
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(original.path, bounds)
            val options = BitmapFactory.Options().apply { inSampleSize = maxOf(1, maxOf(bounds.outWidth, bounds.outHeight) / THUMB_SIZE) }
            val bitmap = BitmapFactory.decodeFile(original.path, options)
                ?: return callback.onError("Vybraný soubor není obrázek.")
            val thumbnail = File(dir, "${name}_thumb.jpg")
            thumbnail.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            callback.onImagesChosen(listOf(ChosenImage(original.path, thumbnail.path)))
        } catch (e: Exception) {
            callback.onError("Obrázek se nepodařilo načíst.")
        }
    }

    companion object {
        private const val THUMB_SIZE = 300
    }
}

/** The gallery (any app that gives an image). */
class ImagePicker(fragment: Fragment) : ImagePickerImpl(fragment, Picker.PICK_IMAGE_DEVICE) {
    fun pickImage() = start(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))

    fun submit(data: Intent?) = process(data?.data)
}

/** The camera writes into a file of the cache (shared through the app's FileProvider). */
class CameraImagePicker(fragment: Fragment) : ImagePickerImpl(fragment, Picker.PICK_IMAGE_CAMERA) {
    private var path: String? = null

    /** Returns the file the camera writes to; keep it to reinitialize a recreated picker. */
    fun pickImage(): String {
        val context = fragment.requireContext()
        val file = File(File(context.cacheDir, "camera").apply { mkdirs() }, "photo_${System.currentTimeMillis()}.jpg")
        path = file.path
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        start(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
        return file.path
    }

    fun reinitialize(path: String?) {
        this.path = path
    }

    fun submit(data: Intent?) = process(path?.let { Uri.fromFile(File(it)) })
}
