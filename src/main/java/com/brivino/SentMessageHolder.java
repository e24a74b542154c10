/*
 * Row holder for the user's own messages. The constructor looks up its views once, and bind fills
 * them again for each message the holder is recycled to show.
 */
package com.brivino;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivino.model.ChatMessage;

import java.text.DateFormat;
import java.util.Date;

/**
 * A message the user sent. A file still being uploaded shows a progress bar instead of its time;
 * an uploaded file opens on a tap.
 */
public class SentMessageHolder extends RecyclerView.ViewHolder {
    private final TextView messageText;
    private final TextView timeText;
    private final ProgressBar uploadProgress;
    private final Context context;

    SentMessageHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        messageText = itemView.findViewById(R.id.text_chat_message_me);
        timeText = itemView.findViewById(R.id.text_chat_timestamp_me);
        uploadProgress = itemView.findViewById(R.id.upload_progress);
    }

    void bind(final ChatMessage message) {
        messageText.setText(message.getMessage());
        // An UploadProgressChatMessage stands for a file that is still uploading, so its row swaps
        // the time for the progress bar.
        boolean uploading = message instanceof UploadProgressChatMessage;
        uploadProgress.setVisibility(uploading ? View.VISIBLE : View.GONE);
        timeText.setVisibility(uploading ? View.GONE : View.VISIBLE);
        // getDate is read as milliseconds since the epoch and shown in the short date and time
        // style of the device locale.
        timeText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(message.getDate())));
        // The message text doubles as the file reference passed to downloadFile. Taps work only
        // when the holder was built with a ChatActivity as its context.
        if (message.isFile() && !uploading && context instanceof ChatActivity) {
            messageText.setOnClickListener(v -> ((ChatActivity) context).downloadFile(message.getMessage()));
        } else {
            // holders are recycled: a text row must not keep a file row's click
            messageText.setOnClickListener(null);
        }
    }
}
