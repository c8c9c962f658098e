package cz.jalmevel.cityguide.model

import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Item

/** A section with its items (and their dates). */
class SectionFull : SectionBrief() {
    /**
     * Items whose sectionGuid equals this guid, read through the Item table.
     */
    @Relation(parentColumn = "guid", entityColumn = "sectionGuid", entity = Item::class)
    var items: List<ItemFull> = emptyList()

    /** Copies the section's own fields from [other]; the items stay. */
    fun updateFrom(other: SectionBrief) {
        // Every SectionBrief field is copied here, so a new field there must be added here too.
        guid = other.guid
        title = other.title
        url = other.url
        iconUrl = other.iconUrl
        color = other.color
        type = other.type
        sectionSection = other.sectionSection
        controls = other.controls
        options = other.options
        sortIndex = other.sortIndex
    }
}
