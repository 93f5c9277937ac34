package com.dev.meathome.core.mutual

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The loading footer row of the paged lists. */
class LoadingVh(itemView: View) : RecyclerView.ViewHolder(itemView)
