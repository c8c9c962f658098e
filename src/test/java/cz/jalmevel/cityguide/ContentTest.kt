/*
 * Tests the content import and the database reads against StubServer. setUp starts the server,
 * points the config c at it and builds a plain Activity to use as a context. tearDown stops the
 * server and closes App.database. The import runs off the main thread and reports back through the
 * main looper. waitFor therefore alternates short sleeps with idling the main looper, and await
 * keeps a LiveData observed until it holds a value. The tests cover the import result, section and
 * option storage, date subtitles, search, filters, sorts and the distance order.
 */
package cz.jalmevel.cityguide

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.LiveData
import cz.brarivel.stubserver.StubServer
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.model.OptionType9
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.utils.getDateSubtitleString
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.viewModel.emptyFilter
import cz.jalmevel.cityguide.viewModel.sectionsMapper
import cz.jalmevel.et_kutils.appContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ContentTest {
    private lateinit var server: StubServer
    private lateinit var activity: Activity
    /**
     * This is a getter, so each use reads App.database again instead of keeping one DAO.
     */
    private val dao get() = App.database.contentDao()

    @Before
    fun setUp() {
        server = StubServer.start()
        // This must come before any import, so that the URLs in c lead to this test's server.
        StubServer.pointConfigAt(c, server)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.stop()
        App.database.close()
    }

    /**
     * Polls for up to 10 seconds. On timeout, check throws IllegalStateException with "timeout".
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timeout" }
            // The sleep gives background threads time to work. The idle then runs whatever they
            // posted to the main looper.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun <T> LiveData<T>.await(): T {
        // An empty observer makes the LiveData active, so a source that computes only while
        // observed starts producing values.
        observeForever {}
        // Null counts as not loaded yet, so a LiveData whose real value is null makes this time
        // out.
        waitFor { value != null }
        return value!!
    }

    /**
     * Returns the code and message given to the result callback. The second lambda is not used. A
     * success is (null, null), and a missing file gives (404, "Not Found").
     */
    private fun import(url: String): Pair<Int?, String?> {
        var result: Pair<Int?, String?>? = null
        CityguidePreparatorRepository().importCustomUrl(url, activity, { code, message -> result = code to message }) {}
        waitFor { result != null }
        return result!!
    }

    @Test
    fun importStoresTheContentAndReportsSuccess() {
        var result: Pair<Int?, String?>? = null
        CityguidePreparatorRepository().getDataForUrl(c.cityguideUrl, activity) { code, message -> result = code to message }
        waitFor { result != null }
        // (null, null) is the success result.
        assertEquals(null to null, result)
        assertEquals(16, dao.sectionCount())
        // single() requires exactly one section to be mapped for section 2.
        val events = 2L.sectionsMapper.await().single()
        assertEquals(17, events.items.size)
        // An event inside one day shows its date once, with a time range.
        assertEquals("5. 3. 2040 19:00 – 21:00", events.items.single { it.guid == 2001L }.getDateSubtitleString())
        // An event that spans several days shows both dates and no times.
        assertEquals("1. 7. 2040 – 3. 7. 2040", events.items.single { it.guid == 2007L }.getDateSubtitleString())
        assertEquals(setOf(ControlType.SEARCH, ControlType.FILTER, ControlType.FROM_TO_FILTER), events.controls)
        // The names are compared as a list, so the order of the rows returned matters too.
        assertEquals(listOf("Hudba", "Nadcházející"), App.database.optionDao().getList(listOf(101L, 205L)).map { it.name })
        // After the import, the stored update URL is the preparator URL, and the importer version
        // is stored as well.
        assertEquals(c.preparatorUrl, CityguidePreparatorRepository().getUpdateContentUrlLiveData().await())
        assertEquals("2024.06.1", CityguidePreparatorRepository().getImporterVersion())
    }

    @Test
    fun failedImportsReportTheirErrorAndKeepTheContent() {
        assertEquals(null to null, import(c.preparatorUrl))
        assertEquals(404 to "Not Found", import("${server.baseUrl}/data/city/missing.xml"))
        // A file that cannot be parsed has no status code, but it does have a non-blank message.
        val broken = import("${server.baseUrl}/broken.xml")
        assertEquals(null, broken.first)
        assertTrue(broken.second!!.isNotBlank())
        // 16 sections remain, so the failed imports did not remove what the first import stored.
        assertEquals(16, dao.sectionCount())
        App.database.clearAllTables()
        assertEquals(0, dao.sectionCount())
        assertEquals(emptyList<Option>(), App.database.optionDao().getList(listOf(101L)))
    }

    @Test
    fun optionDaoImplWritesAndReads() {
        val options = App.database.optionDao()
        fun option(guid: Long, name: String) = Option(guid, null, null, null, null, name, 9, null, null, null)
        // The second insert with guid 1 replaces the row, and the next assertion reads "A".
        options.insert(option(1, "a"), option(2, "b"))
        options.insert(listOf(option(1, "A")))
        options.update(option(2, "B"))
        assertEquals(listOf("A", "B"), options.getList(listOf(1L, 2L)).map { it.name })
        // The delete matches guid 1 even though the name differs.
        options.delete(option(1, "x"))
        // A null id matches no row.
        assertEquals(listOf("B"), options.getList(listOf(null, 1L, 2L)).map { it.name })
        assertEquals(emptyList<Option>(), options.getList(emptyList()))
    }

    /**
     * guid and an empty search are set before setUp, so setUp can override them. The returned
     * function reads the latest value each time it is called, so after the model's inputs change
     * the test just calls it again. The guids of the items of all sections are flattened into one
     * list.
     */
    private fun list(guid: Long, vararg controls: ControlType, setUp: SectionViewModel.() -> Unit = {}): () -> List<Long> {
        val model = SectionViewModel().apply { sectionGuid.value = guid; searchText.value = ""; setUp() }
        val live = model.filteredSections(controls.toSet())!!
        live.await()
        return { live.value!!.flatMap { s -> s.items.map { it.guid } } }
    }

    @Test
    fun sectionListSearchesFiltersAndSorts() {
        assertEquals(null to null, import(c.preparatorUrl))
        lateinit var model: SectionViewModel
        val events = list(2, ControlType.SEARCH, ControlType.FILTER) { model = this }
        // hidden (2014) and passed (2013, 2017) items are dropped
        assertEquals((2001L..2016L).toSet() - 2013L - 2014L, events().toSet())
        model.searchText.value = "NAMESTI" // "Jazz na náměstí" has no searchText and no subtitle
        assertEquals(listOf(2005L), events())
        model.searchText.value = "Bazilika"
        assertEquals(listOf(2004L), events())
        model.searchText.value = ""
        // Filtering by option 103 leaves five events.
        model.filterPrefs.value = emptyFilter().apply { selected = listOf(OptionType9(103)) }
        assertEquals(setOf(2003L, 2006L, 2007L, 2009L, 2015L), events().toSet())
        model.filterPrefs.value = emptyFilter()
        model.sortType.value = OptionType.TITLE_SORT.value
        // Title sort puts 2011 first.
        assertEquals(2011L, events().first())
        model.sortType.value = OptionType.DATE_SORT.value
        val upcoming = listOf(2003L, 2006, 2002, 2016, 2001, 2004, 2008, 2009, 2005, 2007)
        // Date sort puts 2012 first, then the upcoming events, then 2010, 2011 and 2015.
        assertEquals(listOf(2012L) + upcoming + listOf(2010L, 2011, 2015), events())
        model.sortType.value = OptionType.DATE_SORT_STRAKONICE.value
        // The other date sort keeps the same upcoming order but moves 2012 behind it.
        assertEquals(upcoming + listOf(2012L, 2010, 2011, 2015), events())

        // The window runs from 22 January to 1 February 2040.
        val dated = list(2, ControlType.FROM_TO_FILTER) {
            filterFrom.value = Calendar.getInstance().apply { set(2040, Calendar.JANUARY, 22) }
            filterTo.value = Calendar.getInstance().apply { set(2040, Calendar.FEBRUARY, 1) }
        }
        // 2006 starts on 25 January and has no end
        assertEquals(setOf(2006L, 2012L), dated().toSet())

        val news = list(1) { sortType.value = OptionType.RELEASE_DATE_SORT.value }
        // Release-date sort orders the items of section 1 as 1002, 1001, 1004, 1003.
        assertEquals(listOf(1002L, 1001, 1004, 1003), news())
    }

    @Test
    fun distanceSortAndHeadersOfSubSections() {
        assertEquals(null to null, import(c.preparatorUrl))
        lateinit var model: SectionViewModel
        val places = list(3) { model = this }
        // the empty header 3 stays for its sub-sections, the empty header 33 is dropped
        assertEquals(listOf(3L, 31, 32), model.filteredSections(emptySet())!!.value!!.map { it.guid })
        model.sortType.value = OptionType.DISTANCE_SORT.value
        val manager = appContext.getSystemService(LocationManager::class.java)
        // Idling after the simulated location lets the location update reach the view model before
        // the order is read.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.7720; longitude = 15.0560 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(3102L, 3101, 3103, 3201), places())
    }
}
