/*
 * Shows a paged list of orders in a RecyclerView, where each non-null entry is an order row and
 * each null entry is a loading row. The caller drives paging: it appends pages through
 * addMoreInList and wraps each fetch in addLoadingFooter and removeLoadingFooter, so the footer
 * must be the last entry when it is removed. Binding picks the status colour, the visible buttons
 * and the click targets from the order's statusId. Every tap is forwarded to the OnMyOrderClicked
 * callback along with the bound order.
 */
package com.dev.meathome.features.ordersList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dev.entities.OrderModel
import com.dev.entities.enums.OrderStatus
import com.dev.meathome.R
import com.dev.meathome.core.extentions.gone
import com.dev.meathome.core.extentions.visible
import com.dev.meathome.core.mutual.LoadingVh

import kotlinx.android.synthetic.main.row_orders.view.*

import timber.log.Timber

/**
 * The methods below change this list in place, so the caller shares it. It must be mutable and may
 * hold null footer entries.
 */
class OrdersAdapter(val list: MutableList<OrderModel?>, private val callback: OnMyOrderClicked) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_PROG = 0
        private const val VIEW_ITEM = 1
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry stands for the loading footer
        return if (list[position] != null) {
            VIEW_ITEM
        } else {
            VIEW_PROG
        }
    }

    /**
     * Any view type other than VIEW_ITEM gets the loading row layout, and no data is bound to it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_ITEM -> {
                OrdersVh(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_orders, parent, false)
                )
            }
            else -> {
                LoadingVh(
                    LayoutInflater.from(parent.context).inflate(R.layout.row_loading, parent, false)
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The start index is read before addAll, so with 10 rows and a page of 5 the inserted range is
     * positions 10 to 14. A null page is ignored, and null entries inside a page become loading
     * rows.
     */
    fun addMoreInList(listItems: List<OrderModel?>?) {
        if (listItems != null) {
            val changedListPosition = list.size
            list.addAll(listItems)
            notifyItemRangeInserted(changedListPosition, listItems.size)
        }
    }

    fun addLoadingFooter() {
        list.add(null)
        notifyItemInserted(list.size - 1)
    }

    /**
     * Assumes the last entry is the footer. After removal the size equals the footer's old index:
     * with 11 entries, the footer at index 10 is removed and position 10 is notified. On an empty
     * list, removeAt throws.
     */
    fun removeLoadingFooter() {
        list.removeAt(list.size - 1)
        notifyItemRemoved(list.size)
    }

    /**
     * Every row is redrawn, not just the removed position, so the later rows are bound again at
     * their shifted positions.
     */
    fun removeFromList(position: Int) {
        list.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * Only empties the backing list. No notify call is made here.
     */
    fun clearData() {
        list.clear()
    }

    /**
     * Only order rows are bound, because loading rows show no data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OrdersVh) holder.bind(list[position])
    }

    inner class OrdersVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: OrderModel?) {
            if (model != null) {
                Timber.e(model.statusId.ordinal.toString())
                itemView.tvOrderNumber.text = "# ${model.id}"
                itemView.tvDate.text = model.orderDate
                itemView.tvPaymentType.text = model.paymentMethod
                itemView.tvOrderStatus.text = model.status

                when (model.statusId) {
                    // Open orders can be cancelled through both the option button and the rating
                    // view.
                    OrderStatus.NEW, OrderStatus.IN_PROGRESS -> {
                        itemView.tvOrderStatus.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.colorPrimaryDark
                            )
                        )
                        itemView.tvButtonOptions.text =
                            itemView.context.getString(R.string.cancel_order)
                        itemView.viewRating.setOnClickListener {
                            callback.onCancelProduct(model)
                        }
                        // A recycled row may still hold a rated order's hidden option and its
                        // rate listener.
                        itemView.tvButtonOptions.setOnClickListener {
                            callback.onCancelProduct(model)
                        }
                        itemView.tvButtonOptions.visible()
                        itemView.viewRating.visible()
                        itemView.tvReorder.gone()
                    }
                    OrderStatus.IN_SHIPPING -> {
                        itemView.tvOrderStatus.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.colorPrimaryDark
                            )
                        )
                        itemView.viewRating.gone()
                        itemView.tvReorder.gone()
                    }
                    // Completed orders offer a reorder button, and a rate button unless the order
                    // is already rated.
                    OrderStatus.DONE -> {
                        itemView.viewRating.visible()
                        itemView.tvReorder.visible()
                        itemView.tvReorder.setOnClickListener {
                            callback.onReorderProduct(model)
                        }
                        itemView.tvOrderStatus.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.colorPrimaryDark
                            )
                        )
                        itemView.tvButtonOptions.text = itemView.context.getString(R.string.rate_product)
                        itemView.tvButtonOptions.setOnClickListener {
                            callback.onRateProduct(model)
                        }
                        // A null hasRated counts as not rated, so the rate button stays visible.
                        if (model.hasRated == true)
                            itemView.tvButtonOptions.gone()
                        else
                            itemView.tvButtonOptions.visible()
                    }
                    OrderStatus.CANCEL_ORDER -> {
                        itemView.tvOrderStatus.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.colorRed
                            )
                        )
                        itemView.viewRating.gone()
                        itemView.tvReorder.gone()
                    }
                }
                // For every status, tapping the row itself opens the order details.
                itemView.setOnClickListener {
                    callback.onGoToDetails(model)
                }
            }
        }
    }

    /**
     * Each callback receives the non-null order bound to the tapped row.
     */
    interface OnMyOrderClicked {
        fun onCancelProduct(orderModel: OrderModel)
        fun onGoToDetails(orderModel: OrderModel)
        fun onRateProduct(orderModel: OrderModel)
        fun onReorderProduct(orderModel: OrderModel)
    }
}
