/*
 * Titles a plain-layout screen from the my_type extra and loads no content.
 */
package com.dev.meathome.features.pages

import android.os.Bundle
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.setToolbar

/** my_type 1 is the terms page, 2 the about page. */
class PagesActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_plain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to 1, and any value but 2, such as 3, gets the terms title.
        val title = if (intent.getIntExtra("my_type", 1) == 2) R.string.nav_about else R.string.nav_terms
        setToolbar(getString(title))
    }
}
