package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.preparator.Date
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object CityguideDateUtils {
    /** The first current date of [dates] as text ("" without dates), e.g. "12. 5. 2030 18:00 – 20:00". */
    fun getFormattedDate(dates: List<Date>): String {
        val date = dates.currentOrAll().filter { it.startDate != null }.minByOrNull { it.startDate!! } ?: return ""
        val start = date.startDate!!
        val end = date.endDate
        val text = format(start, true)
        return when {
            end == null || end == start -> text
            sameDay(start, end) -> "$text – " + SimpleDateFormat("HH:mm", Locale("cs")).format(end)
            else -> "$text – " + format(end, false)
        }
    }

    private fun format(d: java.util.Date, withTime: Boolean): String {
        val c = Calendar.getInstance().apply { time = d }
        val time = withTime && (c.get(Calendar.HOUR_OF_DAY) != 0 || c.get(Calendar.MINUTE) != 0)
        return SimpleDateFormat(if (time) "d. M. yyyy HH:mm" else "d. M. yyyy", Locale("cs")).format(d)
    }

    private fun sameDay(a: java.util.Date, b: java.util.Date) =
        SimpleDateFormat("yyyyMMdd", Locale.US).run { format(a) == format(b) }
}
