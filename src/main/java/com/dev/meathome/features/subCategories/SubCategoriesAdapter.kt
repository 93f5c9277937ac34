/*
 * Shows a paged list of category rows in a RecyclerView, where a null entry in the shared list
 * stands for a loading footer row. getItemViewType maps null to the loading type, so
 * onCreateViewHolder inflates a loading row for it, and onBindViewHolder binds only real category
 * rows. The add and remove helpers change the list first and then notify the adapter of the exact
 * positions, so addLoadingFooter is expected to come before removeLoadingFooter.
 */
package com.dev.meathome.features.subCategories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.entities.CategoryModel
import com.dev.meathome.R
import com.dev.meathome.core.mutual.LoadingVh

class SubCategoriesAdapter(
    val list: MutableList<CategoryModel?>,
    private val callback: OnSubCategoryClicked
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_PROG = 0
        private const val VIEW_ITEM = 1
    }

    /**
     * Null entries become the progress type; every other entry becomes a clickable category row.
     */
    override fun getItemViewType(position: Int) = when (list[position]) {
        null -> VIEW_PROG
        else -> VIEW_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_ITEM -> SubCategoriesVh(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_sub_categories, parent, false)
            )
            else -> LoadingVh(
                LayoutInflater.from(parent.context).inflate(R.layout.row_loading, parent, false)
            )
        }

    override fun getItemCount(): Int = list.size

    fun addMoreInList(listItems: MutableList<CategoryModel?>?) {
        listItems?.let {
            // Size is taken before adding, e.g. 10 existing items plus 5 new ones gives
            // notifyItemRangeInserted(10, 5).
            val size = list.size
            list.addAll(listItems)
            notifyItemRangeInserted(size, listItems.size)
        }
    }

    fun addLoadingFooter() {
        list.add(null)
        notifyItemInserted(list.size - 1)
    }

    /**
     * Drops the last entry whatever it is, so it relies on a footer having been added; on an empty
     * list removeAt throws.
     */
    fun removeLoadingFooter() {
        list.removeAt(list.size - 1)
        // After removal, list.size equals the old last index, which is exactly the removed
        // position.
        notifyItemRemoved(list.size)
    }

    fun removeFromList(position: Int) {
        list.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * No notify call is made here, so the displayed rows change only on a later notify.
     */
    fun clearData() {
        list.clear()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? SubCategoriesVh)?.bind(
            list[position]
        )
    }

    inner class SubCategoriesVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(categoryModel: CategoryModel?) {
            categoryModel?.let { model ->
                itemView.findViewById<TextView>(R.id.tvCategoryName).text = model.name
                // Count, a space, then the localized product string, e.g. 12 gives "12 " followed
                // by that string.
                itemView.findViewById<TextView>(R.id.tvItemCount).text =
                    model.productsNumber.toString() + " " + itemView.context.getString(R.string.product)
                itemView.setOnClickListener {
                    callback.onSubCategoryClick(model)
                }
            }
        }
    }

    interface OnSubCategoryClicked {
        fun onSubCategoryClick(categoryModel: CategoryModel)
    }
}
