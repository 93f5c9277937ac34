/*
 * Drives the app's screens end to end under Robolectric against the mock server, with one class
 * per area: splash and login, home, addresses, checkout, orders and notifications, the catalogue,
 * and the products use case on its own. Each test registers the replies a screen needs, opens the
 * screen and acts on its views. It then checks the requests the app sent and the screens it
 * started, in the order they happened. The shared address JSON with id 4 is why address_id=4
 * recurs in expected bodies.
 */
package com.dev.meathome

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat.START
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dev.domain.core.casesHandler.Results
import com.dev.domain.useCases.authorize.AuthorizeUseCaseImpl
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.AddressModel
import com.dev.entities.AttributeModel
import com.dev.entities.CurrentFilterModel
import com.dev.entities.UserModel
import com.dev.meathome.features.account.AccountActivity
import com.dev.meathome.features.addresses.create.CreateAddressActivity
import com.dev.meathome.features.bankList.BankListActivity
import com.dev.meathome.features.bankList.BanksAdapter
import com.dev.meathome.features.cart.CartActivity
import com.dev.meathome.features.categories.CategoriesActivity
import com.dev.meathome.features.contactUs.ContactUsActivity
import com.dev.meathome.features.home.HomeActivity
import com.dev.meathome.features.login.LoginActivity
import com.dev.meathome.features.notifications.NotificationsActivity
import com.dev.meathome.features.orderDetails.OrderDetailsActivity
import com.dev.meathome.features.orderSummary.OrderSummaryActivity
import com.dev.meathome.features.ordersList.OrdersAdapter
import com.dev.meathome.features.ordersList.OrdersListActivity
import com.dev.meathome.features.pages.PagesActivity
import com.dev.meathome.features.pickLocation.PickLocationActivity
import com.dev.meathome.features.productDetails.ProductDetailsActivity
import com.dev.meathome.features.products.ProductsListActivity
import com.dev.meathome.features.splash.SplashActivity
import com.dev.meathome.features.subCategories.SubCategoriesActivity
import com.dev.meathome.features.subCategories.SubCategoriesAdapter
import com.dev.meathome.features.transferBank.TransferBankActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Routes task stack launches through RecordingTaskStackBuilder, so screens that the splash starts
 * that way show up in the started-activity queue.
 */
@Config(shadows = [RecordingTaskStackBuilder::class])
class SplashTest : AppTest() {
    /**
     * Notification type 2 leads to a product and type 3 to an order, with notifiable_id passed on
     * as the opened item's id.
     */
    @Test
    fun aPushOpensItsProductOrOrder() {
        open<SplashActivity>("type" to "2", "notifiable_id" to "7")
        assertEquals(7, started<ProductDetailsActivity>().getIntExtra("Product_id", -1))
        open<SplashActivity>("type" to "3", "notifiable_id" to "8")
        assertEquals(8, started<OrderDetailsActivity>().getIntExtra("orderID", -1))
    }

    /**
     * A stored user with location permission goes to home. The simulated fix is then posted as a
     * form body, with 30.5 and 31.25 becoming lat=30.5&lng=31.25.
     */
    @Test
    fun aSignedInUserGoesHomeAndTheLocationIsSent() {
        signIn()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        open<SplashActivity>()
        started<HomeActivity>()
        locate()
        assertEquals("lat=30.5&lng=31.25", body("user/location"))
    }

