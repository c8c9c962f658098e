package cz.jalmevel.et_kutils

import java.util.Calendar
import java.util.Date

/**
 * Compares with the current time by default; addDays shifts the comparison by whole days.
 */
fun Date.isSameDay(compareDate: Date = Date(), addDays: Int = 0): Boolean {
    return DateUtils.isSame(this, compareDate, addDays)
}

fun Date.isAfter(compareDate: Date = Date(), addDays: Int = 0): Boolean {
    return DateUtils.isAfter(this, compareDate, addDays)
}

/**
 * Vraci jestli je zadane datum (Date) nastejne nebo po zadanem
 *
 * @param compareDate Datum proti kteremu testuju
 * @return Pravda pokud je this datum po compareDate nebo stejne
 */
fun Date.isSameOrAfter(compareDate: Date = Date(), addDays: Int = 0): Boolean {
    return DateUtils.isSameOrAfter(this, compareDate, addDays)
}

fun Date.isBefore(compareDate: Date = Date(), addDays: Int = 0): Boolean {
    return DateUtils.isBefore(this, compareDate, addDays)
}

fun Date.isSameOrBefore(compareDate: Date = Date(), addDays: Int = 0): Boolean {
    return DateUtils.isSameOrBefore(this, compareDate, addDays)
}

fun Date.isTommorow(): Boolean {
    return DateUtils.isTommorow(this)
}

fun Date.addXdays(addDays: Int): Date {
    return DateUtils.addXdays(this, addDays)
}

fun Date.isStartOrEndOfDay(): Boolean {
    return DateUtils.isStartOrEndOfDay(this)
}

fun Date.getStartOfDay(): Date {
    return DateUtils.getStartOfDay(this)
}

/**
 * Compares dates by calendar day: date against compareDate moved by addDays days.
 */
object DateUtils {
    /**
     * Midnight of the date in ms, in the default time zone, so the comparisons ignore the time of
     * day.
     */
    private fun day(date: Date) = getStartOfDay(date).time

    /**
     * compareDate is shifted before both are cut to midnight. For example, date Tue 10:00 against
     * Mon 23:00 with addDays 1 gives Tue against Tue, so 0.
     */
    private fun cmp(date: Date, compareDate: Date, addDays: Int) =
        day(date).compareTo(day(addXdays(compareDate, addDays)))

    fun isSame(date: Date, compareDate: Date = Date(), addDays: Int = 0) = cmp(date, compareDate, addDays) == 0

    fun isAfter(date: Date, compareDate: Date = Date(), addDays: Int = 0) = cmp(date, compareDate, addDays) > 0

    fun isSameOrAfter(date: Date, compareDate: Date = Date(), addDays: Int = 0) = cmp(date, compareDate, addDays) >= 0

    fun isBefore(date: Date, compareDate: Date = Date(), addDays: Int = 0) = cmp(date, compareDate, addDays) < 0

    fun isSameOrBefore(date: Date, compareDate: Date = Date(), addDays: Int = 0) = cmp(date, compareDate, addDays) <= 0

    /**
     * Tomorrow counts from the moment of the call.
     */
    fun isTommorow(date: Date) = isSame(date, Date(), 1)

    /**
     * Adding to DAY_OF_MONTH rolls over months and years, and a negative addDays goes back.
     */
    fun addXdays(date: Date, addDays: Int): Date =
        Calendar.getInstance().apply { time = date; add(Calendar.DAY_OF_MONTH, addDays) }.time

    fun getStartOfDay(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    /** True at 00:00:00.000 and at 23:59:59.999. */
    fun isStartOrEndOfDay(date: Date): Boolean {
        val fromStart = date.time - getStartOfDay(date).time
        // Measures to the next calendar midnight, not 24 h ahead, so 23- and 25-hour days still
        // give 1 ms at 23:59:59.999.
        val toEnd = getStartOfDay(addXdays(date, 1)).time - date.time
        return fromStart == 0L || toEnd == 1L
    }
}
