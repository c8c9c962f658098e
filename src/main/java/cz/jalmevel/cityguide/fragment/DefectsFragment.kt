/*
 * Runs the defect-reporting screen in two modes, chosen by whether the arguments carry a defect.
 * In list mode it loads the sent defects, puts the saved drafts first, and opens any entry, or a
 * new defect, as a child DefectsFragment on its own child back stack; when that stack empties, the
 * list reloads. In form mode it creates a DefectForm and forwards lifecycle, activity results,
 * saved state and permission results to it. The form fills in the position and sends the defect.
 * Back presses pass from the list to the open child form.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.LiveDataRepository
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.defects.DefaultDefectsFragment
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.defects.DefectConvertors
import cz.jalmevel.et_kutils.defects.DefectWidgetFactory
import cz.jalmevel.et_kutils.defects.DefectsPrefs
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.util.TreeMap

/**
 * Without a defect: the user's saved drafts and sent defects (c.ticketListUrl for c.defectClient) and a way to
 * report a new one, both opened as a child DefectsFragment. With a defect (newInstance): its form,
 * built by a DefaultDefectsFragment that gets this fragment's lifecycle and permission callbacks.
 */
class DefectsFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {

    /** The form of the defect given to newInstance; null on the list. */
    var form: DefectForm? = null
        private set
    private val factory = DefectWidgetFactory()

