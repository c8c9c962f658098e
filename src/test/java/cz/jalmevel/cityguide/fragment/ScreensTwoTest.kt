/*
 * Robolectric tests that drive MainActivity's navigator against a StubServer and check what each
 * screen renders. AppTest starts the server when the instance is created. Before each test it aims
 * the app at the server through StubServer.pointConfigAt and builds the activity, and after each
 * test it stops the server. Subclasses read the navigator, the next started intent and the latest
 * dialog through its getters. Each test calls a navigate method, lets the screen settle and then
 * asserts on visible texts, the fragment stack or started intents, so the expected strings depend
 * on the data StubServer returns.
 */
package cz.jalmevel.cityguide.fragment

import android.content.ContextWrapper
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.net.Uri
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import cz.brarivel.app.launcher.Screen
import cz.brarivel.stubserver.StubServer
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.utils.navigateFromHeretoB
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.fragments.DevDialogFragment
import cz.jalmevel.et_kutils.fragments.IDevModeDelegate
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** The app started against the stand-in server; shared by the settings tests. */
abstract class AppTest {
    /**
     * Started at construction; JUnit creates a new instance for each test method, so every test
     * gets its own server, which stop() shuts down afterwards.
     */
    val server = StubServer.start()
    lateinit var screen: Screen
    /**
     * Evaluated on every read, so it follows the current screen's activity; the cast throws if
     * that activity is not a MainActivity.
     */
    val nav get() = (screen.activity as MainActivity).navigator
    /**
     * Each read pops the next queued started intent from the shadow application, so reading it
     * twice gives different results; null means nothing was started.
     */
    val started get() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Before
    fun start() {
        // Must run before the activity is built so MainActivity starts against the server.
        StubServer.pointConfigAt(c)
        screen = Screen(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        screen.settle()
    }

    @After
    fun stop() = server.stop()

    fun shows(vararg texts: String) {
        screen.settle()
        // A text passes if it is a substring of any on-screen text, not only on an exact match;
        // the failure message lists every screen text.
        texts.forEach { t -> assertTrue("$t in ${screen.texts()}", screen.texts().any { t in it }) }
    }

    /**
     * Throws if there is no dialog or the latest one is not an appcompat AlertDialog.
     */
    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
}

@RunWith(RobolectricTestRunner::class)
class ScreensTwoTest : AppTest() {

    @Test
    fun screensShowWhatTheyAreHanded() {
        // The same item feeds bookings, departures and the map, so its title and coordinates recur
        // in later assertions.
        val stop = ItemFull().apply { guid = 5001; title = "Zastávka U Lípy"; subtitle = "MHD"; latitude = 50.5; longitude = 15.5 }
        nav.navigateToBookings(stop)
        shows("Zastávka U Lípy", "MHD")
        nav.navigateToDeparts(stop)
        shows("07:45  12 → Nádraží", "08:15  12 → Nádraží")
        nav.navigateToSurveyDetailPribram(6001)
        shows("Nové náměstí", "3. Uvítali byste pítko?")
        // A one-point GPX track; the map screen must then report one point at 1.5, 2.5.
        val gpx = File.createTempFile("track", ".gpx").apply { writeText("<gpx><trk><trkseg><trkpt lat=\"1.5\" lon=\"2.5\"/></trkseg></trk></gpx>") }
        // 5002L is an extra item id; its expected name and coordinates (Nádraží 50.762, 15.047)
        // come from nothing built in this test.
        nav.navigateToSectionMapFragment(arrayListOf(stop), arrayListOf(5002L), "Mapa", path = gpx.path)
        shows("Zastávka U Lípy: 50.5, 15.5", "Nádraží: 50.762, 15.047", "Trasa: 1 bodů", "1.5, 2.5")
        nav.navigateToVideo()
        shows("Žádné video")
        nav.navigateToProfileNotVerified()
        shows("E-mailová adresa zatím není ověřena.")
        nav.navigateToDebugIcon()
        shows("2/thoseg")
        // a dashboard class that can't be created: the error screen, still tagged as the dashboard
        val res = object : Resources(appContext.assets, appContext.resources.displayMetrics, appContext.resources.configuration) {
            override fun getString(id: Int) = "cz.NoSuchDashboard"
        }
        // The wrapper swaps only getResources; every other call goes to the real application
        // context.
        nav.navigateToDashboard(object : ContextWrapper(appContext) { override fun getResources() = res })
        shows("Obrazovku se nepodařilo zobrazit.")
        // Both must hold: the dashboard flag is set even though the fragment on top is
        // ErrorFragment.
        assertTrue(nav.isDashboardAdded() && nav.getLastFragment() is ErrorFragment)
    }

