/*
 * Row holder for system messages: the constructor looks up text_chat_system once, and bind only
 * sets its text, so a recycled holder needs no reset of listeners or visibility.
 */
package com.brivino;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivino.model.ChatMessage;

/**
 * A message of the system, such as a change of the ticket's state: its text alone.
 */
public class SystemMessageHolder extends RecyclerView.ViewHolder {
    private final TextView messageText;

    SystemMessageHolder(View itemView, Context context) {
        super(itemView);
        messageText = itemView.findViewById(R.id.text_chat_system);
    }

    void bind(ChatMessage message) {
        messageText.setText(message.getMessage());
    }
}
