/*
 * Formats the item's dates into a subtitle via CityguideDateUtils.getFormattedDate.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.ItemFull

fun ItemFull.getDateSubtitleString(): String {
    return CityguideDateUtils.getFormattedDate(dates)
}
