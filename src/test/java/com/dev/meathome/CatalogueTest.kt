package com.dev.meathome

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.AttributeModel
import com.dev.entities.CurrentFilterModel
import com.dev.meathome.features.categories.CategoriesActivity
import com.dev.meathome.features.contactUs.ContactUsActivity
import com.dev.meathome.features.pages.PagesActivity
import com.dev.meathome.features.productDetails.ProductDetailsActivity
import com.dev.meathome.features.products.ProductsListActivity
import com.dev.meathome.features.subCategories.SubCategoriesActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class CatalogueTest : AppTest() {
    private fun Activity.clickRow(position: Int) {
        val list = findViewById<RecyclerView>(R.id.rvList)
        waitFor { (list.adapter?.itemCount ?: 0) > position }
        list.row(position).performClick()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun categoriesOpenTheirSubCategoriesOrProducts() {
        answer("categories", """{"data":[{"id":1,"name":"Beef","has_sub_category":true},{"id":2,"name":"Lamb"}]}""")
        val categories = open<CategoriesActivity>()
        categories.clickRow(0)
        started().let {
            assertEquals(SubCategoriesActivity::class.java.name, it.component?.className)
            assertEquals(1, it.getIntExtra("category_id", -1))
        }
        categories.clickRow(1)
        assertEquals(2, started().getIntExtra("prod_category_NAME", -1))
    }

    @Test
    fun aSubCategoryOpensItsProductsWithTheSavedFilter() {
        answer("sub-categories", """{"data":[{"id":11,"name":"Steaks","products_number":2}]}""")
        answer("products", """{"data":[{"id":5,"name":"Ribeye","price":305.0,"currency":"EGP"}]}""")
        open<SubCategoriesActivity>("category_id" to 1, "category_NAME" to "Beef").clickRow(0)
        assertEquals("1", request("sub-categories").requestUrl.queryParameter("category_id"))
        val intent = started()
        assertEquals(listOf(11, "Steaks"), listOf(intent.getIntExtra("prod_category_NAME", -1), intent.getStringExtra("titleShowing")))
        val size = AttributeModel(7, "Small", "size", "", isSelected = true, attributes = emptyList())
        ProductsUseCaseImpl().saveFilter(CurrentFilterModel(listOf(AttributeModel(1, "Size", "", "", attributes = listOf(size))), listOf(100f, 400f)))
        val products = org.robolectric.Robolectric.buildActivity(ProductsListActivity::class.java, intent).setup().get()
        assertEquals("Steaks", products.supportActionBar?.title)
        val url = request("products").requestUrl
        assertEquals(listOf("11", "7", "100.0", "400.0"), listOf("category_id", "attributes_filter[0]",
            "filter_prices[from]", "filter_prices[to]").map { url.queryParameter(it) })
        products.clickRow(0)
        assertEquals(5, started().getIntExtra("Product_id", -1))
    }

    @Test
    fun aProductShowsItsDiscountedPrice() {
        answer("product-details", """{"id":5,"name":"Ribeye","description":"Marbled","price":305.0,
            "price_after_discount":280.0,"has_discount":true,"currency":"EGP"}""")
        val product = open<ProductDetailsActivity>("Product_id" to 5)
        waitFor { product.findViewById<View>(R.id.viewContent).visibility == View.VISIBLE }
        assertEquals("5", request("product-details").requestUrl.queryParameter("product_id"))
        assertEquals(listOf("Ribeye", "280.0 EGP", "Marbled"), listOf(R.id.tvName, R.id.tvPrice, R.id.tvDescription).map { product.text(it) })
    }

    @Test
    fun contactAndPagesShowWhatTheyAreGiven() {
        answer("contact", """{"phone":"+201","whatsapp_number":"+202","instagram_link":"ig/meat"}""")
        val contact = open<ContactUsActivity>()
        waitFor { contact.text(R.id.tvInstagram) == "ig/meat" }
        assertEquals(listOf("+201", "+202"), listOf(contact.text(R.id.tvPhone), contact.text(R.id.tvWhatsapp)))
        assertEquals(app.getString(R.string.nav_about), open<PagesActivity>("my_type" to 2).supportActionBar?.title)
        assertEquals(app.getString(R.string.nav_terms), open<PagesActivity>("my_type" to 1).supportActionBar?.title)
    }
}
