// Stands in for the shop's sign-in, which this code has no call or server for: it stores the user.
package com.dev.meathome.features.login

import android.os.Bundle
import android.widget.Button
import com.dev.domain.gateways.preferencesGateways.preferencesGateway
import com.dev.entities.UserModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.startHomeAsNewTask
import com.dev.meathome.core.extentions.value
import com.dev.meathome.core.process.Processing
import com.dev.meathome.core.utilities.ValidationLayer
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class LoginActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_login

    /**
     * These getters look the view up on every access, so they only work once the layout is in
     * place, never at construction.
     */
    private val tieName get() = findViewById<TextInputEditText>(R.id.tieName)
    private val tieCountryCode get() = findViewById<TextInputEditText>(R.id.tieCountryCode)
    private val tiePhone get() = findViewById<TextInputEditText>(R.id.tiePhone)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachContextToLoadingDialog(this)
        setToolbar(getString(R.string.login))
        // Tapping the code field opens the country picker and fills the field with the chosen
        // country's code.
        tieCountryCode.setOnClickListener {
            Processing.selectingCountry(this) { tieCountryCode.setText(it.countryCode) }
        }
        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            if (validate()) {
                // Name, code and phone are passed in the order UserModel's constructor takes them.
                preferencesGateway.saveUserData(
                    UserModel(tieName.value(), tieCountryCode.value(), tiePhone.value())
                )
                startHomeAsNewTask()
            }
        }
    }

    /** Every check runs, so all errors show at once. */
    private fun validate(): Boolean {
        // Each result is kept in its own val before combining, because writing the && inline would
        // skip the later checks after the first failure and leave their errors hidden.
        val name = ValidationLayer.validateEmpty(findViewById<TextInputLayout>(R.id.tilName), tieName)
        val code = ValidationLayer.validateEmpty(findViewById<TextInputLayout>(R.id.tilCountryCode), tieCountryCode)
        // validatePhone checks emptiness first, so an empty phone shows only the required error,
        // not the invalid-phone one.
        val phone = ValidationLayer.validatePhone(findViewById<TextInputLayout>(R.id.tilPhone), tiePhone)
        return name && code && phone
    }
}
