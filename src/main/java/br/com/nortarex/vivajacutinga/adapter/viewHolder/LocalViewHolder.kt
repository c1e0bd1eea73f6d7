/*
 * Wraps a RecyclerView row view and adds no fields or binding.
 */
package br.com.nortarex.vivajacutinga.adapter.viewHolder

import android.support.v7.widget.RecyclerView
import android.view.View

class LocalViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
}
