package com.dev.meathome.features.orderSummary

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dev.domain.core.casesHandler.Results
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.AddressModel
import com.dev.entities.PaymentMethodModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.loadContent
import com.dev.meathome.core.extentions.perform
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.startActivity
import com.dev.meathome.core.extentions.value
import com.dev.meathome.core.utilities.IntentsForActions
import com.dev.meathome.features.bankList.BankListActivity
import kotlinx.coroutines.launch

/** Bank transfer goes on to the banks; any other method places the order and opens its page. */
class OrderSummaryActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_order_summary

    private var address: AddressModel? = null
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
        llMethods.removeAllViews()
        methods.forEach { method ->
            val button = layoutInflater.inflate(R.layout.row_payment_method, llMethods, false) as Button
            button.text = method.name
            button.setOnClickListener { pay(method) }
            llMethods.addView(button)
        }
    }

    private suspend fun loadSummary(): Results<List<PaymentMethodModel>> {
        val useCase = ProductsUseCaseImpl()
        val addresses = useCase.getMyAddress(1)
        if (addresses is Results.Error) return addresses
        address = useCase.loadAddress().let { list -> list.firstOrNull { it.defaultAddress == 1 } ?: list.firstOrNull() }
        val summary = useCase.getPaymentSummary(address?.id ?: -1, coupon)
        if (summary !is Results.Success) return summary as Results.Error
        scopeMain.launch {
            summary.value?.let {
                findViewById<TextView>(R.id.tvTotal).text = (it.totalAfterCoupon ?: it.total).toString()
                findViewById<TextView>(R.id.tvShipping).text = it.shippingCost.toString()
                findViewById<TextView>(R.id.tvTax).text = it.taxCost.toString()
            }
        }
        return useCase.getPaymentMethods()
    }

    private fun applyCoupon() {
        val code = findViewById<EditText>(R.id.etCoupon).value()
        perform({ ProductsUseCaseImpl().checkCoupon(code) }) {
            coupon = code
            init()
        }
    }

    private fun pay(method: PaymentMethodModel) {
        val addressId = address?.id ?: -1
        if (method.type == "bank_transfer") {
            startActivity<BankListActivity>("address" to addressId, "paymentID" to method.id, "coupon" to coupon)
            return
        }
        perform({ ProductsUseCaseImpl().makeOrder(addressId, method.id, coupon) }) {
            it?.let { IntentsForActions.website(this, it.paymentUrl) }
        }
    }
}
