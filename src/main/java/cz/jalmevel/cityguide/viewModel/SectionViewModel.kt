/*
 * Holds the observable state for a section screen: the chosen section id and the filter, search,
 * date-range and sort inputs. Setting sectionGuid switches sections to the LiveData that
 * sectionsMapper gives for that id. filteredSections feeds sections and the enabled inputs into a
 * ListItemMediatorLiveData, and its filtered output is cached for the ViewModel's lifetime.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.ListItemMediatorLiveData
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Option

import java.util.Calendar

class SectionViewModel : ViewModel() {

    val sectionGuid by lazy { MutableLiveData<Long>().apply { value = null } }
    val sections by lazy { Transformations.switchMap(sectionGuid) { guid -> guid.sectionsMapper } }

    val filterPrefs by lazy { MutableLiveData<FilterPrefs>().apply { value = emptyFilter() } }
    val filterOptions by lazy { MutableLiveData<List<Option>>().apply { value = emptyList() } }
    val filterFromTo by lazy { MutableLiveData<Boolean>().apply { value = false } }
    /**
     * Both date bounds default to the moment the ViewModel first reads them.
     */
    val filterFrom by lazy { MutableLiveData<Calendar>().apply { value = Calendar.getInstance()} }
    val filterTo by lazy { MutableLiveData<Calendar>().apply { value = Calendar.getInstance()} }

    val searchText = MutableLiveData<String>()
    val sortType = MutableLiveData<Int>()

    private var filtered: LiveData<List<SectionFull>>? = null

    fun filteredSections(controls: Set<ControlType>): LiveData<List<SectionFull>>? {
        // Only the first call builds the mediator, so the controls passed on later calls are
        // ignored. Inputs for disabled controls are passed as null, while sortType is always
        // passed.
        if (filtered == null) {
            val data = ListItemMediatorLiveData(sections,
                    if (controls.contains(ControlType.FILTER)) filterPrefs else null,
                    if (controls.contains(ControlType.SEARCH)) searchText else null,
                    if (controls.contains(ControlType.FROM_TO_FILTER)) filterFrom else null,
                    if (controls.contains(ControlType.FROM_TO_FILTER)) filterTo else null,
                    sortType)
            filtered = data.filtered
        }
        return filtered
    }

}
