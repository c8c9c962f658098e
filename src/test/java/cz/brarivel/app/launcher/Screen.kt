package cz.brarivel.app.launcher

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** What a user sees of the running app: the texts of the visible views, taps on a text, typing, back, a PNG. */
class Screen(val activity: Activity) {

    /** Lets the main looper, the frames and the background work (downloads, Room) run until they settle. */
    fun settle() {
        // 30 rounds of 50 ms looper time and 20 ms real sleep give 1.5 s of looper time and about
        // 0.6 s of wall time. This lets work on other threads post its results back.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun roots(): List<View> =
        listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)

    private fun popup() = ShadowPopupMenu.getLatestPopupMenu()?.takeIf { shadowOf(it).isShowing }

    private fun textViews(view: View, out: MutableList<TextView>) {
        // An invisible view is skipped along with all its children.
        if (!view.isShown) return
        // A view with neither text nor hint is left out.
        if (view is TextView && !(view.text.isNullOrBlank() && view.hint.isNullOrBlank())) out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) textViews(view.getChildAt(i), out)
    }

    fun texts(): List<String> {
        val views = mutableListOf<TextView>()
        roots().forEach { textViews(it, views) }
        val menu = popup()?.menu
        val items = (0 until (menu?.size() ?: 0)).map { "[menu] " + menu!!.getItem(it).title }
        // an empty field shows its hint, in brackets
        return views.map { it.text.toString().ifBlank { "(${it.hint})" } } + items
    }

    private var toastsSeen = 0

    /** The text of a toast shown since the last call, else null. */
    fun newToast(): String? = ShadowToast.shownToastCount().takeIf { it > toastsSeen }?.let {
        toastsSeen = it
        ShadowToast.getTextOfLatestToast()
    }

    /** Taps the first visible view showing [text] (or a menu item), scrolling lists to find it. */
    fun tap(text: String): Boolean {
        // An open popup menu is tried first, since its items are not among the views searched
        // below.
        popup()?.let { p ->
            val menu = p.menu
            (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title.toString() == text }?.let {
                shadowOf(p).onMenuItemClickListener.onMenuItemClick(it)
                p.dismiss()
                settle()
                return true
            }
        }
        if (find(text)?.let { click(it) } == true) return true
        val lists = mutableListOf<RecyclerView>()
        fun collect(v: View) {
            if (v is RecyclerView && v.isShown) lists.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        roots().forEach { collect(it) }
        // Every position of every visible list is scrolled to in turn, since a RecyclerView holds
        // views only for rows on screen.
        for (list in lists) for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(position)
            settle()
            if (find(text)?.let { click(it) } == true) return true
        }
        return false
    }

    private fun find(text: String): TextView? {
        val views = mutableListOf<TextView>()
        roots().forEach { textViews(it, views) }
        // An exact text or hint match wins over a prefix match.
        return views.firstOrNull { it.text.toString() == text || it.hint?.toString() == text }
            ?: views.firstOrNull { it.text.toString().startsWith(text) }
    }

    /** Types [value] into the field showing [field] as its text or hint. */
    fun type(field: String, value: String): Boolean {
        val edit = find(field) as? EditText ?: return false
        // setText runs the field's text watchers as typing would.
        edit.setText(value)
        settle()
        return true
    }

    private fun click(view: View): Boolean {
        var v: View? = view
        // The search walks up to the nearest ancestor with a click listener, since the text often
        // sits inside a clickable row.
        while (v != null && !v.hasOnClickListeners()) {
            // an item of a list (a dialog's choices) is clicked through its list
            (v.parent as? AdapterView<*>)?.let { list ->
                val position = list.getPositionForView(v)
                list.performItemClick(v, position, list.getItemIdAtPosition(position))
                settle()
                return true
            }
            v = v.parent as? View
        }
        (v ?: view).performClick()
        settle()
        return true
    }

    fun back() {
        activity.onBackPressed()
        settle()
    }

    /** Draws the top window (a dialog when one shows, else the activity) into a PNG. */
    fun png(file: File) {
        val root = roots().first()
        // A view not yet laid out has size 0, which createBitmap rejects, so at least 1 px is
        // used.
        val width = root.width.coerceAtLeast(1)
        val height = root.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The bitmap is made white first, so a window without a background is not drawn on
        // transparent pixels.
        bitmap.eraseColor(Color.WHITE)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
