/*
 * Lists products for the filters passed in the starting intent and opens the details screen of a
 * tapped product. The toolbar title comes from the intent, or falls back to a generic products
 * label. One page of results is loaded, and the adapter is attached once when the results arrive.
 */
package com.dev.meathome.features.products

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.ProductModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.loadContent
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.startActivity
import com.dev.meathome.features.productDetails.ProductDetailsActivity

class ProductsListActivity : BaseActivity(), ProductsAdapter.OnProductClicked {
    override fun layoutResource(): Int = R.layout.activity_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(intent.getStringExtra("titleShowing") ?: getString(R.string.products))
        // Only page 1 is requested. The category id is added only when the extra is present,
        // because -1 marks it as missing, so an id of 11 gives page=1 and category_id=11; type is
        // added only when that extra is given.
        val query = mutableMapOf<String, Any>("page" to 1)
        intent.getIntExtra("prod_category_NAME", -1).takeIf { it != -1 }
            ?.let { query["category_id"] = it }
        intent.getStringExtra("typeOdListProduct")?.let { query["type"] = it }
        loadContent({ ProductsUseCaseImpl().getProducts(query) }) {
            findViewById<RecyclerView>(R.id.rvList).adapter = ProductsAdapter(it.data, this)
        }
    }

    override fun onProductClick(productModel: ProductModel) {
        startActivity<ProductDetailsActivity>("Product_id" to productModel.id)
    }
}
