package com.dev.meathome.features.orderSummary

import android.os.Bundle
import android.widget.Button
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
import com.dev.meathome.core.utilities.IntentsForActions
import com.dev.meathome.features.bankList.BankListActivity
import kotlinx.coroutines.launch

class OrderSummaryActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_order_summary

    private var address: AddressModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachContextToLoadingDialog(this)
        setToolbar(getString(R.string.order_summary))
        init()
    }

    private fun init() = loadContent({ loadSummary() }) { methods ->
        findViewById<TextView>(R.id.tvAddress).text = address?.let { "${it.streetName}, ${it.cityName}" }
        val llMethods = findViewById<LinearLayout>(R.id.llMethods)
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
        if (addresses is Results.Error) return addresses
        address = useCase.loadAddress().let { list -> list.firstOrNull { it.defaultAddress == 1 } ?: list.firstOrNull() }
        val summary = useCase.getPaymentSummary(address?.id ?: -1, null)
        if (summary !is Results.Success) return summary as Results.Error
        scopeMain.launch {
            summary.value?.let {
                findViewById<TextView>(R.id.tvTotal).text = it.total.toString()
                findViewById<TextView>(R.id.tvShipping).text = it.shippingCost.toString()
                findViewById<TextView>(R.id.tvTax).text = it.taxCost.toString()
            }
        }
        return useCase.getPaymentMethods()
    }

    private fun pay(method: PaymentMethodModel) {
        val addressId = address?.id ?: -1
        if (method.type == "bank_transfer") {
            startActivity<BankListActivity>("address" to addressId, "paymentID" to method.id)
            return
        }
        perform({ ProductsUseCaseImpl().makeOrder(addressId, method.id, null) }) {
            it?.let { IntentsForActions.website(this, it.paymentUrl) }
        }
    }
}