    /**
     * No countries answer is registered, so the dispatcher's 404 is expected to surface as the
     * toast text Client Error while login opens.
     */
    @Test
    fun aVisitorGoesToLoginAndTheCountriesFailureIsShown() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        open<SplashActivity>()
        started<LoginActivity>()
        waitFor { toast() == "Client Error" }
    }

    /**
     * Without a granted permission, the splash asks for fine location alone. The test hands back a
     * denial through the request code it recorded and expects the explanation toast.
     */
    @Test
    fun aRefusedLocationIsToldAndGoesNowhere() {
        val splash = open<SplashActivity>()
        waitFor { shadowOf(splash).lastRequestedPermission != null }
        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(listOf(ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        splash.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        assertEquals(str(R.string.permission_location_required), toast())
    }

    /**
     * The phone 12ab fails validation and leaves the user a visitor. A digits-only phone then
     * stores the name, the picked code and the number, and clears the task on the way home.
     */
    @Test
    fun signingInRefusesABadPhoneThenStoresTheUserAndOpensHome() {
        answer("countries", """[{"id":1,"name":"Egypt","country_code":"+20"}]""")
        val login = open<LoginActivity>()
        login.type(R.id.tieName, "Sam")
        login.pick(R.id.tieCountryCode)
        login.type(R.id.tiePhone, "12ab")
        login.click(R.id.btnLogin)
        assertEquals(str(R.string.invalid_phone), login.findViewById<TextInputLayout>(R.id.tilPhone).error)
        assertTrue(AuthorizeUseCaseImpl().isVisitor())
        login.type(R.id.tiePhone, "100200300")
        login.click(R.id.btnLogin)
        assertTrue(started<HomeActivity>().flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(UserModel("Sam", "+20", "100200300"), AuthorizeUseCaseImpl().getUserData())
    }
}

/**
 * A single stored address with id 4, default flag 1, region 2 and city 3. Tests expect these ids
 * in request bodies and its street and city names in summary text.
 */
const val ADDRESS = """{"id":4,"street_name":"Nile St","city_name":"Giza","default_address":1,
    "region_id":2,"region_name":"Cairo","city_id":3,"country_code":"+20","phone":"100",
    "building_number":"9","lat":"30.0","lng":"31.0"}"""

class HomeTest : AppTest() {
    /**
     * Home's replies are three sliders, pointing at product 5, an outside link and category 3, and
     * two categories of which only the first has sub-categories. The cart count defaults to 4.
     */
    private fun answerHome(carts: Int = 4) {
        answer("home", """{"sliders":[{"link_type":"product","product_id":5},
            {"link_type":"external_link","link":"http://shop.test/sale"},{"link_type":"category","category_id":3}],
            "categories":{"data":[{"id":1,"name":"Beef","has_sub_category":true},{"id":2,"name":"Lamb"}]},
            "carts_number":$carts}""")
        // The address list is answered too, so the primary address can fill the search field.
        answer("addresses", """{"data":[$ADDRESS]}""")
    }

    private fun home(): HomeActivity {
        answerHome()
        return open<HomeActivity>().apply { loaded() }
    }
    private fun HomeActivity.loaded() = waitFor { list(R.id.rvCategories).adapter != null }
    private fun HomeActivity.menu() = findViewById<NavigationView>(R.id.nav_view).menu

    /**
     * A signed-in user sees the server's cart count of 4, their name in the drawer header, the
     * primary address street in the search field and an account entry in the menu. The cart button
     * opens the cart.
     */
    @Test
    fun aSignedInUserSeesTheShopCartCountAndPrimaryAddress() {
        signIn()
        val home = home()
        assertEquals(listOf("4", "Sam"), listOf(home.text(R.id.tvCartCount), home.text(R.id.tvHeaderUserName)))
        waitFor { home.text(R.id.etSearch) == "Nile St" }
        assertNotNull(home.menu().findItem(R.id.nav_account))
        home.click(R.id.viewCart)
        started<CartActivity>()
    }

    /**
     * A stored count of 12 shows as +9 before any reply arrives. With home unanswered, the error
     * text appears. After a retry that reports 0 carts, the badge is hidden.
     */
    @Test
    fun aLocalCountPastNineShowsPlusNineAndAFailureOffersTryAgain() {
        signIn()
        ProductsUseCaseImpl().changeLocalCounterCart(12)
        val home = open<HomeActivity>()
        assertEquals("+9", home.text(R.id.tvCartCount))
        waitFor { home.text(R.id.tvError) == "Client Error" }
        answerHome(carts = 0)
        home.click(R.id.btnTryAgain)
        home.loaded()
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvCartCount).visibility)
    }

    /**
     * The sheet lists the one stored address, and tapping that row makes it primary. The reopened
     * sheet's create button then opens the address form.
     */
    @Test
    fun theAddressSheetMakesAnAddressPrimaryOrOpensTheForm() {
        signIn()
        answerHome()
        answer("addresses/primary", "null")
        val home = open<HomeActivity>()
        // Addresses must be stored before the sheet opens, because the sheet builds its rows from
        // the stored list.
        waitFor { ProductsUseCaseImpl().loadAddress().isNotEmpty() }
        fun sheet() = home.supportFragmentManager.fragments.lastOrNull()?.view
        home.click(R.id.viewLocation)
        waitFor { sheet()?.findViewById<LinearLayout>(R.id.llAddresses)?.childCount == 1 }
        sheet()!!.findViewById<LinearLayout>(R.id.llAddresses).getChildAt(0).performClick()
        // Tapping the only row sends address 4 with default_address=0. The addresses request that
        // follows is awaited before the sheet is reopened.
        assertEquals("default_address=0&address_id=4", body("addresses/primary"))
        request("addresses")
        home.click(R.id.viewLocation)
        // performClick returns true only once a listener handled the tap, so this waits until the
        // reopened sheet's create button is ready.
        waitFor { sheet()?.findViewById<View>(R.id.btnCreateAddress)?.performClick() == true }
        started<CreateAddressActivity>()
    }

    /**
     * Each slider kind opens its target: product 5 opens details, the link opens a view intent
     * with that URL, and category 3 opens its product list. A category with sub-categories opens
     * them by name, and the other category opens its products by id.
     */
    @Test
    fun slidersAndCategoriesOpenWhatTheyPointTo() {
        val home = home()
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, which is read to
        // reach the slide rows.
        val sliders = home.findViewById<ViewPager2>(R.id.vpSlider).getChildAt(0) as RecyclerView
        sliders.row(0).performClick()
        assertEquals(5, started<ProductDetailsActivity>().getIntExtra("Product_id", -1))
        sliders.row(1).performClick()
        assertEquals("http://shop.test/sale", nextStarted().dataString)
        sliders.row(2).performClick()
        assertEquals(3, started<ProductsListActivity>().getIntExtra("prod_category_NAME", -1))
        home.list(R.id.rvCategories).row(0).performClick()
        assertEquals("Beef", started<SubCategoriesActivity>().getStringExtra("category_NAME"))
        home.list(R.id.rvCategories).row(1).performClick()
        assertEquals(2, started<ProductsListActivity>().getIntExtra("prod_category_NAME", -1))
    }

    /**
     * After destroy, a page-change listener watches for any automatic advance. Three real seconds
     * followed by a drained main looper must select no page.
     */
    @Test
    fun theSlidesStopAdvancingOnceHomeIsDestroyed() {
        answerHome()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        controller.get().loaded()
        controller.pause().stop().destroy()
        val selected = ArrayList<Int>()
        controller.get().findViewById<ViewPager2>(R.id.vpSlider).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selected.add(position)
            }
        })
        Thread.sleep(3000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Int>(), selected)
    }

    /**
     * For a visitor the cart button starts nothing and the menu offers login. About opens pages
     * type 2, offers opens the best-offer product list, and share opens a chooser carrying the
     * share text. Back first closes an open drawer and only then finishes home.
     */
    @Test
    fun aVisitorsDrawerEntriesOpenTheirScreensTheCartDoesNotAndBackClosesTheDrawerFirst() {
        val home = home()
        home.click(R.id.viewCart)
        assertNull(shadowOf(app).nextStartedActivity)
        val menu = home.menu()
        assertNotNull(menu.findItem(R.id.nav_login))
        menu.performIdentifierAction(R.id.nav_about, 0)
        assertEquals(2, started<PagesActivity>().getIntExtra("my_type", -1))
        menu.performIdentifierAction(R.id.nav_offers, 0)
        assertEquals("best_offer_products", started<ProductsListActivity>().getStringExtra("typeOdListProduct"))
        menu.performIdentifierAction(R.id.nav_share, 0)
        // The share launch is a chooser, so the shared text sits in the intent wrapped under
        // EXTRA_INTENT.
        val share = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertEquals(str(R.string.share_info), share?.getStringExtra(Intent.EXTRA_TEXT))
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(START, false)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        drawer.closeDrawer(START, false)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}

