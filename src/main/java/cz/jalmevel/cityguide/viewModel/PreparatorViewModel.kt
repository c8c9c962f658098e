/*
 * Filters item lists and sections down to items that are not hidden and not yet passed by date.
 * The section variants replace each section's items list in place and return the same receiver, so
 * callers see the shorter lists through the objects they already hold.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.et_kutils.DateUtils

fun List<ItemFull>.ignoreHiddenAndPassed() = filter { it.hidden != true }.filter { isNotPassed(it.dates) }

/**
 * Only the value present at call time is filtered; values set on this LiveData later are not
 * touched by this call.
 */
fun LiveData<List<SectionFull>>.ignoreHiddenAndPassed(): LiveData<List<SectionFull>> {
    this.value?.forEach {
        it.items = it.items.filter { it.hidden != true }.filter { isNotPassed(it.dates) }
    }
    return this
}

fun List<SectionFull>.sectionIgnoreHiddenAndPassed() : List<SectionFull> {
    forEach { section ->
        section.items = section.items.filter { it.hidden != true }.filter { isNotPassed(it.dates) }
    }
    return this
}

// Items without any dates are never considered passed
fun isNotPassed(dates: List<Date>): Boolean = when {
    dates.isEmpty() -> true
    else -> dates.any {
        (it.endDate?.after(java.util.Date()) == true || (it.endDate == null && it.startDate != null && DateUtils.isSameOrAfter(it.startDate!!)))
    }

}
