/*
 * Formats a Date with any SimpleDateFormat pattern under the Czech locale, so day and month names
 * come out in Czech.
 */
package cz.jalmevel.et_kutils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FormatterUtils {
    /** e.g. "pondělí 3. června 2024 14:05" */
    const val FMT_EEEE_D_MMMM_YYYY_HH_MM = "EEEE d. MMMM yyyy HH:mm"

    fun dateToString(date: Date, format: String): String = SimpleDateFormat(format, Locale("cs", "CZ")).format(date)
}
