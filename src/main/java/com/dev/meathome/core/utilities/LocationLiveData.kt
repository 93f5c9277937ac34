/*
 * Publishes GPS locations as LiveData that follows its observers' lifecycle. Updates are requested
 * while an observer is active and removed when none is. On activation it first publishes the last
 * known fix, if there is one, then asks for updates at most every 5000 ms or 10 metres.
 */
package com.dev.meathome.core.utilities

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.lifecycle.LiveData

/** The last known, then each GPS location while observed; continuous false stops after one. */
class LocationLiveData(context: Context, private val continuous: Boolean) : LiveData<Location?>() {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            value = location
            // In one-shot mode the listener unregisters itself after the first fix, but the next
            // onActive registers it again.
            if (!continuous) manager.removeUpdates(this)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    override fun onActive() {
        manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { value = it }
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10f, listener)
    }

    override fun onInactive() = manager.removeUpdates(listener)
}
