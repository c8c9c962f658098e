/*
 * Drives a defect-report form on behalf of a host Fragment, which forwards its lifecycle,
 * activity-result, permission and back-press callbacks here. onCreate loads the defect from the
 * arguments into a fragment-scoped ViewModel and builds the photo picker; showData then fills the
 * adapter with widgets from the factory and starts the location lookup. GPS fixes and map
 * positions arrive through ViewModel LiveData and are written into the defect. GPS coordinates are
 * then turned into an address by an intent service that reports back through
 * AddressResultReceiver. Subclasses supply location fetching, the location picker and the actual
 * sending.
 */
package cz.jalmevel.et_kutils.defects

import android.Manifest
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cz.jalmevel.et_kutils.EternalPickerHelper
import cz.jalmevel.et_kutils.FetchAddressIntentService
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.widgetBase.IBaseWidgetFragment
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel

import java.util.Date
import java.util.TreeMap

import org.jetbrains.anko.selector

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

/**
 * Subclasses must implement locationLiveData, showLocationPicker and send; everything else is
 * shared form logic.
 */
abstract class DefaultDefectsFragment(
    val fragment: Fragment,
    val w: IBaseWidgetFragment,
    val defectCategories: TreeMap<String, String>,
    val showLocation: Boolean = false) {

    /**
     * Open so a subclass can swap the factory that produces every widget the form shows.
     */
    open val defectWidgetFactory = DefectWidgetFactory()
    /**
     * Scoped to the wrapped fragment, so the defect outlives configuration changes that recreate
     * the fragment's views.
     */
    val viewModel: DefectViewModel by lazy {
        ViewModelProviders.of(fragment).get(DefectViewModel::class.java)
    }

    /**
     * Handler() with no looper binds to the looper of the thread that first touches this property,
     * and results are delivered on that thread.
     */
    private val resultReceiver: AddressResultReceiver by lazy {
        AddressResultReceiver(
            Handler()
        )
    }
    /**
     * Written only by sended; once true, onBackPressed no longer offers to save a draft.
     */
    private var successfullySend = false

    /**
     * pickerWidget and pickerHelper are assigned in onCreate and whereWidget in showData, so
     * callbacks that run earlier throw UninitializedPropertyAccessException.
     */
    lateinit var pickerWidget: ImagePickWidget
    /**
     * Remains null for non-editable defects, which turns checkSendEnabled into a no-op.
     */
    private var sendButtonWidget: RoundedButtonWidget? = null
    lateinit var whereWidget: EditTextWidget
    lateinit var pickerHelper: EternalPickerHelper

    /**
     * Invoked from handleLocation only once ACCESS_FINE_LOCATION is held.
     */
    abstract fun locationLiveData()

    /**
     * Invoked when the where widget is clicked.
     */
    abstract fun showLocationPicker()

    /**
     * The callback's Boolean is passed to sended.
     */
    abstract fun send(defect: Defect, sended: (Boolean) -> Unit)

    /**
     * Three outcomes, each of them handles the event, so the result is always true and the host
     * does not pop as well.
     * Without a sent result on an editable defect, the method pops a child back-stack entry when
     * one exists. If there is none, it asks whether to save the draft. Otherwise it pops the
     * activity's fragment back stack.
     */
    fun onBackPressed() : Boolean {
        if (!successfullySend && viewModel.defect.editable) {
            if (fragment.childFragmentManager.backStackEntryCount < 1)
                showNoCompleteDialog()
            else
                fragment.childFragmentManager.popBackStack()
        } else
            fragment.activity?.supportFragmentManager?.popBackStack()

        return true
    }

    fun onCreate() {
        // When parsing yields nothing, the defect already held by the ViewModel is kept.
        val defectText = fragment.arguments?.getString("BUNDLE_DEFECT")
        val defect = DefectConvertors().defectsFromJson(defectText)?.firstOrNull()
        if (defect != null)
            viewModel.defect = defect

        viewModel.defect?.let {
            // The first callback opens the photo-source selector, and the second re-evaluates
            // whether sending is allowed.
            pickerWidget = defectWidgetFactory.getPickerWidget(it, {
                addPhotoSelector()
            }, {
                checkSendEnabled()
            }) as ImagePickWidget


            // Photo activity results and saved picker state are routed through this helper.
            pickerHelper = EternalPickerHelper(
                fragment,
                pickerWidget
            )
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        pickerHelper.handleOnActivityResult(
            requestCode,
            resultCode, data)
    }

    fun onSaveInstanceState(outState: Bundle) {
        pickerHelper.saveInstanceState(outState)
    }

    /**
     * Restores what onSaveInstanceState stored through the same helper.
     */
    fun onActivityCreated(savedInstanceState: Bundle?) {
        pickerHelper.loadInstanceState(savedInstanceState)
    }

    open fun showData() {
        viewModel.defect?.let { defect ->
            if (defect.lat == null)
                // Runs only when the defect has no latitude yet, so a defect that already has a
                // location keeps its coordinates.
                handleLocation()
            val list = MyDynamicWidgetListModel()
            // The list order below is the on-screen order: title, photos, description, category,
            // when, where, the optional send button, then comments.
            w.adapter?.model?.clear()

            val titleWidget = defectWidgetFactory.getDefectTitleWidget(defect) {
                checkSendEnabled()
            }

            list.add(titleWidget)
            list.add(pickerWidget)

            list.add(defectWidgetFactory.getDefectDescriptionWidget(defect) {
                checkSendEnabled()
            })

            // Editable defects get a category chooser plus a spacer, and read-only ones show the
            // category as text.
            if (defect.editable) {
                list.add(defectWidgetFactory.getCategoryWidget(defect, defectCategories))
                list.add(defectWidgetFactory.getSpaceWidget())
            } else
                list.add(defectWidgetFactory.getCategoryTextWidget(defect))

            if (defect.time == null)
                // The current time is stored into the defect itself, so it is kept with the defect
                // and not just displayed.
                defect.time = FormatterUtils.dateToString(Date(), FormatterUtils.FMT_EEEE_D_MMMM_YYYY_HH_MM)

            list.add(defectWidgetFactory.getWhenWidget(defect))

            whereWidget = defectWidgetFactory.getWhereWidget(defect, {
                showLocationPicker()
            }, showLocation) as EditTextWidget

            list.add(whereWidget)

            if (defect.editable) {
                sendButtonWidget = defectWidgetFactory.getSendButton {
                    send()
                } as RoundedButtonWidget

                list.add(sendButtonWidget!!)
            }

            list.addAll(defectWidgetFactory.getCommentsWidget(defect))

            w.adapter?.updateData(list)
            // Sets the initial enabled state of the send button from the freshly built form.
            checkSendEnabled()


            // Observed with the fragment as lifecycle owner, so updates are delivered only while
            // it is at least started.
            viewModel.position.observe(fragment, Observer {
                handleRecievedLocation(it)
            })

            viewModel.xyPosition.observe(fragment, Observer {
                handleRecievedXYLocation(it)
            })
        }
    }

    private fun addPhotoSelector() {
        fragment.activity?.let {
            // Index 0 picks from the gallery, and any other index uses the camera.
            it.selector("Vyberte foto", listOf("Galerie", "Fotografie")) { _, i ->
                if (i == 0)
                    pickImageGallery()
                else
                    pickImageCamera()
            }
        }
    }

    /**
     * EasyPermissions calls this method again after request 1005 is granted, so the number must
     * match the one passed to requestPermissions.
     */
    @AfterPermissionGranted(1005)
    private fun pickImageGallery() {
        fragment.activity?.let {
            val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (EasyPermissions.hasPermissions(it, *perms)) {
                pickerHelper.setupGalleryPicker()
                pickerHelper.pickGallery()
            } else {
                EasyPermissions.requestPermissions(
                    fragment,
                    "Pro tuto akci musíte aplikaci povolit přístup k externímu úložišti.",
                    1005,
                    *perms
                )
            }
        }
    }

    /**
     * Same re-invocation mechanism with request 1004. Both camera and storage write access must be
     * granted before capturing.
     */
    @AfterPermissionGranted(1004)
    private fun pickImageCamera() {
        val activity = fragment.activity
        if (activity != null) {
            activity?.let {
                val perms = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                if (EasyPermissions.hasPermissions(it, *perms)) {
                    pickerHelper.setupCameraPicker()
                    pickerHelper.pickCamera()
                } else {
                    EasyPermissions.requestPermissions(
                        fragment,
                        "Pro tuto akci musíte aplikaci povolit přístup ke kameře a externímu úložišti.",
                        1004,
                        *perms
                    )
                }
            }


        }
    }

    /**
     * Re-invoked after request 1003 is granted, which then starts location fetching.
     */
    @AfterPermissionGranted(1003)
    private fun handleLocation() {
        fragment.activity?.let {
            val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            if (EasyPermissions.hasPermissions(it, *perms)) {
                locationLiveData()
            } else {
                EasyPermissions.requestPermissions(
                    fragment,
                    "Pro automatické určení polohy povolte přístup.",
                    1003,
                    *perms
                )
            }
        }
    }

    /**
     * Both buttons pop the back stack immediately, and the positive one first stores the defect as
     * an incomplete draft.
     */
    private fun showNoCompleteDialog() {
        fragment.context?.let {
            val alertDialog = AlertDialog.Builder(it)
                .setTitle("Uložit závadu?")
                .setMessage("Chcete uložit rozpracovaná data?")
                .setPositiveButton("Uložit") { dialog, _ ->
                    DefectsPrefs.addUnCompleteDefect(viewModel.defect)
                    fragment.let {
                        it.fragmentManager?.popBackStackImmediate()
                    }
                }
                .setNegativeButton("Neukládat") { dialog, _ ->
                    fragment.let {
                        it.fragmentManager?.popBackStackImmediate()
                    }
                }
                .create()
            alertDialog .show()
        }
    }

    private fun send() {
        viewModel.defect.let {
            // An incomplete defect is ignored without feedback.
            if (!it.isAllSet())
                return@let

            send(it) {
                sended(it)
            }
        }
    }

    /**
     * A false result leaves the draft prompt active on back press.
     */
    fun sended(isSuccess: Boolean) {
        successfullySend = isSuccess
    }

    /**
     * The address is not known yet at this point; it arrives later in AddressResultReceiver and is
     * then written into the defect and the where widget.
     */
    fun handleRecievedLocation(loc: Location?) {
        if (loc != null) {
            viewModel.defect.lat = loc.latitude
            viewModel.defect.lng = loc.longitude
            getPlaceName()
            checkSendEnabled()
        }
    }

    /**
     * Map x and y are stored in lat and lng together with mapId. The address comes from floorName
     * directly, without geocoding.
     */
    fun handleRecievedXYLocation(loc: MapBoxPosition?) {
        if (loc != null) {
            viewModel.defect.lat = loc.x.toDouble()
            viewModel.defect.lng = loc.y.toDouble()
            viewModel.defect.mapId = loc.mapId
            getPlaceNameForXy(loc)
            checkSendEnabled()
        }
    }

    /**
     * The service receives the receiver and a Location with an empty provider name, and replies
     * through onReceiveResult.
     */
    private fun startIntentService(lat: Double, lng: Double) {
        if (fragment.activity != null) {
            val intent = Intent(fragment.activity, FetchAddressIntentService::class.java)
            intent.putExtra(
                "cz.jalmevel.cityguide.locationaddress.RECEIVER",
                resultReceiver
            )
            val location = Location("")
            location.latitude = lat
            location.longitude = lng
            intent.putExtra(
                "cz.jalmevel.cityguide.locationaddress.LOCATION_DATA_EXTRA",
                location
            )
            fragment.activity?.startService(intent)
        }
    }

    /**
     * Only a permanent denial shows the settings dialog. Ordinary denials do nothing, and the same
     * rationale text is used for every request code.
     */
    fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(fragment, perms)) {
            AppSettingsDialog.Builder(fragment)
                .setTitle("Trvale zakázáno")
                .setRationale("Přístup k fotoaparátu nebo externímu úložišti byl trvale zakázán. Je nutné povolit příslušná oprávnění v nastavení, jinak nebude možné fotografovat nebo vybírat z galerie.")
                .build().show()
        }
    }

    fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Passing this makes EasyPermissions look up the @AfterPermissionGranted methods on this
        // object rather than on the fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun checkSendEnabled() {
        // The adapter is refreshed only when the state actually changes. For example, a disabled
        // button with isAllSet() true becomes enabled and is redrawn once.
        sendButtonWidget?.let { it ->
            if (it.isEnable() != viewModel.defect.isAllSet()) {
                it.setEnable(viewModel.defect.isAllSet())
                w.adapter?.updateWidget(it)
            }
        }
    }

    private fun getPlaceName() {
        // Geocoding is skipped when either coordinate is null or the device has no Geocoder
        // backend.
        viewModel.defect.lat?.let { lat ->
            viewModel.defect.lng?.let { lng ->
                if (!Geocoder.isPresent())
                    return@let
                startIntentService(lat, lng)
            }
        }
    }

    private fun getPlaceNameForXy(loc: MapBoxPosition?) {
        viewModel.defect.address = loc?.floorName
        whereWidget.setTextValue(loc?.floorName)
        w.adapter?.updateWidget(whereWidget)
    }

    inner class AddressResultReceiver(handler: Handler) : ResultReceiver(handler) {
        /**
         * Result code 0 carries the address string; any other code falls back to coordinates and
         * logs the message as an error.
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            // Display the address string
            // or an error message sent from the intent service.
            if (resultCode == 0) {
                showResult(resultData?.getString("cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY"))
            } else {
                showResult()
                Timber.e(resultData?.getString("cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY"))
            }
        }

        fun showResult(toDisplay: String? = null) {
            var text = toDisplay

            // The fallback shows raw coordinates; for example lat 50.08 and lng 14.42 become
            // "50.08 , 14.42".
            if (text.isNullOrBlank())
                text = "${viewModel.defect.lat} , ${viewModel.defect.lng}"

            viewModel.defect.address = text
            whereWidget.setTextValue(text)
            w.adapter?.updateWidget(whereWidget)
        }

    }
}
