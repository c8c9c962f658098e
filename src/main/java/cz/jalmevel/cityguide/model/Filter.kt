package cz.jalmevel.cityguide.model

/** A chosen filter of a list screen (FilterPrefs.selected). */
open class Filter
