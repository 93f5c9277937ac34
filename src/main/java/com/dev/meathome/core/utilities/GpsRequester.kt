/*
 * On construction, checks whether the GPS provider is enabled. If it is not, shows a dialog whose
 * OK button opens the system location settings. It keeps no state and has no methods, so creating
 * it is the whole call.
 */
package com.dev.meathome.core.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.dev.meathome.R

class GpsRequester(activity: Activity) {
    init {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.enable_gps)
                .setPositiveButton(R.string.ok) { _, _ ->
                    activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .show()
        }
    }
}