class AddressTest : AppTest() {
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error

    /**
     * The confirmed result carries the simulated fix back as EXTRA_LAT 30.5 and EXTRA_LNG 31.25.
     */
    @Test
    fun pickLocationReturnsTheDevicesLocation() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val pick = open<PickLocationActivity>()
        locate()
        waitFor { pick.text(R.id.tvLocation).isNotEmpty() }
        pick.click(R.id.btnConfirm)
        val result = shadowOf(pick).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        assertEquals(listOf(30.5, 31.25), listOf("EXTRA_LAT", "EXTRA_LNG").map { result.getDoubleExtra(it, 0.0) })
    }

    /**
     * Walks the create-address form from empty to valid, asserting each check as it fails. A
     * picked location, region and city, plus the filled fields, then produce one form post.
     * Because the form was opened from the cart, it continues to the order summary and finishes.
     */
    @Test
    fun aNewAddressIsCheckedFieldByFieldThenSentAndTheSummaryOpens() {
        answer("regions", """[{"id":2,"name":"Cairo"}]""")
        answer("cities", """[{"id":3,"name":"Giza"}]""")
        answer("addresses/create", "null")
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val form = open<CreateAddressActivity>("isFromCart" to true)
        // Choosing a city before a region shows the select-region toast.
        form.click(R.id.tieCity)
        assertEquals(str(R.string.select_region), toast())
        form.type(R.id.tiePhone, "12ab")
        // Submitting with no location, empty fields and a bad phone toasts about the location and
        // marks every required field. The mark-address field is optional and stays without an
        // error.
        form.click(R.id.btnOKing)
        assertEquals(str(R.string.select_geo_location), toast())
        for (id in listOf(R.id.tilArea, R.id.tilCity, R.id.tilStreet, R.id.tilBuilding, R.id.tilCountryCode)) {
            assertEquals(str(R.string.required), form.error(id))
        }
        assertEquals(listOf(str(R.string.invalid_phone), null), listOf(form.error(R.id.tilPhone), form.error(R.id.tilMarkAddress)))
        form.click(R.id.tieLocation)
        val picker = form.forResult()
        assertEquals(PickLocationActivity::class.java.name, picker.component?.className)
        // Feeding the picker's result back fills the location field with the latitude, a comma and
        // space, then the longitude.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
            Intent().putExtra("EXTRA_LAT", 30.5).putExtra("EXTRA_LNG", 31.25))
        waitFor { form.text(R.id.tieLocation) == "30.5, 31.25" }
        form.pick(R.id.tieArea)
        form.pick(R.id.tieCity)
        // Cities are fetched for the region picked first, id 2.
        assertEquals("2", query("cities", "region_id"))
        form.type(R.id.tieCountryCode, "+20")
        form.type(R.id.tiePhone, "1001234567")
        form.type(R.id.tieStreet, "Nile St")
        form.type(R.id.tieBuilding, "9")
        form.click(R.id.btnOKing)
        // The body keeps field order and sends trade_mark empty. The code +20 is percent-encoded
        // as %2B20, and the location text 30.5, 31.25 as 30.5%2C%2031.25.
        assertEquals("region_id=2&city_id=3&street_name=Nile%20St&building_number=9&trade_mark=&country_code=%2B20" +
            "&phone=1001234567&lat=30.5&lng=31.25&map_address=30.5%2C%2031.25", body("addresses/create"))
        started<OrderSummaryActivity>()
        assertTrue(form.isFinishing)
    }

    /**
     * An address passed in prefills the form, so only the street and the location change. Its id 4
     * and phone 100 go along in the edit body, and the form then finishes with a success toast.
     */
    @Test
    fun anEditedAddressIsSentWithItsIdAndANewlyPickedLocation() {
        answer("addresses/edit", "null")
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // The address extra is the shared JSON, parsed by Gson into the model the form expects.
        val form = open<CreateAddressActivity>("address" to Gson().fromJson(ADDRESS, AddressModel::class.java))
        form.type(R.id.tieStreet, "Corniche")
        form.click(R.id.tieLocation)
        shadowOf(form).receiveResult(form.forResult(), Activity.RESULT_OK,
            Intent().putExtra("EXTRA_LAT", 30.5).putExtra("EXTRA_LNG", 31.25))
        waitFor { form.text(R.id.tieLocation) == "30.5, 31.25" }
        form.click(R.id.btnOKing)
        assertEquals("region_id=2&city_id=3&street_name=Corniche&building_number=9&trade_mark=&country_code=%2B20" +
            "&phone=100&lat=30.5&lng=31.25&map_address=30.5%2C%2031.25&address_id=4", body("addresses/edit"))
        waitFor { form.isFinishing }
        assertEquals(str(R.string.success), toast())
    }
}

