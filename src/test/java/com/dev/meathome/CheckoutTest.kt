package com.dev.meathome

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.meathome.features.addresses.create.CreateAddressActivity
import com.dev.meathome.features.bankList.BankListActivity
import com.dev.meathome.features.cart.CartActivity
import com.dev.meathome.features.home.HomeActivity
import com.dev.meathome.features.orderSummary.OrderSummaryActivity
import com.dev.meathome.features.transferBank.TransferBankActivity
import com.google.android.material.textfield.TextInputLayout
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast

class CheckoutTest : AppTest() {
    @Test
    fun theCartShowsItsLinesAndChecksOutByWhetherAnAddressExists() {
        answer("cart", """{"all_total":860.0,"carts":[
            {"id":1,"product_id":5,"name":"Ribeye","count":2,"price":305.0,"currency":"EGP",
            "has_discount":false,"attributes":[{"id":1,"attribute_name":"Small"}]},
            {"id":2,"product_id":6,"name":"Chops","count":1,"price":300.0,"price_after_discount":250.0,
            "currency":"EGP","has_discount":true,"details":[{"key":"cut","value":"Fresh"}]}]}""")
        answer("addresses/has-address", """{"has_address":false}""")
        val cart = open<CartActivity>()
        waitFor { cart.findViewById<RecyclerView>(R.id.rvList).adapter != null }
        assertEquals("860.0", cart.findViewById<TextView>(R.id.tvTotal).text.toString())
        val rows = cart.findViewById<RecyclerView>(R.id.rvList)
        assertEquals("305.0 EGP", rows.row(0).findViewById<TextView>(R.id.tvPrice).text.toString())
        assertEquals("Small", rows.row(0).findViewById<TextView>(R.id.tvCategoryName).text.toString())
        assertEquals("250.0 EGP", rows.row(1).findViewById<TextView>(R.id.tvPrice).text.toString())
        assertEquals("Fresh", rows.row(1).findViewById<TextView>(R.id.tvCategoryName).text.toString())
        cart.findViewById<android.view.View>(R.id.btnCheckout).performClick()
        started().let {
            assertEquals(CreateAddressActivity::class.java.name, it.component?.className)
            assertTrue(it.getBooleanExtra("isFromCart", false))
        }
        answer("addresses/has-address", """{"has_address":true}""")
        cart.findViewById<android.view.View>(R.id.btnCheckout).performClick()
        assertEquals(OrderSummaryActivity::class.java.name, started().component?.className)
    }

    @Test
    fun theSummaryTakesACouponThenSendsTheOrderByBankOrOnline() {
        answer("addresses", """{"data":[$ADDRESS]}""")
        answer("payment-summary", """{"total":720.4,"shipping_cost":25.0,"tax":85.4}""")
        answer("payment-methods", """[{"id":1,"name":"Bank transfer","type":"bank_transfer"},
            {"id":2,"name":"Online card","type":"online"}]""")
        answer("check-coupon", """{"total":610.0,"total_after_coupon":549.0}""")
        answer("orders/create", """{"payment_url":"http://pay.test/7"}""")
        val summary = open<OrderSummaryActivity>()
        val methods = summary.findViewById<LinearLayout>(R.id.llMethods)
        waitFor { methods.childCount == 2 }
        assertEquals("Nile St, Giza", summary.findViewById<TextView>(R.id.tvAddress).text.toString())
        assertEquals("4", request("payment-summary").requestUrl.queryParameter("address_id"))
        summary.findViewById<EditText>(R.id.etCoupon).setText("MEAT10")
        summary.findViewById<android.view.View>(R.id.btnApplyCoupon).performClick()
        assertEquals("coupon=MEAT10", request("check-coupon").body.readUtf8())
        assertEquals("MEAT10", request("payment-summary").requestUrl.queryParameter("coupon"))
        waitFor { methods.childCount == 2 }
        methods.getChildAt(0).performClick()
        started().let {
            assertEquals(BankListActivity::class.java.name, it.component?.className)
            assertEquals(listOf(4, 1, "MEAT10"), listOf(it.getIntExtra("address", -1),
                it.getIntExtra("paymentID", -1), it.getStringExtra("coupon")))
        }
        methods.getChildAt(1).performClick()
        assertEquals("address_id=4&payment_method=2&coupon=MEAT10", request("orders/create").body.readUtf8())
        assertEquals("http://pay.test/7", started().dataString)
    }

