/*
 * Checks text fields, shows or clears the error on their TextInputLayout and returns whether the
 * check passed.
 */
package com.dev.meathome.core.utilities

import android.util.Patterns
import com.dev.meathome.R
import com.dev.meathome.core.extentions.value
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

object ValidationLayer {
    fun validateEmpty(layout: TextInputLayout, editText: TextInputEditText) =
        check(layout, editText.value().isNotEmpty(), R.string.required)

    /**
     * && short-circuits here, so an empty phone shows only the required error and the phone
     * pattern is never tried.
     */
    fun validatePhone(layout: TextInputLayout, editText: TextInputEditText) =
        validateEmpty(layout, editText) &&
            check(layout, Patterns.PHONE.matcher(editText.value()).matches(), R.string.invalid_phone)

    private fun check(layout: TextInputLayout, passed: Boolean, error: Int): Boolean {
        // Setting null removes an earlier error once the field passes.
        layout.error = if (passed) null else layout.context.getString(error)
        return passed
    }
}
