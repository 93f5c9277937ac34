package com.dev.meathome

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dev.entities.AddressModel
import com.dev.meathome.features.addresses.create.CreateAddressActivity
import com.dev.meathome.features.orderSummary.OrderSummaryActivity
import com.dev.meathome.features.pickLocation.PickLocationActivity
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AddressTest : AppTest() {
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Clicks the field and picks the first entry of the dialog it opens. */
    private fun Activity.pick(id: Int) {
        findViewById<EditText>(id).performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
    }

    @Test
    fun pickLocationReturnsTheDevicesLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val pick = open<PickLocationActivity>()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.5; longitude = 31.25 }
        )
        waitFor { pick.findViewById<android.widget.TextView>(R.id.tvLocation).text.isNotEmpty() }
        pick.findViewById<android.view.View>(R.id.btnConfirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        assertEquals(30.5, shadowOf(pick).resultIntent.getDoubleExtra("EXTRA_LAT", 0.0), 0.0)
        assertEquals(31.25, shadowOf(pick).resultIntent.getDoubleExtra("EXTRA_LNG", 0.0), 0.0)
    }

    @Test
    fun aNewAddressFromTheCartIsSentAndTheSummaryOpens() {
        answer("regions", """[{"id":2,"name":"Cairo"}]""")
        answer("cities", """[{"id":3,"name":"Giza"}]""")
        answer("addresses/create", "null")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val form = open<CreateAddressActivity>("isFromCart" to true)
        form.findViewById<EditText>(R.id.tieLocation).performClick()
        var picker: ShadowActivity.IntentForResult? = null
        waitFor { picker = shadowOf(form).nextStartedActivityForResult; picker != null }
        assertEquals(PickLocationActivity::class.java.name, picker!!.intent.component?.className)
        shadowOf(form).receiveResult(
            picker!!.intent, Activity.RESULT_OK, Intent().putExtra("EXTRA_LAT", 30.5).putExtra("EXTRA_LNG", 31.25)
        )
        waitFor { form.findViewById<EditText>(R.id.tieLocation).text.toString() == "30.5, 31.25" }
        form.pick(R.id.tieArea)
        form.pick(R.id.tieCity)
        assertEquals("2", request("cities").requestUrl.queryParameter("region_id"))
        form.type(R.id.tieCountryCode, "+20")
        form.type(R.id.tiePhone, "1001234567")
        form.type(R.id.tieStreet, "Nile St")
        form.type(R.id.tieBuilding, "9")
        form.findViewById<android.view.View>(R.id.btnOKing).performClick()
        assertEquals(
            "region_id=2&city_id=3&street_name=Nile%20St&building_number=9&trade_mark=" +
                "&country_code=%2B20&phone=1001234567&lat=30.5&lng=31.25&map_address=30.5%2C%2031.25",
            request("addresses/create").body.readUtf8()
        )
        assertEquals(OrderSummaryActivity::class.java.name, started().component?.className)
        assertTrue(form.isFinishing)
    }

    @Test
    fun anEditedAddressIsSentWithItsId() {
        answer("addresses/edit", "null")
        val address = Gson().fromJson(ADDRESS, AddressModel::class.java)
        val form = open<CreateAddressActivity>("address" to address)
        assertEquals("Giza", form.findViewById<EditText>(R.id.tieCity).text.toString())
        form.type(R.id.tieStreet, "Corniche")
        form.findViewById<android.view.View>(R.id.btnOKing).performClick()
        assertEquals(
            "region_id=2&city_id=3&street_name=Corniche&building_number=9&trade_mark=" +
                "&country_code=%2B20&phone=100&address_id=4",
            request("addresses/edit").body.readUtf8()
        )
        waitFor { form.isFinishing }
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyFormIsRefusedFieldByFieldAndACityNeedsARegion() {
        val form = open<CreateAddressActivity>()
        form.findViewById<EditText>(R.id.tieCity).performClick()
        assertEquals(app.getString(R.string.select_region), ShadowToast.getTextOfLatestToast())
        form.type(R.id.tiePhone, "12ab")
        form.findViewById<android.view.View>(R.id.btnOKing).performClick()
        assertEquals(app.getString(R.string.select_geo_location), ShadowToast.getTextOfLatestToast())
        val required = app.getString(R.string.required)
        for (id in listOf(R.id.tilArea, R.id.tilCity, R.id.tilStreet, R.id.tilBuilding, R.id.tilCountryCode)) {
            assertEquals(required, form.findViewById<TextInputLayout>(id).error)
        }
        assertEquals(app.getString(R.string.invalid_phone), form.findViewById<TextInputLayout>(R.id.tilPhone).error)
        assertNull(form.findViewById<TextInputLayout>(R.id.tilMarkAddress).error)
        assertEquals(0, server.requestCount)
    }
}
