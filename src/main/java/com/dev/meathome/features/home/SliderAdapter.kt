/*
 * Binds slider entries to rows that show only a server image, and passes taps to the host through
 * OnSliderClick. The list is fixed at construction, and the adapter offers no way to change it.
 */
package com.dev.meathome.features.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dev.entities.SliderModel
import com.dev.meathome.R
import com.dev.meathome.core.extentions.loadServerImage

class SliderAdapter(val list: List<SliderModel>, private val callback: OnSliderClick) :
    RecyclerView.Adapter<SliderAdapter.SliderVh>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SliderVh(
        LayoutInflater.from(parent.context).inflate(R.layout.row_slider, parent, false)
    )

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: SliderVh, position: Int) = holder.bind(list[position])

    inner class SliderVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: SliderModel) {
            itemView.findViewById<ImageView>(R.id.ivSlider).loadServerImage(model.image)
            // The listener is set on every bind, so a recycled row reports the model it now shows.
            itemView.setOnClickListener { callback.onSliderClicked(model) }
        }
    }

    interface OnSliderClick {
        fun onSliderClicked(sliderModel: SliderModel)
    }
}
