/*
 * Drives MainActivity against StubServer under Robolectric on a tall screen, so that more list
 * rows exist as views at once. start stores the tutorial-shown flag before the activity is built.
 * idle advances the main looper by 100 ms, and waitFor repeats that until a condition holds.
 * views() walks only views that are VISIBLE and are in visible parents. texts and rows read their
 * TextViews. tap clicks the nearest clickable ancestor of the exact text, and chooseInDialog
 * clicks an item of the latest AlertDialog. The tests cover the tutorial, the dashboard grid, the
 * list controls, the detail, navigation, the error screen and the notification page.
 */
package cz.jalmevel.cityguide

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.onesignal.OneSignal
import cz.brarivel.stubserver.StubServer
import cz.jalmevel.cityguide.config.OnBoardingPage
import cz.jalmevel.cityguide.config.SettingsCategories
import cz.jalmevel.cityguide.fragment.DashboardFragment
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.ErrorFragment
import cz.jalmevel.cityguide.fragment.SectionListFragment
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.fragment.tutorial.TutorialTabFragment
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ScreensTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    private val fm get() = activity.supportFragmentManager
    /**
     * The fragment that is currently in the container.
     */
    private val screen get() = fm.findFragmentById(R.id.container)

    @Before
    fun setUp() {
        server = StubServer.start()
        StubServer.pointConfigAt(c, server)
    }

    @After
    fun tearDown() = server.stop()

    private fun start(tutorialSeen: Boolean = true) {
        // commit() writes synchronously, so the flag is stored before the activity reads it.
        appContext().getSharedPreferences("cityguide", Context.MODE_PRIVATE).edit()
            .putBoolean(MainActivity.PREF_TUTORIAL_SHOWN, tutorialSeen).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    private fun appContext() = org.robolectric.RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // The message lists what the screen showed when the wait ran out.
            check(System.currentTimeMillis() < end) { "timeout: ${texts()}" }
            Thread.sleep(10)
            idle()
        }
    }

    /**
     * A view that is INVISIBLE or GONE is skipped together with all its children.
     */
    private fun views(v: View = activity.window.decorView): List<View> =
        if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts() = views().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    private fun rows() = views().filter { it.id == R.id.itemTitle }.map { (it as TextView).text.toString() }

    private fun tap(text: String) {
        // first() throws if no visible TextView has exactly this text.
        var v: View? = views().filterIsInstance<TextView>().first { it.text.toString() == text }
        // The loop climbs to the first ancestor that has a click listener. If there is none, v is
        // null and the !! below throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    private fun chooseInDialog(item: String) {
        // The latest dialog must be an AlertDialog with a list.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        // The adapter builds a fresh view for the click, and the position is also passed as the
        // id.
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        idle()
    }

    private fun startWithContent() {
        start()
        // The tile title shows once the imported dashboard is displayed.
        waitFor { "Kalendář akcí" in texts() }
    }

    @Test
    fun firstStartShowsTheTutorialThenTheDashboardWithTheImportedTiles() {
        start(tutorialSeen = false)
        assertTrue(screen is TutorialTabFragment)
        // Waiting for imported sections first means the dashboard shown after "Hotovo" already has
        // its tiles.
        waitFor { App.database.contentDao().sectionCount() > 0 }
        tap("Hotovo")
        assertTrue(screen is DashboardFragment)
        waitFor { "Aktuality" in texts() }
        assertTrue(texts().containsAll(listOf("Brarivel", "Kalendář akcí", "Kam vyrazit", "Nastavení", "Turistické informace")))
    }

    @Test
    @Config(qualifiers = "w411dp-h960dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun computedColumnsGiveTilesThatShowTheirIconAndWholeTitle() {
        // With columns null the column count is computed. c is shared by all tests, so the fixed
        // value 2 is restored as soon as the activity has started, even if the start fails.
        c.dashboard.columns = null
        try {
            startWithContent()
        } finally {
            c.dashboard.columns = 2
        }
        // Returns the top and bottom y of a view in its window.
        fun bounds(v: View) = IntArray(2).also { v.getLocationInWindow(it) }.let { it[1] to it[1] + v.height }
        val titles = views().filter { it.id == R.id.dashboardTitle }.map { it as TextView }
        assertEquals(13, titles.size)
        // a 6.5" phone keeps the phone's three columns
        assertEquals(3, (generateSequence<View>(titles[0]) { it.parent as? View }.filterIsInstance<RecyclerView>().first().layoutManager as GridLayoutManager).spanCount)
        titles.forEach { title ->
            val tile = generateSequence<View>(title) { it.parent as View }.first { it.id == R.id.dashboardTile }
            val icon = tile.findViewById<View>(R.id.dashboardIcon)
            // The icon has a height and starts no higher than its tile, and the title ends inside
            // the tile.
            assertTrue(icon.height > 0 && bounds(icon).first >= bounds(tile).first && bounds(title).second <= bounds(tile).second)
            // The laid-out text fits the title's height, so no line is cut off.
            assertTrue(title.layout.height <= title.height)
        }
    }

    @Test
    fun aTileOpensItsListWhoseControlsChangeTheRows() {
        startWithContent()
        tap("Kalendář akcí")
        assertTrue(screen is SectionListFragment)
        // from and to start at today: only what runs today
        waitFor { rows().isNotEmpty() }
        assertEquals(listOf("Výstava Světlo a stín"), rows())
        // The "Do: " control opens a date picker. Month 0 is January, so the end becomes 1 January
        // 2041, and 13 events remain.
        tap(texts().first { it.startsWith("Do: ") })
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2041, 0, 1) }
            .getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(13, rows().size)
        views().filterIsInstance<EditText>().single().setText("koncert")
        idle()
        assertEquals(listOf("Adventní koncert", "Jarní koncert"), rows())
        // The search is cleared so that the filter result below is not narrowed by it.
        views().filterIsInstance<EditText>().single().setText("")
        idle()
        tap("Filtr: vše")
        chooseInDialog("Divadlo")
        assertEquals(listOf("Divadlo: Lakomec", "Komorní opera", "Loutkové divadlo"), rows())
        tap("Řadit: Podle názvu")
        chooseInDialog("Podle data")
        // Sorting by date reorders the same three filtered rows.
        assertEquals(listOf("Loutkové divadlo", "Divadlo: Lakomec", "Komorní opera"), rows())
    }

    @Test
    fun aListItemOpensTheDetailWithItsBlocks() {
        startWithContent()
        // A section deep link opens that section's list.
        activity.navigator.navigate("cityguide://section/3")
        waitFor { "Radnice" in rows() }
        assertTrue(texts().containsAll(listOf("Kam vyrazit", "Památky", "Muzea", "Zámek", "Severočeské muzeum")))
        tap("Radnice")
        assertTrue(screen is DetailFragment)
        waitFor { "Prohlídky" in texts() }
        assertTrue("Reprezentační sály" in texts())
        // the image's link opens its page
        var image = views().first { it.id == R.id.widgetBlockImage }
        while (!image.hasOnClickListeners()) image = image.parent as View
        image.performClick()
        // The image click starts an activity for the link from the content.
        assertEquals("https://www.city.example/radnice", shadowOf(appContext()).nextStartedActivity.data.toString())
        activity.onBackPressed()
        idle()
        // Back returns from the detail to the list.
        assertTrue(screen is SectionListFragment)
    }

    @Test
    fun aDetailOffersTheServicesOfItsSection() {
        startWithContent()
        activity.navigator.navigate("cityguide://section/5")
        waitFor { "Nádraží" in rows() }
        tap("Nádraží")
        waitFor { "Odjezdy" in texts() }
        // This section's detail shows "Hodnotit" and no "Anketa".
        assertTrue("Anketa" !in texts() && "Hodnotit" in texts())
        tap("Odjezdy")
        // Departures are shown as lines containing an arrow.
        waitFor { texts().any { it.contains(" → ") } }
    }

    @Test
    fun navigateOpensSpecialRoutesAndExternalLinks() {
        startWithContent()
        activity.navigator.navigate("cityguide://settings")
        idle()
        assertTrue(screen is SettingsFragment)
        // An external URL starts an ACTION_VIEW intent for that address.
        activity.navigator.navigate(cz.jalmevel.cityguide.model.SectionBrief().apply { url = "https://www.city.example/" }, false)
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.city.example/", intent.action to intent.dataString)
        activity.navigator.navigate("cityguide://web?url=https://www.city.example/radnice")
        idle()
        // A web route shows the leave_dialog fragment, and the settings screen stays underneath.
        assertTrue(fm.findFragmentByTag("leave_dialog") != null)
        assertTrue(screen is SettingsFragment)
    }

    @Test
    fun repeatedNavigationKeepsOneFragmentAndTheTutorialClearsTheStack() {
        startWithContent()
        repeat(2) { activity.navigator.navigateToSettings(); idle() }
        // Opening settings twice leaves a single back-stack entry.
        assertEquals(1, fm.backStackEntryCount)
        activity.navigator.navigateToTutorial()
        idle()
        // Opening the tutorial empties the back stack.
        assertEquals(0, fm.backStackEntryCount)
        assertTrue(screen is TutorialTabFragment)
    }

    @Test
    fun aBadDashboardClassShowsTheErrorScreen() {
        start()
        val badName = object : ContextWrapper(activity) {
            // The wrapped Resources return a class name that does not exist for
            // dashboard_default_class, and pass every other string through.
            override fun getResources() = object : Resources(activity.assets, activity.resources.displayMetrics, activity.resources.configuration) {
                override fun getString(id: Int) = if (id == R.string.dashboard_default_class) "cz.jalmevel.cityguide.Missing" else super.getString(id)
            }
        }
        activity.navigator.navigateToDashboard(badName)
        assertTrue(screen is ErrorFragment)
    }

    @Test
    fun theTutorialsNotificationPageListsTheSwitches() {
        // The config is set before start, so the tutorial is built with one notification page that
        // has two categories.
        c.onBoardingPages = listOf(OnBoardingPage(title = "Upozornění", notification = true))
        c.settingsCategories = SettingsCategories(listOf("notifikace" to mapOf("akce" to "Akce ve městě", "doprava" to "Doprava")))
        start(tutorialSeen = false)
        waitFor { views().any { it is SwitchCompat } }
        // each import emits the content address again, and the page is built again
        var imported = false
        CityguidePreparatorRepository().getDataForUrl(c.cityguideUrl, activity) { _, _ -> imported = true }
        waitFor { imported }
        // A fixed number of rounds lets the rebuilt page settle, because no single condition marks
        // the end of the rebuild.
        repeat(20) { Thread.sleep(10); idle() }
        val switches = views().filterIsInstance<SwitchCompat>()
        // Two switches, not four, show that the rebuild replaces the page's switches instead of
        // adding to them.
        assertEquals(2, switches.size)
        assertTrue(texts().containsAll(listOf("Upozornění", "Akce ve městě", "Doprava")))
        switches.first().performClick()
        // Switching on the first switch stores tag "akce" with value "1" in OneSignal.
        OneSignal.getTags { assertEquals("1", it!!.getString("akce")) }
    }
}
