/*
 * Fills one list row from either an Inbox or a Notification object. bind checks the runtime type
 * and writes text, dates and colours into views found in the row. The date view is shared by both
 * branches, and any other object type leaves the row unchanged.
 */
package br.com.nortarex.vivajacutinga.adapter.viewHolder

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.model.bean.Inbox
import br.com.nortarex.vivajacutinga.model.bean.Notification

import java.text.DateFormatSymbols

class NotificationAndInboxViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Looked up once when the holder is built and reused by every bind call, while the other views
     * are found again on each call.
     */
    private val date : TextView

    init {
        date = itemView.findViewById(R.id.row_notification_date) as TextView
    }

    fun bind(obj: Any) {
        if (obj is Inbox) {
            val topLabel : TextView = itemView.findViewById(R.id.row_top_label) as TextView
            val inbox_message : TextView = itemView.findViewById(R.id.row_inbox_message) as TextView

            // Only the exact type "FALE_BEM" picks the spoke-well label; any other value,
            // including null, picks the spoke-bad label.
            topLabel.text = itemView.context.getString(if (obj.type == "FALE_BEM") R.string.inbox_spoke_well else R.string.inbox_spoke_bad)
            inbox_message.text = obj.ultimaMensagem
            // The inbox_date resource receives the day, the month name from DateFormatSymbols in
            // the device's default locale, and the year as a string.
            date.text = String.format(itemView.context.getString(R.string.inbox_date), obj.ultimoTimestamp.dayOfMonth, DateFormatSymbols().months[obj.ultimoTimestamp.month], obj.ultimoTimestamp.year.toInt().toString())

            // Both branches set a colour on all three views, so a recycled row never keeps the
            // colour of the item it showed before.
            if (obj.visualizada) {
                topLabel.setTextColor(Color.WHITE)
                inbox_message.setTextColor(Color.WHITE)
                date.setTextColor(Color.WHITE)
            } else {
                topLabel.setTextColor(Color.BLACK)
                inbox_message.setTextColor(Color.BLACK)
                date.setTextColor(Color.BLACK)
            }
        } else if (obj is Notification) {
            val hour : TextView = itemView.findViewById(R.id.row_notification_hour) as TextView
            val icon : View = itemView.findViewById(R.id.notification_icon)
            val description : TextView = itemView.findViewById(R.id.row_notification_description) as TextView

            // Notification rows force the icon visible but set no text colour, so the colour comes
            // from the layout or from an earlier bind.
            icon.visibility = View.VISIBLE
            description.text = obj.texto
            date.text = String.format(itemView.context.getString(R.string.inbox_date), obj.dataCriacao.dayOfMonth, DateFormatSymbols().months[obj.dataCriacao.month], obj.dataCriacao.year.toInt().toString())
            hour.text = String.format(itemView.context.getString(R.string.application_label_hour_and_minute), obj.dataCriacao.hourOfDay, obj.dataCriacao.minute)
        }
    }
}
