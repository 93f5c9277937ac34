/*
 * Lists the sub-categories of one category page by page and opens the product list for a tapped
 * sub-category. A pager fetches each page for the category id from the intent, shows the adapter's
 * loading footer during the fetch, removes it afterwards, and appends the results. The pager also
 * listens to scrolling so it can ask for later pages.
 */
package com.dev.meathome.features.subCategories

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.CategoryModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.startActivity
import com.dev.meathome.core.utilities.ListPager
import com.dev.meathome.features.products.ProductsListActivity

class SubCategoriesActivity : BaseActivity(), SubCategoriesAdapter.OnSubCategoryClicked {
    override fun layoutResource(): Int = R.layout.activity_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra yields -1, and that value is still sent with every page request.
        val categoryId = intent.getIntExtra("category_id", -1)
        setToolbar(intent.getStringExtra("category_NAME") ?: getString(R.string.nav_category))
        val adapter = SubCategoriesAdapter(mutableListOf(), this)
        val pager = ListPager(
            this, { ProductsUseCaseImpl().getSubCategories(categoryId, it) },
            adapter::addLoadingFooter, adapter::removeLoadingFooter
        ) { adapter.addMoreInList(it.toMutableList()) }
        val list = findViewById<RecyclerView>(R.id.rvList)
        list.adapter = adapter
        // The adapter and the scroll listener are attached before the first page loads, so the
        // footer and the results have a list to land in.
        list.addOnScrollListener(pager)
        pager.loadFirstPage()
    }

    override fun onSubCategoryClick(categoryModel: CategoryModel) {
        startActivity<ProductsListActivity>(
            "prod_category_NAME" to categoryModel.id, "titleShowing" to categoryModel.name
        )
    }
}
