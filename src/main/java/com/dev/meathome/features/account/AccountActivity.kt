/*
 * Shows the stored user's name and phone, and opens the orders or notifications screen from its
 * buttons.
 */
package com.dev.meathome.features.account

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.dev.domain.useCases.authorize.AuthorizeUseCaseImpl
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.startActivity
import com.dev.meathome.features.notifications.NotificationsActivity
import com.dev.meathome.features.ordersList.OrdersListActivity

class AccountActivity : BaseActivity() {
    override fun layoutResource(): Int = R.layout.activity_account

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.nav_account))
        // When no user data is stored, the name and phone views keep their layout text.
        AuthorizeUseCaseImpl().getUserData()?.let {
            findViewById<TextView>(R.id.tvName).text = it.name
            // Code and phone are joined with no separator, so "+1" and "555" show as "+1555".
            findViewById<TextView>(R.id.tvPhone).text = it.countryCode + it.phone
        }
        findViewById<Button>(R.id.btnMyOrders).setOnClickListener { startActivity<OrdersListActivity>() }
        findViewById<Button>(R.id.btnNotifications).setOnClickListener { startActivity<NotificationsActivity>() }
    }
}
