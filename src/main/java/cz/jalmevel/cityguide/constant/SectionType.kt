package cz.jalmevel.cityguide.constant

/**
 * Section.type values; a header groups the sections whose sectionSection is its guid. The items of a
 * stops, surveys or bookings section offer that service in their detail.
 */
enum class SectionType(val value: Int) { LIST(0), HEADER(1), STOPS(2), SURVEYS(3), BOOKINGS(4) }
