package cz.jalmevel.cityguide.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import cz.jalmevel.cityguide.constant.ControlType

/** A section of the content without its items (a dashboard tile, a navigation target). */
@Entity(tableName = "Section")
open class SectionBrief {
    @PrimaryKey var guid: Long = 0
    var title: String? = null
    var url: String? = null
    var iconUrl: String? = null
    /** "#rrggbb" */
    var color: String? = null
    var type: Int? = null
    /** guid of the section this one belongs to, null for a top-level section */
    var sectionSection: Long? = null
    /**
     * Stored as comma-joined names through Converters; unknown names are dropped on load.
     */
    var controls: Set<ControlType> = emptySet()
    /** guids of the section's Options (filter values and sorts) */
    var options: List<Long> = emptyList()
    /** position in the content file */
    var sortIndex: Int = 0
}
