package cz.jalmevel.et_kutils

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
