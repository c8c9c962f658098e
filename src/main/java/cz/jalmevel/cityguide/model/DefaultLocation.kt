package cz.jalmevel.cityguide.model

/** Fallback map position in degrees. */
class DefaultLocation(val lat: Double, val lng: Double, val flag: Boolean)
