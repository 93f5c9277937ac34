/*
 * Shows a titled screen on the plain layout and loads no content.
 */
package com.dev.meathome.features.faq

import android.os.Bundle
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.setToolbar

class FaqActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_plain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.faq))
    }
}
