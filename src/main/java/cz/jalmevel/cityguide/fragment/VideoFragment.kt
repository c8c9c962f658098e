package cz.jalmevel.cityguide.fragment

/**
 * The video screen; it is handed no video, so it shows only what it is.
 */
class VideoFragment : SectionWidgetFragment() {
    init {
        sectionTitle = "Video"
    }

    /**
     * No video is passed in, so this row is all it ever shows.
     */
    override fun showData() = showLines(listOf("Žádné video nebylo předáno."))
}
