/*
 * Drives the home screen: a navigation drawer, a banner slider and a category list, all filled
 * from one home request. onCreate sets up the drawer, picks its menu by whether the user is a
 * visitor, and calls init. init shows loading views, fetches the home data on the IO scope and, on
 * success, hands it to initHome on the main scope. initHome fills the cart badge, builds the
 * slider with its page transformer and auto-slide timer, and binds the categories. Clicks on
 * slides, categories and drawer items end in activity launches, mostly through
 * startActivityWithExtras, while onResume refreshes the cart badge and, for signed-in users, the
 * default address.
 */
package com.dev.meathome.features.home

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.ui.AppBarConfiguration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.dev.domain.core.casesHandler.Results
import com.dev.domain.useCases.authorize.AuthorizeUseCaseImpl
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.AddressModel
import com.dev.entities.CategoryModel
import com.dev.entities.HomeModel
import com.dev.entities.SliderModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseWhiteActivity
import com.dev.meathome.core.extentions.controlViews
import com.dev.meathome.core.extentions.controlViewsResponse
import com.dev.meathome.core.extentions.gone
import com.dev.meathome.core.extentions.showLoginSnackBar
import com.dev.meathome.core.extentions.visible
import com.dev.meathome.core.utilities.IntentsForActions
import com.dev.meathome.features.account.AccountActivity
import com.dev.meathome.features.addresses.create.CreateAddressActivity
import com.dev.meathome.features.cart.CartActivity
import com.dev.meathome.features.categories.CategoriesActivity
import com.dev.meathome.features.categories.CategoriesAdapter
import com.dev.meathome.features.contactUs.ContactUsActivity
import com.dev.meathome.features.faq.FaqActivity
import com.dev.meathome.features.login.LoginActivity
import com.dev.meathome.features.pages.PagesActivity
import com.dev.meathome.features.productDetails.ProductDetailsActivity
import com.dev.meathome.features.products.ProductsListActivity
import com.dev.meathome.features.subCategories.SubCategoriesActivity
import com.dev.meathome.subFeature.addressDialog.AddressSheetFragment
import com.google.android.material.navigation.NavigationView
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Passes itself as the click callback to both the slider adapter and the categories adapter, so
 * their clicks land in onSliderClicked and onCategoriesClick.
 */
