/*
 * Shows a loading row at once, then fetches the survey JSON through loadText and replaces the rows
 * with the survey title and its numbered questions.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import cz.jalmevel.cityguide.c
import org.json.JSONObject

/**
 * A survey fetched from c.surveysUrl by its guid, shown in the given colour.
 */
class SurveyDetailFragment : SectionWidgetFragment() {
    companion object {
        const val BUNDLE_GUID = "BUNDLE_GUID"
        const val BUNDLE_COLOR = "BUNDLE_COLOR"

        fun newInstance(guid: Long, color: Int) = SurveyDetailFragment().apply {
            arguments = Bundle().apply {
                putLong(BUNDLE_GUID, guid)
                putInt(BUNDLE_COLOR, color)
            }
        }
    }

    init {
        sectionTitle = "Anketa"
    }

    override fun showData() {
        val guid = arguments?.getLong(BUNDLE_GUID) ?: return
        // newInstance always puts a colour, so this replaces the inherited colour.
        arguments?.getInt(BUNDLE_COLOR)?.let { sectionColor = it }
        showLines(listOf("Anketa $guid", "Načítám anketu…"))
        loadText("${c.surveysUrl}/$guid") { text ->
            val survey = text?.let { runCatching { JSONObject(it) }.getOrNull() }
            val questions = survey?.optJSONArray("questions")
            // A failed fetch or a body that is not valid JSON shows the error line. A question is
            // either an object, whose "text" is shown, or any other JSON value, shown as text. For
            // example, [{"text":"Kdy?"}, "Kde?"] gives "1. Kdy?" and "2. Kde?". A missing
            // questions array leaves only the title.
            showLines(listOf("Anketa $guid") + if (survey == null) listOf("Anketu se nepodařilo načíst.") else
                listOf(survey.optString("title")) + (0 until (questions?.length() ?: 0)).map { i ->
                    "${i + 1}. " + questions!!.get(i).let { (it as? JSONObject)?.optString("text") ?: it.toString() }
                })
        }
    }
}
