package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/** One date of an item: a start, and an end when it lasts. */
@Entity(indices = [Index("itemGuid")])
class Date : Serializable {
    @PrimaryKey(autoGenerate = true) var id: Long = 0
    var itemGuid: Long = 0
    var startDate: java.util.Date? = null
    var endDate: java.util.Date? = null
}
