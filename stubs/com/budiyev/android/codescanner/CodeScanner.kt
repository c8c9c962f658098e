// Stand-in for com.budiyev.android.codescanner.CodeScanner (code-scanner library). The camera is a device, so
// frames are handed in through decode(bitmap); each is decoded with zxing core on a worker thread and a found
// code goes to decodeCallback, as the library reports camera frames.
package com.budiyev.android.codescanner

import android.content.Context
import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

class CodeScanner(context: Context, val scannerView: CodeScannerView) {
    var decodeCallback: DecodeCallback? = null
    var isPreviewActive = false
        private set

    fun startPreview() {
        isPreviewActive = true
    }

    fun releaseResources() {
        isPreviewActive = false
    }

    /**
     * Blocks until decoding and callback finish; the library decodes camera frames asynchronously.
     */
    fun decode(frame: Bitmap) {
        if (!isPreviewActive) return
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        Thread {
            val result = try {
                MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, pixels))))
            } catch (e: NotFoundException) {
                null
            }
            if (result != null) decodeCallback?.onDecoded(result)
        }.apply { start(); join() }
    }
}
