package com.dev.meathome.features.login

import android.os.Bundle
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.setToolbar

class LoginActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_plain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.login))
    }
}
