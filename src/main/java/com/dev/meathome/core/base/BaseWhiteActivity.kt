/*
 * Gives screens a white status bar with dark icons, applied after the base layout is set.
 */
package com.dev.meathome.core.base

import android.graphics.Color
import android.os.Bundle
import android.view.View

abstract class BaseWhiteActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
