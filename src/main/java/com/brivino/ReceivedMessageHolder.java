/*
 * View holder for chat messages from support, showing the sender name, a short date-time and
 * either text or a file entry. File entries show the file name as a link that asks ChatActivity to
 * download it. Media files also look for a thumbnail in the API client's temp folder and download
 * one when none is found, replacing the name with the image once it is available. boundMessage
 * records the current message so a late download does not paint onto a holder rebound to another
 * message.
 */
package com.brivino;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivino.model.ChatMessage;
import com.brivino.model.Status;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class ReceivedMessageHolder extends RecyclerView.ViewHolder {
    private final ImageView thumbnail;
    private final TextView messageText;
    private final TextView timeText;
    private final TextView nameText;
    private final Context context;
    private ChatMessage boundMessage;

    ReceivedMessageHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        nameText = itemView.findViewById(R.id.text_chat_user_other);
        timeText = itemView.findViewById(R.id.text_chat_timestamp_other);
        messageText = itemView.findViewById(R.id.text_chat_message_other);
        thumbnail = itemView.findViewById(R.id.thumbnail);
    }

    void bind(final ChatMessage message) {
        boundMessage = message;
        if (message.isFile()) {
            // Reset both views first, since a recycled holder may still show the previous
            // message's thumbnail.
            thumbnail.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            // in this case message is file name
            if (message.isMedia()) {
                setThumbnail(message.getMessage());
            }
            SpannableString spannableString = new SpannableString(message.getMessage());
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // Clicks are ignored unless the holder's context is a ChatActivity.
                    if (context instanceof ChatActivity) {
                        ((ChatActivity) context).downloadFile(message.getMessage());
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                }
            };
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
            spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            messageText.setText(spannableString);
            // The movement method is what lets the ClickableSpan receive taps; the transparent
            // highlight hides the tap background.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            messageText.setHighlightColor(Color.TRANSPARENT);
        } else {
            thumbnail.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message.getMessage());
        }
        if (message.getUsername() != null && !message.getUsername().isEmpty()) {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(message.getUsername());
        } else {
            nameText.setVisibility(View.GONE);
        }
        // The date value is taken as milliseconds since the epoch and formatted in the device's
        // short date and time style.
        timeText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(message.getDate())));
    }

    private void setThumbnail(String fileName) {
        // Every dot is replaced, so "photo.jpg" becomes "photo-thumbnail.jpg".
        String fileThumbName = fileName.replace(".", "-thumbnail.");
        // A stored file matches when its name up to the last hyphen equals, as a regex, the
        // thumbnail name up to its first dot; "photo-thumbnail-1.jpg" gives "photo-thumbnail",
        // which matches "photo-thumbnail.jpg".
        File[] files = new File(APIWrapper.getApi().getApiClient().getTempFolderPath()).listFiles((file, s) ->
                s.substring(0, s.lastIndexOf("-")).matches(fileThumbName.split("\\.")[0])
        );
        if (files != null && files.length > 0) {
            setThumbnail(files[0], fileName);
        } else {
            // file doesn't exists in cache folder
            final ChatMessage expected = boundMessage;
            APIWrapper.downloadFile(fileThumbName, callback -> {
                if (callback.getStatus() == Status.ValueEnum.OK) {
                    // Applied only if the holder still shows the message that started the
                    // download.
                    if (boundMessage == expected) {
                        setThumbnail(callback.getResult(), fileName);
                    }
                    ((ChatActivity) context).scrollToBottom();
                }
            });
        }
    }

    /**
     * Swaps the text for the decoded image; tapping the image downloads the full file by its
     * original name, not the thumbnail.
     */
    private void setThumbnail(File file, String fileName) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath()); // Loads a Bitmap from a file
        thumbnail.setVisibility(View.VISIBLE);
        thumbnail.setImageBitmap(bitmap);
        messageText.setVisibility(View.GONE);
        thumbnail.setOnClickListener(v -> ((ChatActivity) context).downloadFile(fileName));
    }
}
