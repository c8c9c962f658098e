/*
 * Robolectric unit tests for helper extensions: dialogs, colours and drawables, unit conversion,
 * date comparison, view animations, network error classification, LiveData helpers, view-scoped
 * fragment properties, GPX loading, the developer dialog and Chrome tab launching. Tests use a
 * lazily built AppCompatActivity. They drive the main looper by hand, so posted work and
 * animations run only when a test idles it. setUp assigns appContext before each test because
 * several helpers here are called without any context argument.
 */
package cz.jalmevel.et_kutils

import android.content.ClipboardManager
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Looper
import android.view.*
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.utils.FileUtils
import cz.jalmevel.et_kutils.fragments.DevDialogFragment
import cz.jalmevel.et_kutils.fragments.IDevModeDelegate
import cz.jalmevel.et_kutils.network.util.autoCleared
import cz.jalmevel.et_kutils.network.vo.*
import cz.jalmevel.et_kutils.widgetBase.widgets.*
import de.dalrodex.rother_touren.utils.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.net.*
import java.time.Duration
import java.util.*

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    // Tests call idle or idleFor on it to run queued tasks and advance animation time.
    private val looper get() = shadowOf(Looper.getMainLooper())
    // Created on first use and reused for the rest of the test; setup() takes it through to
    // resumed.
    private val a by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    // Title and message texts (null when the view is absent), followed by the positive and
    // negative button texts; an unused button gives an empty string.
    private fun AlertDialog.texts() = listOf(R.id.alertTitle, android.R.id.message).map { findViewById<TextView>(it)?.text?.toString() } +
            listOf(BUTTON_POSITIVE, BUTTON_NEGATIVE).map { getButton(it).text.toString() }
    // Idles after the click so that the dismissal posted by the button handler takes effect before
    // isShowing is checked.
    private fun AlertDialog.click(b: Int) { getButton(b).performClick(); looper.idle() }
    // Draws the drawable into a 24x24 bitmap and returns the pixel at (12, 12), which is how tint
    // colours are read.
    private fun Drawable.centre() = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).also {
        setBounds(0, 0, 24, 24); draw(Canvas(it)) }.getPixel(12, 12)

    @Before fun setUp() { appContext = RuntimeEnvironment.getApplication() }

    @Test fun dialogsShowTextsAndRunTheirActions() {
        val got = mutableListOf<String>()
        // Listeners append to got, so the final check also proves which buttons ran and in what
        // order.
        a.showOkCancelDialog("Titulek", "Text", { _, _ -> got += "ok" }, { _, _ -> got += "cancel" })
        dialog().run { assertEquals(listOf("Titulek", "Text", "OK", "Zrušit"), texts()); click(BUTTON_NEGATIVE); assertFalse(isShowing) }
        a.showYesNoDialog("Otázka", "Opravdu?", { _, _ -> got += "ano" })
        dialog().run { assertEquals(listOf("Otázka", "Opravdu?", "Ano", "Ne"), texts()); click(BUTTON_POSITIVE) }
        a.showOkDialog("Info", "Hotovo")
        dialog().run { assertEquals(listOf("Info", "Hotovo", "OK", ""), texts()); click(BUTTON_POSITIVE); assertFalse(isShowing) }
        a.showMissingImplementationDialog()
        // Index 1 is the message.
        assertEquals("Na této funkci se pracuje, omlouváme se.", dialog().texts()[1])
        a.showAlertDialog("Zpráva")
        // drop(1) skips the title; the button texts come from the ok and cancel string resources.
        assertEquals(listOf("Zpráva", a.getString(R.string.ok), a.getString(R.string.cancel)), dialog().texts().drop(1))
        // Only "cancel" from the first dialog and "ano" from the second were recorded; the later
        // dialogs add nothing.
        assertEquals(listOf("cancel", "ano"), got)
        a.showVersionDialog("1.2", 3)
        ShadowAlertDialog.getLatestAlertDialog().let {
            // The message is the two lines "name: 1.2" and "code: 3" built from the arguments.
            assertEquals("Version" to "name: 1.2\ncode: 3", shadowOf(it).title to shadowOf(it).message)
            it.getButton(BUTTON_POSITIVE).performClick(); looper.idle(); assertFalse(it.isShowing)
        }
        val full = a.getAndShowFullscreenDialog(a, R.layout.fragment_my_dynamic_base_dialog)
        assertTrue(full.isShowing && full.findViewById<View>(R.id.recyclerView) != null)
    }

    // NATIVE graphics mode, so drawing into bitmaps yields real pixel colours.
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) fun colorsTintsCropsAndNullSkipping() {
        assertEquals(Color.WHITE, a.getETColor(R.color.white))
        // Half of 255 is 127.5 and the expected alpha is 127, so the fraction is not rounded up.
        assertEquals(Color.argb(127, 255, 255, 255), etColor(R.color.white, 0.5f))
        assertEquals(Color.RED, etDrawable(R.drawable.abc_ic_ab_back_material, Color.RED)!!.centre())
        // tintToolbar takes a hex string, and the navigation icon's centre must then be pure blue.
        val toolbar = Toolbar(a).apply { navigationIcon = etDrawable(R.drawable.abc_ic_ab_back_material); tintToolbar("#0000FF") }
        assertEquals(Color.BLUE, toolbar.navigationIcon!!.centre())
        val cropped = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.getCroppedBitmap()
        // The centre stays red and the corner (0, 0) becomes transparent, as a round crop leaves
        // it.
        assertEquals(Color.RED to Color.TRANSPARENT, cropped.getPixel(5, 5) to cropped.getPixel(0, 0))
        // lets returns null when an argument is null and otherwise returns the block's result.
        assertNull(lets(1, null as Int?) { x, y -> x + y })
        assertEquals(3, lets(1, 2) { x, y -> x + y })
        // Both the appending and the indexed forms of addNotNull skip null.
        val list = mutableListOf<String>().apply { addNotNull(null); addNotNull("a"); addNotNull(0, null) }
        assertEquals(listOf("a"), list)
    }

    @Test @Config(qualifiers = "xhdpi") fun unitsAtDensityTwo() {
        // xhdpi means density 2: 10 dp gives 20 px, 10 px gives 5 dp, and 12 sp gives 24 px at the
        // default font scale.
        assertEquals(listOf(20, 20, 5), listOf(10.dp, getDp(10), 10.pxToDp))
        assertEquals(listOf(3f, 3f, 24f), listOf(1.5f.getDp(), 1.5f.dpToPx, 12f.spToPx))
        assertEquals(5.0, 10.0.pxToDp, 1e-9)
    }

    // Builds a local-time Date with millisecond precision; the month and year are fixed.
    private fun date(day: Int, h: Int, m: Int, s: Int, ms: Int) =
        GregorianCalendar(2024, Calendar.MARCH, day, h, m, s).apply { set(Calendar.MILLISECOND, ms) }.time

    @Test fun datesCompareByCalendarDay() {
        // One millisecond apart, but on different calendar days.
        val late = date(10, 23, 59, 59, 999)
        val early = date(11, 0, 0, 0, 0)
        assertTrue(early.isAfter(late) && late.isBefore(early) && !early.isSameDay(late))
        // The extra argument is a day offset between the two dates: with 1, dates a day apart
        // compare as the same day.
        assertTrue(early.isSameDay(late, 1) && early.isSameOrBefore(late, 1) && !early.isAfter(late, 1))
        assertTrue(late.isSameOrAfter(early, -1) && late.isBefore(early, 0) && late.isSameDay(date(10, 0, 0, 0, 1)))
        // Exactly midnight and 23:59:59.999 count as start or end of day; one millisecond past
        // midnight does not.
        assertTrue(late.isStartOrEndOfDay() && early.isStartOrEndOfDay() && !Date(early.time + 1).isStartOrEndOfDay())
        assertEquals(early, late.getStartOfDay().addXdays(1))
        assertTrue(Date().addXdays(1).isTommorow() && !Date().isTommorow())
        // The one-argument form compares against the current day: today passes and yesterday does
        // not.
        assertTrue(DateUtils.isSameOrAfter(Date()) && !DateUtils.isSameOrAfter(Date().addXdays(-1)))
    }

    @Test fun animationsRunAfterAndCollapseEndsGone() {
        val v = View(a)
        // v is 100 by 50 inside a FrameLayout, and idling lays it out so that its size is known
        // before collapse.
        a.setContentView(FrameLayout(a).apply { addView(v, 100, 50) }); looper.idle()
        var done = false
        v.visibility = View.INVISIBLE
        v.fadeInAndShow(100) { done = true }
        // The end callback runs only once the looper passes the animation duration.
        assertFalse(done)
        // 300 ms is well past the 100 ms animations.
        looper.idleFor(Duration.ofMillis(300))
        assertTrue(done && v.visibility == View.VISIBLE && v.alpha == 1f)
        v.collapse(100); looper.idleFor(Duration.ofMillis(300))
        // collapse ends with the view GONE and leaves layoutParams.height at 50.
        assertEquals(View.GONE to 50, v.visibility to v.layoutParams.height)
        v.expand(100); looper.idleFor(Duration.ofMillis(300))
        assertEquals(View.VISIBLE to ViewGroup.LayoutParams.WRAP_CONTENT, v.visibility to v.layoutParams.height)
    }

    @Test fun networkUnavailableOnlyForConnectionErrors() {
        // Binds a free port and then closes it, so a connection to that port is refused.
        val port = ServerSocket(0).use { it.localPort }
        // Holds the connect failure, or null if the connection succeeds, which makes the !! below
        // throw.
        val refused = try { Socket("127.0.0.1", port).close(); null } catch (e: IOException) { e }
        assertTrue(refused!!.isNetworkUnavailable())
        // Also counts when the connection error is the cause of a wrapping IOException.
        assertTrue(IOException("wrapped", UnknownHostException("x")).isNetworkUnavailable())
        // A plain IOException with no connection cause is not counted.
        assertFalse(IOException("HTTP 500").isNetworkUnavailable())
    }

    @Test fun observeOnceWhenFinishedDropsItselfAfterFirstResult() {
        val data = MutableLiveData<Resource<String>>()
        val got = mutableListOf<Status?>()
        data.observeOnceWhenFinished(a, Observer { got += it?.status })
        listOf(Status.LOADING, Status.SUCCESS, Status.ERROR).forEach { data.value = Resource(it, null) }
        // LOADING is delivered, SUCCESS ends observation, so ERROR is never received and no
        // observer remains.
        assertEquals(listOf(Status.LOADING, Status.SUCCESS), got)
        assertFalse(data.hasObservers())
    }

    class HolderFragment : Fragment() {
        /**
         * Value bound to the fragment's view lifecycle.
         */
        var text by autoCleared<String>()
        override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?) = View(i.context)
    }

    @Test fun autoClearedIsClearedWithTheView() {
        val f = HolderFragment()
        // commitNow adds the fragment and creates its view synchronously, so the property can be
        // set at once.
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        f.text = "a"
        assertEquals("a", f.text)
        a.supportFragmentManager.beginTransaction().detach(f).commitNow()
        // After the detach has removed the view, reading the property throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { f.text }
    }

    @Test fun zipEmitsOnceAllSourcesHaveValues() {
        // z has a nullable type, so a null value still counts as a value.
        val x = MutableLiveData<Int>(); val y = MutableLiveData<String>(); val z = MutableLiveData<String?>()
        val got = mutableListOf<Tupple3<Int, String, String?>>()
        x.zip(y, z).observeForever { got += it }
        x.value = 1; y.value = "a"
        // Nothing is emitted yet because z has never been set.
        assertTrue(got.isEmpty())
        z.value = null; x.value = 2
        // Once all three sources are set, each change emits a new triple with the latest values.
        assertEquals(listOf(Tupple3(1, "a", null), Tupple3(2, "a", null)), got)
    }

    @Test fun gpxTrackIsReadFromRaw() {
        val gpx = FileUtils.getGpxTestLiveData()
        val end = System.currentTimeMillis() + 5000
        // Waits up to 5 s, sleeping 10 ms and idling the main looper each round, so a result
        // posted from another thread can arrive.
        while (gpx.value == null && System.currentTimeMillis() < end) { Thread.sleep(10); looper.idle() }
        // The raw track holds 10 points, the first at latitude 48.97447.
        assertEquals(10, gpx.value!!.points.size)
        assertEquals(48.97447, gpx.value!!.points[0].lat, 1e-9)
    }

    @Test fun devDialogShowsWidgetsAndCopiesMessage() {
        var closed = false
        // Wraps one TextWidget with the given text in the list type that newInstance takes.
        fun w(t: String) = arrayListOf<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>(TextWidget().apply { text = t })
        // The second argument is the text copied to the clipboard, which differs from the lines
        // shown in the list.
        val f = DevDialogFragment.newInstance("Info", "Verze 1 + id", object : IDevModeDelegate {
            override fun onDevDialogClosed() { closed = true } }, w("Verze 1"), w("Importer URL: u"))
        f.show(a.supportFragmentManager, "d"); looper.idle()
        val d = f.dialog as AlertDialog
        val list = d.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Reads the TextView of each laid-out row in the dialog's RecyclerView.
        val texts = (0 until list.childCount).map { (list.getChildAt(it).findViewById<TextView>(R.id.widgetTextView)).text.toString() }
        assertEquals(listOf("Info", "Verze 1", "Importer URL: u"), listOf(d.texts()[0]) + texts)
        // The positive button copies the message and calls the delegate's onDevDialogClosed.
        d.click(BUTTON_POSITIVE)
        val clip = a.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("Verze 1 + id", clip.getItemAt(0).text)
        assertTrue(closed)
    }

    @Test fun chromeTabOpensUrlInNewTask() {
        // Launched without passing an activity, and the started intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        ChromeTabUtils.launch("https://example.org/a", Color.RED)
        val i = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/a", i.action to i.dataString)
        assertTrue(i.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
