/*
 * Wraps a camera code scanner in a row. Each bind releases the previous scanner, builds a new one
 * on the row's scanner view and starts its preview. onRemove releases the scanner that was built
 * last.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.google.zxing.Result
import cz.jalmevel.et_kutils.R

interface IQRCodeScannerWidgetDelegate {
    fun received(result: Result)
}

/**
 * The scanner view; every decoded code goes to the delegate on the main thread.
 */
class QRCodeScannerWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    lateinit var delegate: IQRCodeScannerWidgetDelegate
    var codeScanner: CodeScanner? = null
        /**
         * Can be read from outside, but only bind replaces it.
         */
        private set

    override val viewLayoutId: Int
        get() = R.layout.widget_qr_scanner

    override fun bind(holder: DynamicViewHolder) {
        // Releasing first means that binding again does not leave the earlier scanner holding its
        // resources.
        codeScanner?.releaseResources()
        val v = holder.itemView
        codeScanner = CodeScanner(v.context, v.findViewById<CodeScannerView>(R.id.widgetQrScannerView)).apply {
            decodeCallback = QRCodeScannerWidgetBindDecodeCallback(v, this@QRCodeScannerWidget)
            startPreview()
        }
    }

    override fun onRemove() {
        codeScanner?.releaseResources()
    }
}
