package cz.jalmevel.et_kutils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import android.view.Window

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog

import org.jetbrains.anko.alert

/**
 * Information dialog about app version
 *
 * @param name version name
 * @param code version code
 */
fun Context.showVersionDialog(name: String, code: Int) {
    alert {
        title = "Version"
        message = "name: $name\n" +
                "code: $code"
        positiveButton("OK") {}
    }.show()
}

/**
 * Information dialog.
 *
 * @param title dialog title text
 * @param text dialog message text
 * @param okAction optional lambda callback
 */
fun Context.showOkDialog(
    title: String,
    text: String,
    okAction: ((DialogInterface, Int) -> Unit)? = null
) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(text)
    builder.setCancelable(false)
    // Back and outside taps cannot close the dialog, so it ends only through its button.
    builder.setPositiveButton("OK",
        okAction?.let { action -> DialogInterface.OnClickListener { dialog, which -> action(dialog, which) } })
    val dialog: AlertDialog = builder.create()
    dialog.show()
}

/**
 * Information dialog.
 *
 * @param title dialog title text
 * @param text dialog message text
 */
fun Context.showOkCancelDialog(
    title: String,
    text: String,
    okAction: ((DialogInterface, Int) -> Unit)? = null,
    cancelAction: ((DialogInterface, Int) -> Unit)? = null
) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(text)
    builder.setCancelable(false)
    builder.setPositiveButton("OK",
        okAction?.let { action -> DialogInterface.OnClickListener { dialog, which -> action(dialog, which) } })
    // A null cancel action still leaves a working button that only dismisses the dialog.
    builder.setNegativeButton("Zrušit",
        cancelAction?.let { action -> DialogInterface.OnClickListener { dialog, which -> action(dialog, which) } })
    val dialog: AlertDialog = builder.create()
    dialog.show()
}

/**
 * Information dialog.
 *
 * @param title dialog title text
 * @param text dialog message text
 */
fun Context.showYesNoDialog(
    title: String,
    text: String,
    okAction: ((DialogInterface, Int) -> Unit)? = null,
    cancelAction: ((DialogInterface, Int) -> Unit)? = null
) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(text)
    builder.setCancelable(false)
    // The buttons read "Ano" and "Ne", while the other helpers use "OK" and "Zrušit".
    builder.setPositiveButton("Ano",
        okAction?.let { action -> DialogInterface.OnClickListener { dialog, which -> action(dialog, which) } })
    builder.setNegativeButton("Ne",
        cancelAction?.let { action -> DialogInterface.OnClickListener { dialog, which -> action(dialog, which) } })
    val dialog: AlertDialog = builder.create()
    dialog.show()
}

/**
 * Information dialog about not implemented function
 */
fun Context.showMissingImplementationDialog() {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle("Funkce není implementována")
    builder.setMessage("Na této funkci se pracuje, omlouváme se.")
    builder.setCancelable(false)
    // The empty listener means the button only dismisses the dialog.
    builder.setPositiveButton("OK") { _, _ -> }
    val dialog: AlertDialog = builder.create()
    dialog.show()
}

/**
 * getAndShow full screen dialog
 *
 * @param activity as a context for new dialog window, windows will not overlap each other
 * @param layoutRes for required view in a layout file
 *
 * @return new instance of full screen dialog
 */
fun Activity.getAndShowFullscreenDialog(activity: Activity, @LayoutRes layoutRes: Int): Dialog {
    // The passed activity, not the receiver, is the dialog's context.
    val dialog = Dialog(activity, android.R.style.Theme_Dialog)
    // The title feature must be requested before setContentView, or the call throws.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(layoutRes)
    // The window size is set after the content so the dialog fills the screen instead of wrapping
    // the layout.
    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    // The transparent window background lets the layout's own background show edge to edge.
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.setCanceledOnTouchOutside(true)
    dialog.show()

    // The dialog is returned already shown, so the caller must dismiss it.
    return dialog
}

/**
 * Both buttons only dismiss the dialog, and the labels come from string resources.
 */
fun Activity.showAlertDialog(text: String) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setMessage(text)
    builder.setCancelable(false)
    builder.setPositiveButton(getString(R.string.ok)) { _, _ -> }
    builder.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
    val dialog: AlertDialog = builder.create()
    dialog.show()
}
