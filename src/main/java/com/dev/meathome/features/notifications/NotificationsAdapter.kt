/*
 * Shows notifications in a RecyclerView where each non-null entry of the shared list becomes a
 * notification row and each null entry becomes a loading row. The caller appends pages with
 * addMoreInList and wraps each page load in addLoadingFooter and removeLoadingFooter, which notify
 * only the exact positions they change. Tapping a row hands its model to the callback.
 */
package com.dev.meathome.features.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.entities.NotificationModel
import com.dev.meathome.R
import com.dev.meathome.core.mutual.LoadingVh

class NotificationsAdapter(val list: MutableList<NotificationModel?> ,
private val callback: NotificationClicked)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_ITEM = 1
        private const val VIEW_PROG = 0
    }

    interface  NotificationClicked{
      fun onNotificationClicked(models: NotificationModel)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
 return when (viewType){
     // Any view type other than VIEW_ITEM, which here is VIEW_PROG, gets the loading holder.
     VIEW_ITEM -> NotificationVh(LayoutInflater.from(parent.context).inflate(R.layout.row_notifications,parent,false))
     else ->LoadingVh(LayoutInflater.from(parent.context).inflate(R.layout.row_loading,parent,false))
 }
 }
    // A null entry stands for the loading footer
    override fun getItemViewType(position: Int) = if (list[position] != null) VIEW_ITEM else VIEW_PROG
    override fun getItemCount() = list.size
   fun addMoreInList(listItems : List<NotificationModel>?)
   {
       listItems?.let {
           // The old size is taken before addAll so the inserted range starts at the old end; for
           // example, 10 entries plus 5 new ones notify positions 10 to 14. A null page changes
           // nothing.
           val listSize = list.size
           list.addAll(it)
           notifyItemRangeInserted(listSize,it.size)
       }
   }

    fun addLoadingFooter()
    {
        // The null entry is appended last, so getItemViewType reports VIEW_PROG for that position.
        list.add(null)
        notifyItemInserted(list.size - 1)
    }
    fun removeLoadingFooter()
    {
        // This expects the footer to be the last entry; after removal list.size equals the
        // footer's former index, which is the position notified.
        list.removeAt(list.size - 1)
        notifyItemRemoved(list.size)
    }
    fun  removeFromList(position: Int){
        list.removeAt(position)
        notifyDataSetChanged()
    }
    fun clearData(){
   list.clear()
}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? NotificationVh)?.bind(list[position],position)
    }

inner class NotificationVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(model: NotificationModel?, position: Int){
        model?.let {
            itemView.findViewById<TextView>(R.id.textView2).text = it.title
            itemView.findViewById<TextView>(R.id.textView4).text = it.message
            itemView.findViewById<TextView>(R.id.textView3).text = it.date
            // The listener is set again on each bind, so a recycled row reports the model it was
            // bound to last.
            itemView.setOnClickListener {
                callback.onNotificationClicked(model)
            }
        }
    }

    }
}