class CheckoutTest : AppTest() {
    /**
     * The cart shows the server total as sent, and each line's price with currency and its
     * attribute name or detail value; the discounted line shows 250.0 rather than 300.0. Checkout
     * goes to the address form, flagged as from the cart, when no address exists, and to the
     * summary once one does.
     */
    @Test
    fun theCartShowsItsLinesAndChecksOutByWhetherAnAddressExists() {
        answer("cart", """{"all_total":860.0,"carts":[{"price":305.0,"currency":"EGP","attributes":[{"attribute_name":"Small"}]},
            {"price":300.0,"price_after_discount":250.0,"currency":"EGP","has_discount":true,"details":[{"value":"Fresh"}]}]}""")
        answer("addresses/has-address", """{"has_address":false}""")
        val cart = open<CartActivity>()
        waitFor { cart.list().adapter != null }
        assertEquals("860.0", cart.text(R.id.tvTotal))
        val rows = (0..1).map { cart.list().row(it) }
            .flatMap { row -> listOf(R.id.tvPrice, R.id.tvCategoryName).map { row.findViewById<TextView>(it).text.toString() } }
        assertEquals(listOf("305.0 EGP", "Small", "250.0 EGP", "Fresh"), rows)
        cart.click(R.id.btnCheckout)
        assertTrue(started<CreateAddressActivity>().getBooleanExtra("isFromCart", false))
        answer("addresses/has-address", """{"has_address":true}""")
        cart.click(R.id.btnCheckout)
        started<OrderSummaryActivity>()
    }

    /**
     * The summary gets one address, a total of 720.4 and three payment methods. Views in llMethods
     * follow the reply order, so child 0 is bank transfer, 1 is online and 2 is cash.
     */
    private fun summary(): Pair<OrderSummaryActivity, LinearLayout> {
        answer("addresses", """{"data":[$ADDRESS]}""")
        answer("payment-summary", """{"total":720.4}""")
        answer("payment-methods", """[{"id":1,"type":"bank_transfer"},{"id":2,"type":"online"},{"id":3,"type":"cash"}]""")
        val summary = open<OrderSummaryActivity>()
        val methods = summary.findViewById<LinearLayout>(R.id.llMethods)
        waitFor { methods.childCount == 3 }
        return summary to methods
    }

    /**
     * A coupon is required when the field is empty and is refused with the server message. Once
     * accepted, its total is shown, it is sent with the summary reload, and it is carried into
     * both the online order and the bank list.
     */
    @Test
    fun aCouponIsRequiredRefusedOrAppliedAndThenGoesWithTheOrder() {
        answer("check-coupon", "null", status = false, code = 422)
        answer("orders/create", """{"payment_url":"http://pay.test/7"}""")
        val (summary, methods) = summary()
        assertEquals("4", query("payment-summary", "address_id"))
        summary.click(R.id.btnApplyCoupon)
        assertEquals(str(R.string.required), summary.findViewById<TextInputLayout>(R.id.tilCoupon).error)
        summary.type(R.id.tieCoupon, "NOPE")
        summary.click(R.id.btnApplyCoupon)
        // The refused reply's message echoes its path, so said check-coupon is the text the app
        // must toast.
        waitFor { toast() == "said check-coupon" }
        answer("check-coupon", """{"total":720.4,"total_after_coupon":648.36}""")
        answer("payment-summary", """{"total":720.4,"total_after_coupon":648.36}""")
        summary.type(R.id.tieCoupon, "MEAT10")
        summary.click(R.id.btnApplyCoupon)
        waitFor { summary.text(R.id.tvTotalAfterCoupon) == "648.36" }
        // The summary request after the one checked earlier carries the accepted coupon.
        assertEquals("MEAT10", query("payment-summary", "coupon"))
        methods.getChildAt(1).performClick()
        assertEquals("address_id=4&payment_method=2&coupon=MEAT10", body("orders/create"))
        assertEquals("http://pay.test/7", nextStarted().dataString)
        methods.getChildAt(0).performClick()
        assertEquals("MEAT10", started<BankListActivity>().getStringExtra("coupon"))
    }

