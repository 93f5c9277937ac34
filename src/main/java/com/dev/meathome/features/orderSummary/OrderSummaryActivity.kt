/*
 * Gathers what checkout needs: the address, the payment summary and the payment methods, with one
 * button per method. loadSummary chains these requests, keeps the chosen address in a field, posts
 * the summary to its views and returns the methods for init to draw. A coupon the server accepts
 * is kept and sent with the order. Paying either hands off to the bank list or places the order
 * and opens its payment URL.
 */
package com.dev.meathome.features.orderSummary

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dev.domain.core.casesHandler.Results
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.AddressModel
import com.dev.entities.PaymentMethodModel
import com.dev.entities.PaymentSummaryModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.loadContent
import com.dev.meathome.core.extentions.perform
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.startActivity
import com.dev.meathome.core.extentions.startHomeAsNewTask
import com.dev.meathome.core.extentions.toasting
import com.dev.meathome.core.extentions.value
import com.dev.meathome.core.utilities.IntentsForActions
import com.dev.meathome.core.utilities.ValidationLayer
import com.dev.meathome.features.bankList.BankListActivity
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class OrderSummaryActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_order_summary

    /**
     * Set by loadSummary and null when the user has no address, in which case every request here
     * sends id -1.
     */
    private var address: AddressModel? = null
    /**
     * Set only after a coupon passes, and null until then.
     */
    private var coupon: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachContextToLoadingDialog(this)
        setToolbar(getString(R.string.order_summary))
        findViewById<Button>(R.id.btnApplyCoupon).setOnClickListener { applyCoupon() }
        init()
    }

    private fun init() = loadContent({ loadSummary() }) { methods ->
        findViewById<TextView>(R.id.tvAddress).text = address?.let { "${it.streetName}, ${it.cityName}" }
        val llMethods = findViewById<LinearLayout>(R.id.llMethods)
        // Old buttons are cleared first, so running init again does not duplicate the method
        // buttons.
        llMethods.removeAllViews()
        methods.forEach { method ->
            llMethods.addView(Button(this).apply {
                text = method.name
                setOnClickListener { pay(method) }
            })
        }
    }

    private suspend fun loadSummary(): Results<List<PaymentMethodModel>> {
        val useCase = ProductsUseCaseImpl()
        val addresses = useCase.getMyAddress(1)
        // Stops with the address error before any address is chosen or the summary is requested.
        if (addresses is Results.Error) return addresses
        // The address flagged defaultAddress 1 wins, otherwise the first one: flags [0,1,0] pick
        // the second, [0,0] the first, and an empty list gives null.
        address = useCase.loadAddress().let { list -> list.firstOrNull { it.defaultAddress == 1 } ?: list.firstOrNull() }
        val summary = useCase.getPaymentSummary(address?.id ?: -1, null)
        // Any result that is not Success is cast to Error and returned, so payment methods are
        // never fetched after a failed summary.
        if (summary !is Results.Success) return summary as Results.Error
        // Posted to scopeMain, so the views are touched on the main scope whatever thread this
        // runs on.
        scopeMain.launch { summary.value?.let { showSummary(it) } }
        return useCase.getPaymentMethods()
    }

    private fun showSummary(summary: PaymentSummaryModel) {
        findViewById<TextView>(R.id.tvTotal).text = summary.total.toString()
        // A null totalAfterCoupon leaves this view blank.
        findViewById<TextView>(R.id.tvTotalAfterCoupon).text = summary.totalAfterCoupon?.toString()
        findViewById<TextView>(R.id.tvShipping).text = summary.shippingCost.toString()
        findViewById<TextView>(R.id.tvTax).text = summary.taxCost.toString()
    }

    /** A code the server accepts is asked again with the summary and goes with the order. */
    private fun applyCoupon() {
        val field = findViewById<TextInputEditText>(R.id.tieCoupon)
        // An empty code only shows the required error and sends no request.
        if (!ValidationLayer.validateEmpty(findViewById(R.id.tilCoupon), field)) return
        val code = field.value()
        perform({
            val useCase = ProductsUseCaseImpl()
            val checked = useCase.checkCoupon(code)
            // A rejected coupon returns its error without refreshing the summary, and the earlier
            // coupon value stays.
            if (checked is Results.Error) checked
            else useCase.getPaymentSummary(address?.id ?: -1, code)
        }) { summary ->
            coupon = code
            // Runs with the summary that already reflects the coupon.
            summary?.let { showSummary(it) }
        }
    }

    private fun pay(method: PaymentMethodModel) {
        val addressId = address?.id ?: -1
        // Bank transfer places no order here. The address id, method id and coupon go to
        // BankListActivity under address, paymentID and coupon.
        if (method.type == "bank_transfer") {
            startActivity<BankListActivity>(
                "address" to addressId, "paymentID" to method.id, "coupon" to coupon
            )
            return
        }
        perform({ ProductsUseCaseImpl().makeOrder(addressId, method.id, coupon) }) {
            if (it?.paymentUrl.isNullOrEmpty()) {
                // A cash order has nothing to pay online: it ends as a bank transfer does.
                toasting(R.string.success_order)
                startHomeAsNewTask()
            } else {
                // Any other response opens its URL in a viewer, and this screen stays open behind
                // it.
                IntentsForActions.website(this, it?.paymentUrl)
            }
        }
    }
}
