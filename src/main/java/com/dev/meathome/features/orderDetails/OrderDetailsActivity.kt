/*
 * Shows the details of one order, whose id arrives as the "orderID" intent extra. init fetches the
 * order through ProductsUseCaseImpl on the IO scope and hands results back to the main scope,
 * where updateUi fills the header, address, item list and totals. The retry button reruns the same
 * load. Tapping an item opens ProductDetailsActivity for that product.
 */
package com.dev.meathome.features.orderDetails

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.dev.domain.core.casesHandler.Results
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.CartModel
import com.dev.entities.OrderDetailsModel
import com.dev.entities.enums.OrderStatus
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.controlViews
import com.dev.meathome.core.extentions.controlViewsResponse
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.startActivity
import com.dev.meathome.features.productDetails.ProductDetailsActivity

import java.util.Locale

import kotlinx.android.synthetic.main.activity_order_details.*
import kotlinx.coroutines.launch

class OrderDetailsActivity : BaseActivity(),OrderContentAdapter.OnOrderContentClicked {
    override fun layoutResource(): Int = R.layout.activity_order_details

    /**
     * Assigned only after a successful fetch, just before updateUi runs, so reading it earlier
     * throws.
     */
    private lateinit var model:OrderDetailsModel
    private var orderId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to -1 when the extra is missing, and that value is still sent to
        // getOrderDetails.
        orderId = intent.getIntExtra("orderID", -1)
        setToolbar(getString(R.string.order_details))
        init()
        btnTryAgain?.setOnClickListener {
            init()
        }
    }

    // Loads the order on the IO scope and updates the views on the main scope.
    private fun init() {
        scopeIO.launch {
             // controlViews is posted to the main scope before the fetch starts, since views can't
             // be touched from IO.
             scopeMain.launch {
                controlViews()
            }
            val results =ProductsUseCaseImpl().getOrderDetails(orderId)
            scopeMain.launch {
                if (results is Results.Success) {
                    // The !! throws if a Success result carries a null value.
                    model = results.value!!
                    updateUi()
                }
                // Runs for every result, failures included, after any successful UI update.
                controlViewsResponse(results)
            }
        }
    }

    private fun updateUi() {
        tvOrderNumbers.text = "# ${model.id} "
        tvDates.text = model.orderDate
        tvPaymentType.text = model.paymentMethod
        tvStatus.text = model.status


        tvAddressTitle.text = model.address.streetName
        tvMyPhone.text = "${model.address.countryCode}" + "${model.address.phone}"
        // For region "A", city "B", street "C" and building 5 this yields "A ,  B , C , 5", with
        // the trademark appended when it is present.
        var fullAddress = "${model.address.regionName}" + " ,  " + "${model.address.cityName}" + " , "+
                "${model.address.streetName}" + " , " + "${model.address.buildingNumber}"
        if(model.address.tradeMark!=null){
            fullAddress+=" , ${model.address.tradeMark}"
        }
        tvFullAddree.text = fullAddress


        rvOrderContent.layoutManager = LinearLayoutManager(this)
        rvOrderContent.adapter = OrderContentAdapter(model.orders ,this)
        ViewCompat.setNestedScrollingEnabled(rvOrderContent, false)

        // The currency comes from the first order item, so these lines need at least one item.
        tvTotalCarts.text = "${model.productsTotal} ${model.orders[0].currency}"
        tvShippingValue.text = "${model.shippingCost} ${model.orders[0].currency}"
        tvTaxValue.text = "${model.taxCost} ${model.orders[0].currency}"
        model.totalAfterCoupon?.let {
            // Locale.US keeps a dot as the decimal separator, so 12.5 is shown as "12.50".
            tvCouponDiscount.text = "${String.format(Locale.US, "%.2f", it)} ${model.orders[0].currency}"
        } ?:run {
            tvCouponDiscount.text = getString(R.string.no_thing)
        }

         if (model.statusId == OrderStatus.CANCEL_ORDER)
            tvStatus.setTextColor(ContextCompat.getColor(this , R.color.colorRed))

        tvTotal.text = "${String.format(Locale.US, "%.2f", model.total)} ${model.orders[0].currency}"
    }




        override fun onOrderContentClicked(model: CartModel) {
            // Passes the tapped item's productId under the "Product_id" key.
            startActivity<ProductDetailsActivity>("Product_id" to model.productId,
            )


    }

}
