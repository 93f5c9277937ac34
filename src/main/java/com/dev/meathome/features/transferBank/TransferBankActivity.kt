/*
 * Collects bank transfer details and a receipt image, then submits an order paid by bank transfer.
 * The order context (address, payment method, bank and coupon) arrives in Intent extras read in
 * onCreate. Tapping the photo field first requests storage read permission, and on grant opens a
 * picker whose chosen content is copied to a file whose path is kept in selectedImage. The confirm
 * button runs validate, and only if every check passes does performRequest call makeOrderTransfer
 * off the main thread, returning to a fresh HomeActivity task on success.
 */
package com.dev.meathome.features.transferBank

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button

import androidx.activity.result.contract.ActivityResultContracts

import com.dev.domain.core.casesHandler.Results
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.controlLoadingResponse
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.toasting
import com.dev.meathome.core.extentions.value
import com.dev.meathome.core.utilities.FilePaths
import com.dev.meathome.core.utilities.ValidationLayer
import com.dev.meathome.features.home.HomeActivity
import com.google.android.material.textfield.TextInputEditText

import kotlinx.coroutines.launch

class TransferBankActivity : BaseActivity() {

    private val storagePermissionForCoverMedia = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        // The picker opens only when permission is granted; a denial does nothing.
        if (it) pickerCoverImage.launch("image/*")
    }

    /**
     * A cancelled pick gives a null uri, so the !! throws, which lands in the catch and shows the
     * error toast.
     */
    private val pickerCoverImage = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->

        try {
            val file = FilePaths.copyFileToPath(this, uri!!)
            // selectedImage is set only when the copy yields a file with a path; otherwise it
            // keeps its previous value.
            file?.absolutePath?.let {
                selectedImage = it
                val name: String =
                    uri.pathSegments.last()
                findViewById<TextInputEditText>(R.id.tiePhoto).setText(name)
            }
        } catch (e: Exception) {
            toasting(R.string.there_error)
        }

    }


    override fun layoutResource(): Int = R.layout.activity_transfer_bank

    var selectedImage: String? = null
    /**
     * -1 is the fallback for each id when its extra is absent.
     */
    var addressId = -1
    var paymentMethod = -1
    var bankId = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachContextToLoadingDialog(this)
        addressId = intent.getIntExtra("address", -1)
        paymentMethod = intent.getIntExtra("paymentID", -1)
        bankId = intent.getIntExtra("BankId", -1)
        coupon = intent.getStringExtra("coupon")
        setToolbar(getString(R.string.confirm_bank_transfer))
        clickers()
    }

    private fun clickers() {
        findViewById<Button>(R.id.btnConfirmTransfer).setOnClickListener {
            if (validate()) performRequest()
        }
        findViewById<TextInputEditText>(R.id.tiePhoto).setOnClickListener {
            storagePermissionForCoverMedia.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    var coupon: String? = null
    private fun performRequest() {
        // The order call runs on scopeIO, while showing and dismissing the dialog and navigating
        // are posted to scopeMain.
        scopeIO.launch {
            scopeMain.launch {
                showLoadingDialog()
            }
            val response = ProductsUseCaseImpl().makeOrderTransfer(
                addressId,
                paymentMethod,
                coupon,
                bankId,
                findViewById<TextInputEditText>(R.id.tieName).value(),
                findViewById<TextInputEditText>(R.id.tieBank).value(),
                selectedImage,
                findViewById<TextInputEditText>(R.id.tieAccount).value()
            )
            scopeMain.launch {
                dismissLoadingDialog()
                if (response is Results.Success) {
                    toasting(R.string.success_order)
                    val i = Intent(this@TransferBankActivity, HomeActivity::class.java)
                    // CLEAR_TASK with NEW_TASK removes the checkout screens so Home becomes the
                    // root of a new task.
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(i)
                }
                // Runs for every result, success or not, after the success branch.
                controlLoadingResponse(response)
            }
        }
    }

    /**
     * Every check runs instead of stopping at the first failure, so all errors show at once; the
     * last failing field keeps focus, e.g. if name and account both fail, account is focused.
     */
    private fun validate(): Boolean {
        var valid = true
        if (!ValidationLayer.validateEmpty(
                findViewById(
                    R.id.tilName
                ), findViewById(
                    R.id.tieName
                )
            )
        ) {
            findViewById<TextInputEditText>(R.id.tieName).requestFocus()
            valid = false
        }
        if (selectedImage == null) {
            // The missing photo is reported by a toast because no field error is set for it here.
            toasting(R.string.tran_photo_required)
            valid = false
        }
        if (!ValidationLayer.validateEmpty(
                findViewById(
                    R.id.tilBank
                ), findViewById(
                    R.id.tieBank
                )
            )
        ) {
            findViewById<TextInputEditText>(R.id.tieBank).requestFocus()
            valid = false
        }
        if (!ValidationLayer.validateEmpty(
                findViewById(
                    R.id.tilAccount
                ), findViewById(
                    R.id.tieAccount
                )
            )
        ) {
            findViewById<TextInputEditText>(R.id.tieAccount).requestFocus()
            valid = false
        }
        return valid
    }
}
