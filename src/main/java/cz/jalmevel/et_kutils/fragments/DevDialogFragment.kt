/*
 * Shows developer info in an AlertDialog built around the base fragment's view. newInstance fills
 * the title, message, delegate and widget lists, loadData hands the combined list to the base
 * adapter, and initDialog adds the buttons. However the dialog closes, the delegate hears of it
 * after the base dismissal.
 */
package cz.jalmevel.et_kutils.fragments

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel

/**
 * Developer info: the title and both widget lists, one after the other; "Kopírovat" puts the
 * message on the clipboard.
 */
class DevDialogFragment : MyBaseDynamicWidgetDialogFragment() {
    private var message = ""
    private var delegate: IDevModeDelegate? = null
    /**
     * The rows in display order: the first list, then the second.
     */
    private val widgets = ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

    override fun loadData() {
        // With no adapter yet the update is skipped.
        adapter?.updateData(MyDynamicWidgetListModel().apply { addAll(widgets) })
    }

    override fun initDialog(view: View): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setView(view)
            .setPositiveButton("Kopírovat") { _, _ ->
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The title doubles as the clip label; only message is copied, not the widgets'
                // content.
                clipboard.setPrimaryClip(ClipData.newPlainText(title, message))
                toast("Zkopírováno")
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        delegate?.onDevDialogClosed()
    }

    companion object {
        fun newInstance(
            title: String, message: String, delegate: IDevModeDelegate,
            widgets: ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>,
            widgets2: ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>
        ) = DevDialogFragment().also {
            it.title = title
            it.message = message
            it.delegate = delegate
            // The widgets are copied into the fragment's own list, so later changes to the
            // caller's lists do not reach it.
            it.widgets.addAll(widgets)
            it.widgets.addAll(widgets2)
        }
    }
}
