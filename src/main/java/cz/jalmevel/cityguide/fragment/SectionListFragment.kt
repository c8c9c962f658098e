/*
 * Builds a section's list screen on a fragment-scoped SectionViewModel. onCreate stores the
 * section guid in the view model; showData observes the section and, on its first emission, reads
 * the section's options into filter values and sorts. It then observes the filtered sections, and
 * every emission makes render rebuild the whole list: control rows first, then the items grouped
 * under headers. The control rows write straight into the view model's LiveData (searchText,
 * filterPrefs, filterFrom, filterTo, sortType). The controls field also marks that the options
 * have already been read.
 */
package cz.jalmevel.cityguide.fragment

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.SchemeHandler
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.model.OptionType9
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.widget.ItemWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetHeader
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel
import org.jetbrains.anko.selector
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The list of a section (cityguide://section/<guid>): the section's controls (search, filter,
 * from/to dates, sort), then its items and, under a header each, those of its sub-sections.
 */
class SectionListFragment : SectionWidgetFragment() {
    companion object {
        const val BUNDLE_GUID = "BUNDLE_GUID"
        const val BUNDLE_TITLE = "BUNDLE_TITLE"
        const val BUNDLE_COLOR = "BUNDLE_COLOR"

        /** Without a title or a colour, the section's own are shown. */
        fun newInstance(guid: Long, title: String?, color: Int?) = SectionListFragment().apply {
            // The colour is stored only when given, so showData can tell "no colour passed" apart
            // from any colour value.
            arguments = Bundle().apply {
                putLong(BUNDLE_GUID, guid)
                putString(BUNDLE_TITLE, title)
                color?.let { putInt(BUNDLE_COLOR, it) }
            }
        }
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so its values outlive a
     * configuration change of the activity.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(SectionViewModel::class.java) }
    /**
     * Stays null until prepareControls runs. showData reads the options only while it is null, and
     * addControls adds no control rows until it is set.
     */
    private var controls: Set<ControlType>? = null
    /**
     * Sorts in the order the section lists them. The sort picker's index i is an index into this
     * list.
     */
    private var sortOptions: List<Option> = emptyList()
    /**
     * Created once per fragment and added to each rebuilt model, so a render does not make a new
     * search field. Every text change goes to viewModel.searchText.
     */
    private val searchWidget = EditTextWidget().also {
        it.hint = "Hledat"
        it.setTextChangedDelegate(object : IEditTextDelegate {
            override fun afterTextChanged(text: String, valid: Boolean) {
                viewModel.searchText.value = text
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title becomes blank, and showData then fills in the section's own title.
        sectionTitle = arguments?.getString(BUNDLE_TITLE) ?: ""
        // Passing the current sectionColor as the default keeps the inherited colour when no
        // colour was given.
        sectionColor = arguments?.getInt(BUNDLE_COLOR, sectionColor) ?: sectionColor
        // Set only when the view model has no guid yet, so a recreated fragment keeps the section
        // its view model already holds.
        if (viewModel.sectionGuid.value == null) viewModel.sectionGuid.value = arguments?.getLong(BUNDLE_GUID)
    }

    override fun showData() {
        viewModel.sections.observe(viewLifecycleOwner, Observer { sections ->
            val section = sections.firstOrNull() ?: return@Observer
            // Runs on the first emission that contains a section. Later emissions reuse the
            // options read then.
            if (controls == null) prepareControls(section)
            // The toolbar is redone only when the title or the colour has to come from the
            // section. For example, newInstance(5, null, red) keeps red but takes the section's
            // title.
            if (sectionTitle.isBlank() || arguments?.containsKey(BUNDLE_COLOR) != true) {
                sectionTitle = sectionTitle.ifBlank { section.title.orEmpty() }
                if (arguments?.containsKey(BUNDLE_COLOR) != true) sectionColor = SchemeHandler.sectionColor(section)
                activity?.let { prepareNavigation(it) }
            }
            // The hasObservers check stops a repeat emission of sections from attaching a second
            // render observer, as long as filteredSections returns the same LiveData.
            viewModel.filteredSections(section.controls)?.let { filtered ->
                if (!filtered.hasObservers()) filtered.observe(viewLifecycleOwner, Observer { render(it) })
            }
        })
    }

    /** The section's options give the filter values and the sorts; the search starts empty. */
    private fun prepareControls(section: SectionFull) {
        controls = section.controls
        // Reads the options synchronously, on the thread that delivers the observer callback.
        val options = App.database.optionDao().getList(section.options)
        viewModel.filterOptions.value = options.filter { it.type == OptionType.FILTER.value }
        // A sort is an option whose type matches a known OptionType and is not FILTER. Options
        // with unknown types are dropped.
        sortOptions = options.filter { option -> option.type != OptionType.FILTER.value && OptionType.values().any { it.value == option.type } }
        viewModel.searchText.value = ""
        // The first sort becomes the active one. With no sorts, sortType keeps whatever value it
        // had.
        sortOptions.firstOrNull()?.let { viewModel.sortType.value = it.type }
    }

    /**
     * Builds a new model on each call. The first section's items come right after the controls,
     * and every later section gets a header first. For sections [A, B, C] the order is: controls,
     * A's items, header B (marked first), B's items, header C, C's items.
     */
    private fun render(sections: List<SectionFull>?) {
        val model = MyDynamicWidgetListModel()
        addControls(model)
        var firstHeader = true
        var empty = true
        sections?.forEachIndexed { index, section ->
            if (index > 0) {
                model.add(ListItemWidgetHeader(firstHeader).also {
                    it.text = section.title ?: ""
                    // Only sections with a url get the "show all" link, which navigates to that
                    // section.
                    if (section.url != null) {
                        it.rightText = "Zobrazit vše"
                        it.rightClick = { navigator?.navigate(section) }
                    }
                })
                firstHeader = false
            }
            section.items.forEach { item ->
                empty = false
                model.add(ItemWidget(item).also {
                    it.onClickListener = View.OnClickListener { navigator?.navigateToDetail(item, sectionColor = sectionColor) }
                })
            }
        }
        // "Nothing found" appears only when sections were delivered and none of them had items. A
        // null list shows just the controls.
        if (empty && sections != null) W.baseTextWidget("Nic nenalezeno")?.let { model.add(it) }
        w.adapter?.updateData(model)
    }

    private fun addControls(model: MyDynamicWidgetListModel) {
        val controls = controls ?: return
        if (ControlType.SEARCH in controls) model.add(searchWidget)
        if (ControlType.FILTER in controls) {
            val options = viewModel.filterOptions.value.orEmpty()
            // Only the first selected filter is read, and only when it is an OptionType9. Its guid
            // chooses the label, otherwise the label reads "vše".
            val selected = (viewModel.filterPrefs.value?.selected?.firstOrNull() as? OptionType9)?.guid
            // Index 0 is "Vše" and clears the filter; index i stands for options[i - 1]. With
            // options [A, B], choosing 2 stores B's guid.
            picker(model, "Filtr: " + (options.find { it.guid == selected }?.name ?: "vše"), "Filtr", listOf("Vše") + options.map { it.name.orEmpty() }) { i ->
                viewModel.filterPrefs.value = FilterPrefs(if (i == 0) null else listOf(OptionType9(options[i - 1].guid)))
            }
        }
        if (ControlType.FROM_TO_FILTER in controls) {
            datePicker(model, "Od: ", viewModel.filterFrom)
            datePicker(model, "Do: ", viewModel.filterTo)
        }
        if (sortOptions.isNotEmpty()) {
            // When sortType matches none of the sorts, the label shows the first sort.
            val name = (sortOptions.find { it.type == viewModel.sortType.value } ?: sortOptions.first()).name.orEmpty()
            picker(model, "Řadit: $name", "Řadit", sortOptions.map { it.name.orEmpty() }) { i ->
                viewModel.sortType.value = sortOptions[i].type
            }
        }
    }

    /**
     * Adds a text row that opens a selector titled title. The index the user picks goes to chosen.
     * If W.baseTextWidget returns null, no row is added.
     */
    private fun picker(model: MyDynamicWidgetListModel, text: String, title: String, items: List<String>, chosen: (Int) -> Unit) {
        W.baseTextWidget(text)?.let {
            it.onClickListener = View.OnClickListener { activity?.selector(title, items) { _, i -> chosen(i) } }
            model.add(it)
        }
    }

    private fun datePicker(model: MyDynamicWidgetListModel, label: String, date: MutableLiveData<Calendar>) {
        // An unset date is shown and preselected as today, but it is not written to the LiveData.
        val day = date.value ?: Calendar.getInstance()
        W.baseTextWidget(label + SimpleDateFormat("d. M. yyyy", Locale("cs")).format(day.time))?.let {
            it.onClickListener = View.OnClickListener {
                // DatePickerDialog months are zero-based like Calendar's, so month goes straight
                // into set(). The new Calendar keeps the current time of day, because only year,
                // month and day are set.
                DatePickerDialog(requireActivity(), { _, year, month, dayOfMonth ->
                    date.value = Calendar.getInstance().apply { set(year, month, dayOfMonth) }
                }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show()
            }
            model.add(it)
        }
    }
}
