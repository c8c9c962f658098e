package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/** An item of a section as stored; ItemFull adds its dates. */
@Entity(indices = [Index("sectionGuid")])
open class Item : Serializable {
    @PrimaryKey var guid: Long = 0
    var sectionGuid: Long = 0
    var title: String? = null
    var subtitle: String? = null
    /** what the search matches, else title and subtitle */
    var searchText: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var releaseDate: java.util.Date? = null
    var hidden: Boolean? = null
    /** the blocks of the detail as JSON (BlockRenderer.getWidgetsFromJson) */
    var content: String? = null
    /** guids of the filter Options the item carries */
    var options: List<Long> = emptyList()
}
