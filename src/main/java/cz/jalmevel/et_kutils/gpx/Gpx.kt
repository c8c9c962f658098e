/*
 * Reads a GPX file with an XmlPullParser, keeping the lat and lon of every trkpt and wpt start tag
 * in document order; the input stream is closed whether parsing ends or fails.
 */
package cz.jalmevel.et_kutils.gpx

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.File

data class GpxPoint(val lat: Double, val lon: Double)

/**
 * A GPX file's points: its track points (trkpt) and waypoints (wpt) in file order.
 */
class Gpx(val points: List<GpxPoint>) {
    companion object {
        fun parseGpx(file: File): Gpx = file.inputStream().use { input ->
            val parser = Xml.newPullParser()
            parser.setInput(input, null)
            val points = ArrayList<GpxPoint>()
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && (parser.name == "trkpt" || parser.name == "wpt")) {
                    // A missing or non-numeric lat or lon throws and aborts the whole parse.
                    points.add(GpxPoint(parser.getAttributeValue(null, "lat").toDouble(),
                        parser.getAttributeValue(null, "lon").toDouble()))
                }
            }
            Gpx(points)
        }
    }
}
