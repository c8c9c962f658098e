package cz.jalmevel.et_kutils.defects

import android.content.Context
import cz.jalmevel.et_kutils.appContext

/** Unsent defects the user chose to keep (each under its draftId), as a JSON array in the shared preferences. */
object DefectsPrefs {
    private const val KEY = "uncomplete_defects"
    private val prefs get() = appContext.getSharedPreferences("defects", Context.MODE_PRIVATE)

    val unCompleteDefects: List<Defect>
        get() = DefectConvertors().defectsFromJson(prefs.getString(KEY, null)) ?: emptyList()

    /** Keeps the defect in place of its earlier saved version, if any. */
    fun addUnCompleteDefect(defect: Defect) {
        // A new draft gets the current time as its id. It is written back to the defect so later
        // saves replace it.
        val id = defect.draftId ?: System.currentTimeMillis().also { defect.draftId = it }
        // Filtering then appending moves the updated draft to the end of the list.
        save(unCompleteDefects.filter { it.draftId != id } + defect)
    }

    /** Drops the saved version of the defect, once it is sent. */
    fun removeUnCompleteDefect(defect: Defect) {
        // A defect that was never saved has no draftId, so nothing is removed.
        defect.draftId?.let { id -> save(unCompleteDefects.filter { it.draftId != id }) }
    }

    private fun save(defects: List<Defect>) = prefs.edit().putString(KEY, DefectConvertors().defectsToJson(defects)).apply()
}
