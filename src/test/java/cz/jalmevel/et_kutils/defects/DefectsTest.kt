/*
 * Robolectric tests of the defect screens of MainActivity, run against a StubServer that the tests
 * fill over HTTP and read back. Each test opens a DefectsFragment through activity.navigator. It
 * then drives widget views that it lays out itself, and drains the main looper until the
 * asynchronous result it checks appears. A null Defect opens the list. A form then sits in the
 * list's child container. A Defect passed to open goes straight to a form in the main container.
 * Drafts, permissions, location, geocoding and the photo picker are each driven through their
 * Robolectric shadows.
 */
package cz.jalmevel.et_kutils.defects

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import cz.brarivel.stubserver.StubServer
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.fragment.DefectsFragment
import cz.jalmevel.et_kutils.FetchAddressIntentService
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity
import org.json.JSONArray
import java.io.File
import java.net.URL
import java.util.Base64

/**
 * Each test method runs on a fresh server and a fresh MainActivity from setUp. The server is
 * stopped again in tearDown, even when the test fails.
 */
@RunWith(RobolectricTestRunner::class)
class DefectsTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // The server is started and configured before the activity is built, so anything the
        // activity loads during setup() already sees it.
        server = StubServer.start()
        StubServer.pointConfigAt(c)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Polls up to 200 times: drain the main looper, check done, then sleep 20 ms. That gives
     * roughly 4 s plus idle time before "timeout" is thrown. One idle() is not enough for work
     * that finishes off the main thread.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timeout")
    }

    /**
     * A null defect navigates to the list and any Defect to its form. The idle() runs the pending
     * fragment transaction, so the container holds the new fragment. The cast fails if it does
     * not.
     */
    private fun open(defect: Defect?): DefectsFragment {
        if (defect == null) activity.navigator.navigateToDefects2() else activity.navigator.navigateToDefect2(defect)
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.container) as DefectsFragment
    }

    /**
     * Each read takes a new copy of the adapter's model through toList, so idleUntil sees every
     * update.
     */
    private val DefectsFragment.model get() = w.adapter!!.model.toList()

    /**
     * A form opened from the list is hosted in the list's own child fragment manager, not in the
     * activity's container.
     */
    private fun DefectsFragment.child() =
        childFragmentManager.findFragmentById(R.id.defectsChildContainer) as DefectsFragment

    /** Lays the list out and gives the view of the widget. */
    private fun DefectsFragment.viewOf(widget: Any): View {
        // Pending adapter updates are applied before measuring, so the holder found below matches
        // the current model.
        shadowOf(Looper.getMainLooper()).idle()
        val list = w.recyclerView!!
        // An exact 1000×9000 px layout makes the RecyclerView bind view holders for every row of
        // these short forms. Without it, findViewHolderForAdapterPosition returns null.
        list.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(9000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 9000)
        // indexOf is -1 for a widget not in the model, which makes the lookup null and the !!
        // throw.
        return list.findViewHolderForAdapterPosition(model.indexOf(widget))!!.itemView
    }

    /**
     * Index refers to model order. The assertions below show index 0 carrying the title.
     */
    private fun DefectsFragment.type(index: Int, text: String) =
        viewOf(model[index]).findViewById<EditText>(R.id.widgetEditText).setText(text)

    /**
     * Sends synchronously on the test thread and closes the response, so the server holds the
     * ticket before the next step runs.
     */
    private fun post(json: String) = OkHttpClient().newCall(Request.Builder().url(c.ticketSendUrl)
        .post(json.toRequestBody("application/json".toMediaType())).build()).execute().close()

    /**
     * The list shows a single NoDefectsWidget when empty. After two posts for different clients,
     * only the ticket for defectClient is listed.
     */
    @Test
    fun listShowsTheClientsDefectsOrTheEmptyWidget() {
        val list = open(null)
        idleUntil { list.model.isNotEmpty() }
        assertTrue(list.model.single() is NoDefectsWidget)

        post("""{"client":"${c.defectClient}","title":"Rozbitá lavička","category":"Ostatní"}""")
        post("""{"client":"jiný","title":"Cizí závada"}""")
        // The list is reloaded explicitly; posting alone does not refresh it.
        list.w.loadData()
        idleUntil { list.model.first() is DefectWidget }
        assertEquals(listOf("Rozbitá lavička"), list.model.map { (it as DefectWidget).titleText })
    }

    /**
     * A sent defect opens read-only: its category is plain text in an EditTextWidget, there is
     * neither picker nor send button, and its comments show as TextWidgets.
     */
    @Test
    fun sentDefectOpensReadOnlyWithCategoryTextCommentsAndNoSendButton() {
        post("""{"client":"${c.defectClient}","title":"Lampa","category":"Zeleň","lat":50.7,"lng":15.0,
            "comments":[{"dateText":"1. 6.","text":"Předáno správě"}]}""")
        val list = open(null)
        idleUntil { list.model.isNotEmpty() }
        list.viewOf(list.model.single()).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val form = list.child().model
        assertTrue(form.any { it is EditTextWidget && it.textValue == "Zeleň" })
        assertFalse(form.any { it is TextPickerWidget<*, *> || it is RoundedButtonWidget })
        assertTrue(form.any { it is TextWidget && it.text == "Předáno správě" })

        // Back is consumed by the child form, which pops it from the list's child back stack and
        // leaves the list as the last fragment.
        assertTrue(activity.navigator.getLastFragment()!!.onBackPressed())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, list.childFragmentManager.backStackEntryCount)
        assertSame(list, activity.navigator.getLastFragment())
    }

    /**
     * The send button stays disabled until the place, category, title and description are all set.
     * After sending, the list shows the ticket the server stored and the form is popped.
     */
    @Test
    fun newDefectSendsOnlyWhenAllIsSetAndTheServerKeepsIt() {
        val list = open(null)
        idleUntil { list.model.isNotEmpty() }
        list.view!!.findViewById<Button>(R.id.defectsAddButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val child = list.child()
        val send = child.model.filterIsInstance<RoundedButtonWidget>().single()
        assertFalse(send.isEnable())

        // Opening the place widget shows a dialog; its positive button accepts the place.
        child.viewOf(child.form!!.whereWidget).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // model[3] is the category picker. Position 5 gives the category "Zeleň", as the next
        // assertion checks.
        child.viewOf(child.model[3]).findViewById<Spinner>(R.id.nameSpinner).setSelection(5)
        child.type(0, "Výtluk")
        assertEquals("Zeleň", child.form!!.viewModel.defect.category)
        assertFalse(send.isEnable())
        // The description is the last missing value, so only now does the button become enabled.
        child.type(2, "Hluboká díra u školy")
        assertTrue(send.isEnable())

        child.viewOf(send).findViewById<View>(R.id.widgetRoundedButton).performClick()
        idleUntil { list.model.first() is DefectWidget }
        assertEquals("Výtluk", (list.model.single() as DefectWidget).titleText)
        assertEquals(0, list.childFragmentManager.backStackEntryCount)
    }

    /**
     * With location permission granted, a simulated GPS fix is stored on the defect. The address
     * service the form started then fills the place text from the geocoder, or falls back to
     * coordinates when the geocoder returns no address.
     */
    @Test
    fun locationFixFillsPositionAndAddressOrCoordinates() {
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        val form = open(Defect()).form!!
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.77; longitude = 15.05 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(50.77, form.viewModel.defect.lat!!, 0.0)

        // The service is built by hand and given the intent the form started, so the geocoder's
        // answer can be set before it runs.
        val service = Robolectric.buildService(FetchAddressIntentService::class.java).create().get()
        val intent = shadowOf(activity).nextStartedService
        shadowOf(service.geocoder).setFromLocation(listOf(Address(null).apply { setAddressLine(0, "Náměstí 1, Brarivel") }))
        service.onHandleIntent(intent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Náměstí 1, Brarivel", form.whereWidget.textValue)

        shadowOf(service.geocoder).setFromLocation(emptyList())
        service.onHandleIntent(intent)
        shadowOf(Looper.getMainLooper()).idle()
        // With no address the coordinates are joined as lat, " , ", lng: 50.77 and 15.05 become
        // "50.77 , 15.05".
        assertEquals("50.77 , 15.05", form.viewModel.defect.address)
    }

    /**
     * single() throws unless the form has exactly one RoundedButtonWidget, so read-only forms
     * cannot use this.
     */
    private fun DefectsFragment.send() =
        viewOf(model.filterIsInstance<RoundedButtonWidget>().single()).findViewById<View>(R.id.widgetRoundedButton).performClick()

    /**
     * Answers the dialog shown on back with its positive button. The draft tests rely on this to
     * save the form.
     */
    private fun saveDraft() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Keeps only DefectWidget titles, so a NoDefectsWidget yields an empty list.
     */
    private val DefectsFragment.titles get() = model.mapNotNull { (it as? DefectWidget)?.titleText }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickedPhotoGoesWithTheSentDefectOnceAndTheFormCloses() {
        // (location too: an unanswered request would take the gallery's result in fragment 1.3)
        shadowOf(activity.application).grantPermissions(READ_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION)
        // All other values are filled in, so the photo is the only thing this test changes before
        // sending.
        val fragment = open(Defect(title = "Lampa", desc = "Nesvítí", category = "Zeleň", address = "Náměstí 1"))
        fragment.viewOf(fragment.form!!.pickerWidget).findViewById<View>(R.id.widgetImagePickButton).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 0, 0)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)

        val picked = File(activity.cacheDir, "picked.png")
        // NATIVE graphics mode lets compress write real PNG bytes, which are compared with what
        // the server received.
        picked.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val defect = fragment.form!!.viewModel.defect
        // The picked file is copied under filesDir and a non-empty thumbnail is written next to
        // it.
        assertTrue(defect.imagePath!!.startsWith(activity.filesDir.path))
        assertTrue(File(defect.thumbnailPath!!).length() > 0)

        fragment.send()
        idleUntil { activity.navigator.getLastFragment() !is DefectsFragment }
        // Exactly one ticket must reach the server, and its base64 "image" must decode to the
        // picked file's bytes.
        val sent = JSONArray(URL("${c.ticketListUrl}?client=${c.defectClient}").readText())
        assertEquals(1, sent.length())
        assertTrue(Base64.getDecoder().decode(sent.getJSONObject(0).getString("image")).contentEquals(picked.readBytes()))
    }

    /**
     * A form left with back and saved as a draft is listed, reopens with its values, and is
     * overwritten when saved again. Once sent, it is listed only once and DefectsPrefs keeps no
     * unfinished defect.
     */
    @Test
    fun draftSavedOnBackIsListedOpensFilledInAndIsListedOnce() {
        val fragment = open(Defect(title = "Lavička", category = "Zeleň"))
        fragment.viewOf(fragment.model[3])
        // Back is consumed and the form stays until the draft dialog is answered.
        assertTrue(activity.navigator.getLastFragment()!!.onBackPressed())
        assertSame(fragment, activity.navigator.getLastFragment())
        saveDraft()
        assertFalse(activity.navigator.getLastFragment() is DefectsFragment)

        val list = open(null)
        idleUntil { list.model.isNotEmpty() }
        list.viewOf(list.model.single()).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Zeleň", list.child().form!!.viewModel.defect.category)
        // The saved category is restored both in the model and in the spinner's selected item.
        assertEquals("Zeleň", list.child().viewOf(list.child().model[3]).findViewById<Spinner>(R.id.nameSpinner).selectedItem)
        list.child().type(0, "Lavička u školy")
        // Back on the list reaches the child form, which asks about the draft again.
        assertTrue(list.onBackPressed())
        saveDraft()
        // One title after the second save shows that the draft was replaced, not added.
        idleUntil { list.titles == listOf("Lavička u školy") }

        list.viewOf(list.model.single()).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val child = list.child()
        assertEquals("Lavička u školy", (child.model[0] as EditTextWidget).textValue)
        child.type(2, "Uvolněná prkna")
        child.viewOf(child.form!!.whereWidget).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        child.send()
        // The wait also covers the loading overlay, so the list is read only after its reload has
        // finished.
        idleUntil { list.childFragmentManager.backStackEntryCount == 0 && !list.view!!.findViewById<View>(R.id.fl_loading).isShown }
        assertEquals(listOf("Lavička u školy"), list.titles)
        assertTrue(DefectsPrefs.unCompleteDefects.isEmpty())
    }

    /**
     * A denied location request with a rationale still allowed starts no activity. Once rationale
     * is no longer shown, meaning the permission was denied for good, the EasyPermissions settings
     * dialog activity is started.
     */
    @Test
    fun permanentlyDeniedPermissionShowsTheSettingsDialog() {
        val fragment = open(Defect())
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        // Earlier starts are cleared so nextStartedActivity reflects only the calls below.
        shadowOf(activity).clearNextStartedActivities()
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        // The result is delivered directly, with the same request code both times.
        fragment.onRequestPermissionsResult(1003, arrayOf(ACCESS_FINE_LOCATION), denied)
        assertNull(shadowOf(activity).nextStartedActivity)

        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false)
        fragment.onRequestPermissionsResult(1003, arrayOf(ACCESS_FINE_LOCATION), denied)
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
