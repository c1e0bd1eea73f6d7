/*
 * Shows a chat thread in a RecyclerView, one row per Message, using a layout with an image slot
 * when the message has media and a text-only one otherwise. The adapter keeps the list it was
 * given and changes it in place. updateList replaces its contents with a server page,
 * addNewMessage appends a locally typed reply, and each redraws the whole list. The RecyclerView
 * is captured only when a row is first created, so the scrolling calls depend on
 * onCreateViewHolder having run at least once. Binding a row near the end of a full page asks the
 * fragment for the next page.
 */
package br.com.nortarex.vivajacutinga.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.fragment.InboxChatFragment;
import br.com.nortarex.vivajacutinga.model.bean.Message;
import br.com.nortarex.vivajacutinga.util.Constants;
import br.com.nortarex.vivajacutinga.util.ImageLoader;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unchecked")
public class InboxChatAdapter extends RecyclerView.Adapter {

    private List<Message> mMessages;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder to choose the
     * row layout.
     */
    private final int THERE_IS_NOT_IMAGE = 0;
    private final int THERE_IS_IMAGE = 1;

    /**
     * Set from onCreateViewHolder's parent, which is the RecyclerView itself, and null until the
     * first row is created.
     */
    private RecyclerView mRecyclerView;

    private InboxChatFragment mInboxChatFragment;
    private LayoutInflater mLayoutInflater;

    public InboxChatAdapter(InboxChatFragment chatFragment, List<Message> messages) {
        mMessages = messages;
        this.mInboxChatFragment = chatFragment;
        this.mLayoutInflater = LayoutInflater.from(chatFragment.getContext());
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-null media object selects the image layout, and the text is shown in both
        // layouts.
        return mMessages.get(position).getMidia() != null ? THERE_IS_IMAGE : THERE_IS_NOT_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mRecyclerView = (RecyclerView) parent;

        MessageConversationViewHolder holder;

        if (viewType == THERE_IS_IMAGE) {
            holder = new MessageConversationViewHolder(
                    mLayoutInflater.inflate(R.layout.row_image_message, parent, false));
        } else {
            holder = new MessageConversationViewHolder(
                    mLayoutInflater.inflate(R.layout.row_message, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageConversationViewHolder) {
            MessageConversationViewHolder messageConversationHolder = (MessageConversationViewHolder) holder;
            Message message = mMessages.get(position);

            messageConversationHolder.bind(message);
            handleMessagesVisibility(message.isMensagemDoUsuarioMobile(), messageConversationHolder);

            // This fires when the row five from the end is bound, but only once the list holds at
            // least a full page. For example, with 40 messages and 40 at least MAX_PAGE_SIZE,
            // binding position 35 requests the next page.
            if (mMessages.size() >= Constants.MAX_PAGE_SIZE && position == getItemCount() - 5) {
                mInboxChatFragment.loadNextPage();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    public void updateList(List<Message> messageList) {
        // The server's list, oldest first, replaces the shown one; it also holds the replies that
        // addNewMessage showed before the server had them.
        mMessages.clear();
        mMessages.addAll(messageList);

        notifyDataSetChanged();
        // With no row created yet there is no RecyclerView to scroll, and the redraw alone still
        // applies.
        if (mRecyclerView != null)
            mRecyclerView.smoothScrollToPosition(getItemCount() - 1);

        LogHandler.i("MESSAGES", "size " + messageList.size());
    }

    public void addNewMessage(String message) {
        Message messageUser = new Message();
        messageUser.setTexto(message);
        // A local timestamp sends bind down its first branch, which takes the shown date from this
        // time.
        messageUser.setLocalTimestamp(new Date().getTime());
        messageUser.setMensagemDoUsuarioMobile(true);

        // Only the non-empty branch scrolls, since with an empty list no row may have been created
        // yet to set mRecyclerView.
        if (mMessages.size() > 0) {
            mMessages.add(messageUser);
            notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(getItemCount() - 1);
        } else {
            mMessages.add(messageUser);
            notifyDataSetChanged();
        }
    }

    private void handleMessagesVisibility(boolean isMobileUserMessage,
                                          @NonNull MessageConversationViewHolder messageConversationHolder) {

        View container = messageConversationHolder.itemView.findViewById(R.id.message_container);
        // The cast holds only while message_container is the row's root view, which RecyclerView
        // gives its own LayoutParams.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();

        // Both margins are set on every bind from API 17 on, so a recycled row that switches sides
        // doesn't keep the other side's margin. Below API 17 neither margin is touched.
        if (isMobileUserMessage) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Margins shift the bubble to one side of the row
                params.setMarginStart((int) mInboxChatFragment.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
                params.setMarginEnd(1);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginEnd((int) mInboxChatFragment.getResources()
                        .getDimension(R.dimen.activity_horizontal_margin));
                params.setMarginStart(1);
            }
        }
    }

    public void scroll(){
        // This jumps without animation, unlike the smooth scroll in updateList and addNewMessage,
        // and it expects mRecyclerView to have been set.
        mRecyclerView.scrollToPosition(getItemCount() - 1);
    }

    private class MessageConversationViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate;
        TextView tvHour;
        ImageView imgIcon;
        TextView tvMessage;
        /**
         * This view exists only in the image layout, so it is looked up in bind when the message
         * has media.
         */
        ImageView messageImg;

        MessageConversationViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.row_message_date);
            tvHour = itemView.findViewById(R.id.row_message_hour);
            tvMessage = itemView.findViewById(R.id.row_message_text);
            imgIcon = itemView.findViewById(R.id.message_icon);

        }

        void bind(@NonNull Message message) {
            tvMessage.setText(message.getTexto());

            // The row background must be a GradientDrawable. Its color is set on every bind
            // because recycled rows keep the previous message's color; mutate() gives the row its
            // own copy, as the rows' drawables otherwise share one colour.
            GradientDrawable backgroundShape = (GradientDrawable) itemView.getBackground().mutate();
            backgroundShape.setColor(message.isMensagemDoUsuarioMobile()
                    ?
                    ContextCompat.getColor(imgIcon.getContext(), R.color.inboxUserColorMessage)
                    : Color.WHITE);

            if (message.getLocalTimestamp() != null) {
                // Messages added by addNewMessage carry a local timestamp and get their date from
                // the complete date pattern. Server messages build both date and hour from the
                // creation date's fields.
                SimpleDateFormat dateFormatter = new SimpleDateFormat(mInboxChatFragment
                        .getString(R.string.date_formatter_complete), Locale.getDefault());
                Date date = new Date(message.getLocalTimestamp());
                tvDate.setText(dateFormatter.format(date));
                tvHour.setText(String.format(mInboxChatFragment.getString(R.string.inbox_hour),
                        message.getDataCriacao().getHourOfDay(),
                        message.getDataCriacao().getMinute()));

            } else {
                tvHour.setText(String.format(mInboxChatFragment.getString(R.string.inbox_hour),
                        message.getDataCriacao().getHourOfDay(),
                        message.getDataCriacao().getMinute()));
                // DateFormatSymbols() uses the default locale, and its getMonths() array is
                // zero-based, so a month value of 0 gives January's name.
                tvDate.setText(String.format(mInboxChatFragment.getString(R.string.inbox_date),
                        message.getDataCriacao().getDayOfMonth(),
                        new DateFormatSymbols().getMonths()[message.getDataCriacao().getMonth()],
                        message.getDataCriacao().getYear().toString()));
            }


            if (message.getMidia() != null) {
                messageImg = itemView.findViewById(R.id.message_image);
                ImageLoader.loadImage(message.getMidia().getUrl(), messageImg);
            }
        }
    }
}
