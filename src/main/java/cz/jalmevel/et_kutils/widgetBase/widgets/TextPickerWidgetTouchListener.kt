package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Touching the picker closes the keyboard of a text field being edited; the spinner then handles
 * the touch itself.
 */
class TextPickerWidgetTouchListener<T : Any, U>(private val view: View, private val widget: TextPickerWidget<T, U>, private val holder: MyDynamicWidget.DynamicViewHolder) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
            // The focus is cleared too, so no text field keeps it while the spinner is open.
            view.rootView.findFocus()?.clearFocus()
        }
        // Returning false leaves the touch unconsumed, so the spinner still opens.
        return false
    }
}
