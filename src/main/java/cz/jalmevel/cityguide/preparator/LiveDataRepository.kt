package cz.jalmevel.cityguide.preparator

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.appContext

object LiveDataRepository {
    /** The device location (provider to location) while observed. */
    val locationLiveData: LiveData<Pair<String, Location>> = object : LiveData<Pair<String, Location>>(), LocationListener {
        private val manager get() = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        override fun onActive() {
            try {
                manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { onLocationChanged(it) }
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10f, this, Looper.getMainLooper())
            } catch (e: SecurityException) {
                // no location permission: nothing is posted
            }
        }

        override fun onInactive() = manager.removeUpdates(this)

        override fun onLocationChanged(location: Location) {
            value = location.provider.orEmpty() to location
        }
    }
}
