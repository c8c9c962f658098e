/*
 * Lists the items of a map screen and an optional GPX track as text rows. Items come in two ways:
 * ready-made in the arguments, or as guids that are each observed from the database. Both kinds go
 * into one map keyed by guid, so an item given both ways is listed once, and a database value
 * replaces the one passed in. The track file is parsed on the IO dispatcher. Each source calls
 * render, which rebuilds every row from the current map and track.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.gpx.Gpx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The map of a section. The map component is a renderer; this stand-in lists what it would draw:
 * the items (given, or loaded by their guids) with their coordinates and the GPX track at path.
 */
open class SectionMapFragment : SectionWidgetFragment() {
    companion object {
        const val BUNDLE_ITEMS = "BUNDLE_ITEMS"
        const val BUNDLE_GUIDS = "BUNDLE_GUIDS"
        const val BUNDLE_TITLE = "BUNDLE_TITLE"
        const val BUNDLE_COLOR = "BUNDLE_COLOR"
        const val BUNDLE_PATH = "BUNDLE_PATH"

        fun newInstance(items: ArrayList<ItemFull>?, itemGuids: ArrayList<Long>?, sectionTitle: String, sectionColor: Int?, path: String?) =
            SectionMapFragment().withArguments(items, itemGuids, sectionTitle, sectionColor, path)

        /**
         * Shared with subclasses so they use the same argument keys. The colour is put only when
         * given, so showData can tell its absence from any value.
         */
        internal fun <T : SectionMapFragment> T.withArguments(items: ArrayList<ItemFull>?, itemGuids: ArrayList<Long>?, sectionTitle: String, sectionColor: Int?, path: String?) =
            apply {
                arguments = Bundle().apply {
                    putSerializable(BUNDLE_ITEMS, items)
                    putSerializable(BUNDLE_GUIDS, itemGuids)
                    putString(BUNDLE_TITLE, sectionTitle)
                    sectionColor?.let { putInt(BUNDLE_COLOR, it) }
                    putString(BUNDLE_PATH, path)
                }
            }
    }

    /**
     * Insertion order is kept, so rows stay in the order the items first arrived.
     */
    private val items = LinkedHashMap<Long, ItemFull>()
    private var track: Gpx? = null

    @Suppress("UNCHECKED_CAST")
    override fun showData() {
        val args = arguments ?: return
        sectionTitle = args.getString(BUNDLE_TITLE) ?: ""
        if (args.containsKey(BUNDLE_COLOR)) sectionColor = args.getInt(BUNDLE_COLOR)
        (args.getSerializable(BUNDLE_ITEMS) as? ArrayList<ItemFull>)?.forEach { items[it.guid] = it }
        (args.getSerializable(BUNDLE_GUIDS) as? ArrayList<Long>)?.forEach { guid ->
            App.database.contentDao().item(guid).observe(viewLifecycleOwner, Observer { item ->
                item?.let { items[guid] = it; render() }
            })
        }
        // If parsing fails, track stays null and only the items are listed. render runs after the
        // parse in either case.
        args.getString(BUNDLE_PATH)?.let { path ->
            GlobalScope.launch(Dispatchers.Main) {
                track = withContext(Dispatchers.IO) { runCatching { Gpx.parseGpx(File(path)) }.getOrNull() }
                render()
            }
        }
        // Shows the items passed in right away, before database rows or the track arrive.
        render()
    }

    /**
     * For example, a track with two points adds "Trasa: 2 bodů" followed by two "lat, lon" rows.
     */
    private fun render() = showLines(items.values.map { "${it.title}: ${it.latitude}, ${it.longitude}" } +
            (track?.let { gpx -> listOf("Trasa: ${gpx.points.size} bodů") + gpx.points.map { "${it.lat}, ${it.lon}" } } ?: emptyList()))
}
