/*
 * Builds the detail screen for one Local as a vertical list of two or three rows: an optional
 * horizontal media gallery, a details card, and a list of evaluations. The gallery row exists only
 * when midias holds at least one item whose main flag is false; getItemCount, getItemViewType and
 * onBindViewHolder each repeat that test so row positions and types stay consistent. Binding the
 * details row calls setDetails, which fills the text fields and then setEvaluationsRow, and both
 * use clearAllSelections to light a prefix of indicator children.
 */
package br.com.nortarex.vivajacutinga.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.adapter.viewHolder.LocalGalleryViewHolder
import br.com.nortarex.vivajacutinga.model.bean.Local

/**
 * The shared onClickListener is attached to the details row's start-evaluation view and is also
 * handed to each EvaluationAdapter.
 */
class LocalDetailsAdapter(val onClickListener: View.OnClickListener, val local: Local) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){


    /**
     * Position and view-type constants share values (0 and 1), so without a gallery, position 0
     * maps to DETAILS rather than GALLERY.
     */
    var GALLERY_POSTION = 0
        private set
    val DETAILS_POSITION = 1
    var GALLERY = 0
        private set
    val DETAILS = 1
    val EVALUATIONS = 2

    /**
     * With a non-main media item, positions 0, 1 and 2 map to GALLERY, DETAILS and EVALUATIONS;
     * otherwise position 0 is DETAILS and every later position is EVALUATIONS.
     */
    override fun getItemViewType(position: Int): Int {
        local.midias?.filter { !it.main }?.let{
            if(it.isNotEmpty()){
                return when(position){
                    GALLERY_POSTION -> GALLERY
                    DETAILS_POSITION -> DETAILS
                    else -> EVALUATIONS
                }
            }
        }
        return when (position) {
            GALLERY_POSTION -> DETAILS
            else -> EVALUATIONS
        }
    }

    /**
     * All three layouts are wrapped in the same LocalGalleryViewHolder type; onBindViewHolder
     * tells the rows apart by position only.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                GALLERY -> LocalGalleryViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.row_gallery, parent, false))
                DETAILS -> LocalGalleryViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.row_local_details, parent, false))
                else -> LocalGalleryViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.row_evaluation_list, parent, false))
            }

    /**
     * Returns 3 when the gallery row is present and 2 otherwise, matching the positions
     * getItemViewType hands out.
     */
    override fun getItemCount(): Int {
    local.midias?.filter { !it.main }?.let{
        if(it.isNotEmpty()){
            return 3
        }
     }
        return 2
    }

