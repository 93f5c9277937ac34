/*
 * Decides where the app opens and sends the user there. On creation it sets the push topic for the
 * device language, hides the status bar, and reads the launch extras. A notification of type 2 or
 * 3 opens a product or an order on top of its parent stack. Otherwise it asks Firebase Dynamic
 * Links for a pending link, and a "product-details" link opens that product. Every other case asks
 * for fine location; once granted, location updates are pushed to the user record and the stored
 * start route picks login or home after a delay.
 */
package com.dev.meathome.features.splash

import android.Manifest
import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import com.dev.domain.useCases.mutual.MutualUseCaseImpl
import com.dev.entities.enums.EStartRoute
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.controlLoadingResponse
import com.dev.meathome.core.extentions.hideStatusBar
import com.dev.meathome.core.extentions.toasting
import com.dev.meathome.core.utilities.GpsRequester
import com.dev.meathome.core.utilities.LocationLiveData
import com.dev.meathome.features.home.HomeActivity
import com.dev.meathome.features.login.LoginActivity
import com.dev.meathome.features.orderDetails.OrderDetailsActivity
import com.dev.meathome.features.productDetails.ProductDetailsActivity
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class SplashActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_splash
    /**
     * Milliseconds that both goToHome and gotoLogin wait before starting the next screen.
     */
    private val delayTime = 1000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFirebaseTopics()
        hideStatusBar()
        detectFromWhere()
    }

    private fun initFirebaseTopics() {
        // "ar" moves the device to the Arabic topic; any other value, null included, moves it to
        // the English one. Dropping the other topic keeps a device that changed language from
        // getting both.
        if (MutualUseCaseImpl().systemLanguage=="ar") {
            FirebaseMessaging.getInstance()
                .unsubscribeFromTopic("all_users_en")
            FirebaseMessaging.getInstance().subscribeToTopic("all_users_ar")
        }
        else{
            FirebaseMessaging.getInstance()
                .unsubscribeFromTopic("all_users_ar")
            FirebaseMessaging.getInstance().subscribeToTopic("all_users_en")
        }
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, which
     * registerForActivityResult requires. A denial only shows a toast and leaves the user on the
     * splash with no retry.
     */
    private val requestPermissionLocationLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                GpsRequester(this)
                // Each non-null fix, with this activity as lifecycle owner, is sent to
                // updateUserLocation while navigation runs alongside it.
                LocationLiveData(this, false).observe(this, { location ->
                    location?.let {
                        Timber.e("CurrentLocation ==> lat is ${location.latitude} lng is ${location.longitude}")
                        MutualUseCaseImpl().updateUserLocation(location.latitude,location.longitude)
                    }
                })
                // Any route other than login or home crashes the launch with
                // IllegalStateException.
                when (MutualUseCaseImpl().getStartRoute()) {
                    EStartRoute.LOGIN_ROUTE -> gotoLogin()
                    EStartRoute.HOME_ROUTE -> goToHome()
                    else -> {
                        throw IllegalStateException("UnKnown route")
                    }
                }
            } else {
                toasting(R.string.permission_location_required)
            }
        }

    private fun detectFromWhere() {
        val extras = intent.extras
        if (extras != null) {
            // Notification payload: type 2 opens a product, type 3 opens an order
            val typeRes = extras.getString("type")?.toInt()
            val id = extras.getString("notifiable_id")
            // A missing "type" gives null and goes to the default route. A "type" that is not
            // numeric throws from toInt above.
            when (typeRes) {
                2 -> {
                    // The builder places the target's declared parent activities beneath it, so
                    // Back lands inside the app. finish then drops the splash. The id goes in as
                    // an Int, or null if "notifiable_id" is absent.
                    TaskStackBuilder.create(applicationContext)
                        .addNextIntentWithParentStack(
                            Intent(this, ProductDetailsActivity::class.java)
                                .putExtra("Product_id", id?.toInt())
                        )
                        .startActivities()
                    finish()
                }
                3 -> {
                    TaskStackBuilder.create(applicationContext)
                        .addNextIntentWithParentStack(
                            Intent(this, OrderDetailsActivity::class.java)
                                .putExtra("orderID", id?.toInt())
                        )
                        .startActivities()
                    finish()
                }
                else -> {
                    // Extras that are not one of these notification types, such as an ordinary
                    // launch, go on to the dynamic link check.
                    getStartRoute()
                }
            }

        } else {
            getStartRoute()
        }

    }

    private fun getStartRoute() {
        // The lookup completes asynchronously, and the listeners are scoped to this activity.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this, OnSuccessListener<PendingDynamicLinkData?> { pendingDynamicLinkData ->
                Log.e("DYNAMIC", "YES")
                if (pendingDynamicLinkData != null) {
                    val deepLink = pendingDynamicLinkData.link
                    Log.e("DYNAMIC", "NOT NULL")
                    Log.e("DYNAMIC", "$deepLink" )
                    // For a path of /product-details/42, the last segment is "42" and the path
                    // contains "product-details", so product 42 opens. The check matches whole
                    // path segments only.
                    val uri = deepLink?.lastPathSegment
                    val isContains = deepLink?.pathSegments?.contains("product-details")
                    // Null only when the link itself is null. Then, as when the segment is absent,
                    // startup falls back to the location path.
                    if (isContains != null){
                        if (isContains){
                            TaskStackBuilder.create(applicationContext)
                                .addNextIntentWithParentStack(
                                    Intent(this, ProductDetailsActivity::class.java)
                                        .putExtra("Product_id", uri?.toInt())
                                )
                                .startActivities()
                            finish()
                        }
                        else{
                            normalPath()
                        }
                    }
                    else{
                        normalPath()
                    }


                } else {
                    Log.e("DYNAMIC", "NULL" )

                    normalPath()
                }
            })
            .addOnFailureListener(this) { e ->
                normalPath()
                // A lookup failure also takes the normal path, so startup never stalls on Dynamic
                // Links.
                Log.e("DYNAMIC", "NO")
            }
    }

    private fun normalPath() {
        requestPermissionLocationLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun goToHome() {
        // NEW_TASK with CLEAR_TASK replaces the whole task, so Back cannot return to the splash.
        scopeMain.launch {
            delay(delayTime)
            startActivity(
                Intent(this@SplashActivity,HomeActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    private fun gotoLogin() {
        scopeIO.launch {
            // Countries are fetched on the IO scope before the delay, so the login wait is the
            // fetch time plus delayTime.
            val results = MutualUseCaseImpl().getCountries()
            delay(delayTime)
            // Starting the activity and handing the result to controlLoadingResponse switch to the
            // main scope.
            scopeMain.launch {
                startActivity(
                    Intent(this@SplashActivity, LoginActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                controlLoadingResponse(results)
            }

        }
    }


}
