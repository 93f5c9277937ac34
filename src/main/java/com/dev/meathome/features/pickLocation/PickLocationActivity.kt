/*
 * Follows the GPS location while the screen is visible and shows it as "latitude, longitude".
 * Confirm returns the latest fix to the caller as EXTRA_LAT and EXTRA_LNG with RESULT_OK.
 */
package com.dev.meathome.features.pickLocation

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.toasting
import com.dev.meathome.core.utilities.LocationLiveData

class PickLocationActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_pick_location

    private var location: Location? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.pick_location))
        // Continuous mode keeps each new fix. Because this activity is the owner, updates stop
        // whenever it is not started.
        LocationLiveData(this, true).observe(this) {
            location = it
            findViewById<TextView>(R.id.tvLocation).text = it?.let { "${it.latitude}, ${it.longitude}" }
        }
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            // With no fix yet, it only shows a toast and stays open.
            val picked = location ?: return@setOnClickListener toasting(R.string.select_geo_location)
            setResult(
                RESULT_OK,
                Intent().putExtra("EXTRA_LAT", picked.latitude).putExtra("EXTRA_LNG", picked.longitude)
            )
            finish()
        }
    }
}
