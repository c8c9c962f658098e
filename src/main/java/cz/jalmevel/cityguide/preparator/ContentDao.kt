package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull

@Dao
interface ContentDao {
    /** the dashboard's tiles */
    @Query("SELECT * FROM Section WHERE sectionSection IS NULL ORDER BY sortIndex")
    fun topSections(): LiveData<List<SectionBrief>>

    /** the section [guid] first, then its sub-sections, each with items and dates */
    @Transaction
    @Query("SELECT * FROM Section WHERE guid IS :guid OR sectionSection IS :guid ORDER BY guid IS :guid DESC, sortIndex")
    fun sections(guid: Long?): LiveData<List<SectionFull>>

    @Transaction
    @Query("SELECT * FROM Item WHERE guid = :guid")
    fun item(guid: Long): LiveData<ItemFull?>

    @Query("SELECT type FROM Section WHERE guid = :guid")
    fun sectionType(guid: Long): Int?

    @Query("SELECT COUNT(*) FROM Section")
    fun sectionCount(): Int

    @Query("SELECT * FROM ImportInfo WHERE id = 0")
    fun importInfo(): LiveData<ImportInfo?>

    @Query("SELECT * FROM ImportInfo WHERE id = 0")
    fun importInfoNow(): ImportInfo?

    @Query("DELETE FROM Section") fun deleteSections()
    @Query("DELETE FROM Item") fun deleteItems()
    @Query("DELETE FROM Date") fun deleteDates()
    @Query("DELETE FROM Option") fun deleteOptions()

    @Insert
    fun insert(sections: List<SectionBrief>, items: List<Item>, dates: List<Date>)

    @Insert(onConflict = androidx.room.OnConflictStrategy.REPLACE)
    fun insert(info: ImportInfo)
}
