package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.model.Filter
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.OptionType9

/** The filter options chosen on a list screen. */
class FilterPrefs(var selected: List<Filter>? = null) {
    /** An item passes when it carries one of the selected options. */
    fun shouldShowItem(item: ItemFull) = selected.orEmpty().any { it is OptionType9 && it.guid in item.options }
}
