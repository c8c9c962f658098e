/*
 * Applies image padding from a list. One value pads all four sides, four or more use the first
 * four as left, top, right and bottom, and other sizes throw.
 */
package cz.jalmevel.cityguide.widget

import androidx.appcompat.widget.AppCompatImageView

fun AppCompatImageView.setPadding(p: List<Int>) {
    when {
        p.size == 1 -> p[0].let {
            setPadding(it, it, it, it)
        }
        p.size >= 4 -> p.let { setPadding(it[0],it[1],it[2],it[3]) }
        else -> throw Exception("Unsupported size for padding")
    }
}
