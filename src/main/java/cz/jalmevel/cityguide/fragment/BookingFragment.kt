/*
 * Shows a screen titled "Rezervace" for the item passed in its arguments. It lists the item's
 * title, subtitle and date line as plain lines and leaves out null or blank ones.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.utils.getDateSubtitleString

/**
 * Booking of an item: shows the item it is handed (title, subtitle, dates).
 */
class BookingFragment : SectionWidgetFragment() {
    companion object {
        const val BUNDLE_ITEM = "BUNDLE_ITEM"

        fun newInstance(item: ItemFull) = BookingFragment().apply {
            arguments = Bundle().apply { putSerializable(BUNDLE_ITEM, item) }
        }
    }

    init {
        sectionTitle = "Rezervace"
    }

    override fun showData() {
        // Without a serialized ItemFull in the arguments the screen stays empty.
        val item = arguments?.getSerializable(BUNDLE_ITEM) as? ItemFull ?: return
        showLines(listOfNotNull(item.title, item.subtitle, item.getDateSubtitleString()).filter { it.isNotBlank() })
    }
}
