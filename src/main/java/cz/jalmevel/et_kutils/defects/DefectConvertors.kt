package cz.jalmevel.et_kutils.defects

import android.util.Base64
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import timber.log.Timber

class DefectConvertors {
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * The parameterized type tells Moshi the element class. Without it the elements would come
     * back as maps.
     */
    private val listAdapter = moshi.adapter<List<Defect>>(Types.newParameterizedType(List::class.java, Defect::class.java))

    /** A JSON array of defects; null for no text or malformed JSON. */
    fun defectsFromJson(json: String?): List<Defect>? = json?.let {
        try {
            listAdapter.fromJson(it)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    fun defectsToJson(defects: List<Defect>): String = listAdapter.toJson(defects)

    /** The defect as the tickets server takes a report: with the photo's bytes, base64 in "image". */
    fun defectToJson(defect: Defect, photo: ByteArray?): String {
        // Turned into a map so "image" can sit beside the defect's own fields. The + builds a new
        // map, and the defect is left unchanged.
        val report = moshi.adapter(Defect::class.java).toJsonValue(defect) as Map<*, *>
        // NO_WRAP keeps the base64 on one line inside the JSON string.
        return moshi.adapter(Any::class.java).toJson(report + ("image" to photo?.let { Base64.encodeToString(it, Base64.NO_WRAP) }))
    }
}
