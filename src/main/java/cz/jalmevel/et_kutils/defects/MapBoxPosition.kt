package cz.jalmevel.et_kutils.defects

/** A position picked on an indoor map: x/y on the map mapId, floorName as its address. */
class MapBoxPosition(val x: Float, val y: Float, val mapId: String?, val floorName: String?)