    val w = object : BaseWidgetProvider2() {
        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(requireContext(), MyMapperContext())

        // The same provider serves both modes; the form shows its own data, and the list fetches
        // from the server.
        override fun loadData() {
            form.let { if (it != null) it.showData() else loadDefects() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the presence of the key decides the mode. The form is created here, before any view
        // exists, so onCreateView can branch on it.
        if (arguments?.containsKey(BUNDLE_DEFECT) == true)
            form = DefectForm().apply { onCreate() }
        else
            // a closed form (sent, saved or left) leaves the list up to date
            childFragmentManager.addOnBackStackChangedListener { if (childFragmentManager.backStackEntryCount == 0) w.loadData() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (form != null)
            // as a child it covers the list: opaque and taking the touches
            return w.onCreateView(inflater, container, savedInstanceState)?.apply {
                setBackgroundResource(R.color.white)
                isClickable = true
            }
        // In list mode the provider's view is moved into the layout's list container; it is first
        // removed from any parent, because a view can't be added while it still has one.
        val view = inflater.inflate(R.layout.fragment_defects, container, false)
        val listContainer = view.findViewById<ViewGroup>(R.id.defectsListContainer)
        w.onCreateView(inflater, listContainer, savedInstanceState)?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            listContainer.addView(it)
        }
        // An empty Defect opens the form for a new report.
        view.findViewById<View>(R.id.defectsAddButton).setOnClickListener { openDefect(Defect()) }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // In form mode the form receives the call before the provider.
        form?.onActivityCreated(savedInstanceState)
        w.onActivityCreated(savedInstanceState)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        // As a child, a form leaves the toolbar to the outer list screen, so only the top-level
        // fragment sets it.
        if (parentFragment == null)
            (activity as? MainActivity)?.apply {
                showToolbar(getETColor(R.color.primaryEtColor), "Závady", true)
                hideStatusBar(false)
                handleBottomNavigation()
            }
    }

    /** A read-only defect opened from the list closes here; an editable one asks its form. */
    override fun onBackPressed(): Boolean {
        form?.let { return it.onBackPressed() }
        // With no child form open, the press goes on to the activity.
        val child = childFragmentManager.findFragmentById(R.id.defectsChildContainer) as? DefectsFragment
            ?: return false
        // loadDefects marks every sent defect as not editable, so those are popped straight away;
        // an editable one may need its form's own handling first.
        if (child.form?.viewModel?.defect?.editable == true)
            return child.onBackPressed()
        childFragmentManager.popBackStack()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        form?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        form?.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // the form runs its @AfterPermissionGranted methods, this fragment gets the callbacks
        form?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied below, which pass
        // the result on to the form.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        form?.onPermissionsGranted(requestCode, perms)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        form?.onPermissionsDenied(requestCode, perms)
    }

    private fun loadDefects() {
        w.showLoading()
        // The client is encoded for the query, so a client "ab c" is sent as client=ab%20c.
        loadText("${c.ticketListUrl}?client=${Uri.encode(c.defectClient)}") { body ->
            if (!isAdded) return@loadText
            w.hideLoading()
            val defects = DefectConvertors().defectsFromJson(body)
            // A failed load or parse still lists the drafts; the user only gets a toast.
            if (defects == null)
                toast("Závady se nepodařilo načíst.")
            val list = MyDynamicWidgetListModel()
            // the saved drafts stay editable
            DefectsPrefs.unCompleteDefects.forEach { draft -> list.add(factory.getDefectListWidget(draft) { openDefect(draft) }) }
            defects?.forEach { defect ->
                // a sent defect can only be read
                defect.editable = false
                list.add(factory.getDefectListWidget(defect) { openDefect(defect) })
            }
            // The empty placeholder appears only when the server returned an empty list and there
            // are no drafts. A failed load (null) shows no placeholder.
            if (defects?.isEmpty() == true && list.isEmpty())
                list.add(factory.getNoDefectsWidget { openDefect(Defect()) })
            // Replaces the whole list each time, so drafts removed after sending disappear on
            // reload.
            w.adapter?.updateData(list)
        }
    }

    /**
     * Each defect is added over the list with its own back-stack entry. Back or popBackStack
     * returns to the list, and the stack listener in onCreate reloads it once the count reaches
     * zero.
     */
    private fun openDefect(defect: Defect) {
        childFragmentManager.beginTransaction()
            .add(R.id.defectsChildContainer, newInstance(defect))
            .addToBackStack(null)
            .commit()
    }

    /**
     * Uses the application context, so no attached activity is needed.
     */
    private fun toast(text: String) = Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show()

    private fun categories(): TreeMap<String, String> {
        val keys = resources.getStringArray(R.array.defect_category_keys)
        // Keys and names are paired by position; zip stops at the shorter array, toMap keeps the
        // last name for a duplicate key, and the TreeMap orders the categories by key.
        return TreeMap(keys.zip(resources.getStringArray(R.array.defect_category_names)).toMap())
    }

    /**
     * Constructed in onCreate, after factory and w are initialized; categories() reads resources,
     * so the fragment must already be attached.
     */
    inner class DefectForm : DefaultDefectsFragment(this@DefectsFragment, w, categories()) {

        /** The first device location fills an editable defect's position. */
        override fun locationLiveData() {
            // A read-only defect keeps the position it came with.
            if (!viewModel.defect.editable) return
            val locations = LiveDataRepository.locationLiveData
            locations.observe(this@DefectsFragment, object : Observer<Pair<String, Location>> {
                override fun onChanged(value: Pair<String, Location>) {
                    // The observer removes itself at the first value, so later location updates
                    // don't overwrite a position the user has since changed.
                    locations.removeObserver(this)
                    viewModel.position.value = value.second
                }
            })
        }

        /** Stands in for the map picker: the user enters or confirms "latitude, longitude". */
        override fun showLocationPicker() {
            val context = context ?: return
            val defect = viewModel.defect
            val input = EditText(context).apply {
                inputType = InputType.TYPE_CLASS_TEXT
                // Each coordinate falls back to the default location on its own: lat 50.1 with no
                // lng shows "50.1, " followed by the default longitude.
                setText("${defect.lat ?: c.defaultLocation.lat}, ${defect.lng ?: c.defaultLocation.lng}")
            }
            AlertDialog.Builder(context)
                .setTitle("Poloha závady")
                .setMessage("Zadejte nebo potvrďte polohu (zeměpisná šířka, délka).")
                .setView(input)
                .setPositiveButton(R.string.ok) { _, _ ->
                    val numbers = input.text.split(",").mapNotNull { it.trim().toDoubleOrNull() }
                    // Parts that aren't numbers are dropped: "50.08, 14.42" sets the position,
                    // while "50.08" or "50.08, x" gives the toast. "50,08, 14,42" splits into four
                    // numbers and also gives the toast.
                    if (numbers.size == 2)
                        viewModel.position.value = Location("").apply {
                            latitude = numbers[0]
                            longitude = numbers[1]
                        }
                    else
                        toast("Zadejte polohu jako dvě čísla oddělená čárkou.")
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }

        /** Posts the defect (with the app's client and its photo) to c.ticketSendUrl; once sent, it is no draft and closes. */
        override fun send(defect: Defect, sended: (Boolean) -> Unit) {
            // The client is set before the defect is turned into JSON, so it is part of the
            // request.
            defect.client = c.defectClient
            // With no path, or a path that isn't a file, no photo is sent.
            val photo = defect.imagePath?.let { File(it) }?.takeIf { it.isFile }?.readBytes()
            loadText(c.ticketSendUrl, DefectConvertors().defectToJson(defect, photo)) { response ->
                if (!isAdded) return@loadText
                // Any non-null response counts as sent, whatever its content.
                val success = response != null
                toast(if (success) "Závada byla odeslána." else "Závadu se nepodařilo odeslat.")
                sended(success)
                // Only a success drops the draft and closes the form; after a failure the form
                // stays open for another try.
                if (success) {
                    DefectsPrefs.removeUnCompleteDefect(defect)
                    // The form is a child of the list, so this pops the list's child back stack,
                    // and the list then reloads.
                    parentFragmentManager.popBackStack()
                }
            }
        }
    }

    companion object {
        private const val BUNDLE_DEFECT = "BUNDLE_DEFECT"

        fun newInstance(defect: Defect) = DefectsFragment().apply {
            // The defect is carried as a one-element JSON list.
            arguments = Bundle().apply { putString(BUNDLE_DEFECT, DefectConvertors().defectsToJson(listOf(defect))) }
        }
    }
}
