/*
 * Shows one product, read by the Product_id extra, and lets a signed-in user add one unit to the
 * cart. The add button is wired only after the product loads, because the click needs its type id
 * and default attributes.
 */
package com.dev.meathome.features.productDetails

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dev.domain.useCases.authorize.AuthorizeUseCaseImpl
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.productDetails.ProductDetailsModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.loadContent
import com.dev.meathome.core.extentions.perform
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.showLoginSnackBar
import com.dev.meathome.core.extentions.toasting

class ProductDetailsActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_product_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachContextToLoadingDialog(this)
        // The value is -1 when the extra is missing, and it is sent to the request as is.
        val productId = intent.getIntExtra("Product_id", -1)
        setToolbar(getString(R.string.product_details))
        // The discounted price is used only when hasDiscount is true: price 50 with 40 after
        // discount shows 40.
        loadContent({ ProductsUseCaseImpl().getProductDetails(productId) }) { product ->
            val price = if (product.hasDiscount) product.priceAfterDiscount else product.price
            findViewById<TextView>(R.id.tvName).text = product.name
            findViewById<TextView>(R.id.tvPrice).text = "$price ${product.currency}"
            findViewById<TextView>(R.id.tvDescription).text = product.description
            findViewById<View>(R.id.btnAddToCart).setOnClickListener { addToCart(it, product) }
        }
    }

    /** One of the product, with its default attributes; the count feeds Home's cart badge. */
    private fun addToCart(button: View, product: ProductDetailsModel) {
        // A visitor gets the login prompt on the button, and no request is made.
        if (AuthorizeUseCaseImpl().isVisitor()) {
            button.showLoginSnackBar()
            return
        }
        val options = product.defaultAttributes.map { it.id }
        // The product is added by productTypeId, not by the Product_id extra, with a count of 1
        // and the ids of the default attributes.
        perform({ ProductsUseCaseImpl().addToCartWithOption(product.productTypeId, 1, options) }) {
            // The cart count is raised locally once the add returns, without fetching the cart
            // again.
            ProductsUseCaseImpl().increaseCartCount()
            toasting(R.string.success)
        }
    }
}