    @Test
    fun aBankHandsOnTheOrderAndItsCoupon() {
        answer("banks", """[{"id":9,"title":"National Bank","description":"Transfer"}]""")
        val banks = open<BankListActivity>("address" to 4, "paymentID" to 1, "coupon" to "MEAT10")
        waitFor { banks.findViewById<RecyclerView>(R.id.rvBanks).adapter?.itemCount == 1 }
        banks.findViewById<RecyclerView>(R.id.rvBanks).row(0).performClick()
        started().let {
            assertEquals(TransferBankActivity::class.java.name, it.component?.className)
            assertEquals(listOf(4, 1, 9, "MEAT10"), listOf(it.getIntExtra("address", -1),
                it.getIntExtra("paymentID", -1), it.getIntExtra("BankId", -1), it.getStringExtra("coupon")))
        }
    }

    @Test
    fun aTransferNeedsItsFieldsAndPhotoThenSendsThemAll() {
        answer("orders/create-transfer", "null")
        val transfer = open<TransferBankActivity>("address" to 4, "paymentID" to 1, "BankId" to 9, "coupon" to "MEAT10")
        transfer.findViewById<android.view.View>(R.id.btnConfirmTransfer).performClick()
        assertEquals(app.getString(R.string.tran_photo_required), ShadowToast.getTextOfLatestToast())
        for (id in listOf(R.id.tilName, R.id.tilBank, R.id.tilAccount)) {
            assertEquals(app.getString(R.string.required), transfer.findViewById<TextInputLayout>(id).error)
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val photo = Uri.parse("content://media/images/receipt.jpg")
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        transfer.findViewById<android.view.View>(R.id.tiePhoto).performClick()
        var picker: ShadowActivity.IntentForResult? = null
        waitFor { picker = shadowOf(transfer).nextStartedActivityForResult; picker != null }
        shadowOf(transfer).receiveResult(picker!!.intent, Activity.RESULT_OK, Intent().setData(photo))
        waitFor { transfer.findViewById<EditText>(R.id.tiePhoto).text.toString() == "receipt.jpg" }
        transfer.findViewById<EditText>(R.id.tieName).setText("Sam")
        transfer.findViewById<EditText>(R.id.tieBank).setText("NBE")
        transfer.findViewById<EditText>(R.id.tieAccount).setText("0012")
        transfer.findViewById<android.view.View>(R.id.btnConfirmTransfer).performClick()
        val body = request("orders/create-transfer").body.readUtf8()
        for ((name, value) in listOf("address_id" to "4", "payment_method" to "1", "coupon" to "MEAT10",
            "bank_id" to "9", "username" to "Sam", "bank_name" to "NBE", "account_number" to "0012")) {
            assertTrue(name, body.contains(Regex("name=\"$name\"\r\n(.+\r\n)+\r\n$value\r\n")))
        }
        assertTrue(body.contains(Regex(
            "name=\"photo_transfer\"; filename=\"photo_1.jpg\" \"\r\n(.+\r\n)*Content-Type: image/\\*\r\n(.+\r\n)+\r\n\u0001\u0002\u0003\r\n"
        )))
        started().let {
            assertEquals(HomeActivity::class.java.name, it.component?.className)
            assertTrue(it.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        }
        assertEquals(app.getString(R.string.success_order), ShadowToast.getTextOfLatestToast())
    }
}
