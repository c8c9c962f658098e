/*
 * Sends the user to a destination in maps, falling back step by step: the Google Maps app through
 * a geo URI, then any app that handles the maps web URL, then a long toast.
 */
package cz.jalmevel.cityguide.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

@Deprecated("Pouzivej IntentUtils z et-kutils")
fun Any.navigateFromHeretoB(context: Context, dstLatitude: Double, dstLongitude: Double, dstDescription: String) {
    // The description is URI-encoded as the query label; the web fallback below uses only the
    // coordinates.
    val uri = Uri.parse("geo:$dstLatitude,$dstLongitude?q=" + Uri.encode(dstDescription))
    val mapIntent = Intent(Intent.ACTION_VIEW, uri)
    mapIntent.setPackage("com.google.android.apps.maps")
    try {
        context.startActivity(mapIntent)
    } catch (ex: ActivityNotFoundException) {
        try {
            val unrestrictedIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=$dstLatitude,$dstLongitude")
            )
            context.startActivity(unrestrictedIntent)
        } catch (innerEx: ActivityNotFoundException) {
            Toast.makeText(
                context, "Pro tuto akci je nutné nainstalovat aplikaci Google Mapy.", Toast.LENGTH_LONG
            ).show()
        }
    }
}
