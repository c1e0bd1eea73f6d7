/*
 * Binds a mutable list of Evento objects to event rows, each with a name, a start date, the main
 * photo and a follow toggle, and animates that list toward a filtered subset. Every row shares the
 * constructor's click listener, which learns the tapped event from the Evento stored in
 * itemView.tag. filter chooses which events to keep, and animateTo then edits eventList in place
 * through removeItem, addItem and moveItem, so RecyclerView is told about each change as it
 * happens.
 */
package br.com.nortarex.vivajacutinga.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.adapter.viewHolder.EventViewHolder
import br.com.nortarex.vivajacutinga.connection.controller.EventController
import br.com.nortarex.vivajacutinga.model.bean.Evento
import br.com.nortarex.vivajacutinga.util.ImageLoader
import br.com.nortarex.vivajacutinga.util.IntentUtil

import com.bumptech.glide.Glide

class EventAdapter(val onClickListener: View.OnClickListener,
                   val eventList: MutableList<Evento>,
                   val eventController: EventController) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.row_event, parent, false)

        val holder: RecyclerView.ViewHolder = EventViewHolder(view)
        // Every row shares this one listener, so it tells rows apart only through the Evento tag
        // set in onBindViewHolder.
        holder.itemView.setOnClickListener(onClickListener)

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val event = eventList[position]

        holder?.itemView?.tag = event
        (holder?.itemView?.findViewById(R.id.row_child_title) as TextView).text = event.nome
        (holder.itemView.findViewById(R.id.row_child_date) as TextView).text = String.format(holder.itemView.context.getString(R.string.date), event.dataInicio?.getDayOfMonth(), event.dataInicio!!.getMonth() + 1, event.dataInicio?.getYear())

        // A recycled row drops the previous event's photo first.
        Glide.clear(holder.itemView.findViewById<ImageView>(R.id.photo_circle))
        (holder.itemView.findViewById(R.id.photo_circle) as ImageView).setImageResource(R.drawable.placeholder_image)
        if (event.midias != null) {
            // Only media flagged main count, and only the first of them is loaded; when there is
            // none, the placeholder set just above stays.
            event.midias!!.filter { it.main }.takeIf { it.isNotEmpty() }?.run {
                ImageLoader.loadImage(this.first().url, holder.itemView.findViewById(R.id.photo_circle) as ImageView)
            }
        }

        // Both branches set the selection and the text, so a recycled row never keeps the previous
        // event's follow state. A follow tapped on the row (isFollowed) wins over usuariosSeguindo.
        if (event.isFollowed ?: (event.usuariosSeguindo != null && event.usuariosSeguindo!!.filter { it.id == App.getCurrentLoggedUser(holder.itemView.context).id }.isNotEmpty())) {
            holder.itemView.findViewById<View>(R.id.event_follow).isSelected = true
            (holder.itemView.findViewById(R.id.event_follow) as TextView).text = holder.itemView.context.getString(R.string.event_following)
        } else {
            holder.itemView.findViewById<View>(R.id.event_follow).isSelected = false
            (holder.itemView.findViewById(R.id.event_follow) as TextView).text = holder.itemView.context.getString(R.string.event_follow)
        }

        // The click reads the view's selected state at tap time rather than at bind time, so
        // repeated taps alternate between follow and unfollow.
        holder.itemView.findViewById<View>(R.id.event_follow).setOnClickListener {
            if (holder.itemView.findViewById<View>(R.id.event_follow).isSelected) {
                holder.itemView.findViewById<View>(R.id.event_follow).isSelected = false
                eventController.unFollowEvent(event.id!!)
                // Storing the choice on the Evento makes later binds use isFollowed instead of
                // scanning usuariosSeguindo; event.id must be non-null here or the !! throws.
                event.isFollowed = false
                holder.itemView?.tag = event
            } else {
                holder.itemView.findViewById<View>(R.id.event_follow).isSelected = true
                eventController.followEvent(event.id!!)
                event.isFollowed = true
                holder.itemView?.tag = event
            }
            // Binding the row again shows the new state with its text.
            notifyItemChanged(holder.adapterPosition)
        }
        holder.itemView.findViewById<View>(R.id.place_btn_go).setOnClickListener {
            IntentUtil.navigateTo(holder.itemView.context, event.endereco)
        }
    }

    override fun getItemCount(): Int {
        return eventList.size
    }

    /**
     * An empty query restores the whole original list; otherwise only events whose nome contains
     * the query are kept, matched case-sensitively and in their original order. A null nome in
     * original throws on the !!.
     */
    fun filter(query: String, original: List<Evento>) {
        val aux = ArrayList<Evento>()
        if (query.isEmpty()) {
            animateTo(original)
        } else {
            val result = original.indices.filter { original[it].nome!!.contains(query) }

            for (index in result) {
                aux.add(original[index])
            }
            animateTo(aux)
        }
    }

    /**
     * The list is changed before the notify call, so RecyclerView sees the item count it was told
     * about.
     */
    fun removeItem(position: Int): Evento {
        val event = eventList.removeAt(position)
        notifyItemRemoved(position)
        return event
    }

    /**
     * A null position appends the item at the end, the index the item count had before the insert.
     */
    fun addItem(position: Int?, model: Evento) {
        val index = position ?: itemCount
        eventList.add(index, model)
        notifyItemInserted(index)
    }

    fun moveItem(fromPosition: Int, toPosition: Int) {
        val model = eventList.removeAt(fromPosition)
        eventList.add(toPosition, model)
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * The passes must run in this order, removals then additions then moves. Example: eventList
     * [A, B, C] animating to [C, A] removes B to give [A, C], adds nothing, then at toPosition 1
     * moves A from index 0 to give [C, A]. Matching uses Evento's equals through contains and
     * indexOf.
     */
    fun animateTo(models: List<Evento>) {
        applyAndAnimateRemovals(models)
        applyAndAnimateAdditions(models)
        applyAndAnimateMovedItems(models)
    }

    private fun applyAndAnimateRemovals(newModels: List<Evento>) {
        // Walking from the end keeps the indices of items not yet visited valid after each
        // removeAt.
        for (i in eventList.indices.reversed()) {
            val model = eventList[i]
            if (!newModels.contains(model)) {
                removeItem(i)
            }
        }
    }

    private fun applyAndAnimateAdditions(newModels: List<Evento>) {
        // Because the removals already ran, every earlier model of newModels is already in
        // eventList, so index i is always a valid insert point.
        for (i in 0..newModels.size - 1) {
            val model = newModels[i]
            if (!eventList.contains(model)) {
                addItem(i, model)
            }
        }
    }

    private fun applyAndAnimateMovedItems(newModels: List<Evento>) {
        // Each model is moved into its target slot from the last target back to the first; a model
        // that indexOf cannot find is skipped.
        for (toPosition in newModels.indices.reversed()) {
            val model = newModels[toPosition]
            val fromPosition = eventList.indexOf(model)
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition)
            }
        }
    }

}
