/*
 * Reverse-geocodes a Location taken from the intent on the IntentService worker thread. It replies
 * through a ResultReceiver taken from the same intent, under the private extra keys below. The
 * receiver is read first, so an intent without one gets no reply. A missing location, no match and
 * the two caught exceptions all become code 1 replies.
 */
package cz.jalmevel.et_kutils

import android.app.IntentService
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import java.io.IOException
import java.util.Locale

private const val RECEIVER = "cz.jalmevel.cityguide.locationaddress.RECEIVER"
private const val LOCATION_DATA_EXTRA = "cz.jalmevel.cityguide.locationaddress.LOCATION_DATA_EXTRA"
private const val RESULT_DATA_KEY = "cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY"

/**
 * Looks up the address of the location extra and sends it to the receiver extra: result code 0
 * with the address lines, or 1 with an error message.
 */
class FetchAddressIntentService : IntentService("FetchAddressIntentService") {
    /**
     * Created on first use, so requests with no receiver or no location never build it; its locale
     * sets the language of the address lines.
     */
    val geocoder by lazy { Geocoder(this, Locale("cs", "CZ")) }

    public override fun onHandleIntent(intent: Intent?) {
        val receiver = intent?.getParcelableExtra<ResultReceiver>(RECEIVER) ?: return
        val location = intent.getParcelableExtra<Location>(LOCATION_DATA_EXTRA)
        val (code, text) = try {
            val address = location?.let {
                // At most one result is asked for; a null or empty list leaves address null.
                geocoder.getFromLocation(it.latitude, it.longitude, 1)?.firstOrNull()
            }
            when {
                location == null -> 1 to "Chybí poloha."
                address == null -> 1 to "K poloze nebyla nalezena adresa."
                else -> 0 to (0..address.maxAddressLineIndex).joinToString(", ") { address.getAddressLine(it) }
            }
        } catch (e: IOException) {
            1 to "Služba pro určení adresy není dostupná."
        } catch (e: IllegalArgumentException) {
            1 to "Neplatné souřadnice."
        }
        receiver.send(code, Bundle().apply { putString(RESULT_DATA_KEY, text) })
    }
}
