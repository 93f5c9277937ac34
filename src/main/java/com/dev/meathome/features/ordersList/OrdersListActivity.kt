/*
 * Lists the user's orders page by page and handles the adapter's per-order actions: cancel,
 * details, rate and reorder. Cancelling or rating reloads the list from page 1. Reordering adds
 * every line of the old order to the cart, then opens the cart.
 */
package com.dev.meathome.features.ordersList

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dev.domain.core.casesHandler.Results
import com.dev.domain.useCases.products.ProductsUseCaseImpl
import com.dev.entities.OrderModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.perform
import com.dev.meathome.core.extentions.setToolbar
import com.dev.meathome.core.extentions.startActivity
import com.dev.meathome.core.extentions.value
import com.dev.meathome.core.utilities.ListPager
import com.dev.meathome.features.cart.CartActivity
import com.dev.meathome.features.orderDetails.OrderDetailsActivity

class OrdersListActivity : BaseActivity(), OrdersAdapter.OnMyOrderClicked {
    override fun layoutResource(): Int = R.layout.activity_list

    /**
     * Adapter and pager are fields, so init can clear and reload the same pair later.
     */
    private val adapter = OrdersAdapter(mutableListOf(), this)
    private val pager = ListPager(
        this, { ProductsUseCaseImpl().getMyOrders(it) },
        adapter::addLoadingFooter, adapter::removeLoadingFooter, adapter::addMoreInList
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachContextToLoadingDialog(this)
        setToolbar(getString(R.string.my_orders))
        val list = findViewById<RecyclerView>(R.id.rvList)
        list.adapter = adapter
        list.addOnScrollListener(pager)
        pager.loadFirstPage()
    }

    /** The list starts again from page 1, so a changed order shows its new state. */
    private fun init() {
        // Rows are cleared before reloading, so the fresh page 1 does not get appended after the
        // old rows.
        adapter.clearData()
        adapter.notifyDataSetChanged()
        pager.loadFirstPage()
    }

    override fun onCancelProduct(orderModel: OrderModel) =
        perform({ ProductsUseCaseImpl().cancelOrder(orderModel.id) }) { init() }

    override fun onGoToDetails(orderModel: OrderModel) =
        startActivity<OrderDetailsActivity>("orderID" to orderModel.id)

    override fun onRateProduct(orderModel: OrderModel) {
        // Inflated with a null parent because the dialog hosts it, and rate reads the rating and
        // comment back from it after OK.
        val view = layoutInflater.inflate(R.layout.dialog_rate, null)
        AlertDialog.Builder(this)
            .setTitle(R.string.rate_product)
            .setView(view)
            .setPositiveButton(R.string.ok) { _, _ -> rate(orderModel, view) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun rate(orderModel: OrderModel, view: View) {
        // The bar's float rating is passed on unchanged, for example 3.5.
        val rate = view.findViewById<RatingBar>(R.id.rbRate).rating
        val comment = view.findViewById<EditText>(R.id.etComment).value()
        perform({ ProductsUseCaseImpl().rateProduct(orderModel.id, rate, comment) }) { init() }
    }

    override fun onReorderProduct(orderModel: OrderModel) = perform({
        val useCase = ProductsUseCaseImpl()
        // The reorder info is fetched, then each line is added to the cart with its attribute ids.
        // map runs every add before the search, so all lines are tried even after one fails.
        // perform gets the first failed add, or the reorder info when none failed or when the info
        // was not a Success.
        val reorder = useCase.getReorderInfo(orderModel.id)
        (reorder as? Results.Success)?.value?.orders?.map { line ->
            useCase.addToCartWithOption(line.productDetailId, line.count, line.attributes.orEmpty().map { it.id })
        }?.firstOrNull { it is Results.Error } ?: reorder
    }) { startActivity<CartActivity>() }
}
