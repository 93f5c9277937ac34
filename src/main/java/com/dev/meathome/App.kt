package com.dev.meathome

import android.app.Application
import com.dev.domain.gateways.defaultServerUrl
import com.dev.domain.gateways.gatewaysContext
import com.google.firebase.FirebaseApp

/**
 * The app's start: hands the gateways their context and default server address, and starts
 * Firebase from the project values in the string resources.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        gatewaysContext = this
        defaultServerUrl = getString(R.string.server_url)
        FirebaseApp.initializeApp(this)
    }
}
