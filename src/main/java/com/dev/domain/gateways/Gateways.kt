package com.dev.domain.gateways

import android.content.Context

/**
 * Set by the Application class at start: the context the gateways keep their data in, and the
 * server address used while no "server_url" preference is stored.
 */
lateinit var gatewaysContext: Context
lateinit var defaultServerUrl: String
