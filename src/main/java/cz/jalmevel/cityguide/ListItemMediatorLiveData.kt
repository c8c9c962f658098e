/*
 * Filters and sorts a list of sections of items, and recomputes whenever the source list or any
 * supplied filter input changes. Reading filtered registers the inputs on the inner result
 * mediator. Each update copies the sections, drops hidden and passed ones, then runs every active
 * filter through procesSectionPojo and sorts what remains. A change of sort type only re-sorts the
 * current result value. Distance sort listens once to the shared location source and re-sorts on
 * the next location it delivers. Output is published through result, not through this object's own
 * value.
 */
package cz.jalmevel.cityguide

import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.LiveDataRepository
import cz.jalmevel.cityguide.utils.DatesComparator
import cz.jalmevel.cityguide.viewModel.sectionIgnoreHiddenAndPassed
import cz.jalmevel.et_kutils.normalize

import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.LocalDateTime

// returns result = filtered(orig, filters)
class ListItemMediatorLiveData(val orig: LiveData<List<SectionFull>>,
                               val filters: LiveData<FilterPrefs>?,
                               val searchText: LiveData<String>?,
                               val dateFrom: LiveData<Calendar>?,
                               val dateTo: LiveData<Calendar>?,
                               val sortType: LiveData<Int>):
        MediatorLiveData<List<SectionFull>>() {
    val filtered: LiveData<List<SectionFull>>
        get() {
            // Each non-null input becomes a source of result, so a change to any of them runs
            // combineAll with all inputs at their current values.
            result.addSource(orig) { combineAll() }
            if (filters != null) {
                result.addSource(filters) { combineAll() }
            }
            if (searchText != null) {
                result.addSource(searchText) { combineAll() }
            }
            if (dateFrom != null) {
                result.addSource(dateFrom) { combineAll() }
            }
            if (dateTo != null) {
                result.addSource(dateTo) { combineAll() }
            }
            // A sort change does not filter again: performSort defaults to result.value, so it
            // re-sorts the last filtered list.
            result.addSource(sortType) { integer ->
                handleObserveLocation(integer)
                result.value = performSort(sortType.value)
            }
            return result
        }

    /**
     * The defaults are this object's own inputs, so the no-argument calls from the source
     * observers use the current sources.
     */
    fun combineAll(orig: LiveData<List<SectionFull>> = this.orig,
                   filters: LiveData<FilterPrefs>? = this.filters,
                   searchText: LiveData<String>? = this.searchText,
                   dateFrom: LiveData<Calendar>? = this.dateFrom,
                   dateTo: LiveData<Calendar>? = this.dateTo,
                   sortType: LiveData<Int> = this.sortType) {
        // Output stays null until orig and any supplied filters or searchText have emitted a
        // value. The date inputs never block output: a null date value just skips that filter.
        if (orig.value == null || filters != null && filters.value == null || searchText != null && searchText.value == null) {
            result.value = null
        } else {
            // Get a reference to the original list and create copy of instances
            val copiedList: MutableList<SectionFull> = ArrayList()

            val list = orig.value
            if (list != null) {
                for (origSectionFull in list) {
                    // Each section and its item list are copied because procesSectionPojo
                    // reassigns section.items, which would otherwise change orig's sections. The
                    // ItemFull objects themselves are shared with orig.
                    val sectionFull = SectionFull()
                    sectionFull.updateFrom(origSectionFull)
                    sectionFull.guid = origSectionFull.guid
                    sectionFull.controls = origSectionFull.controls
                    val instanceItems: MutableList<ItemFull> = ArrayList()
                    instanceItems.addAll(origSectionFull.items)
                    sectionFull.items = instanceItems
                    copiedList.add(sectionFull)
                }
            }

            // ignore hidden and passed
            var filteredList: List<SectionFull> = copiedList.sectionIgnoreHiddenAndPassed()
            // Filter prefs take effect only when their selected collection is non-empty; otherwise
            // every item passes this step.
            if (filters != null && filters.value != null && filters.value!!.selected != null
                    && filters.value!!.selected!!.isNotEmpty()) {
                filteredList = procesSectionPojo(filteredList
                ) { items ->
                    items.filter { itemPojo: ItemFull -> filters.value!!.shouldShowItem(itemPojo) }
                }
            }
            // A blank query skips the search filter entirely.
            if (searchText != null && searchText.value != null && !searchText.value!!.isBlank()) {
                // When the item has no searchText, the fallback joins title and subtitle with a
                // dollar sign; whichever is used is lowercased and normalized like the query.
                val lowerCase = searchText.value?.toLowerCase(Locale("cs-CZ"))?.normalize() ?: ""
                filteredList = procesSectionPojo(filteredList
                ) { items ->
                    items.filter { itemPojo: ItemFull ->
                        (itemPojo.searchText ?: "${itemPojo.title}\$${itemPojo.subtitle}")
                                .toLowerCase(Locale("cs-CZ")).normalize().contains(lowerCase)
                    }
                }
            }
            if (dateFrom != null && dateFrom.value != null) {
                // The start of the from-day in local time; an item passes if any of its dates ends
                // (or, having no end, starts) at or after it, so items without dates are dropped.
                val fromMillis = dateFrom.value?.let { LocalDateTime.fromCalendarFields(it)?.millisOfDay()?.withMinimumValue()?.toDate()?.time } ?: Long.MIN_VALUE

                filteredList = procesSectionPojo(filteredList
                ) { items ->
                    items.filter { item: ItemFull ->
                        item.dates.any { date ->
                            (date.endDate ?: date.startDate)?.let { it.time >= fromMillis } ?: false
                        }
                    }
                }
            }
            if (dateTo != null && dateTo.value != null) {
                // This gives the last millisecond of the to-day in local time. Items with no dates
                // pass. A dated item needs at least one start at or before that moment, and dates
                // without a startDate never match.
                val toMillis = dateTo.value?.let { LocalDateTime.fromCalendarFields(it)?.millisOfDay()?.withMaximumValue()?.toDate()?.time } ?: Long.MAX_VALUE

                filteredList = procesSectionPojo(filteredList
                ) { items ->
                    items.filter { item: ItemFull ->
                        item.dates.isEmpty() || item.dates.any { date ->
                            date.startDate?.let { it.time <= toMillis } ?: false
                        }
                    }
                }
            }
            // now is read once, so every item is checked against the same instant. A date with no
            // endDate counts as still current, and undated items are always kept.
            val now = Date().time

            // remove items which have no longer any dates to show
            filteredList = procesSectionPojo(filteredList
            ) { items ->
                items.filter { item: ItemFull ->
                    item.dates.isEmpty() || item.dates.any { date ->
                        date.endDate?.let { it.time > now } ?: true
                    }
                }
            }
            // A null sort type falls through to the title sort in performSort.
            result.value  = performSort(sortType.value, filteredList)
        }
    }

    /**
     * Gets a list of all groups in section and process their items with given [predicateItems].
     * A header left without items is kept only when some section belongs to it.
     * @return list of processed sections
     */
    private fun procesSectionPojo(origList: List<SectionFull>, predicateItems: (items: List<ItemFull>) -> List<ItemFull>): List<SectionFull> {
        val sections = mutableListOf<SectionFull>()

        origList.forEach { section ->
            val items = predicateItems(section.items)
            // The sections in origList are changed in place, since their items are replaced by the
            // processed list.
            if (section.type == SectionType.HEADER.value && items.isEmpty()) {
                if (origList.any { it.sectionSection == section.guid }) {
                    section.items = items
                    sections.add(section)
                }
            } else {
                // Non-header sections are kept even when no items remain.
                section.items = items
                sections.add(section)
            }
        }

        return sections
    }

    val result = MediatorLiveData<List<SectionFull>>()

    private fun handleObserveLocation(sortType: Int) {
        // Distance sort needs a position, so it waits for one location update, sorts the current
        // result with it and then drops the source. Any other sort removes the source, so a later
        // location update cannot re-sort by distance.
        if (sortType == OptionType.DISTANCE_SORT.value) {
            // addSource throws when the location source is already observed with another observer
            try {
                result.addSource(LiveDataRepository.locationLiveData) { pair ->
                    result.setValue(performSort(sortType, position = pair.second))
                    // After this first position, no further location updates re-sort the list.
                    result.removeSource(LiveDataRepository.locationLiveData)
                }
            } catch (ignored: IllegalArgumentException) {
            }
        } else {
            result.removeSource(LiveDataRepository.locationLiveData)
        }
    }

    // computes the distance from loc for each item, Float.MAX_VALUE when the item has no coordinates
    private fun calculateDistances(items: List<ItemFull>, loc: Location) {
        for (item in items) {
            val latitude = item.latitude
            val longitude = item.longitude
            var distance = Float.MAX_VALUE

            if (latitude != null && longitude != null) {
                // Only the coordinates of this Location are used. The provider name plays no part
                // in distanceTo, which returns meters.
                val itemLocation = Location("Preparator")
                itemLocation.setLatitude(latitude.toDouble())
                itemLocation.setLongitude(longitude.toDouble())
                distance = loc.distanceTo(itemLocation)
            }
            item.distance = distance
        }
    }

    // sorts the items of every section according to sortType
    private fun performSort(sortType: Int?,
                            list: List<SectionFull>? = result.value, position: Location? = null
    ): List<SectionFull>? {
        // When there is no list yet, for example a sort change before any filtering, the result is
        // null.
        return if (list == null) {
            null
        } else {
            procesSectionPojo(list) { items ->
                when(sortType) {
                    OptionType.DATE_SORT.value -> {
                        // Undated items keep their existing relative order and are appended after
                        // the dated ones sorted by DatesComparator.
                        val (datedItems, others) = items.partition { it.dates.isNotEmpty() }
                        datedItems.sortedWith(DatesComparator) + others
                    }

                    OptionType.RELEASE_DATE_SORT.value -> {
                        // Newest first; items without a releaseDate go last (null sorts lowest).
                        items.sortedByDescending { it.releaseDate }
                    }

                    // Items without coordinates get Float.MAX_VALUE and so sort last.
                    OptionType.DISTANCE_SORT.value -> {
                        // Without a position, the sort uses whatever distances the items already
                        // hold from an earlier calculation.
                        if (position != null) {
                            calculateDistances(items, position)
                        }
                        items.sortedBy { it.distance }
                    }

                    OptionType.DATE_SORT_STRAKONICE.value -> {
                        // items with the nearest upcoming start (at most 10) first, then the rest of the dated items
                        val datedItems = items.filter { it.dates.isNotEmpty() }.sortedWith(DatesComparator)
                        // This local map shadows the result field and maps each item guid to its
                        // earliest start after now. For starts of yesterday, next week and next
                        // month, scanning in start order records next week.
                        val result = LinkedHashMap<Long, Date>()
                        for (item in items) {
                            for (date in item.dates.sortedBy { it.startDate }) {
                                if (date.startDate?.after(Date()) == true) {
                                    result[item.guid] = date.startDate!!
                                    break
                                }
                            }
                        }
                        // These are the guids of the ten items whose upcoming start is soonest.
                        // Ties and further items fall into the rest of the dated list.
                        val upcomingGuids = result.toList().sortedBy { it.second }.take(10).map { it.first }
                        // Filtering datedItems keeps DatesComparator order, so the upcoming items
                        // are ordered by that comparator rather than by the start found above.
                        val upcomingItems = datedItems.filter { item -> upcomingGuids.contains(item.guid) }
                        // Undated items go last, as in DATE_SORT.
                        upcomingItems + datedItems.minus(upcomingItems) + items.filter { it.dates.isEmpty() }
                    }

                    else -> {
                        // This branch handles an unknown or null sort type by sorting
                        // alphabetically by title.
                        items.sortedBy { it.title }
                    }
                }
            }
        }
    }

}