    /**
     * Chooses what to bind by position, re-running the non-main media test to decide whether each
     * position holds the gallery, the details or the evaluations row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when(position){
            GALLERY_POSTION -> {
                local.midias?.filter { !it.main }?.let{
                    if(it.isNotEmpty()){
                        // Each bind replaces the layout manager, snap helper and adapter on the
                        // nested horizontal list, so a recycled row shows the current gallery
                        // items.
                        val localGalleryList = holder?.itemView?.findViewById<View>(R.id.local_gallery_list) as RecyclerView
                        localGalleryList.setHasFixedSize(true)
                        localGalleryList.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
                        val snapHelper = LinearSnapHelper()
                        snapHelper.attachToRecyclerView(localGalleryList)
                        val galleryItems = local.midias!!.filter { !it.main }
                        localGalleryList.adapter = GalleryAdapter(null, galleryItems)
                        localGalleryList.visibility = View.VISIBLE
                        // Returning here skips the setDetails call below, which handles position 0
                        // when there is no gallery.
                        return
                    }
                }
                setDetails(holder)
            }
            DETAILS_POSITION -> {
                local.midias?.filter { !it.main }?.let{
                    if(it.isNotEmpty()){
                        setDetails(holder)
                        return
                    }
                }
                // Position 1 reaches this point only when there is no gallery, so it holds the
                // evaluations row.
                val evaluationList = holder?.itemView?.findViewById<View>(R.id.evaluation_list) as RecyclerView
                evaluationList.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.VERTICAL, false)
                // The nested adapter is set only for a non-null, non-empty avaliacoes, so an empty
                // list leaves the row without an adapter.
                local.avaliacoes?.let{
                    if(it.isNotEmpty()){
                        evaluationList.adapter = EvaluationAdapter(onClickListener, local.avaliacoes!!)
                    }
                }
            }
            else -> {
                val evaluationList = holder?.itemView?.findViewById<View>(R.id.evaluation_list) as RecyclerView
                evaluationList.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.VERTICAL, false)
                local.avaliacoes?.let{
                    if(it.isNotEmpty()){
                        evaluationList.adapter = EvaluationAdapter(onClickListener, local.avaliacoes!!)
                    }
                }
            }
        }
    }

    /**
     * Expects the holder to be a details row; local.valor must be non-null for the price
     * indicator.
     */
    fun setDetails(holder: RecyclerView.ViewHolder?) {
        holder?.itemView?.findViewById<View>(R.id.row_start_evaluation)!!.setOnClickListener(onClickListener)
        (holder.itemView.findViewById<View>(R.id.row_child_title) as TextView).text = local.nome
        (holder.itemView.findViewById<View>(R.id.row_child_address) as TextView).text = local.endereco
        val rowChildText = holder.itemView.findViewById<View>(R.id.row_child_text) as TextView
        rowChildText.text = local.texto
        (holder.itemView.findViewById<View>(R.id.row_child_hours) as TextView).text = local.horarios
        (holder.itemView.findViewById<View>(R.id.row_child_specialties) as TextView).text = local.especialidades

        // Hides the specialties block when especialidades is null or empty.
        if (local.especialidades.isNullOrEmpty()) {
            holder.itemView.findViewById<View>(R.id.specialties_container).visibility = View.GONE
        }

        // valor acts as a count of lit price symbols: valor 3 gives index 2, selecting children 0,
        // 1 and 2.
        clearAllSelections(holder.itemView.findViewById<View>(R.id.row_child_dollar_container) as ViewGroup, local.valor!! - 1)

        (holder.itemView.findViewById<View>(R.id.row_child_contacts) as TextView).text = local.contatos

        setEvaluationsRow(holder)
    }

    /**
     * Touches the evaluation summary only when avaliacoes is non-empty, and only then makes that
     * block visible.
     */
    fun setEvaluationsRow(holder: RecyclerView.ViewHolder?) {
        local.avaliacoes?.let{
            if(it.isNotEmpty()){
                (holder?.itemView?.findViewById<View>(R.id.row_child_evaluations_number) as TextView).text = String.format(holder.itemView.context.getString(R.string.local_number_evaluations), local.avaliacoes?.size)
                //TODO Meio nóia calcular isso client side
                val calculateratings = local.avaliacoes!!.sumBy { it.nota!! }.toDouble() / local.avaliacoes!!.size
                (holder.itemView.findViewById<View>(R.id.row_child_evaluations_average) as TextView).text = String.format("%.1f", calculateratings)
                // The average is the sum of each nota divided by the count: notas 4 and 5 give
                // 4.5, shown as "4.5" formatted in the default locale.
                val childStarsContainer = holder.itemView.findViewById<View>(R.id.row_child_stars_container) as ViewGroup
                // Stars round the average up: 4.5 becomes 5, index 4, so all five first children
                // are selected.
                clearAllSelections(childStarsContainer, Math.ceil(calculateratings).toInt() - 1)
                holder.itemView.findViewById<View>(R.id.row_child_evaluations)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Selects each child whose index is at most savedPosition and clears the rest; a savedPosition
     * of -1 clears every child.
     */
    fun clearAllSelections(starContainer: ViewGroup, savedPosition: Int) {
        for (i in 0..starContainer.childCount - 1) {
            starContainer.getChildAt(i)?.isSelected = i <= savedPosition
        }
    }
}