    @Test
    fun tabSwitchDropsTheStackAndTheShownTabStays() {
        nav.navigateToSettings()
        screen.settle()
        val settings = nav.getLastFragment()
        // A fresh instance of the tab already shown; the navigator must keep the existing
        // fragment, which assertSame checks, rather than swap in this one.
        nav.navigateToTabFragment(SettingsFragment())
        screen.settle()
        assertSame(settings, nav.getLastFragment())
        nav.navigateToTabFragment(VideoFragment())
        screen.settle()
        // A different tab replaces the shown one and leaves no back stack entries.
        assertTrue(nav.getLastFragment() is VideoFragment && nav.fragmentManager.backStackEntryCount == 0)
    }

    @Test
    fun unknownSurveyAndStopShowSo() {
        // Id 1 has no survey or departures behind it, so each screen must show its own empty or
        // error text.
        nav.navigateToSurveyDetailPribram(1)
        shows("Anketu se nepodařilo načíst.")
        nav.navigateToDeparts(ItemFull().apply { guid = 1 })
        shows("Žádné odjezdy.")
    }

    @Test
    fun leaveDialogOpensThePageOnConfirmOnly() {
        nav.navigate("cityguide://web?url=https://www.city.example/radnice")
        shows("https://www.city.example/radnice")
        dialog().getButton(BUTTON_NEGATIVE).performClick()
        screen.settle()
        // Cancelling must start nothing, so the popped intent is null.
        assertNull(started)
        // A bare https link takes the same dialog path.
        nav.navigate("https://www.city.example/turiste")
        screen.settle()
        dialog().getButton(BUTTON_POSITIVE).performClick()
        screen.settle()
        // Only the positive button starts an activity, and its data is exactly the link.
        assertEquals("https://www.city.example/turiste", started.data.toString())
    }

    @Test
    fun theDetailShowsItsRatingAndAfterEachOneTheNewAverage() {
        nav.navigateToDetail(ItemFull().apply { guid = 6001; title = "Nové náměstí" })
        shows("Zatím nehodnoceno.")
        fun rate(stars: Float) {
            // The second tap checks that an open rating dialog is not stacked a second time.
            repeat(2) { screen.tap("Hodnotit") }
            assertEquals(1, nav.fragmentManager.fragments.count { it is RatingDialogFragment })
            // Setting the bar directly stands in for touch input; 0f means no star is chosen.
            dialog().findViewById<RatingBar>(R.id.ratingBar)!!.rating = stars
            dialog().getButton(BUTTON_POSITIVE).performClick()
            screen.settle()
        }
        rate(4f)
        shows("Hodnocení: 4,0 z 5 (1×)")
        rate(2f)
        // After 4 and then 2 stars the average is (4+2)/2 = 3,0 with a count of 2, shown with a
        // decimal comma.
        shows("Hodnocení: 3,0 z 5 (2×)")
        // no star chosen: nothing is posted
        rate(0f)
        shows("Hodnocení: 3,0 z 5 (2×)")
        // Queries StubServer directly to confirm that the zero-star rating never reached it: the
        // stored count is still 2.
        assertTrue(URL("${server.baseUrl}/services/rating?etguid=6001").readText().contains("\"count\":2"))
    }

    @Test
    fun devDialogShowsInfoOnceAtATime() {
        val delegate = object : IDevModeDelegate { override fun onDevDialogClosed() {} }
        // Opened twice with a settle in between; only one DevDialogFragment may exist afterwards.
        repeat(2) { nav.navigateToDevDialogFragment(delegate, "2024.06.1", c.cityguideUrl); screen.settle() }
        assertEquals(1, nav.fragmentManager.fragments.count { it is DevDialogFragment })
        // Only the "Verze: " prefix is checked, and 35 must match the SDK the test runs on.
        shows("Verze: ", "Android SDK: 35", "Importer DB: 2024.06.1", "Importer URL: ${c.cityguideUrl}")
    }

    @Test
    fun navigateFromHeretoBFallsBackStepByStep() {
        // With checkActivities on, starting an intent that no package resolves throws instead of
        // being recorded, so each fallback step can be observed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val maps = Intent(Intent.ACTION_VIEW, Uri.parse("geo:1.0,2.0?q=Radnice")).setPackage("com.google.android.apps.maps")
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=1.0,2.0"))
        // Runs the helper and returns the popped started intent, or null when nothing launched.
        val go = { navigateFromHeretoB(screen.activity, 1.0, 2.0, "Radnice"); started }
        // With nothing able to handle either intent, nothing starts and a toast asks the user to
        // install Google Maps.
        assertNull(go())
        assertEquals("Pro tuto akci je nutné nainstalovat aplikaci Google Mapy.", ShadowToast.getTextOfLatestToast())
        // Resolvers are added for the web intent first: then only the browser intent launches, and
        // once maps also resolves, the maps intent wins, which shows that maps is tried first.
        for (intent in listOf(web, maps)) {
            shadowOf(appContext.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "p"; name = "p.A" }
            })
            assertTrue(go()!!.filterEquals(intent))
        }
    }
}
