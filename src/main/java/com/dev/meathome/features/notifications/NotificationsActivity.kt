/*
 * Lists notifications page by page and opens a product or an order when one is tapped. The adapter
 * starts empty, and ListPager fills it through the adapter's footer and append hooks.
 */
package com.dev.meathome.features.notifications

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.NotificationModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.startActivity
import com.dev.meathome.core.utilities.ListPager
import com.dev.meathome.features.orderDetails.OrderDetailsActivity
import com.dev.meathome.features.productDetails.ProductDetailsActivity

class NotificationsActivity : BaseActivity(), NotificationsAdapter.NotificationClicked {
    override fun layoutResource(): Int = R.layout.activity_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.notifications))
        val adapter = NotificationsAdapter(mutableListOf(), this)
        val pager = ListPager(
            this, { ProductsUseCaseImpl().getNotifications(it) },
            adapter::addLoadingFooter, adapter::removeLoadingFooter, adapter::addMoreInList
        )
        val list = findViewById<RecyclerView>(R.id.rvList)
        list.adapter = adapter
        // The pager becomes the scroll listener before page 1 is requested, and it ignores scrolls
        // until that page has arrived.
        list.addOnScrollListener(pager)
        pager.loadFirstPage()
    }

    override fun onNotificationClicked(models: NotificationModel) {
        // Type 2 opens a product and type 3 an order, both by notifiableId, while any other type
        // does nothing.
        when (models.type) {
            2 -> startActivity<ProductDetailsActivity>("Product_id" to models.notifiableId)
            3 -> startActivity<OrderDetailsActivity>("orderID" to models.notifiableId)
        }
    }
}
