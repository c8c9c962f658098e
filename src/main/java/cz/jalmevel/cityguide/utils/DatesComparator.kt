package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Date

/** Orders items by the start of their first date that has not ended yet (running ones first); no start sorts last. */
object DatesComparator : Comparator<ItemFull> {
    override fun compare(a: ItemFull, b: ItemFull) = compareValues(a.firstStart() ?: Long.MAX_VALUE, b.firstStart() ?: Long.MAX_VALUE)

    private fun ItemFull.firstStart(): Long? = dates.currentOrAll().mapNotNull { it.startDate?.time }.minOrNull()
}

/** The dates whose end (or start, when there is no end) is not in the past; all of them when none is. */
fun List<Date>.currentOrAll(): List<Date> {
    val now = java.util.Date()
    return filter { (it.endDate ?: it.startDate)?.before(now) == false }.ifEmpty { this }
}
