package cz.jalmevel.et_kutils

import android.graphics.Bitmap

fun Bitmap.getCroppedBitmap(): Bitmap {
    return BitmapUtils.getCroppedBitmap(this)
}
