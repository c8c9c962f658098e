/*
 * Shows an item's detail, either from an ItemFull in the arguments or, failing that, by observing
 * the item with the given guid in the database. show() rebuilds the whole widget list: a bold
 * title, the date line, content blocks parsed from JSON, then buttons for the map, for the service
 * the item's section type offers, for rating and for sharing. The rating line starts as a
 * placeholder, is filled in later from the rating service and is updated in place. The section
 * colour comes from the arguments.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.utils.getDateSubtitleString
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel
import org.json.JSONObject
import java.util.Locale

/**
 * The detail of an item: its title, its date, its content blocks, its services and its rating; the
 * toolbar in the section's colour.
 */
class DetailFragment : SectionWidgetFragment() {
    companion object {
        const val BUNDLE_ITEM = "BUNDLE_ITEM"
        const val BUNDLE_ITEM_GUID = "BUNDLE_ITEM_GUID"
        const val BUNDLE_COLOR = "BUNDLE_COLOR"
        const val BUNDLE_SHARABLE = "BUNDLE_SHARABLE"

        /** The item itself, or its guid to be read from the database. */
        fun newInstance(item: ItemFull? = null, itemGuid: Long? = null, sectionColor: Int, sharable: Boolean? = null) = DetailFragment().apply {
            arguments = Bundle().apply {
                item?.let { putSerializable(BUNDLE_ITEM, it) }
                itemGuid?.let { putLong(BUNDLE_ITEM_GUID, it) }
                putInt(BUNDLE_COLOR, sectionColor)
                sharable?.let { putBoolean(BUNDLE_SHARABLE, it) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt falls back to the current colour when the key is absent.
        sectionColor = arguments?.getInt(BUNDLE_COLOR, sectionColor) ?: sectionColor
    }

    override fun showData() {
        val item = arguments?.getSerializable(BUNDLE_ITEM) as? ItemFull
        if (item != null) {
            show(item)
        } else {
            // With neither an item nor a guid, guid 0 is looked up; a null result shows nothing,
            // and each later change in the database redraws the screen.
            App.database.contentDao().item(arguments?.getLong(BUNDLE_ITEM_GUID) ?: 0)
                .observe(viewLifecycleOwner, Observer { it?.let { show(it) } })
        }
    }

    private fun show(item: ItemFull) {
        sectionTitle = item.title ?: ""
        // Navigation is prepared again because the item, and with it the title, may only arrive
        // from the database after onResume has run.
        activity?.let { prepareNavigation(it) }
        val model = MyDynamicWidgetListModel()
        W.baseTextWidget(item.title ?: "")?.let {
            it.typeface = Typeface.BOLD
            it.textSizePx = 22f.getDp()
            model.add(it)
        }
        item.getDateSubtitleString().takeIf { it.isNotBlank() }?.let { date -> W.baseTextWidget(date)?.let { model.add(it) } }
        // content that can't be read shows no blocks
        item.content?.let { json -> try { BlockRenderer.getWidgetsFromJson(json) } catch (e: Exception) { null } }?.let { model.addAll(it) }
        // the services of the item: its place on the map, by its section the departures of a stop, a
        // survey or a booking, and a rating
        if (item.latitude != null && item.longitude != null) model.add(W.roundedButton("Na mapě", View.OnClickListener {
            navigator?.navigateToSectionMapFragment(arrayListOf(item), sectionTitle = item.title ?: "", sectionColor = sectionColor)
        }))
        // The section type is read directly rather than observed. Types other than these three add
        // no service button.
        when (App.database.contentDao().sectionType(item.sectionGuid)) {
            SectionType.STOPS.value -> model.add(W.roundedButton("Odjezdy", View.OnClickListener { navigator?.navigateToDeparts(item) }))
            SectionType.SURVEYS.value -> model.add(W.roundedButton("Anketa", View.OnClickListener { navigator?.navigateToSurveyDetailPribram(item.guid) }))
            SectionType.BOOKINGS.value -> model.add(W.roundedButton("Rezervace", View.OnClickListener { navigator?.navigateToBookings(item) }))
        }
        // the item's rating from the rating service
        W.baseTextWidget("Hodnocení: načítám…")?.let { rating ->
            model.add(rating)
            // clientBaseUrl must end with its own separator, since "rating" is appended directly
            // to it.
            loadText("${c.clientBaseUrl}rating?etguid=${item.guid}") { answer ->
                if (!isAdded) return@loadText
                // A missing answer, or one that isn't a JSON object, gives the failure text.
                val json = answer?.let { runCatching { JSONObject(it) }.getOrNull() }
                rating.text = when {
                    json == null -> "Hodnocení se nepodařilo načíst."
                    // optInt gives 0 when count is absent, so such an answer reads as not yet
                    // rated. Otherwise average and count are both read, e.g. average 4.25 and
                    // count 8 give "Hodnocení: 4,3 z 5 (8×)" in the Czech format.
                    json.optInt("count") == 0 -> "Zatím nehodnoceno."
                    else -> "Hodnocení: %.1f z 5 (%d×)".format(Locale("cs"), json.getDouble("average"), json.getInt("count"))
                }
                // Only this widget is redrawn, not the whole list.
                w.adapter?.updateWidget(rating)
            }
        }
        model.add(W.roundedButton("Hodnotit", View.OnClickListener {
            navigator?.navigateToRatingDialogFragment(item.guid.toString(), object : IRefreshDelegate {
                // After rating, the whole detail is rebuilt, and that fetches the rating again.
                override fun refresh() = showData()
            })
        }))
        // An explicit BUNDLE_SHARABLE argument wins; without one, c.shareEnabled decides.
        if (arguments?.getBoolean(BUNDLE_SHARABLE, c.shareEnabled) == true) {
            model.add(W.roundedButton("Sdílet", View.OnClickListener {
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // Shares the title and subtitle, one per line, leaving out null ones.
                    putExtra(Intent.EXTRA_TEXT, listOfNotNull(item.title, item.subtitle).joinToString("\n"))
                }, "Sdílet"))
            }))
        }
        // Replaces the whole list; the rating text arrives later through updateWidget.
        w.adapter?.updateData(model)
    }
}
