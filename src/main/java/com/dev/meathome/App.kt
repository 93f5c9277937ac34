/*
 * Sets the gateways' context and default server address before any screen runs, then starts
 * Firebase; gateway access before this throws.
 */
package com.dev.meathome

import android.app.Application
import com.dev.domain.gateways.defaultServerUrl
import com.dev.domain.gateways.gatewaysContext
import com.google.firebase.FirebaseApp

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        gatewaysContext = this
        defaultServerUrl = getString(R.string.server_url)
        FirebaseApp.initializeApp(this)
    }
}
