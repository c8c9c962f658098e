/*
 * Robolectric tests of the widget framework: the hosts (BaseWidgetFragment, BaseWidgetProvider2
 * and a dialog fragment) and several widgets. Each test builds a MyDynamicWidgetListModel, hands
 * it to an adapter with updateData, and lets the looper run for 500 ms. It then checks either the
 * texts of the resulting views, collected depth first, or the widgets' own fields. The last test
 * renders JSON blocks through BlockRenderer into widgets, then shows them in a fragment.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.qrcode.QRCodeWriter
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.utils.BlockConfig
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.html.utils.IRenderCustomWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.*
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.TreeMap

/**
 * Hosts a BaseWidgetProvider2 in a plain Fragment by delegating onCreateView. reload only counts
 * calls, so the pull-to-refresh test can see it.
 */
class ProviderFragment : Fragment() {
    var reloads = 0
    val w = object : BaseWidgetProvider2() {
        // requireContext makes the adapter creatable only once the fragment is attached.
        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(requireContext(), MyMapperContext())
        override fun reload() { reloads++ }
    }
    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?) = w.onCreateView(i, c, s)
}

/**
 * One TextWidget is put in the model. If there is no adapter yet, the safe call does nothing.
 */
class TestDialog : MyBaseDynamicWidgetDialogFragment() {
    override fun loadData() {
        adapter?.updateData(MyDynamicWidgetListModel().apply { add(TextWidget().apply { text = "V dialogu" }) })
    }
}

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Advancing the clock by 500 ms also runs delayed posts, not only those already due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun <F : Fragment> show(f: F): F {
        // commitNow adds the fragment synchronously, so its view exists when show returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        idle()
        return f
    }

    /**
     * Text is collected depth first in child order. Buttons and EditTexts count as TextViews, and
     * other leaves add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    private fun model(vararg w: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>) = MyDynamicWidgetListModel().apply { addAll(w) }

    private fun text(t: String, weight: Int? = null) = TextWidget().apply { text = t; this.weight = weight }

    /**
     * The same checks run on both hosts. updateWidget redraws one changed widget without a new
     * model.
     */
    @Test
    fun fragmentAndProviderShowModelAndRedraw() {
        val hosts = listOf(show(BaseWidgetFragment()).let { it to it.adapter!! }, show(ProviderFragment()).let { it to it.w.adapter!! })
        for ((fragment, adapter) in hosts) {
            val first = text("Ahoj")
            adapter.updateData(model(first, text("Světe")))
            idle()
            assertEquals(listOf("Ahoj", "Světe"), texts(fragment.view!!))
            first.text = "Nazdar"
            adapter.updateWidget(first)
            idle()
            assertEquals(listOf("Nazdar", "Světe"), texts(fragment.view!!))
        }
    }

    @Test
    fun weightedWidgetsShareFreeHeight() {
        val fragment = show(BaseWidgetFragment())
        // Weights 1 and 3 share the height left after the 50 px space. For example, an 850 px list
        // leaves 800, giving 200 and 600.
        fragment.adapter!!.updateData(model(text("A", 1), text("B", 3), SpaceWidget().apply { heightPx = 50 }))
        idle()
        val rv = fragment.recyclerView!!
        val (a, b, space) = (0..2).map { rv.getChildAt(it).height }
        // 3 px of slack allows for rounding when the height is split.
        assertEquals(3f * a, b.toFloat(), 3f)
        assertEquals(rv.height.toFloat(), (a + b + space).toFloat(), 3f)
    }

    @Test
    fun letterIndexScrollsToFirstWidgetOfLetter() {
        val fragment = show(BaseWidgetFragment().apply { showAlphabetScroller = true })
        // The letters A..Z with three entries each make 78 widgets, indices 0 to 77.
        val names = ('A'..'Z').flatMap { c -> (1..3).map { "$c$it" } }
        fragment.adapter!!.updateData(model(*names.map { text(it).apply { searchText = it.lowercase() } }.toTypedArray()))
        idle()
        val rv = fragment.recyclerView!!
        // A touch 2 px from the right edge hits the letter index. At 13.5/26 of the height it
        // lands in the middle of the 14th letter slot, N. The first visible item should therefore
        // be N1, index 39.
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rv.width - 2f, rv.height * 13.5f / 26, 0))
        idle()
        assertEquals("N1", names[(rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()])
    }

    @Test
    fun loadingOverlayAndPullToRefresh() {
        // withRefresh is set before the view is made, so the layout includes the refresh
        // container.
        val fragment = ProviderFragment().apply { w.withRefresh = true }
        show(fragment)
        val loading = fragment.view!!.findViewById<View>(R.id.fl_loading)
        fragment.w.showLoading()
        assertEquals(View.VISIBLE, loading.visibility)
        fragment.w.hideLoading()
        assertEquals(View.GONE, loading.visibility)
        val refresh = fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The listener is read from SwipeRefreshLayout's private mListener and called directly
        // instead of simulating a drag.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
        assertEquals(1, fragment.reloads)
    }

    @Test
    fun swipeRemovesWidgetAndTellsDelegate() {
        val swiped = ArrayList<Int>()
        val fragment = show(BaseWidgetFragment().apply {
            swipeAndDragHelperType = SwipeAndDragHelper.Type.SWIPE
            swipeAndDragHelperDelegate = object : SwipeAndDragHelper.SwipeAndDragHelperDelegate {
                override fun onViewMoved(oldPosition: Int, newPosition: Int) {}
                override fun onViewSwiped(position: Int) { swiped.add(position) }
            }
        })
        fragment.adapter!!.updateData(model(text("Jedna"), text("Dva")))
        idle()
        // touchHelper is a private field of the adapter. Its callback's onSwiped is called as if
        // row 0 had been swiped to the end.
        val touchHelper = ReflectionHelpers.getField<ItemTouchHelper>(fragment.adapter, "touchHelper")
        val holder = fragment.recyclerView!!.findViewHolderForAdapterPosition(0)!!
        ReflectionHelpers.getField<ItemTouchHelper.Callback>(touchHelper, "mCallback").onSwiped(holder, ItemTouchHelper.END)
        idle()
        assertEquals(listOf(0), swiped)
        assertEquals(listOf("Dva"), fragment.adapter!!.model.map { (it as TextWidget).text })

        // a view made again (back from the back stack) keeps one touch helper on its list
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // ItemTouchHelper adds itself as an item decoration when attached, so a second attachment
        // would raise the count to 2.
        assertEquals(1, fragment.recyclerView!!.itemDecorationCount)
    }

    @Test
    fun dialogShowsWidgetsAndClearsModelOnDismiss() {
        val dialog = TestDialog()
        dialog.show(activity.supportFragmentManager, "d")
        idle()
        // The text is searched in the dialog window's decor view, since a dialog is not in the
        // fragment's view tree.
        assertTrue(texts(dialog.dialog!!.window!!.decorView).contains("V dialogu"))
        dialog.dismiss()
        idle()
        // Dismissing empties the adapter's model.
        assertTrue(dialog.adapter!!.model.isEmpty())
    }

    @Test
    fun textPickerPreselectsAndReports() {
        val changes = ArrayList<Int>()
        val selections = ArrayList<Int>()
        val picker = TextPickerWidget<Int, String>().apply {
            // TreeMap orders the keys 1, 2, 3 as positions 0, 1, 2, so selectedItem 2 is position
            // 1.
            texts = TreeMap(mapOf(1 to "A", 2 to "B", 3 to "C"))
            selectedItem = 2
            delegate = object : ITextPickerWidgetDelegate<Int> { override fun changed(item: Int) { changes.add(item) } }
            onSelected = { selections.add(it) }
        }
        val fragment = show(BaseWidgetFragment())
        fragment.adapter!!.updateData(model(picker))
        idle()
        val spinner = fragment.view!!.findViewById<Spinner>(R.id.nameSpinner)
        assertEquals(1, spinner.selectedItemPosition)
        // Selections from the initial binding are dropped so only later ones are counted.
        selections.clear()
        spinner.setSelection(2)
        idle()
        val count = selections.size
        // The listener is also called directly for position 2, item 3. Across the selection and
        // this call, the delegate must get 3 exactly once. onSelected must get exactly one more
        // entry for this call, and never any item but 3.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 2, 2)
        assertEquals(listOf(3), changes)
        assertEquals(count + 1, selections.size)
        assertEquals(setOf(3), selections.toSet())
    }

    @Test
    fun recycledViewKeepsNoOldStateOfAnotherWidget() {
        val parent = FrameLayout(activity)
        var clicks = 0
        // The first widget's click listener must not survive when the holder is bound to a widget
        // without one.
        val clickable = text("Klik").apply { setOnClickListener { clicks++ } }
        val holder = clickable.getViewHolder(parent)
        clickable.bindView(holder)
        text("Bez akce").bindView(holder)
        holder.itemView.performClick()
        assertEquals(0, clicks)

        val hidden = TextPickerWidget<Int, String>().apply { this.hidden = true }
        val pickerHolder = hidden.getViewHolder(parent)
        hidden.bindView(pickerHolder)
        // A picker bound after a hidden one must reset visibility to VISIBLE.
        TextPickerWidget<Int, String>().bindView(pickerHolder)
        assertEquals(View.VISIBLE, pickerHolder.itemView.visibility)
    }

    @Test
    fun qrScannerDeliversDecodedFrame() {
        val received = ArrayList<String>()
        val scanner = QRCodeScannerWidget().apply {
            delegate = object : IQRCodeScannerWidgetDelegate { override fun received(result: Result) { received.add(result.text) } }
        }
        show(BaseWidgetFragment()).adapter!!.updateData(model(scanner))
        idle()
        // The QR matrix is drawn pixel by pixel as black and white into a 120×120 frame. This
        // frame is handed to the scanner the widget created once it was bound.
        val matrix = QRCodeWriter().encode("cityguide://item/5", BarcodeFormat.QR_CODE, 120, 120)
        val frame = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)
        for (x in 0 until 120) for (y in 0 until 120) frame.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        scanner.codeScanner!!.decode(frame)
        // Idle lets any delivery posted to the main looper run before the check.
        idle()
        assertEquals(listOf("cityguide://item/5"), received)
    }

    /**
     * Covers each block type. The first table has header widths and a header row; the second has
     * no widths and a list inside a cell.
     */
    private val json = """[
        {"type":"paragraph","text":"Viz <a href=\"https://example.com\">web</a>"},
        {"type":"headers","text":"Nadpis"},
        {"type":"orderedListStart"},{"type":"listItem","text":"První"},{"type":"listItem","text":"Druhá"},{"type":"orderedListEnd"},
        {"type":"unorderedListStart"},{"type":"listItem","text":"Bod"},{"type":"unorderedListEnd"},
        {"type":"image","src":"http://127.0.0.1:9/a.png","width":200},
        {"type":"tableStart"},
        {"type":"tableHeader","width":30,"blocks":[{"type":"paragraph","text":"H1"}]},{"type":"tableHeader","width":70,"blocks":[{"type":"paragraph","text":"H2"}]},{"type":"rowEnd"},
        {"type":"tableCell","width":30,"blocks":[{"type":"paragraph","text":"C1"}]},{"type":"tableCell","width":70,"blocks":[{"type":"paragraph","text":"C2"}]},
        {"type":"tableEnd"},
        {"type":"tableStart"},
        {"type":"tableCell","blocks":[{"type":"unorderedListStart"},{"type":"listItem","text":"V buňce"},{"type":"unorderedListEnd"}]},{"type":"tableCell","blocks":[{"type":"paragraph","text":"Vedle"}]},{"type":"rowEnd"},
        {"type":"tableEnd"},
        {"type":"space"},{"type":"horizontalLine"}]"""

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun blockRendererBuildsWidgets() {
        val widgets = BlockRenderer.getWidgetsFromJson(json)
        // Each list end, table end, space and horizontal line yields a SpaceWidget. That is why
        // Spaces follow indices 4, 6, 9 and 11, and end the list at 12 and 13.
        assertEquals(listOf("BlockLabel", "BlockLabel", "BlockListItem", "BlockListItem", "Space", "BlockListItem", "Space", "BlockImage",
            "BlockTable", "Space", "BlockTable", "Space", "Space", "Space"), widgets.map { it.javaClass.simpleName.removeSuffix("Widget") })
        assertEquals(getDp(BlockConfig.headerFontSize(6)), (widgets[1] as BlockLabelWidget).textSizePx)
        // Indices 2 and 3 are the ordered items, numbered from 1; index 5 is the bullet item.
        assertEquals(listOf("1. ", "2. ", "• "), listOf(2, 3, 5).map { (widgets[it] as BlockListItemWidget).prefixText })
        assertEquals(300, (widgets[7] as BlockImageWidget).maxWidthPx)
        val withWidths = widgets[8] as BlockTableWidget
        // The widths become weights. The header row and the cell row give a grid of two rows.
        assertEquals(listOf(30, 70), withWidths.weights!!.toList())
        assertEquals(2, withWidths.gridArray.size)
        val noWidths = widgets[10] as BlockTableWidget
        assertEquals(null, noWidths.weights)
        // A list inside a cell renders as at top level: an item followed by a SpaceWidget.
        assertEquals(listOf("BlockListItemWidget", "SpaceWidget"), noWidths.gridArray[0][0].map { it.javaClass.simpleName })
        assertEquals(BlockConfig.separatorSizePx, (widgets[13] as SpaceWidget).heightPx)

        val fragment = show(BaseWidgetFragment())
        fragment.adapter!!.updateData(model(*widgets.toTypedArray()))
        idle()
        val shown = texts(fragment.view!!)
        // The whole shown text is the failure message. "Viz web" shows that the link markup is
        // rendered as plain text.
        assertTrue(shown.toString(), shown.containsAll(listOf("Viz web", "Nadpis", "1. ", "Druhá", "• ", "H2", "C1", "V buňce", "Vedle")))
        val link = fragment.view!!.findViewById<TextView>(R.id.widgetBlockText)
        assertEquals(activity.getColor(BlockConfig.linkColor), link.linkTextColors.defaultColor)

        val custom = object : IRenderCustomWidget {
            // Returning null for a block keeps the default rendering. Only the header, index 1, is
            // replaced with a TextWidget.
            override fun renderCustomWidget(block: Block) = if (block.type.name == "headers") text("Vlastní") else null
            override fun renderCustomTableWidget(block: Block) = null
        }
        assertEquals("Vlastní", (BlockRenderer.getWidgetsFromJson(json, custom)[1] as TextWidget).text)
    }
}
