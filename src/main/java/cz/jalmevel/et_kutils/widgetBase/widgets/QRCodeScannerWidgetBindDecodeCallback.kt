/*
 * Forwards each decoded scan result to the widget's delegate, running the call on the UI thread
 * through the view's context.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.View
import com.budiyev.android.codescanner.DecodeCallback
import com.google.zxing.Result
import org.jetbrains.anko.runOnUiThread

class QRCodeScannerWidgetBindDecodeCallback(private val view: View, private val widget: QRCodeScannerWidget) : DecodeCallback {
    override fun onDecoded(result: Result) {
        view.context.runOnUiThread {
            widget.delegate.received(result)
        }
    }
}
