package com.dev.meathome

import android.app.Application
import com.dev.domain.gateways.defaultServerUrl
import com.dev.domain.gateways.gatewaysContext
import com.google.firebase.FirebaseApp

/** Hands the gateways their context and server address, and starts Firebase. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        gatewaysContext = this
        defaultServerUrl = getString(R.string.server_url)
        FirebaseApp.initializeApp(this)
    }
}
