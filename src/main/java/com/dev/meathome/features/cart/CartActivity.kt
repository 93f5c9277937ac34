/*
 * Lists the cart lines with their total, and tapping a line opens that product's details. Checkout
 * asks whether the user has an address, then goes to the order summary or to address creation.
 * attachContextToLoadingDialog runs before any load starts on this screen.
 */
package com.dev.meathome.features.cart

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.CartModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.loadContent
import com.dev.meathome.core.extentions.perform
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.startActivity
import com.dev.meathome.features.addresses.create.CreateAddressActivity
import com.dev.meathome.features.orderDetails.OrderContentAdapter
import com.dev.meathome.features.orderSummary.OrderSummaryActivity
import com.dev.meathome.features.productDetails.ProductDetailsActivity

class CartActivity : BaseActivity(), OrderContentAdapter.OnOrderContentClicked {
    override fun layoutResource(): Int = R.layout.activity_cart

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachContextToLoadingDialog(this)
        setToolbar(getString(R.string.cart))
        loadContent({ ProductsUseCaseImpl().getCart() }) {
            findViewById<RecyclerView>(R.id.rvList).adapter = OrderContentAdapter(it.carts, this)
            // allTotal shows as its raw toString, with no currency or formatting.
            findViewById<TextView>(R.id.tvTotal).text = it.allTotal.toString()
        }
        findViewById<Button>(R.id.btnCheckout).setOnClickListener { checkout() }
    }

    private fun checkout() = perform({ ProductsUseCaseImpl().isUserHasAddress() }) {
        // A null response counts as no address, so the user is sent to create one, with isFromCart
        // set to true.
        if (it?.hasAddress == true) startActivity<OrderSummaryActivity>()
        else startActivity<CreateAddressActivity>("isFromCart" to true)
    }

    override fun onOrderContentClicked(cartModel: CartModel) {
        // Details are opened by the line's productId under the Product_id key, which
        // ProductDetailsActivity reads.
        startActivity<ProductDetailsActivity>("Product_id" to cartModel.productId)
    }
}
