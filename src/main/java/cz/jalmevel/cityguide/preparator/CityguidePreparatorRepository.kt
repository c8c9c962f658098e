/*
 * Downloads the content XML with a single shared OkHttpClient, parses it with a pull parser into
 * an in-memory Content, and then replaces the stored tables in one transaction. Parsing and
 * storing run on OkHttp's callback thread. Every outcome goes through the local done, which
 * switches to the main thread, calls callback and then finished. Nothing is deleted until parsing
 * has completed, so errors in the download or the XML never reach the database.
 */
package cz.jalmevel.cityguide.preparator

import android.app.Activity
import android.util.Xml
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.SectionBrief
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.joda.time.LocalDateTime
import org.xmlpull.v1.XmlPullParser
import java.io.IOException
import java.io.InputStream

/**
 * Imports the content (database.xml) into App.database. Callbacks run on the main thread with
 * (null, null) on success, (HTTP code, message) on an HTTP error and (null, message) when the
 * download or the file fails; the stored content stays as it was on any error.
 */
class CityguidePreparatorRepository {

    /** The address the stored content came from, null while none is stored. */
    fun getUpdateContentUrlLiveData(): LiveData<String?> =
        Transformations.map(App.database.contentDao().importInfo()) { it?.url }

    /** The version attribute of the stored content ("" while none is stored). */
    fun getImporterVersion(): String = App.database.contentDao().importInfoNow()?.version ?: ""

    /**
     * The same import, with nothing to run after the callback.
     */
    fun getDataForUrl(url: String, activity: Activity, callback: ((Int?, String?) -> Unit)? = null) =
        importCustomUrl(url, activity, callback) {}

    /** Imports [url]; [finished] runs after [callback]. */
    fun importCustomUrl(url: String?, activity: Activity, callback: ((Int?, String?) -> Unit)?, finished: () -> Unit) {
        fun done(code: Int?, message: String?) = activity.runOnUiThread {
            callback?.invoke(code, message)
            finished()
        }
        // A url the builder rejects ends the import at once, reporting the exception's message
        // through done before any request is made.
        val request = try {
            Request.Builder().url(url ?: "").build()
        } catch (e: IllegalArgumentException) {
            return done(null, e.message)
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = done(null, e.message ?: e.toString())

            override fun onResponse(call: Call, response: Response) = response.use {
                // An unsuccessful status reports its code with the status message, or "HTTP
                // <code>" when that message is blank, for example (404, "HTTP 404").
                if (!it.isSuccessful) return done(it.code, it.message.ifBlank { "HTTP ${it.code}" })
                try {
                    // The source stored in ImportInfo is the request's parsed url, not the raw
                    // string that was passed in.
                    parse(it.body!!.byteStream(), request.url.toString()).store()
                    done(null, null)
                } catch (e: Exception) {
                    // Any parse or store exception is caught here, including a missing guid (from
                    // !!) or an item that appears before any section.
                    done(null, e.message ?: e.toString())
                }
            }
        })
    }

    /**
     * Collects the parsed rows. store deletes sections, items, dates and options and inserts the
     * new rows inside one runInTransaction, so an exception there rolls back every change.
     */
    private class Content(val info: ImportInfo) {
        val options = mutableListOf<Option>()
        val sections = mutableListOf<SectionBrief>()
        val items = mutableListOf<Item>()
        val dates = mutableListOf<Date>()

        fun store() = App.database.runInTransaction {
            App.database.contentDao().run {
                deleteSections(); deleteItems(); deleteDates(); deleteOptions()
                insert(sections, items, dates)
                insert(info)
            }
            App.database.optionDao().insert(options)
        }
    }

    /**
     * Reads elements flat, in document order, with no regard to nesting. Each item belongs to the
     * last section read before it, and each date and content belongs to the last item. A file
     * reading section 1, item 10, date, section 2, item 20 gives item 10 to section 1 and item 20
     * to section 2.
     */
    private fun parse(input: InputStream, source: String): Content {
        val p = Xml.newPullParser()
        p.setInput(input, null)
        val content = Content(ImportInfo(url = source))
        fun a(name: String): String? = p.getAttributeValue(null, name)
        fun date(name: String) = a(name)?.let { LocalDateTime.parse(it).toDate() }
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            // Only start tags are handled. Text, end tags and other events are skipped.
            if (p.eventType != XmlPullParser.START_TAG) continue
            when (p.name) {
                "database" -> content.info.version = a("version")
                "option" -> content.options += Option(a("guid")!!.toLong(), a("sortIndex")?.toInt(),
                    a("iosPredicate"), a("androidPredicate"), a("value"), a("name"), a("type")?.toInt(),
                    a("iconId")?.toInt(), a("iconUrl"), a("optionControl")?.toLong())
                "section" -> content.sections += SectionBrief().apply {
                    guid = a("guid")!!.toLong()
                    title = a("title")
                    url = a("url")
                    iconUrl = a("iconUrl")
                    color = a("color")
                    type = a("type")?.toInt()
                    sectionSection = a("sectionSection")?.toLong()
                    controls = Converters.toControls(a("controls"))
                    options = Converters.toGuids(a("options"))
                    // The section's 0-based position among the sections in the file, counted
                    // before it is added.
                    sortIndex = content.sections.size
                }
                "item" -> content.items += Item().apply {
                    guid = a("guid")!!.toLong()
                    sectionGuid = content.sections.last().guid
                    title = a("title")
                    subtitle = a("subtitle")
                    searchText = a("searchText")
                    latitude = a("latitude")?.toDouble()
                    longitude = a("longitude")?.toDouble()
                    releaseDate = date("releaseDate")
                    hidden = a("hidden")?.toBoolean()
                    options = Converters.toGuids(a("options"))
                }
                "date" -> content.dates += Date().apply {
                    itemGuid = content.items.last().guid
                    startDate = date("start")
                    endDate = date("end")
                }
                "content" -> content.items.last().content = p.nextText().trim()
            }
        }
        return content
    }

    companion object {
        /**
         * One client, created on first use, is shared by every import.
         */
        private val client by lazy { OkHttpClient() }
    }
}
