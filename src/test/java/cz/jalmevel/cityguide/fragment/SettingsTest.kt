/*
 * Robolectric tests for the settings screen that reuse AppTest's server and activity setup.
 * settings() sets or clears the debuggable flag, optionally replaces c.settingsCategories with the
 * given keys, and opens settings. Tests then read the rendered widget texts through rows, tap
 * entries and check the database, toasts and loading overlay.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.config.SettingsCategories
import cz.jalmevel.cityguide.fragment.tutorial.TutorialTabFragment
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    /**
     * Read anew from App.database on every access.
     */
    private val db get() = App.database.contentDao()
    /**
     * Visibility of the fl_loading view; tests expect GONE once an import has ended.
     */
    private val loading get() = screen.activity.findViewById<View>(R.id.fl_loading).visibility
    /**
     * Takes a TextWidget's text first, then a RoundedButtonWidget's, and "-" for any other widget,
     * so rows also counts widgets without text.
     */
    private val rows
        get() = (nav.getLastFragment() as SettingsFragment).w.adapter!!.model
            .map { (it as? TextWidget)?.text ?: (it as? RoundedButtonWidget)?.text ?: "-" }

    private fun settings(debug: Boolean, vararg keys: String) {
        // Sets or clears only FLAG_DEBUGGABLE, using or and and-with-inverse, and leaves the other
        // flags intact; this flag decides whether debug-only rows appear.
        appContext.applicationInfo.apply { flags = if (debug) flags or FLAG_DEBUGGABLE else flags and FLAG_DEBUGGABLE.inv() }
        // With no keys the categories are left as they are; each key is paired with null.
        if (keys.isNotEmpty()) c.settingsCategories = SettingsCategories(keys.map { it to null })
        nav.navigateToSettings()
        screen.settle()
    }

    @Test
    fun categoriesInConfigOrderUnknownAddsNothing() {
        settings(false, "verze", "neznámá", "cleandb", "aplikace")
        // "neznámá" yields no row. Rows are compared on the text before ":", so values such as a
        // version number do not matter, and "Aktualizovat" and "-" follow the configured rows.
        assertEquals(listOf("Verze", "Vymazat DB", "Aplikace", "Aktualizovat", "-"), rows.map { it.substringBefore(":") })
    }

    @Test
    fun aktualizovatReimportsAndToastsOnlyOnSuccess() {
        settings(false)
        // Sections are emptied first, so a positive count afterwards proves that the re-import
        // ran.
        db.deleteSections()
        screen.tap("Aktualizovat")
        assertEquals("Data v aplikaci jsou nyní aktuální.", ShadowToast.getTextOfLatestToast())
        assertTrue(db.sectionCount() > 0)
        // Cleared so the null check below reflects only the second tap.
        ShadowToast.reset()
        // Points the import at an address that fails with 404: there must be no success toast, and
        // the loading overlay must still end hidden.
        c.preparatorUrl = "${server.baseUrl}/data/none.xml"
        screen.tap("Aktualizovat")
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, loading)
    }

    @Test
    fun debugImportShowsXmlErrorOrImportsTheEnteredAddress() {
        val none = "${server.baseUrl}/data/none.xml"
        // Only this address is offered in the import list besides the "Jiný..." entry.
        c.importDebugUrls = listOf(none)
        settings(true)
        screen.tap("Importovat XML")
        screen.tap(none)
        shows("XML Error 404")
        // Dismisses the error dialog before the picker is opened again.
        dialog().getButton(BUTTON_POSITIVE).performClick()
        screen.tap("Importovat XML")
        screen.tap("Jiný...")
        // Depth-first search of the dialog's view tree for the first EditText.
        fun edit(v: View): EditText? = v as? EditText
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        val input = edit(dialog().window!!.decorView)!!
        assertEquals(c.preparatorUrl, input.text.toString())
        val test = "${server.baseUrl}/data/city/test/output/current/cs/database.xml"
        input.setText(test)
        dialog().getButton(BUTTON_POSITIVE).performClick()
        screen.settle()
        assertEquals("XML byl úspěšně naimportován.", ShadowToast.getTextOfLatestToast())
        // The stored import info records the address of the last import, which must be the one
        // entered.
        assertEquals(test, db.importInfoNow()?.url)
    }

    @Test
    fun debugSectionOnlyInDevOrDebug() {
        settings(false, "debug")
        // Without the debuggable flag the debug category produces no rows at all.
        assertEquals(emptyList<String>(), rows)
        // Leaves settings so that the next settings() call opens a fresh screen with the new flag.
        screen.back()
        settings(true, "debug")
        assertEquals("Debug", rows.first())
    }

    @Test
    fun versionWidgetReimportsFromTheStoredAddress() {
        val test = c.importDebugUrls[1]
        // Imports from the second debug address first, so the stored import info holds that
        // address.
        CityguidePreparatorRepository().getDataForUrl(test, screen.activity)
        settings(false, "verze")
        db.deleteSections()
        // Tapping Verze re-imports from the stored address, as the url check below confirms.
        screen.tap("Verze")
        assertTrue(db.sectionCount() > 0)
        assertEquals(test, db.importInfoNow()?.url)
        assertEquals(View.GONE, loading)
    }

    @Test
    fun iconsAndIntroOpenTheirScreens() {
        settings(true, "debug")
        screen.tap("Prohlédnout ikony")
        assertTrue(nav.getLastFragment() is DebugIconFragment)
        screen.back()
        screen.tap("Zobrazit intro")
        // The intro is checked through the container's fragment rather than through
        // getLastFragment.
        assertTrue(nav.fragmentManager.findFragmentById(R.id.container) is TutorialTabFragment)
    }
}
