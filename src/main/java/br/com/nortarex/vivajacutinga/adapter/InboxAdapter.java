/*
 * Lists Inbox messages and colours each row's background by its type and by whether it has been
 * seen. Each row's view carries its Inbox as its tag, and the hosting fragment, set as the click
 * listener, receives the clicked view. Rows with a null type or seen flag are tagged but not
 * coloured, bound or made clickable.
 */
package br.com.nortarex.vivajacutinga.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.adapter.viewHolder.NotificationAndInboxViewHolder;
import br.com.nortarex.vivajacutinga.fragment.ListSpokeWellOrBadFragment;
import br.com.nortarex.vivajacutinga.model.bean.Inbox;

import java.util.List;

public class InboxAdapter extends
        RecyclerView.Adapter<NotificationAndInboxViewHolder> {

    /**
     * Passed straight to setOnClickListener, so this fragment type implements
     * View.OnClickListener.
     */
    private ListSpokeWellOrBadFragment mFragment;

    private List<Inbox> mInboxList;

    public InboxAdapter(ListSpokeWellOrBadFragment listSpokeWellOrBadFragment,
                             List<Inbox> inboxList) {
        mInboxList = inboxList;
        mFragment = listSpokeWellOrBadFragment;

    }

    @Override
    public NotificationAndInboxViewHolder onCreateViewHolder(
            final ViewGroup parent, int viewType) {

        return new NotificationAndInboxViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_inbox, parent, false));

    }

    @Override
    public void onBindViewHolder(final NotificationAndInboxViewHolder holder,
                                 final int position) {
        if (mInboxList != null && !mInboxList.isEmpty()) {

            Inbox inbox = mInboxList.get(position);

            // Tagged before the null checks, so even a row with missing fields carries its Inbox.
            holder.itemView.setTag(inbox);

            // The row background must be a GradientDrawable, or this cast fails. mutate() gives the
            // row its own copy, as the rows' drawables otherwise share one colour.
            GradientDrawable drawable = (GradientDrawable) holder.itemView.getBackground().mutate();

            // If either field is null the row is skipped, and a recycled view keeps its previous
            // colour, text and listener.
            if ((inbox.getVisualizada() != null) && (inbox.getType() != null)) {

                // Needs an exact match on "FALE_BEM"; any other type gets the bad colours.
                // Example: type "FALE_BEM" with getVisualizada() false gives
                // notificationWellNotSeen.
                if (inbox.getType().equals("FALE_BEM")) {
                    drawable.setColor(ContextCompat.getColor(holder.itemView.getContext(),
                            inbox.getVisualizada() ? R.color.notificationWellSeen
                                    : R.color.notificationWellNotSeen));

                } else {
                    drawable.setColor(ContextCompat.getColor(holder.itemView.getContext(),
                            inbox.getVisualizada() ? R.color.notificationBadSeen
                                    : R.color.notificationBadNotSeen));
                }

                holder.bind(inbox);
                holder.itemView.setOnClickListener(mFragment);
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, which matches the guard in onBindViewHolder.
        return mInboxList != null ? mInboxList.size() : 0;
    }
}
