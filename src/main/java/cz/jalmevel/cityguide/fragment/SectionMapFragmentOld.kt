package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.fragment.SectionMapFragment.Companion.withArguments
import cz.jalmevel.cityguide.model.ItemFull

/**
 * The old map component (c.useOldMapComponent): the same arguments and the same stand-in listing.
 */
class SectionMapFragmentOld : SectionMapFragment() {
    companion object {
        /**
         * Same arguments and keys as SectionMapFragment through withArguments; only the created
         * class differs.
         */
        fun newInstance(items: ArrayList<ItemFull>?, itemGuids: ArrayList<Long>?, sectionTitle: String, sectionColor: Int?, path: String?) =
            SectionMapFragmentOld().withArguments(items, itemGuids, sectionTitle, sectionColor, path)
    }
}
