/*
 * Shows a filter list in one RecyclerView: a type header at position 0, one row per
 * eventFilter.tipos entry, a region header, then one row per regioes entry. getItemViewType
 * recomputes REGION_POSITION on every call, and onBindViewHolder reads the value that was stored
 * last. Only content rows get the shared click listener, and each of them stores its adapter
 * position in itemView.tag for that listener.
 */
package br.com.nortarex.vivajacutinga.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.adapter.viewHolder.EventFilterContentViewHolder
import br.com.nortarex.vivajacutinga.adapter.viewHolder.EventFilterHeaderViewHolder
import br.com.nortarex.vivajacutinga.model.bean.EventFilter

class EventFilterAdapter(val onClickListener: View.OnClickListener,
                         val eventFilter: EventFilter) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    var REGION_POSITION: Int = 0
    val HEADER: Int = 1
    var CONTENT: Int = 0
        private set
    var TYPE_POSITION : Int = 0
        private set

    override fun getItemViewType(position: Int): Int {
        // The region header comes right after the type header and all type rows
        REGION_POSITION = eventFilter.tipos!!.size+1

        // Example: with 3 tipos, REGION_POSITION is 4, so positions 0 and 4 are headers, and
        // positions 1–3 and 5 onward are content rows.
        return if(position == TYPE_POSITION || position == REGION_POSITION) HEADER else CONTENT
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        var holder : RecyclerView.ViewHolder

        if(viewType == HEADER){
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.row_parent_event_filter, parent, false)

            holder = EventFilterHeaderViewHolder(view)
        }else{
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.row_child_event_filter, parent, false)
            holder = EventFilterContentViewHolder(view)
            // Only content rows receive the listener; header rows are not wired to it.
            holder.itemView.setOnClickListener(onClickListener)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if(position == TYPE_POSITION || position == REGION_POSITION){
            if(position == TYPE_POSITION)
                (holder?.itemView?.findViewById(R.id.row_parent_header) as TextView).text = holder.itemView.context.getString(R.string.event_filter_type)
            else
                (holder?.itemView?.findViewById(R.id.row_parent_header) as TextView).text = holder.itemView.context.getString(R.string.event_filter_region)
        }else{
            if (position < REGION_POSITION) {
                if (eventFilter.tipos!!.isNotEmpty()) {
                    // Type rows start right after the header at 0, so position 1 maps to tipos[0].
                    val tipo = eventFilter.tipos!![position - 1]

                    holder?.itemView?.tag = position
                    // A null isChecked leaves the checkbox's selected state as the recycled view
                    // already had it.
                    tipo.isChecked?.let { (holder?.itemView?.findViewById(R.id.checkbox) as ImageView).isSelected = it }
                    (holder?.itemView?.findViewById(R.id.filter) as TextView).text = tipo.descricao
                }
            }else if(eventFilter.regioes!!.isNotEmpty()){
                // Subtracting tipos.size and the two headers gives the region index: with 3 tipos,
                // position 5 maps to regioes[0].
                val regiao = eventFilter.regioes!![position - eventFilter.tipos!!.size - 2]

                holder?.itemView?.tag = position
                regiao.isChecked?.let { (holder?.itemView?.findViewById(R.id.checkbox) as ImageView).isSelected = it }
                (holder?.itemView?.findViewById(R.id.filter) as TextView).text = regiao.descricao
            }
        }
    }

    override fun getItemCount(): Int {
        // The count is the two header rows plus every type and every region; both lists must be
        // non-null or the !! throws.
        return eventFilter.tipos!!.size + eventFilter.regioes!!.size + 2
    }
}
