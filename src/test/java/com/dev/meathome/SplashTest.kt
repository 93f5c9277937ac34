package com.dev.meathome

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.dev.meathome.features.home.HomeActivity
import com.dev.meathome.features.login.LoginActivity
import com.dev.meathome.features.orderDetails.OrderDetailsActivity
import com.dev.meathome.features.productDetails.ProductDetailsActivity
import com.dev.meathome.features.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(shadows = [RecordingTaskStackBuilder::class])
class SplashTest : AppTest() {
    @Test
    fun aPushOpensItsProductOrOrder() {
        open<SplashActivity>("type" to "2", "notifiable_id" to "7")
        started().let {
            assertEquals(ProductDetailsActivity::class.java.name, it.component?.className)
            assertEquals(7, it.getIntExtra("Product_id", -1))
        }
        open<SplashActivity>("type" to "3", "notifiable_id" to "8")
        started().let {
            assertEquals(OrderDetailsActivity::class.java.name, it.component?.className)
            assertEquals(8, it.getIntExtra("orderID", -1))
        }
    }

    @Test
    fun aSignedInUserGoesHomeAndTheLocationIsSent() {
        signIn()
        answer("user/location", "null")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        open<SplashActivity>()
        assertEquals(HomeActivity::class.java.name, started().component?.className)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.5; longitude = 31.25 }
        )
        waitFor { server.requestCount > 0 }
        assertEquals("lat=30.5&lng=31.25", request("user/location").body.readUtf8())
    }

    @Test
    fun aVisitorGoesToLoginAndTheCountriesFailureIsShown() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        open<SplashActivity>()
        assertEquals(LoginActivity::class.java.name, started().component?.className)
        assertEquals("countries", request("countries").path.substringAfterLast('/'))
        waitFor { ShadowToast.getTextOfLatestToast() == "Client Error" }
    }

    @Test
    fun aRefusedLocationIsToldAndGoesNowhere() {
        val splash = open<SplashActivity>()
        waitFor { shadowOf(splash).lastRequestedPermission != null }
        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        splash.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        assertEquals(app.getString(R.string.permission_location_required), ShadowToast.getTextOfLatestToast())
    }
}
