/*
 * Lists notifications in a RecyclerView, tinting each row's background by its action code and
 * switching the date, hour, description and clock icon between white and dark styles to match. The
 * adapter keeps the list it was given, and addNewPage appends to it as pages arrive.
 * onBindViewHolder asks the fragment for the next page when rows near the end are bound.
 * mNextPageAt holds the size at which the next request is allowed, so each page is requested once.
 * Every row's view carries its notification as a tag and sends clicks to the fragment.
 */
package br.com.nortarex.vivajacutinga.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.adapter.viewHolder.NotificationAndInboxViewHolder;
import br.com.nortarex.vivajacutinga.fragment.NotificationListFragment;
import br.com.nortarex.vivajacutinga.model.bean.Notification;
import br.com.nortarex.vivajacutinga.model.bean.Notification.NotificationAction;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {

    private List<Notification> mNotifications;
    private NotificationListFragment mNotificationListFragment;
    /**
     * The size the list must reach before a further page is requested. It starts at one page of 30
     * and grows by 30 per request.
     */
    private int mNextPageAt = 30;

    public NotificationAdapter(NotificationListFragment notificationListFragment, List<Notification> notificationList) {
        this.mNotifications = notificationList;
        mNotificationListFragment = notificationListFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationAndInboxViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row background must be a GradientDrawable, or this cast fails. mutate() gives the row
        // its own copy, as the rows' drawables otherwise share one colour.
        GradientDrawable gradientDrawable = (GradientDrawable) holder.itemView.getBackground().mutate();
        // getAcao() must be non-null, since every branch calls equals on it. An action matching no
        // branch leaves the recycled row's colours and icon as they were.
        Notification notification = mNotifications.get(position);
        // Action codes are compared by value with equals, top to bottom, and the first match sets
        // the colour.
        if (notification.getAcao().equals(NotificationAction.FALE_BEM.code)) {
            gradientDrawable.setColor(ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.notificationSpokeWell));
            // true marks the dark backgrounds, which take white text and the white clock icon.
            setViews(holder, true);
        } else if (notification.getAcao().equals(NotificationAction.FALE_MAL.code)) {
            gradientDrawable.setColor(ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.notificationSpokeBad));
            setViews(holder, true);
        } else if (notification.getAcao().equals(NotificationAction.NOVA_PESQUISA.code)
                || notification.getAcao().equals(NotificationAction.LEMBRETE_PESQUISA.code)
                || notification.getAcao().equals(NotificationAction.LEMBRETE_PESQUISA_HOJE.code)) {
            gradientDrawable.setColor(ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.notificationSurvey));
            setViews(holder, false);
        } else if (notification.getAcao().equals(NotificationAction.GANHADOR_SORTEIO.code)) {
            gradientDrawable.setColor(ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.notificationRaffleWinner));
            setViews(holder, false);
        } else if (notification.getAcao().equals(NotificationAction.INFORMAR_SORTEIO.code)) {
            gradientDrawable.setColor(ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.notificationRaffle));
            setViews(holder, true);
        } else if (notification.getAcao().equals(NotificationAction.INFORMATIVO.code)) {
            gradientDrawable.setColor(ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.white));
            // A white background needs the dark text style.
            setViews(holder, false);
        } else if (notification.getAcao().equals(NotificationAction.NOVO_EVENTO.code)
                || notification.getAcao().equals(NotificationAction.LEMBRETE_EVENTO.code)
                || notification.getAcao().equals(NotificationAction.LEMBRETE_EVENTO_HOJE.code)) {
            gradientDrawable.setColor(ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.notificationEvent));
            setViews(holder, false);
        } else if (notification.getAcao().equals(NotificationAction.NOVA_CAMPANHA.code)) {
            gradientDrawable.setColor(ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.notificationAd));
            setViews(holder, false);
        } else if (notification.getAcao().equals(NotificationAction.LIKE.code)
                || notification.getAcao().equals(NotificationAction.COMENTARIO.code)
                || notification.getAcao().equals(NotificationAction.NOVO_POST.code)) {
            gradientDrawable.setColor(ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.notificationFeed));
            setViews(holder, true);
        }

        // Rows come only from onCreateViewHolder, so every holder is a
        // NotificationAndInboxViewHolder.
        NotificationAndInboxViewHolder inboxViewHolder = (NotificationAndInboxViewHolder) holder;

        // A bind within the last 10 rows asks for the next page once per full page loaded, so
        // later binds before it arrives neither skip nor repeat a page.
        if (mNotifications.size() >= mNextPageAt
                && position >= getItemCount() - 10) {
            // Example: with 30 rows, binding position 20 sets the mark to 60 and requests a page,
            // and positions 21 to 29 then fail the size test. If that page brings 30 more, binding
            // position 50 fires and sets 90. A page under 30 rows leaves the list below the mark,
            // so no further request follows.
            mNextPageAt = mNotifications.size() + 30;
            mNotificationListFragment.loadNextPage();
        }

        // The tag carries the notification on the view that the fragment's click listener
        // receives.
        holder.itemView.setTag(notification);
        inboxViewHolder.bind(notification);

        // Set on every bind, with the fragment itself as the listener for all rows.
        holder.itemView.setOnClickListener(mNotificationListFragment);
    }

    /**
     * Only the four views named here change. false gives the notificationDate and notificationText
     * colours with the black clock icon.
     */
    private void setViews(RecyclerView.ViewHolder holder, boolean isBackgroundhardColor) {
        ((TextView) holder.itemView.findViewById(R.id.row_notification_date))
                .setTextColor(isBackgroundhardColor
                        ? Color.WHITE
                        : ContextCompat
                        .getColor(holder.itemView.getContext(), R.color.notificationDate));

        ((TextView) holder.itemView.findViewById(R.id.row_notification_hour))
                .setTextColor(isBackgroundhardColor
                        ? Color.WHITE
                        : ContextCompat
                        .getColor(holder.itemView.getContext(), R.color.notificationDate));

        ((TextView) holder.itemView.findViewById(R.id.row_notification_description))
                .setTextColor(!isBackgroundhardColor
                        ? ContextCompat
                        .getColor(holder.itemView.getContext(), R.color.notificationText)
                        : Color.WHITE);

        ((ImageView) holder.itemView.findViewById(R.id.notification_icon))
                .setImageDrawable(isBackgroundhardColor
                        ? ContextCompat
                        .getDrawable(holder.itemView.getContext(), R.drawable.ic_clock_white)
                        : ContextCompat
                        .getDrawable(holder.itemView.getContext(), R.drawable.ic_clock_black));
    }

    @Override
    public int getItemCount() {
        return mNotifications.size();
    }

    public void addNewPage(List<Notification> notifications) {
        // A null or empty page changes nothing and triggers no redraw.
        if (notifications != null && notifications.size() > 0) {
            mNotifications.addAll(notifications);
            notifyDataSetChanged();
        }
    }
}
