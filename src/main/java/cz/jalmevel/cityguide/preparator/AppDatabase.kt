/*
 * Declares the Room database. Room provides contentDao. optionDao returns one OptionDao_Impl bound
 * to this database, built on first use. Converters store dates as epoch milliseconds, and control
 * sets and guid lists as comma-separated strings.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.SectionBrief

@Database(entities = [SectionBrief::class, Item::class, Date::class, Option::class, ImportInfo::class], version = 30, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun contentDao(): ContentDao

    // OptionDao_Impl is committed Room code, so kapt must not generate it again
    private val optionDao by lazy { OptionDao_Impl(this) }
    fun optionDao(): OptionDao = optionDao
}

object Converters {
    @TypeConverter @JvmStatic fun fromDate(d: java.util.Date?) = d?.time
    @TypeConverter @JvmStatic fun toDate(t: Long?) = t?.let { java.util.Date(it) }
    @TypeConverter @JvmStatic fun fromControls(s: Set<ControlType>) = s.joinToString(",")
    /**
     * Entries are trimmed, and names that match no ControlType are dropped. "SEARCH, FILTER" gives
     * {SEARCH, FILTER}, and null gives an empty set.
     */
    @TypeConverter @JvmStatic fun toControls(s: String?) =
        s.orEmpty().split(',').mapNotNull { n -> ControlType.values().find { it.name == n.trim() } }.toSet()
    @TypeConverter @JvmStatic fun fromGuids(l: List<Long>) = l.joinToString(",")
    /**
     * Entries that are not numbers are skipped, so "3, x,5" gives [3, 5].
     */
    @TypeConverter @JvmStatic fun toGuids(s: String?) = s.orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }
}