class HomeActivity : BaseWhiteActivity(), SliderAdapter.OnSliderClick,
    CategoriesAdapter.OnCategoriesClicked {

    /**
     * Holds the last non-zero cart count taken from a home response.
     */
    private var currentCart = 0
    private var currentSearchJob: Job? = null
    /**
     * Assigned in onCreate before clickers registers any handler, so the back, menu and
     * drawer-item handlers can all use it.
     */
    private lateinit var drawerLayout: DrawerLayout
    private var appBarConfiguration: AppBarConfiguration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        attachContextToLoadingDialog(this)

        // Runs before any network call, so the stored default street shows at once from local
        // data.
        setLocationText()
        drawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        navView.menu.getItem(0).isChecked = true
        init()
        initUserData()
        clickers()
        // Visitors and signed-in users get different drawer menus, and the old items are cleared
        // first so the two menus never stack.
        if (AuthorizeUseCaseImpl().isVisitor()) {
            findViewById<NavigationView>(R.id.nav_view).menu.clear()
            findViewById<NavigationView>(R.id.nav_view).inflateMenu(R.menu.activity_main_drawer_visitor);
        } else {
            findViewById<NavigationView>(R.id.nav_view).menu.clear()
            findViewById<NavigationView>(R.id.nav_view).inflateMenu(R.menu.activity_main_drawer);
        }

        // Turns the spinner off at once and leaves loading feedback to the views that init itself
        // controls.
        findViewById<SwipeRefreshLayout>(R.id.strHome).setOnRefreshListener {
            findViewById<SwipeRefreshLayout>(R.id.strHome).isRefreshing = false

            init()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the local counter on every resume, so cart changes made in other screens show
        // up on return.
        getCurrentCartRealCount()

        val cartCountView = findViewById<TextView>(R.id.tvCartCount)
        if (!AuthorizeUseCaseImpl().isVisitor()) {
            // setLocationText runs only after getMyAddress returns in the same coroutine, so it
            // reads the address list stored at that point.
            scopeIO.launch {
                ProductsUseCaseImpl().getMyAddress(1)
                setLocationText()
            }

        } else {
            // Visitors see the login prompt, anchored on the cart count view, each time the screen
            // resumes.
            cartCountView.showLoginSnackBar()

        }

    }

    /**
     * Shows the first stored address whose defaultAddress is 1. A null list or a list with no
     * default leaves the text as it is. The write goes through scopeMain because onResume calls
     * this from an IO coroutine.
     */
    fun setLocationText() {
        val addresses = ProductsUseCaseImpl().loadAddress()
        addresses?.let { addressList ->
            val pickedAddress = addressList.firstOrNull { it.defaultAddress == 1 }
            pickedAddress?.let {
                scopeMain.launch {
                    findViewById<TextView>(R.id.etSearch).text = it.streetName
                }

            }

        }
    }

    /**
     * The callback is set right after show. A selection updates the text immediately, then asks
     * the server to make the address primary, and re-fetches page 1 of the addresses only on
     * success.
     */
    private fun openAddressDialog() {
        val addressBottomSheetFragment = AddressSheetFragment()
        addressBottomSheetFragment.show(
            supportFragmentManager,
            addressBottomSheetFragment.tag
        )
        addressBottomSheetFragment.setCallback(object : AddressSheetFragment.OnAddressSelected {
            override fun onAddressSelected(address: AddressModel) {
                findViewById<TextView>(R.id.etSearch).text = address.streetName
                scopeIO.launch {
                    val response = ProductsUseCaseImpl().makeAddressPrimary(
                        address.defaultAddress,
                        address.id
                    )
                    if (response is Results.Success) {
                        ProductsUseCaseImpl().getMyAddress(1)
                    }
                }

            }

            override fun onCreateAddress() {
                startActivity(Intent(this@HomeActivity, CreateAddressActivity::class.java))
            }
        })
    }

    /**
     * With no stored user, the header shows the welcome string and a blank line. Otherwise it
     * shows the name, with the country code and phone joined with no separator.
     */
    private fun initUserData() {
        val headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val userName = headerView.findViewById<TextView>(R.id.tvHeaderUserName)
        val userAddress = headerView.findViewById<TextView>(R.id.tvHeaderEmail)

        val currentUserData = AuthorizeUseCaseImpl().getUserData()
        if (currentUserData == null) {
            userName.text = getString(R.string.welcome)
            userAddress.text = " "
        } else {
            userName.text = currentUserData.name
            userAddress.text = currentUserData.countryCode + currentUserData.phone
        }
    }

    /**
     * The retry button re-runs the whole load. controlViews is queued on the main scope while
     * getHome runs on IO. controlViewsResponse then gets every result, but only a Success reaches
     * initHome.
     */
    private fun init() {
        findViewById<Button>(R.id.btnTryAgain)?.setOnClickListener {
            init()
        }
        scopeIO.launch {
            scopeMain.launch {
                controlViews()
            }
            val response = ProductsUseCaseImpl().getHome()
            scopeMain.launch {
                if (response is Results.Success) {
                    initHome(response.value!!)
                }
                controlViewsResponse(response)
            }
        }

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home, menu)
        return true
    }


    //--------------> Cart <-------------
    private fun getCurrentCartRealCount() {
        // Hides the badge at zero and caps the text at "+9". For example, 12 shows "+9" and 5
        // shows "5".
        val currentNumberFromLocal = ProductsUseCaseImpl().getCurrentCartCounter()
        if (currentNumberFromLocal == 0) {
            findViewById<TextView>(R.id.tvCartCount).gone()
        } else {
            findViewById<TextView>(R.id.tvCartCount).visible()
        }
        if (currentNumberFromLocal > 9) {
            findViewById<TextView>(R.id.tvCartCount).text = "+9"
        } else {
            findViewById<TextView>(R.id.tvCartCount).text = currentNumberFromLocal.toString()
        }

    }

    /**
     * Writes the server's cart count to the local counter, so getCurrentCartRealCount agrees with
     * it on later resumes. A null or zero count hides the badge, and this path sets the number
     * without the "+9" cap.
     */
    fun initHome(value: HomeModel) {
        ProductsUseCaseImpl().changeLocalCounterCart(value.cartsNumber)

        value.cartsNumber?.let {
            if (it == 0) {
                findViewById<TextView>(R.id.tvCartCount).gone()

            } else {
                currentCart = it
                findViewById<TextView>(R.id.tvCartCount).text = it.toString()
                findViewById<TextView>(R.id.tvCartCount).visible()

            }

        } ?: findViewById<TextView>(R.id.tvCartCount).gone()

        // An empty slider list hides the pager, and no auto-slide timer is started.
        if (value.sliders.isEmpty()) {
            findViewById<ViewPager2>(R.id.vpSlider).gone()

        } else {
            findViewById<ViewPager2>(R.id.vpSlider).visible()
            findViewById<ViewPager2>(R.id.vpSlider).adapter =
                SliderAdapter(value.sliders, this)
            // Turning off clipping and keeping up to 3 off-screen pages lets neighbouring slides
            // draw inside the padding, so they peek in beside the current one.
            findViewById<ViewPager2>(R.id.vpSlider).clipToPadding = false
            findViewById<ViewPager2>(R.id.vpSlider).clipChildren = false
            findViewById<ViewPager2>(R.id.vpSlider).offscreenPageLimit = 3

            // auto slide pager
            autoSlideAds(value.sliders.size)


            val pageMarginPx = resources.getDimensionPixelOffset(R.dimen.pageMargin)
            val offsetPx = resources.getDimensionPixelOffset(R.dimen.offset)

            // position is a page's distance from the centred page in page widths: 0 for the
            // current page, 1 for the next and -1 for the previous.
            val pageTransformer = ViewPager2.PageTransformer { page: View, position: Float ->
                val viewPager = page.parent.parent as ViewPager2
                // For example, with offset 20 px and margin 10 px, a page at position 1 gets
                // offset -50, pulling the next slide 50 px toward the centre.
                val offset = position * -(2 * offsetPx + pageMarginPx)
                if (viewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                    // In right-to-left layouts the shift is mirrored, and the page at position 0
                    // is left untouched.
                    if (ViewCompat.getLayoutDirection(viewPager) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                        if (position != 0.0f)
                            page.translationX = -offset
                    } else {
                        page.translationX = offset
                    }
                } else {
                    page.translationY = offset
                }
            }

            findViewById<ViewPager2>(R.id.vpSlider).setPageTransformer(pageTransformer)
        }

        // Lays the categories out as a vertical list, and the adapter gets its own mutable copy of
        // the data.
        findViewById<RecyclerView>(R.id.rvCategories).layoutManager = LinearLayoutManager(this)
        val adapter = CategoriesAdapter(value.categories.data.toMutableList(), this)
        findViewById<RecyclerView>(R.id.rvCategories).adapter = adapter
    }


    /**
     * TimerTask runs on the timer's own thread, so each tick posts updateCurrentAd through this
     * main-thread Handler before touching the pager.
     */
    private var handler: Handler? = null
    private var updateCurrentAd: Runnable? = null
    private var timer: Timer? = null
    /**
     * Index of the slide the next tick shows. It wraps back to 0 once it reaches the slide count.
     */
    private var currentAd = 0
    private fun autoSlideAds(size: Int) {
        // Copies every selected page into currentAd, whether the change came from a swipe or from
        // setCurrentItem.
        findViewById<ViewPager2>(R.id.vpSlider).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentAd = position
            }
        })

        handler = Handler()
        updateCurrentAd = Runnable {
            // With 3 slides, the ticks show 0, 1 and 2, and then currentAd equals 3 and resets to
            // 0.
            if (currentAd == size) {
                currentAd = 0
            }
            // Passes the current index and advances it after the call, since onPageSelected, which
            // setCurrentItem runs, overwrites currentAd; so the next tick targets the following
            // slide, and a manual swipe resumes auto-sliding from the page the user chose.
            findViewById<ViewPager2>(R.id.vpSlider).setCurrentItem(currentAd, true)
            currentAd++
        }
        // A refresh runs initHome again, so the previous timer is cancelled to keep a single one
        // posting slide changes.
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()

        }
        timer = Timer()

        // The first tick fires immediately, then one every 2500 ms.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                handler!!.post(updateCurrentAd)
            }
        }, 0, 2500)
    }

    /**
     * Cancelling the timer stops further posts that would touch the pager after the activity is
     * gone.
     */
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }


    /**
     * While the drawer is open, back only closes it. Otherwise it falls through to the normal back
     * behaviour.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Dispatches on linkType. Any other value does nothing. A category link puts the category id
     * under the key prod_category_NAME, the same key onCategoriesClick uses.
     */
    override fun onSliderClicked(sliderModel: SliderModel) {
        when (sliderModel.linkType) {
            "product" -> {
                startActivityWithExtras(
                    ProductDetailsActivity::class.java,
                    "Product_id" to sliderModel.productId
                )
            }
            "external_link" -> {
                IntentsForActions.website(this, sliderModel.link)
            }
            "category" -> {
                startActivityWithExtras(
                    ProductsListActivity::class.java,
                    "prod_category_NAME" to sliderModel.categoryId!!
                )
            }
        }
    }

    /**
     * Categories with children open the sub-category screen. Leaf categories go straight to the
     * product list, with the name passed as its title.
     */
    override fun onCategoriesClick(categoryModel: CategoryModel) {
        if (categoryModel.hasSubCategory) {
            startActivityWithExtras(
                SubCategoriesActivity::class.java,
                "category_id" to categoryModel.id,
                "category_NAME" to categoryModel.name
            )
        } else {
            startActivityWithExtras(
                ProductsListActivity::class.java,
                "prod_category_NAME" to categoryModel.id,
                "titleShowing" to categoryModel.name
            )
        }
    }

    // Starts the target activity, putting each String, Int, Boolean or Parcelable value as an extra
    private fun startActivityWithExtras(target: Class<*>, vararg extras: Pair<String, Any?>) {
        val intent = Intent(this, target)
        for (pair in extras) {
            Log.e("STARTAC", " " + pair.first + "  " + pair.second)
            // Any other value type, null included, adds no extra for that key.
            when (val second = pair.second) {
                is String -> intent.putExtra(pair.first, second)
                is Int -> intent.putExtra(pair.first, second)
                is Boolean -> intent.putExtra(pair.first, second)
                is Parcelable -> intent.putExtra(pair.first, second)
            }
        }
        startActivity(intent)
    }

    /**
     * Closes the drawer first, then opens the chosen screen. Ids not matched here do nothing.
     */
    private fun handleNavigationClick(item: MenuItem) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }

        when (item.itemId) {
            R.id.nav_about -> {
                // PagesActivity takes my_type 2 here for about and 1 for terms below.
                startActivityWithExtras(PagesActivity::class.java, "my_type" to 2)
            }

            R.id.nav_account -> {

                startActivity(Intent(this@HomeActivity, AccountActivity::class.java))
            }

            R.id.nav_category -> {
                startActivity(Intent(this, CategoriesActivity::class.java))

            }
            R.id.nav_contact -> {
                startActivity(Intent(this@HomeActivity, ContactUsActivity::class.java))

            }

            R.id.nav_faq -> {
                startActivity(Intent(this@HomeActivity, FaqActivity::class.java))

            }

            R.id.nav_login -> {
                startActivity(Intent(this@HomeActivity, LoginActivity::class.java))

            }

            // Reuses the product list screen, with typeOdListProduct selecting the best-offer list
            // instead of a category.
            R.id.nav_offers -> {
                startActivityWithExtras(
                    ProductsListActivity::class.java,
                    "titleShowing" to getString(R.string.nav_offers),
                    "typeOdListProduct" to "best_offer_products"
                )
            }

            R.id.nav_share -> {
                val shareBody = getString(R.string.share_info)
                IntentsForActions.shareText(this, shareBody)
            }

            R.id.nav_terms -> {
                startActivityWithExtras(PagesActivity::class.java, "my_type" to 1)
            }


        }
    }


    private fun clickers() {
        // Signed-in users get the address sheet. Visitors get the login prompt, anchored on the
        // cart count view.
        findViewById<LinearLayout>(R.id.viewLocation).setOnClickListener {
            val cartCountView = findViewById<TextView>(R.id.tvCartCount)
            if (!AuthorizeUseCaseImpl().isVisitor()) {
                openAddressDialog()
            } else {
                cartCountView.showLoginSnackBar()

            }


        }
        findViewById<ImageView>(R.id.ivMenu).setOnClickListener {
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.openDrawer(GravityCompat.START)
            }
        }
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener { menuItem ->
            handleNavigationClick(menuItem)
            // Returning false keeps the tapped drawer item from being shown as selected.
            false
        }
        // Only signed-in users can open the cart. Visitors get the login prompt on the cart view
        // instead.
        findViewById<FrameLayout>(R.id.viewCart).setOnClickListener {
            val cartView = findViewById<FrameLayout>(R.id.viewCart)
            if (!AuthorizeUseCaseImpl().isVisitor()) {

                startActivity(Intent(this@HomeActivity, CartActivity::class.java))
            } else {
                cartView.showLoginSnackBar()

            }

        }
    }


    /**
     * Gives the base activity the layout to use for this screen.
     */
    override fun layoutResource(): Int = R.layout.activity_home

}
