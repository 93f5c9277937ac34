/*
 * Plain RecyclerView holder that only wraps its view and binds no data.
 */
package com.dev.meathome.core.mutual

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LoadingVh(itemView: View) : RecyclerView.ViewHolder(itemView)
