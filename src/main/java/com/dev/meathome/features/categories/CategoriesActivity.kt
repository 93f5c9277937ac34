/*
 * Shows the first page of categories. A tap opens either that category's subcategories or its
 * product list, chosen by hasSubCategory.
 */
package com.dev.meathome.features.categories

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.CategoryModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.loadContent
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.startActivity
import com.dev.meathome.features.products.ProductsListActivity
import com.dev.meathome.features.subCategories.SubCategoriesActivity

class CategoriesActivity : BaseActivity(), CategoriesAdapter.OnCategoriesClicked {
    override fun layoutResource(): Int = R.layout.activity_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.nav_category))
        // Only page 1 is fetched, and no scroll paging is attached to this list.
        loadContent({ ProductsUseCaseImpl().getCategories(1) }) {
            findViewById<RecyclerView>(R.id.rvList).adapter = CategoriesAdapter(it.data.toMutableList(), this)
        }
    }

    override fun onCategoriesClick(categoryModel: CategoryModel) {
        // Subcategories get id and name under category_id and category_NAME. The product list gets
        // the id under prod_category_NAME and the name as titleShowing. These keys must match what
        // the target screens read.
        if (categoryModel.hasSubCategory) startActivity<SubCategoriesActivity>(
            "category_id" to categoryModel.id, "category_NAME" to categoryModel.name
        )
        else startActivity<ProductsListActivity>(
            "prod_category_NAME" to categoryModel.id, "titleShowing" to categoryModel.name
        )
    }
}
