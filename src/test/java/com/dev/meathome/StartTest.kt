package com.dev.meathome

import android.Manifest
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.meathome.features.home.HomeActivity
import com.dev.meathome.features.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun splashAsksForTheLocation() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { shadowOf(splash).lastRequestedPermission != null }
        assertTrue(
            shadowOf(splash).lastRequestedPermission.requestedPermissions
                .contains(Manifest.permission.ACCESS_FINE_LOCATION)
        )
    }

    @Test
    fun homeOpensForASignedInUser() {
        signIn()
        answer("home", """{"sliders":[],"categories":{"data":[{"id":1,"image_path":"/c/","image":"a.png",
            "name":"Beef","details":"","has_sub_category":false,"is_main_category":true,
            "products_number":3}],"current_page":1,"last_page":1},"carts_number":4}""")
        answer("addresses", """{"data":[],"current_page":1,"last_page":1}""")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val categories = home.findViewById<RecyclerView>(R.id.rvCategories)
        waitFor { categories.adapter?.itemCount == 1 }
        assertEquals("4", home.findViewById<TextView>(R.id.tvCartCount).text.toString())
        assertEquals("Sam", home.findViewById<TextView>(R.id.tvHeaderUserName).text.toString())
    }
}
