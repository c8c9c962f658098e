package cz.jalmevel.cityguide.model

import androidx.room.Ignore
import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.preparator.Item

/** An item with its dates; distance (metres) is set by the distance sort. */
class ItemFull : Item() {
    @Relation(parentColumn = "guid", entityColumn = "itemGuid")
    var dates: List<Date> = emptyList()

    /**
     * Not stored by Room; null until the distance sort sets it.
     */
    @Ignore
    var distance: Float? = null
}
