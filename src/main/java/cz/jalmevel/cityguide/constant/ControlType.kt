package cz.jalmevel.cityguide.constant

/** Controls of a section list screen (the section's `controls` attribute, comma separated names). */
enum class ControlType { FILTER, SEARCH, FROM_TO_FILTER }
