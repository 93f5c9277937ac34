package com.dev.meathome.features.productDetails

import android.os.Bundle
import android.widget.TextView
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.loadContent
import com.dev.meathome.core.extentions.setToolbar

class ProductDetailsActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_product_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val productId = intent.getIntExtra("Product_id", -1)
        setToolbar(getString(R.string.product_details))
        loadContent({ ProductsUseCaseImpl().getProductDetails(productId) }) {
            val price = if (it.hasDiscount) it.priceAfterDiscount else it.price
            findViewById<TextView>(R.id.tvName).text = it.name
            findViewById<TextView>(R.id.tvPrice).text = "$price ${it.currency}"
            findViewById<TextView>(R.id.tvDescription).text = it.description
        }
    }
}
