package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A filter value or a sort of a section (type: OptionType.value). */
@Entity
data class Option(
    @PrimaryKey val guid: Long,
    val sortIndex: Int?,
    val iosPredicate: String?,
    val androidPredicate: String?,
    val value: String?,
    val name: String?,
    val type: Int?,
    val iconId: Int?,
    val iconUrl: String?,
    val optionControl: Long?
)
