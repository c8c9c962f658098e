package cz.jalmevel.et_kutils.defects

import android.content.Context
import cz.jalmevel.et_kutils.appContext

/** Unsent defects the user chose to keep, as a JSON array in the shared preferences. */
object DefectsPrefs {
    private const val KEY = "uncomplete_defects"
    private val prefs get() = appContext.getSharedPreferences("defects", Context.MODE_PRIVATE)

    val unCompleteDefects: List<Defect>
        get() = DefectConvertors().defectsFromJson(prefs.getString(KEY, null)) ?: emptyList()

    fun addUnCompleteDefect(defect: Defect) {
        prefs.edit().putString(KEY, DefectConvertors().defectsToJson(unCompleteDefects + defect)).apply()
    }
}
