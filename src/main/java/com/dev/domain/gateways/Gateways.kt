/*
 * Process-wide settings the gateways read; reading one before App.onCreate sets it throws.
 */
package com.dev.domain.gateways

import android.content.Context

/** Set by the Application at start; the server_url preference overrides defaultServerUrl. */
lateinit var gatewaysContext: Context
lateinit var defaultServerUrl: String
