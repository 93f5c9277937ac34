package com.dev.meathome

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dev.meathome.features.account.AccountActivity
import com.dev.meathome.features.cart.CartActivity
import com.dev.meathome.features.notifications.NotificationsActivity
import com.dev.meathome.features.orderDetails.OrderDetailsActivity
import com.dev.meathome.features.ordersList.OrdersListActivity
import com.dev.meathome.features.productDetails.ProductDetailsActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class OrdersTest : AppTest() {
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun orders(): RecyclerView {
        answer("orders", """{"data":[{"id":1,"status_id":"1"},{"id":2,"status_id":"3"},
            {"id":3,"status_id":"4","has_rated":false},{"id":4,"status_id":"4","has_rated":true},
            {"id":5,"status_id":"5"}]}""")
        val list = open<OrdersListActivity>().findViewById<RecyclerView>(R.id.rvList)
        waitFor { list.adapter?.itemCount == 5 }
        return list
    }

    @Test
    fun theAccountOpensOrdersAndNotifications() {
        signIn()
        val account = open<AccountActivity>()
        assertEquals("+20100200300", account.window.decorView.text(R.id.tvPhone))
        account.findViewById<View>(R.id.btnMyOrders).performClick()
        assertEquals(OrdersListActivity::class.java.name, started().component?.className)
        account.findViewById<View>(R.id.btnNotifications).performClick()
        assertEquals(NotificationsActivity::class.java.name, started().component?.className)
    }

    @Test
    fun eachStatusOffersWhatItAllows() {
        val list = orders()
        val cancel = app.getString(R.string.cancel_order)
        list.row(0).let { assertEquals(listOf(cancel, true, false), listOf(it.text(R.id.tvButtonOptions), it.shown(R.id.viewRating), it.shown(R.id.tvReorder))) }
        list.row(1).let { assertEquals(listOf(false, false), listOf(it.shown(R.id.viewRating), it.shown(R.id.tvReorder))) }
        list.row(2).let { assertEquals(listOf(true, true), listOf(it.shown(R.id.tvButtonOptions), it.shown(R.id.tvReorder))) }
        list.row(3).let { assertEquals(listOf(false, true), listOf(it.shown(R.id.tvButtonOptions), it.shown(R.id.tvReorder))) }
        list.row(4).let {
            assertEquals(false, it.shown(R.id.viewRating))
            assertEquals(ContextCompat.getColor(app, R.color.colorRed), it.findViewById<TextView>(R.id.tvOrderStatus).currentTextColor)
        }
    }

    @Test
    fun anOrderIsCancelledRatedReorderedOrOpened() {
        answer("orders/cancel", "null")
        answer("orders/rate", "null")
        answer("orders/reorder", """{"orders":[{"product_detail_id":101,"count":2,"attributes":[{"id":7}]}]}""")
        answer("cart/add-with-options", "null")
        val list = orders()
        list.row(0).findViewById<View>(R.id.viewRating).performClick()
        assertEquals("order_id=1", request("orders/cancel").body.readUtf8())
        request("orders")
        list.row(2).findViewById<View>(R.id.tvButtonOptions).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<RatingBar>(R.id.rbRate)!!.rating = 4f
        dialog.findViewById<EditText>(R.id.etComment)!!.setText("Great")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("order_id=3&rate=4.0&comment=Great", request("orders/rate").body.readUtf8())
        list.row(2).findViewById<View>(R.id.tvReorder).performClick()
        assertEquals("3", request("orders/reorder").requestUrl.queryParameter("order_id"))
        assertEquals(JsonParser.parseString("""{"all_attributes":[7],"count":2,"product_id":101}"""),
            JsonParser.parseString(request("cart/add-with-options").body.readUtf8()))
        assertEquals(CartActivity::class.java.name, started().component?.className)
        list.row(1).performClick()
        assertEquals(2, started().getIntExtra("orderID", -1))
    }

    @Test
    fun orderDetailsShowTheOrderAndOpenItsProducts() {
        val details = open<OrderDetailsActivity>("orderID" to 5)
        waitFor { details.window.decorView.shown(R.id.viewError) }
        answer("orders/details", """{"id":5,"status":"Cancelled","status_id":"5",
            "address":{"street_name":"Nile St","region_name":"Cairo","city_name":"Giza","building_number":"9"},
            "orders":[{"product_id":6,"name":"Chops","count":1,"price":300.0,"currency":"EGP"}],
            "products_total":300.0,"shipping_cost":25.0,"tax":42.0,"total":367.0}""")
        details.findViewById<View>(R.id.btnTryAgain).performClick()
        val view = details.window.decorView
        waitFor { view.shown(R.id.viewContent) }
        assertEquals("5", request("orders/details").requestUrl.queryParameter("order_id"))
        assertEquals(listOf("# 5 ", "Cairo ,  Giza , Nile St , 9", "367.00 EGP", app.getString(R.string.no_thing)),
            listOf(view.text(R.id.tvOrderNumbers), view.text(R.id.tvFullAddree), view.text(R.id.tvTotal), view.text(R.id.tvCouponDiscount)))
        assertEquals(ContextCompat.getColor(app, R.color.colorRed), details.findViewById<TextView>(R.id.tvStatus).currentTextColor)
        details.findViewById<RecyclerView>(R.id.rvOrderContent).row(0).performClick()
        started().let {
            assertEquals(ProductDetailsActivity::class.java.name, it.component?.className)
            assertEquals(6, it.getIntExtra("Product_id", -1))
        }
    }

    @Test
    fun aNotificationOpensItsProductOrOrder() {
        answer("notifications", """{"data":[{"title":"Sale","type":2,"notifiable_id":6},
            {"title":"Shipped","type":3,"notifiable_id":4}]}""")
        val list = open<NotificationsActivity>().findViewById<RecyclerView>(R.id.rvList)
        waitFor { list.adapter?.itemCount == 2 }
        list.row(0).performClick()
        assertEquals(6, started().getIntExtra("Product_id", -1))
        list.row(1).performClick()
        started().let {
            assertEquals(OrderDetailsActivity::class.java.name, it.component?.className)
            assertEquals(4, it.getIntExtra("orderID", -1))
        }
    }
}
