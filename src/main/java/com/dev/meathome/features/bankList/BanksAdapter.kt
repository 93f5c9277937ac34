/*
 * Backs the bank RecyclerView with a mutable list of nullable BankModel, where a null entry marks
 * a loading footer row. getItemViewType maps each entry to a view type, and onCreateViewHolder
 * inflates either a bank row or a loading row to match. Each method that changes the list sends
 * the matching notify call, except clearData. A tap on a bound bank row is passed to the
 * OnBankClicked callback.
 */
package com.dev.meathome.features.bankList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dev.entities.BankModel
import com.dev.meathome.R
import com.dev.meathome.core.extentions.loadServerImage
import com.dev.meathome.core.mutual.LoadingVh
import kotlinx.android.synthetic.main.row_bank.view.*

class BanksAdapter(val list: MutableList<BankModel?>, val callback: OnBankClicked) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_PROG = 0
        private const val VIEW_ITEM = 1

    }

    override fun getItemViewType(position: Int): Int {
        // For example, the list [bank, null] gives the types 1 and 0.
        return if (list[position] != null) VIEW_ITEM else VIEW_PROG
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_ITEM -> {
                BanksVh(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_bank, parent, false)
                )
            }
            else -> {
                LoadingVh(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_loading, parent, false)
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }


    fun addMoreInList(listItems: List<BankModel>?) {
        if (listItems != null) {
            // If the list holds 3 items and 2 are added, the insert is reported at position 3 with
            // a count of 2. A null argument changes nothing.
            val startPos = list.size
            list.addAll(listItems)
            this.notifyItemRangeInserted(startPos, listItems.size)

        }
    }

    fun addLoadingFooter() {
        list.add(null)

        notifyItemInserted(list.size - 1)
    }

    fun removeLoadingFooter() {

        // This assumes the footer is the last entry. On an empty list, removeAt(-1) throws.
        val position = list.size - 1
        list.removeAt(position)
        // After the removal, list.size equals the old last index. For example, size 5 becomes 4,
        // so position 4 is reported.
        notifyItemRemoved(list.size)

    }

    fun removeFromList(position: Int) {
        list.removeAt(position)
        notifyDataSetChanged()
    }

    fun clearData() {
        // This does not notify the adapter. The activity calls addMoreInList right after, and its
        // range insert starts at 0.
        list.clear()
    }

    // Loading rows are not BanksVh, so they are left unbound.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? BanksVh)?.bind(list[position])

    }

    interface OnBankClicked {
        fun onBankClicked(model: BankModel)
    }

    inner class BanksVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: BankModel?) {
            model?.let { item ->
                itemView.ivIcon.loadServerImage(item.image)
                itemView.tvCategoryName.text = item.title
                itemView.tvItemCount.text = item.description

                // The listener is set on every bind, so a recycled row always reports its current
                // bank.
                itemView.setOnClickListener {
                    callback.onBankClicked(item)
                }
            }

        }

    }

}
