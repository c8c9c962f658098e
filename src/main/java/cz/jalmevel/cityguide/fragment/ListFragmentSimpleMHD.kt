package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.ItemFull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray

/**
 * Departures (MHD) from the stop that the item is: fetched from c.departsUrl for the item's guid.
 */
class ListFragmentSimpleMHD : SectionWidgetFragment() {
    companion object {
        const val BUNDLE_ITEM = "BUNDLE_ITEM"

        fun newInstance(item: ItemFull) = ListFragmentSimpleMHD().apply {
            arguments = Bundle().apply { putSerializable(BUNDLE_ITEM, item) }
        }
    }

    init {
        sectionTitle = "Odjezdy"
    }

    override fun showData() {
        // Without the item the screen keeps whatever rows it showed before.
        val item = arguments?.getSerializable(BUNDLE_ITEM) as? ItemFull ?: return
        val title = item.title ?: ""
        // The title stays the first row in every state: loading, failed, empty or listed.
        showLines(listOf(title, "Načítám odjezdy…"))
        loadText("${c.departsUrl}?stop=${item.guid}") { text ->
            val departs = text?.let { runCatching { JSONArray(it) }.getOrNull() }
            // A failed request and a body that is not a JSON array both give the failure row. A
            // departure reads like "12:05  9 → Centrum", with "" for a missing key.
            showLines(listOf(title) + when {
                departs == null -> listOf("Odjezdy se nepodařilo načíst.")
                departs.length() == 0 -> listOf("Žádné odjezdy.")
                else -> (0 until departs.length()).map { i ->
                    departs.getJSONObject(i).let { "${it.optString("time")}  ${it.optString("line")} → ${it.optString("direction")}" }
                }
            })
        }
    }
}

/**
 * Fetches url (a POST of the JSON body when one is given) off the main thread and hands the
 * answer's text to done on the main thread; null when the request fails or is not successful.
 */
internal fun loadText(url: String, json: String? = null, done: (String?) -> Unit) {
    // The request runs on IO. done always runs on Main, also on failure, where any exception or
    // non-2xx status becomes null.
    GlobalScope.launch(Dispatchers.Main) {
        done(withContext(Dispatchers.IO) {
            runCatching {
                val request = Request.Builder().url(url)
                // Without json the builder stays a GET.
                json?.let { request.post(it.toRequestBody("application/json".toMediaType())) }
                // use closes the response on every path.
                OkHttpClient().newCall(request.build()).execute().use { if (it.isSuccessful) it.body?.string() else null }
            }.getOrNull()
        })
    }
}
