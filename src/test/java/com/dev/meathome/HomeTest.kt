package com.dev.meathome

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.meathome.features.addresses.create.CreateAddressActivity
import com.dev.meathome.features.cart.CartActivity
import com.dev.meathome.features.home.HomeActivity
import com.dev.meathome.features.pages.PagesActivity
import com.dev.meathome.features.productDetails.ProductDetailsActivity
import com.dev.meathome.features.products.ProductsListActivity
import com.dev.meathome.features.subCategories.SubCategoriesActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

const val ADDRESS = """{"id":4,"street_name":"Nile St","city_name":"Giza","default_address":1,
    "region_id":2,"region_name":"Cairo","city_id":3,"country_code":"+20","phone":"100",
    "building_number":"9","lat":"30.0","lng":"31.0","map_address":"Nile St, Giza"}"""

class HomeTest : AppTest() {
    private fun answerHome(carts: Int = 4) {
        answer("home", """{"sliders":[{"link_type":"product","product_id":5},
            {"link_type":"external_link","link":"http://shop.test/sale"},
            {"link_type":"category","category_id":3}],
            "categories":{"data":[{"id":1,"name":"Beef","has_sub_category":true},
            {"id":2,"name":"Lamb"}]},"carts_number":$carts}""")
        answer("addresses", """{"data":[$ADDRESS]}""")
    }

    private fun home(): HomeActivity {
        answerHome()
        return open<HomeActivity>().also { home ->
            waitFor { home.findViewById<RecyclerView>(R.id.rvCategories).adapter != null }
        }
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aSignedInUserSeesTheShopCartCountAndPrimaryAddress() {
        signIn()
        val home = home()
        assertEquals(3, home.findViewById<ViewPager2>(R.id.vpSlider).adapter?.itemCount)
        assertEquals(2, home.findViewById<RecyclerView>(R.id.rvCategories).adapter?.itemCount)
        assertEquals("4", home.text(R.id.tvCartCount))
        assertEquals("Sam", home.text(R.id.tvHeaderUserName))
        waitFor { home.text(R.id.etSearch) == "Nile St" }
        assertNotNull(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_account))
    }

    @Test
    fun aLocalCountPastNineShowsPlusNineAndAFailureOffersTryAgain() {
        signIn()
        ProductsUseCaseImpl().changeLocalCounterCart(12)
        val home = open<HomeActivity>()
        assertEquals("+9", home.text(R.id.tvCartCount))
        waitFor { home.text(R.id.tvError) == "Client Error" }
        answerHome(carts = 0)
        home.findViewById<TextView>(R.id.btnTryAgain).performClick()
        waitFor { home.findViewById<RecyclerView>(R.id.rvCategories).adapter != null }
        assertEquals(android.view.View.GONE, home.findViewById<TextView>(R.id.tvCartCount).visibility)
    }

    @Test
    fun theAddressSheetMakesAnAddressPrimaryOrOpensTheForm() {
        signIn()
        answer("addresses/primary", "null")
        val home = home()
        waitFor { ProductsUseCaseImpl().loadAddress().isNotEmpty() }
        fun sheet() = home.supportFragmentManager.fragments.lastOrNull()?.view
        home.findViewById<LinearLayout>(R.id.viewLocation).performClick()
        waitFor { sheet()?.findViewById<LinearLayout>(R.id.llAddresses)?.childCount == 1 }
        sheet()!!.findViewById<LinearLayout>(R.id.llAddresses).getChildAt(0).performClick()
        assertEquals("default_address=0&address_id=4", request("addresses/primary").body.readUtf8())
        request("addresses")
        home.findViewById<LinearLayout>(R.id.viewLocation).performClick()
        waitFor { sheet()?.findViewById<TextView>(R.id.btnCreateAddress)?.performClick() == true }
        assertEquals(CreateAddressActivity::class.java.name, started().component?.className)
    }

    @Test
    fun slidersAndCategoriesOpenWhatTheyPointTo() {
        val home = home()
        val sliders = home.findViewById<ViewPager2>(R.id.vpSlider).getChildAt(0) as RecyclerView
        sliders.row(0).performClick()
        started().let {
            assertEquals(ProductDetailsActivity::class.java.name, it.component?.className)
            assertEquals(5, it.getIntExtra("Product_id", -1))
        }
        sliders.row(1).performClick()
        assertEquals("http://shop.test/sale", started().dataString)
        sliders.row(2).performClick()
        assertEquals(3, started().getIntExtra("prod_category_NAME", -1))
        val categories = home.findViewById<RecyclerView>(R.id.rvCategories)
        categories.row(0).performClick()
        started().let {
            assertEquals(SubCategoriesActivity::class.java.name, it.component?.className)
            assertEquals("Beef", it.getStringExtra("category_NAME"))
        }
        categories.row(1).performClick()
        started().let {
            assertEquals(ProductsListActivity::class.java.name, it.component?.className)
            assertEquals(2, it.getIntExtra("prod_category_NAME", -1))
        }
    }

    @Test
    fun drawerEntriesOpenTheirScreensAndBackClosesTheDrawerFirst() {
        val home = home()
        val menu = home.findViewById<NavigationView>(R.id.nav_view).menu
        assertNotNull(menu.findItem(R.id.nav_login))
        menu.performIdentifierAction(R.id.nav_about, 0)
        started().let {
            assertEquals(PagesActivity::class.java.name, it.component?.className)
            assertEquals(2, it.getIntExtra("my_type", -1))
        }
        menu.performIdentifierAction(R.id.nav_offers, 0)
        assertEquals("best_offer_products", started().getStringExtra("typeOdListProduct"))
        menu.performIdentifierAction(R.id.nav_share, 0)
        started().let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            assertEquals(home.getString(R.string.share_info),
                it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT))
        }
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        home.onBackPressed()
        assertTrue(!home.isFinishing)
        drawer.closeDrawer(GravityCompat.START, false)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun theCartOpensForASignedInUserOnly() {
        home().findViewById<android.view.View>(R.id.viewCart).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        signIn()
        home().findViewById<android.view.View>(R.id.viewCart).performClick()
        assertEquals(CartActivity::class.java.name, started().component?.className)
    }
}