    /**
     * Without a coupon, the order bodies carry only the address and the method. With an empty
     * payment URL, cash returns home with a cleared task and a success toast. A chosen bank passes
     * address 4, method id 1, bank 9 and the coupon on to the transfer screen.
     */
    @Test
    fun theSummaryOrdersOnlineInCashOrThroughABank() {
        answer("orders/create", """{"payment_url":"http://pay.test/7"}""")
        answer("banks", """[{"id":9}]""")
        val (summary, methods) = summary()
        assertEquals(listOf("Nile St, Giza", "720.4"), listOf(summary.text(R.id.tvAddress), summary.text(R.id.tvTotal)))
        methods.getChildAt(1).performClick()
        assertEquals("address_id=4&payment_method=2", body("orders/create"))
        assertEquals("http://pay.test/7", nextStarted().dataString)
        answer("orders/create", """{"payment_url":""}""")
        methods.getChildAt(2).performClick()
        assertTrue(started<HomeActivity>().flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(str(R.string.success_order), toast())
        methods.getChildAt(0).performClick()
        // The bank list is built from the launched intent with a coupon added, so the hand-off of
        // that coupon can be checked.
        val bankList = started<BankListActivity>().putExtra("coupon", "MEAT10")
        val banks = Robolectric.buildActivity(BankListActivity::class.java, bankList).setup().get()
        waitFor { banks.list(R.id.rvBanks).adapter?.itemCount == 1 }
        val adapter = banks.list(R.id.rvBanks).adapter as BanksAdapter
        // Appending the one loaded bank again reports one insertion at position 1, right after the
        // existing row; nulls are filtered out of the adapter's list first.
        assertEquals(listOf(1 to 1), adapter.insertedBy { adapter.addMoreInList(adapter.list.filterNotNull()) })
        banks.list(R.id.rvBanks).row(0).performClick()
        val it = started<TransferBankActivity>()
        assertEquals(listOf(4, 1, 9, "MEAT10"), listOf(it.getIntExtra("address", -1),
            it.getIntExtra("paymentID", -1), it.getIntExtra("BankId", -1), it.getStringExtra("coupon")))
    }

    /**
     * Confirming an empty transfer toasts the missing photo and marks three fields required. After
     * a photo is picked and the fields are filled, every value goes out as its own multipart part,
     * and the order ends at home.
     */
    @Test
    fun aTransferNeedsItsFieldsAndPhotoThenSendsThemAll() {
        answer("orders/create-transfer", "null")
        val transfer = open<TransferBankActivity>("address" to 4, "paymentID" to 1, "BankId" to 9, "coupon" to "MEAT10")
        transfer.click(R.id.btnConfirmTransfer)
        assertEquals(str(R.string.tran_photo_required), toast())
        for (id in listOf(R.id.tilName, R.id.tilBank, R.id.tilAccount)) {
            assertEquals(str(R.string.required), transfer.findViewById<TextInputLayout>(id).error)
        }
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        val photo = Uri.parse("content://media/images/receipt.jpg")
        // The content resolver serves three bytes for the picked URI, and these must come back
        // unchanged as the photo part's content.
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        transfer.click(R.id.tiePhoto)
        shadowOf(transfer).receiveResult(transfer.forResult(), Activity.RESULT_OK, Intent().setData(photo))
        waitFor { transfer.text(R.id.tiePhoto) == "receipt.jpg" }
        transfer.type(R.id.tieName, "Sam")
        transfer.type(R.id.tieBank, "NBE")
        transfer.type(R.id.tieAccount, "0012")
        transfer.click(R.id.btnConfirmTransfer)
        val body = body("orders/create-transfer")
        for ((name, value) in listOf("address_id" to "4", "payment_method" to "1", "coupon" to "MEAT10",
            "bank_id" to "9", "username" to "Sam", "bank_name" to "NBE", "account_number" to "0012")) {
            // Each part is matched as its name header, any further header lines, a blank line, and
            // then the value, with CRLF line ends as multipart requires.
            assertTrue(name, body.contains(Regex("name=\"$name\"\r\n(.+\r\n)+\r\n$value\r\n")))
        }
        // The photo part is sent under the file name photo_1.jpg, with an image content type and
        // the three bytes as its content.
        assertTrue(body.contains(Regex("name=\"photo_transfer\"; filename=\"photo_1.jpg\" \"\r\n" +
            "(.+\r\n)*Content-Type: image/\\*\r\n(.+\r\n)+\r\n\u0001\u0002\u0003\r\n")))
        assertTrue(started<HomeActivity>().flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(str(R.string.success_order), toast())
    }
}

class OrdersTest : AppTest() {
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Resolves the app's red color, which is used for the status text of status 5 orders.
     */
    private val red get() = ContextCompat.getColor(app, R.color.colorRed)


    /**
     * The account joins country code and phone into one text, so +20 and 100200300 become
     * +20100200300.
     */
    @Test
    fun theAccountOpensOrdersAndNotifications() {
        signIn()
        val account = open<AccountActivity>()
        assertEquals("+20100200300", account.text(R.id.tvPhone))
        account.click(R.id.btnMyOrders)
        started<OrdersListActivity>()
        account.click(R.id.btnNotifications)
        started<NotificationsActivity>()
    }

    /**
     * Five orders, with statuses 1, 3, 4, 4 already rated, and 5, check which controls each row
     * shows. A recycled holder checks that rebinding resets those controls. Cancel, rate, reorder
     * and open are then each run against the reloaded list.
     */
    @Test
    fun eachStatusOffersWhatItAllowsAndAnOrderIsCancelledRatedReorderedOrOpened() {
        answer("orders", """{"data":[{"id":1,"status_id":"1"},{"id":2,"status_id":"3"},{"id":3,"status_id":"4"},
            {"id":4,"status_id":"4","has_rated":true},{"id":5,"status_id":"5"}]}""")
        answer("orders/cancel", "null")
        answer("orders/rate", "null")
        answer("orders/reorder", """{"orders":[{"product_detail_id":101,"count":2,"attributes":[{"id":7}]}]}""")
        answer("cart/add-with-options", "null")
        val list = open<OrdersListActivity>().list()
        // Every action reloads the orders, so each check waits for the next orders request and for
        // the list to be back at five rows.
        fun reloaded() = request("orders").also { waitFor { list.adapter?.itemCount == 5 } }
        reloaded()
        val rows = (0..4).map { list.row(it) }
        assertEquals(str(R.string.cancel_order), rows[0].findViewById<TextView>(R.id.tvButtonOptions).text)
        val shown = rows.map { row -> listOf(R.id.viewRating, R.id.tvButtonOptions, R.id.tvReorder).map { row.shown(it) } }
        // The columns are rating view, option button and reorder. Status 1 offers cancel through
        // the option button, status 3 hides rating and reorder, unrated status 4 shows button and
        // reorder, rated status 4 hides the button, and status 5 hides rating and shows red status
        // text.
        assertEquals(listOf(true, true, false), shown[0])
        assertEquals(listOf(false, false), listOf(shown[1][0], shown[1][2]))
        assertEquals(listOf(true, true), shown[2].drop(1))
        assertEquals(listOf(false, true), shown[3].drop(1))
        assertEquals(listOf(false, red), listOf(shown[4][0], rows[4].findViewById<TextView>(R.id.tvOrderStatus).currentTextColor))
        val adapter = list.adapter as OrdersAdapter
        // One holder is bound to several positions in turn. After 2 then 4 the reorder is hidden
        // again, and after 3 then 0 the option button is shown again, so no visibility carries
        // over from an earlier order.
        val recycled = adapter.createViewHolder(list, 1)
        for (position in listOf(2, 4)) adapter.bindViewHolder(recycled, position)
        assertFalse(recycled.itemView.shown(R.id.tvReorder))
        for (position in listOf(3, 0)) adapter.bindViewHolder(recycled, position)
        assertTrue(recycled.itemView.shown(R.id.tvButtonOptions))
        recycled.itemView.findViewById<View>(R.id.tvButtonOptions).performClick()
        assertEquals("order_id=1", body("orders/cancel"))
        reloaded()
        // The rating view of the status 1 row also sends a cancel for order 1.
        list.row(0).findViewById<View>(R.id.viewRating).performClick()
        assertEquals("order_id=1", body("orders/cancel"))
        reloaded()
        list.row(2).findViewById<View>(R.id.tvButtonOptions).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<RatingBar>(R.id.rbRate)!!.rating = 4f
        dialog.findViewById<EditText>(R.id.etComment)!!.setText("Great")
        // The positive button sends order 3 with the bar's rating as 4.0 and the comment.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("order_id=3&rate=4.0&comment=Great", body("orders/rate"))
        reloaded()
        list.row(2).findViewById<View>(R.id.tvReorder).performClick()
        assertEquals("3", query("orders/reorder", "order_id"))
        // The reorder reply's line is re-added to the cart: product_detail_id 101 becomes
        // product_id, the attribute ids become all_attributes, and the count of 2 is kept. JSON
        // trees are compared, so key order does not matter.
        assertEquals(JsonParser.parseString("""{"all_attributes":[7],"count":2,"product_id":101}"""),
            JsonParser.parseString(body("cart/add-with-options")))
        started<CartActivity>()
        list.row(1).performClick()
        assertEquals(2, started<OrderDetailsActivity>().getIntExtra("orderID", -1))
        // Appending one order after the five reports one insertion at position 5.
        assertEquals(listOf(5 to 1), adapter.insertedBy { adapter.addMoreInList(listOf(adapter.list[0])) })
    }

    /**
     * Details first fail with no reply and show the error view. After a retry they show the id,
     * the address as region, city, street and building, and the total with two decimals, 367.0
     * becoming 367.00 EGP. They also show the no-coupon text and status 5 in red.
     */
    @Test
    fun orderDetailsShowTheOrderAndOpenItsProducts() {
        val details = open<OrderDetailsActivity>("orderID" to 5)
        waitFor { details.window.decorView.shown(R.id.viewError) }
        answer("orders/details", """{"id":5,"status_id":"5","address":{"street_name":"Nile St","region_name":"Cairo",
            "city_name":"Giza","building_number":"9"},"orders":[{"product_id":6,"currency":"EGP"}],"total":367.0}""")
        details.click(R.id.btnTryAgain)
        waitFor { details.window.decorView.shown(R.id.viewContent) }
        assertEquals("5", query("orders/details", "order_id"))
        assertEquals(listOf("# 5 ", "Cairo ,  Giza , Nile St , 9", "367.00 EGP", str(R.string.no_thing)),
            listOf(R.id.tvOrderNumbers, R.id.tvFullAddree, R.id.tvTotal, R.id.tvCouponDiscount).map { details.text(it) })
        assertEquals(red, details.findViewById<TextView>(R.id.tvStatus).currentTextColor)
        details.list(R.id.rvOrderContent).row(0).performClick()
        assertEquals(6, started<ProductDetailsActivity>().getIntExtra("Product_id", -1))
    }

    /**
     * Notification type 2 opens product 6 and type 3 opens order 4, the same mapping the splash
     * uses.
     */
    @Test
    fun aNotificationOpensItsProductOrOrder() {
        answer("notifications", """{"data":[{"type":2,"notifiable_id":6},{"type":3,"notifiable_id":4}]}""")
        val list = open<NotificationsActivity>().list()
        waitFor { list.adapter?.itemCount == 2 }
        list.row(0).performClick()
        assertEquals(6, started<ProductDetailsActivity>().getIntExtra("Product_id", -1))
        list.row(1).performClick()
        assertEquals(4, started<OrderDetailsActivity>().getIntExtra("orderID", -1))
    }

    /**
     * The first page holds ten items out of two pages. Reaching row 9 asks for page 2; when that
     * fails the list stays at ten. Scrolling back to the end asks again, and this time two rows
     * are appended.
     */
    @Test
    fun theLastRowAsksTheNextPageAndAFailedPageIsAskedAgainByScrolling() {
        // Builds page n with titles n.1 to n.size, so page(2, 2) yields titles 2.1 and 2.2.
        fun page(n: Int, size: Int) = (1..size).joinToString(",", """{"current_page":$n,"last_page":2,"data":[""", "]}") {
            """{"title":"$n.$it"}"""
        }
        answer("notifications", page(1, 10))
        val list = open<NotificationsActivity>().list()
        waitFor { list.adapter?.itemCount == 10 }
        answer("notifications", "null", status = false)
        list.scrollToPosition(9)
        waitFor { toast() == "said notifications" }
        assertEquals(10, list.adapter!!.itemCount)
        answer("notifications", page(2, 2))
        // Scrolling to the top first, and waiting for it, lets the later scroll to row 9 count as
        // reaching the end again.
        list.scrollToPosition(0)
        waitFor { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 }
        val inserted = list.adapter!!.insertedBy { list.scrollToPosition(9) }
        waitFor { list.adapter?.itemCount == 12 }
        // The loading footer goes in at 10, and once it is gone the two new rows go in at 10. Page
        // is requested as 1, then 2 twice, once for the failure and once for the retry.
        assertEquals(listOf(10 to 1, 10 to 2), inserted)
        assertEquals(listOf("1", "2", "2"), (1..3).map { query("notifications", "page") })
        assertEquals(listOf("1.10", "2.1", "2.2"), (9..11).map { list.row(it).findViewById<TextView>(R.id.textView2).text })
    }
}

class CatalogueTest : AppTest() {
    private fun Activity.clickRow(position: Int) {
        waitFor { (list().adapter?.itemCount ?: 0) > position }
        list().row(position).performClick()
    }

    /**
     * A category with sub-categories opens them by id, and one without opens its products by id.
     */
    @Test
    fun categoriesOpenTheirSubCategoriesOrProducts() {
        answer("categories", """{"data":[{"id":1,"name":"Beef","has_sub_category":true},{"id":2,"name":"Lamb"}]}""")
        val categories = open<CategoriesActivity>()
        categories.clickRow(0)
        assertEquals(1, started<SubCategoriesActivity>().getIntExtra("category_id", -1))
        categories.clickRow(1)
        assertEquals(2, started<ProductsListActivity>().getIntExtra("prod_category_NAME", -1))
    }

    /**
     * A sub-category passes its id 11 and its name to the product list. The list titles its
     * toolbar with the name and asks for products in category 11. The appended copy of the one
     * loaded row reports one insertion at position 1.
     */
    @Test
    fun aSubCategoryOpensItsProducts() {
        answer("sub-categories", """{"data":[{"id":11,"name":"Steaks"}]}""")
        answer("products", """{"data":[{"id":5,"name":"Ribeye"}]}""")
        val subCategories = open<SubCategoriesActivity>("category_id" to 1, "category_NAME" to "Beef")
        subCategories.clickRow(0)
        val adapter = subCategories.list().adapter as SubCategoriesAdapter
        assertEquals(listOf(1 to 1), adapter.insertedBy { adapter.addMoreInList(adapter.list.toMutableList()) })
        assertEquals("1", query("sub-categories", "category_id"))
        val intent = started<ProductsListActivity>()
        assertEquals(listOf(11, "Steaks"), listOf(intent.getIntExtra("prod_category_NAME", -1), intent.getStringExtra("titleShowing")))
        val products = Robolectric.buildActivity(ProductsListActivity::class.java, intent).setup().get()
        assertEquals("Steaks", products.supportActionBar?.title)
        assertEquals("11", query("products", "category_id"))
        products.clickRow(0)
        assertEquals(5, started<ProductDetailsActivity>().getIntExtra("Product_id", -1))
    }

    /**
     * With the discount flag set, 280.0 is shown instead of 305.0, followed by the currency.
     */
    @Test
    fun aProductShowsItsDiscountedPrice() {
        answer("product-details", """{"name":"Ribeye","description":"Marbled","price":305.0,
            "price_after_discount":280.0,"has_discount":true,"currency":"EGP"}""")
        val product = open<ProductDetailsActivity>("Product_id" to 5)
        waitFor { product.findViewById<View>(R.id.viewContent).visibility == View.VISIBLE }
        assertEquals("5", query("product-details", "product_id"))
        assertEquals(listOf("Ribeye", "280.0 EGP", "Marbled"), listOf(R.id.tvName, R.id.tvPrice, R.id.tvDescription).map { product.text(it) })
    }

    /**
     * A visitor adding to the cart gets a login prompt in the window. A signed-in user sends
     * product_type_id 105 as product_id with the default attribute ids and count 1, and the stored
     * cart counter rises from 3 to 4.
     */
    @Test
    fun aVisitorIsAskedToLogInAndAUserAddsTheProductWithItsDefaults() {
        answer("product-details", """{"name":"Ribeye","product_type_id":105,"default_attributes":[{"id":11},{"id":21}]}""")
        answer("cart/add-with-options", "null")
        val product = open<ProductDetailsActivity>("Product_id" to 5)
        waitFor { product.findViewById<View>(R.id.viewContent).visibility == View.VISIBLE }
        product.click(R.id.btnAddToCart)
        val shown = ArrayList<View>()
        waitFor {
            // findViewsWithText fills shown with any view in the window whose text contains the
            // login prompt.
            product.window.decorView.findViewsWithText(shown, str(R.string.login_first), View.FIND_VIEWS_WITH_TEXT)
            shown.isNotEmpty()
        }
        signIn()
        ProductsUseCaseImpl().changeLocalCounterCart(3)
        product.click(R.id.btnAddToCart)
        assertEquals(JsonParser.parseString("""{"all_attributes":[11,21],"count":1,"product_id":105}"""),
            JsonParser.parseString(body("cart/add-with-options")))
        waitFor { toast() == str(R.string.success) }
        assertEquals(4, ProductsUseCaseImpl().getCurrentCartCounter())
    }

    /**
     * Contact details are shown as returned, and pages type 2 is titled with the about label.
     */
    @Test
    fun contactAndPagesShowWhatTheyAreGiven() {
        answer("contact", """{"phone":"+201","whatsapp_number":"+202","instagram_link":"ig/meat"}""")
        val contact = open<ContactUsActivity>()
        waitFor { contact.text(R.id.tvInstagram) == "ig/meat" }
        assertEquals(listOf("+201", "+202"), listOf(contact.text(R.id.tvPhone), contact.text(R.id.tvWhatsapp)))
        assertEquals(str(R.string.nav_about), open<PagesActivity>("my_type" to 2).supportActionBar?.title)
    }
}

class ProductsUseCaseTest : AppTest() {
    /**
     * A new use case is created on each access. The filter saved through one instance is used by
     * the next, so that state lives outside the instance.
     */
    private val useCase get() = ProductsUseCaseImpl()

    /**
     * Builds an attribute with blank texts; the filter tests use only the id, the selection and
     * the children.
     */
    private fun attribute(id: Int, selected: Boolean = false, attributes: List<AttributeModel> = emptyList()) =
        AttributeModel(id, "", "", "", isSelected = selected, attributes = attributes)

    /**
     * A saved filter sends its selected child ids as attributes_filter[0], [1] and [2], with no
     * gap for the unselected 11, and sends the price pair as filter_prices from and to. Clearing
     * the filter leaves only the page.
     */
    @Test
    fun theSavedFilterBecomesGaplessAttributeKeysAndAPriceRange() = runBlocking {
        answer("products", """{"data":[]}""")
        useCase.getProducts(mapOf("page" to 2))
        assertEquals("/api/products?page=2", request("products").path)
        useCase.saveFilter(CurrentFilterModel(listOf(
            attribute(1, attributes = listOf(attribute(10, true), attribute(11), attribute(12, true))),
            attribute(2, attributes = listOf(attribute(20), attribute(21, true)))), listOf(50f, 90f)))
        useCase.getProducts(mapOf("page" to 1))
        val url = request("products").requestUrl
        assertEquals(listOf("10", "12", "21", null, "50.0", "90.0"), listOf("attributes_filter[0]",
            "attributes_filter[1]", "attributes_filter[2]", "attributes_filter[3]", "filter_prices[from]",
            "filter_prices[to]").map { url.queryParameter(it) })
        useCase.clearFilter()
        useCase.getProducts(mapOf("page" to 1))
        assertEquals("/api/products?page=1", request("products").path)
    }

    /**
     * Option ids are indexed from 0 regardless of the map key, so {3 to 10} sends
     * attribute_id[0]=10. A primary flag argument of 0 is sent as default_address=1. Null coupon
     * and photo values are left out of the transfer parts.
     */
    @Test
    fun optionsPrimaryFlagAndTransferPartsAreBuiltFromTheirInputs() = runBlocking {
        answer("product-options", "{}")
        answer("addresses/primary", "null")
        answer("orders/create-transfer", "null")
        useCase.getProductOptions(5, hashMapOf(3 to 10))
        assertEquals("attribute_id%5B0%5D=10&product_id=5", body("product-options"))
        useCase.makeAddressPrimary(0, 4)
        assertEquals("default_address=1&address_id=4", body("addresses/primary"))
        useCase.makeOrderTransfer(4, 1, null, 9, "Sam", "NBE", null, "0012")
        val body = body("orders/create-transfer")
        assertTrue(body.contains("name=\"bank_id\""))
        assertFalse(body.contains("coupon") || body.contains("photo_transfer"))
    }

    /**
     * A status-false reply becomes an Error holding the server's message, and a stopped server
     * gives an Error with the connection failure text.
     */
    @Test
    fun resultsCarryTheDataTheServersMessageOrTheNetworkError() = runBlocking {
        answer("check-coupon", "null", status = false, code = 422)
        assertEquals(Results.Error("said check-coupon"), useCase.checkCoupon("NOPE"))
        answer("banks", "null", status = false)
        assertEquals(Results.Error("said banks"), useCase.getBanks())
        server.shutdown()
        assertTrue((useCase.getBanks() as Results.Error).message!!.contains("Failed to connect"))
    }

    /**
     * Addresses stored from page 1 survive a page 2 with null data. The cart counter goes from 1
     * to 2 on increase, and three decreases stop at 0.
     */
    @Test
    fun storedAddressesStayWhenAPageHasNoneAndTheCartCounterStaysAtLeastZero() = runBlocking {
        answer("addresses", """{"data":[$ADDRESS]}""")
        useCase.getMyAddress(1)
        answer("addresses", """{"data":null}""")
        useCase.getMyAddress(2)
        assertEquals(listOf(4), useCase.loadAddress().map { it.id })
        useCase.changeLocalCounterCart(1)
        useCase.increaseCartCount()
        assertEquals(2, useCase.getCurrentCartCounter())
        repeat(3) { useCase.decreaseCartCount() }
        assertEquals(0, useCase.getCurrentCartCounter())
    }
}
