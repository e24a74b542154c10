/*
 * Chat list adapter that keeps ChatMessage items in insertion order and shows each with one of
 * three holders: USER messages as sent, SUPPORT messages as received, and every other type as
 * system. Messages are only appended or removed, with each change reported to RecyclerView as a
 * targeted insert or remove rather than a full refresh.
 */
package com.brivino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivino.model.ChatMessage;
import com.brivino.model.ChatMessageType;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private static final int VIEW_TYPE_MESSAGE_SYSTEM = 3;
    private final List<ChatMessage> mMessageList = new ArrayList<>();
    /**
     * Passed to every holder it creates; the received holder uses it to reach ChatActivity for
     * downloads and scrolling.
     */
    private Context context;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void addData(List<ChatMessage> chatMessages) {
        int currentSize = mMessageList.size();
        mMessageList.addAll(chatMessages);
        // The new items occupy positions from the old size onward; with 3 existing and 2 added,
        // this reports an insert of 2 at position 3.
        notifyItemRangeInserted(currentSize, chatMessages.size());
    }

    public void addData(ChatMessage chatMessages) {
        mMessageList.add(chatMessages);
        notifyItemRangeInserted(mMessageList.size() - 1, 1);
    }

    public void removeData(ChatMessage chatMessages) {
        // The index is read before removal because the message can no longer be found afterwards.
        int index = mMessageList.indexOf(chatMessages);
        mMessageList.remove(chatMessages);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = mMessageList.get(position);

        // Any type other than USER or SUPPORT falls through to the system layout.
        if (message.getType() == ChatMessageType.USER) {
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_SENT;
        } else if (message.getType() == ChatMessageType.SUPPORT) {
            // If some other user sent the message
            return VIEW_TYPE_MESSAGE_RECEIVED;
        } else {
            // system type
            return VIEW_TYPE_MESSAGE_SYSTEM;
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_sent, parent, false);
            return new SentMessageHolder(view, context);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_recived, parent, false);
            return new ReceivedMessageHolder(view, context);
        } else if (viewType == VIEW_TYPE_MESSAGE_SYSTEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_system, parent, false);
            return new SystemMessageHolder(view, context);
        }

        // getItemViewType returns only the three known types, so this is reached only for a type
        // the adapter never reports.
        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = mMessageList.get(position);

        // The holder's view type is the one onCreateViewHolder built it for, so each cast matches
        // the holder class.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
                break;

            case VIEW_TYPE_MESSAGE_SYSTEM:
                ((SystemMessageHolder) holder).bind(message);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

}
