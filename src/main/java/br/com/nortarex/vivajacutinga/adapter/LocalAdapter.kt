/*
 * Shows a mutable list of places with name, address, main photo, rating count, average and a star
 * row, plus a button that starts navigation to the address. A name query narrows the list through
 * animateTo, which turns the current list into the target in three passes: removals, additions,
 * then moves. Each pass reports item-level notifications, so the RecyclerView animates the
 * changes. Items are matched with Local's equals. Row taps go to one listener supplied by the
 * caller, which can read the bound place from the row's tag.
 */
package br.com.nortarex.vivajacutinga.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.adapter.viewHolder.LocalViewHolder
import br.com.nortarex.vivajacutinga.model.bean.Local
import br.com.nortarex.vivajacutinga.util.ImageLoader
import br.com.nortarex.vivajacutinga.util.IntentUtil

import com.bumptech.glide.Glide

import kotlin.math.ceil

class LocalAdapter(val onClickListener: View.OnClickListener, val localList: MutableList<Local>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Selects the first savedPosition + 1 stars and deselects the rest, so a negative position
     * clears them all; an average of 3.2 gives ceil(3.2) - 1 = 3, which selects stars 0 to 3.
     */
    fun clearAllSelections(starContainer: ViewGroup, savedPosition: Int) {
        for (i in 0..(starContainer.childCount - 1))
            starContainer.getChildAt(i)?.isSelected = (i <= savedPosition)
    }
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.row_local, parent, false)
        val holder = LocalViewHolder(view)

        // The listener is set once per holder, not per bind; rows are told apart through the tag
        // set in onBindViewHolder.
        holder.itemView.setOnClickListener(onClickListener)

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val local = localList[position]

        holder?.itemView?.tag = local
        (holder?.itemView?.findViewById(R.id.row_child_title) as TextView).text = local.nome
        (holder.itemView.findViewById(R.id.row_child_address) as TextView).text = local.endereco
        val midias = local.midias
        // A recycled row drops the previous place's photo first.
        Glide.clear(holder.itemView.findViewById<ImageView>(R.id.photo_circle))
        (holder.itemView.findViewById(R.id.photo_circle) as ImageView).setImageResource(R.drawable.placeholder_image)
        // Only media flagged main are considered, and the first of them is shown; without one the
        // placeholder stays.
        if (midias != null && midias.isNotEmpty()) {
            val midia = midias.filter { it.main }
            if (midia.isNotEmpty()) {
                val url = midia.first().url
                ImageLoader.loadImage(url, holder.itemView.findViewById(R.id.photo_circle) as ImageView)
            }
        }

        val avaliacoes = local.avaliacoes
        if (avaliacoes != null && avaliacoes.isNotEmpty()) {

            // A count above one uses the formatted plural string, and exactly one uses the
            // singular text.
            if (avaliacoes.size > 1)
                (holder.itemView.findViewById(R.id.row_child_evaluations_number) as TextView).text = String.format(holder.itemView.context.getString(R.string.local_number_evaluations), avaliacoes.size)
            else
                (holder.itemView.findViewById(R.id.row_child_evaluations_number) as TextView).text = holder.itemView.context.getString(R.string.local_one_evaluation)


            // Every rating must have a non-null nota here; the average is computed in floating
            // point, so notes 4, 5 and 3 give 12 / 3.0 = 4.0, formatted with the default locale's
            // decimal separator.
            val sum: Int = avaliacoes.sumBy { it.nota!! }
            val average: Double = (sum) / avaliacoes.size.toDouble()

            (holder.itemView.findViewById(R.id.row_child_evaluations_average) as TextView).text = String.format("%.1f", average)

            val starContainer = holder.itemView.findViewById(R.id.row_child_stars_container) as ViewGroup
            clearAllSelections(starContainer, ceil(average).toInt() - 1)

            holder.itemView.findViewById<View>(R.id.row_child_evaluations).visibility = View.VISIBLE


        } else {
            // A recycled row hides the previous place's ratings.
            holder.itemView.findViewById<View>(R.id.row_child_evaluations).visibility = View.GONE
        }

        // Set on every bind so the button navigates to the address of the place currently shown.
        holder.itemView.findViewById<View>(R.id.place_btn_go).setOnClickListener {

            IntentUtil.navigateTo(holder.itemView.context, local.endereco)
        }

    }

    override fun getItemCount(): Int {
        return localList.size
    }

    /**
     * An empty query restores the whole original list; otherwise only places whose name contains
     * the query, case-sensitively, are kept. Filtering always starts from original rather than the
     * current list, so a query can both narrow and widen the list.
     */
    fun filter(query: String, original: List<Local>) {
        if (query.isEmpty()) {
            animateTo(original)
        } else {
            animateTo(original.filter { it.nome!!.contains(query) })
        }
    }

    fun removeItem(position: Int): Local {
        val model = localList.removeAt(position)
        notifyItemRemoved(position)
        return model
    }

    fun addItem(position: Int?, model: Local) {
        // A null position appends at the end, the index the item count had before the insert.
        val index = position ?: itemCount
        localList.add(index, model)
        notifyItemInserted(index)
    }

    /**
     * Removing and re-inserting shifts the items in between by one, which is the change
     * notifyItemMoved reports.
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        val model = localList.removeAt(fromPosition)
        localList.add(toPosition, model)
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * The order matters: after removals and additions the list holds the same items as the target,
     * so the last pass only has to reorder them.
     */
    fun animateTo(models: List<Local>) {
        applyAndAnimateRemovals(models)
        applyAndAnimateAdditions(models)
        applyAndAnimateMovedItems(models)
    }

    private fun applyAndAnimateRemovals(newModels: List<Local>) {
        // Walks from the end so that removing an item does not shift the indices still to be
        // visited.
        for (i in (localList.size - 1) downTo 0) {
            val model = localList[i]
            if (!newModels.contains(model)) {
                removeItem(i)
            }
        }
    }

    private fun applyAndAnimateAdditions(newModels: List<Local>) {
        var i = 0
        val count = newModels.size
        // Each missing item is inserted at its target index; by then all earlier target items are
        // present, so the index never exceeds the list size.
        while (i < count) {
            val model = newModels[i]
            if (!localList.contains(model)) {
                addItem(i, model)
            }
            i += 1
        }
    }

    private fun applyAndAnimateMovedItems(newModels: List<Local>) {
        // Goes from the last target position down and moves each item whose index differs; for [A,
        // C, B] with target [A, B, C], position 2 takes C from index 1, giving [A, B, C], and B
        // then needs no move.
        for (toPosition in newModels.indices.reversed()) {
            val model = newModels[toPosition]
            val fromPosition = localList.indexOf(model)
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition)
            }
        }
    }
}
