/*
 * Loads the contact details once and shows the phone, WhatsApp number and Instagram link as plain
 * text, none of them tappable here.
 */
package com.dev.meathome.features.contactUs

import android.os.Bundle
import android.widget.TextView
import com.dev.domain.useCases.mutual.MutualUseCaseImpl
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.loadContent
import com.dev.meathome.core.extentions.setToolbar

class ContactUsActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_contact_us

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.nav_contact))
        // This runs in onCreate, so every recreation of the activity, a rotation for example,
        // fetches again.
        loadContent({ MutualUseCaseImpl().getContact() }) {
            findViewById<TextView>(R.id.tvPhone).text = it.phone
            findViewById<TextView>(R.id.tvWhatsapp).text = it.whatsappNumber
            findViewById<TextView>(R.id.tvInstagram).text = it.instagramLink
        }
    }
}
