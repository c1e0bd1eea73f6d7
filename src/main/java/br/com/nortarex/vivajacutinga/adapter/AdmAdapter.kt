/*
 * Lists an administration team in a RecyclerView under two header rows. The mayor header sits at
 * position 0, followed by a mayor row when any member's cargo is "PREFEITO", then the council
 * header and the "VEREADOR" members. getItemViewType works out COUNCIL_POSITION, and
 * onBindViewHolder uses it to decide whether a row shows a header, the mayor or the councillor at
 * a computed index. The shared flag keeps COUNCIL_POSITION and size updating until the first
 * member row is bound. Every row gets the same click listener, and member rows carry their Adm in
 * the view tag.
 */
package br.com.nortarex.vivajacutinga.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.adapter.viewHolder.AdmContentViewHolder
import br.com.nortarex.vivajacutinga.adapter.viewHolder.AdmHeaderViewHolder
import br.com.nortarex.vivajacutinga.model.bean.Adm
import br.com.nortarex.vivajacutinga.util.ImageLoader

import com.bumptech.glide.Glide

class AdmAdapter(val onClickListener: View.OnClickListener, var admTeam: List<Adm> ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until getItemViewType first runs, and the !! uses in onBindViewHolder depend on
     * that having happened. It is 2 when a mayor exists and 1 when none does.
     */
    var COUNCIL_POSITION   : Int? = null
    val MAYOR_POSITION     : Int  = 0

    /**
     * CONTENT and MAYOR_POSITION are both 0 but mean different things: one is a view-type code and
     * the other a list position.
     */
    val CONTENT      : Int  = 0
    val HEADER       : Int  = 1
    var flag         : Boolean = true
    var size : Int? = null

    override fun getItemViewType(position: Int): Int {

        // The header position is recomputed only while flag is set. After the first member row is
        // bound, admTeam is no longer checked.
        if (flag) {
            val prefeito = admTeam.filter {it.cargo == "PREFEITO"}
            COUNCIL_POSITION = when(prefeito.isNotEmpty()){
                true -> 2
                else -> 1
            }
        }

        return when (position) {
            MAYOR_POSITION   -> HEADER
            COUNCIL_POSITION -> HEADER
            else             -> CONTENT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

        // Header types inflate row_parent_adm, which holds the header text, and every other type
        // inflates row_child_adm, which holds the photo, name and party.
        val holder = when (viewType == HEADER) {
            true -> {
                val mView = LayoutInflater.from(parent?.context).inflate(R.layout.row_parent_adm, parent, false)
                AdmHeaderViewHolder(mView)
            }
            else -> {
                val mView = LayoutInflater.from(parent?.context).inflate(R.layout.row_child_adm, parent, false)
                AdmContentViewHolder(mView)
            }
        }
        // Header rows also get this listener but never have a member set in their tag.
        holder.itemView.setOnClickListener(onClickListener)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        when (position) {
            MAYOR_POSITION   ->  {
                (holder?.itemView?.findViewById(R.id.row_parent_header) as TextView).text = holder.itemView.context.getString(R.string.adm_mayor)
            }
            COUNCIL_POSITION -> {
                (holder?.itemView?.findViewById(R.id.row_parent_header) as TextView).text = holder.itemView.context.getString(R.string.adm_council)
            }
            else             ->  {
                // A recycled row drops the previous member's photo first.
                Glide.clear(holder!!.itemView.findViewById<ImageView>(R.id.photo_circle))
                holder.itemView.findViewById<ImageView>(R.id.photo_circle).setImageResource(R.drawable.placeholder_image)
                // This branch is reached only at position 1 when a mayor exists, because positions
                // 0 and 2 are headers. With no mayor, COUNCIL_POSITION is 1 and every member row
                // falls through to the councillor branch.
                if (position < COUNCIL_POSITION!! && COUNCIL_POSITION == 2) {
                    if (!admTeam.isEmpty()){

                        val filter = admTeam.filter { it.cargo == "PREFEITO" }
                        if (filter.isNotEmpty()){

                            // The one mayor row takes the first mayor; admTeam is left whole, so a
                            // row bound again shows the same member.
                            val prefeito = admTeam.filter { it.cargo == "PREFEITO"}.first()

                            flag = false

                            holder!!.itemView!!.tag = prefeito
                            (holder.itemView!!.findViewById(R.id.row_child_title) as TextView).text = prefeito.nome
                            (holder.itemView!!.findViewById(R.id.row_child_party) as TextView).text = prefeito.partido
                            // A member with no midia keeps the placeholder set above.
                            if (prefeito.midia != null){
                                val img = prefeito.midia?.url
                                ImageLoader.loadImage(img, holder.itemView.findViewById(R.id.photo_circle) as ImageView)
                            }
                        }
                    }
                } else {
                    if (!admTeam.isEmpty()) {
                        val filter = admTeam.filter { it.cargo == "VEREADOR" }
                        // Each councillor row takes the councillor at its own place below the
                        // council header.
                        if (filter.size > position - COUNCIL_POSITION!! - 1) {
                            // With a mayor, COUNCIL_POSITION is 2, so position 3 maps to
                            // councillor index 0 and position 5 to index 2. If there are fewer
                            // councillors than that index needs, the row keeps the placeholder
                            // image and its text is left unset.
                            val vereador = filter[position - COUNCIL_POSITION!! - 1]

                            flag = false

                            holder?.itemView?.tag = vereador
                            (holder?.itemView?.findViewById(R.id.row_child_title) as TextView).text = vereador.nome
                            (holder.itemView.findViewById(R.id.row_child_party) as TextView).text = vereador.partido
                            if (vereador.midia != null){
                                val img = vereador.midia?.url
                                ImageLoader.loadImage(img, holder.itemView.findViewById(R.id.photo_circle) as ImageView)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        if (flag) {
            // The two extra rows are the headers. One "PREFEITO" and three "VEREADOR" members give
            // 6 rows. The count stops updating once flag is cleared, when the first member row is
            // bound.
            size = admTeam.size + 2
        }
        // The non-null assertion holds because flag starts true, so the first call always sets
        // size.
        return size!!
    }
}
