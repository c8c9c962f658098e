package cz.jalmevel.et_kutils.defects

/**
 * A defect report; lat/lng hold the device position (or x/y on a map with mapId). Sent defects
 * come back from the server with its comments and are no longer editable. A saved draft has a draftId.
 */
class Defect(
    var title: String? = null,
    var desc: String? = null,
    var category: String? = null,
    var time: String? = null,
    var address: String? = null,
    var lat: Double? = null,
    var lng: Double? = null,
    var mapId: String? = null,
    var imagePath: String? = null,
    var thumbnailPath: String? = null,
    var editable: Boolean = true,
    var client: String? = null,
    var comments: List<DefectComment>? = null,
    var draftId: Long? = null
) {
    /**
     * Nulls are skipped. With both null it is empty, and with one set there is no dash.
     */
    val subtitle: String
        get() = listOfNotNull(category, time).joinToString(" – ")

    /** Title, description, category and a position or an address. */
    fun isAllSet(): Boolean = !title.isNullOrBlank() && !desc.isNullOrBlank() && category != null &&
            ((lat != null && lng != null) || !address.isNullOrBlank())
}

class DefectComment(var dateText: String? = null, var text: String? = null)
