/*
 * Chat screen shown before a ticket exists. Pressing send on the keyboard calls createTicket with
 * the trimmed text. Once the server answers OK, the activity hands over to ChatActivity and closes
 * itself.
 */
package com.brivino;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivino.model.Status;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Opens a new ticket: the user's first message creates it, with the user's metadata, and the chat
 * of the ticket takes over.
 */
public class TicketActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views inflated below use it.
        setTheme(R.style.Theme_Support);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // files can be sent once the ticket exists
        findViewById(R.id.attachButton).setVisibility(View.GONE);

        TextInputEditText messageEditText = findViewById(R.id.chatMessage);
        messageEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's send action is handled; returning true consumes it even when the
            // text is blank and nothing is sent.
            if (actionId != EditorInfo.IME_ACTION_SEND) {
                return false;
            }
            String message = messageEditText.getText() == null ? "" : messageEditText.getText().toString().trim();
            if (!message.isEmpty()) {
                createTicket(message);
            }
            return true;
        });
    }

    private void createTicket(String message) {
        // With no user set, the ticket is created without metadata.
        BrivinoUser user = Brivino.getInstance().getUser();
        APIWrapper.createTicket(message, user == null ? null : user.getMetadata(), response -> {
            if (response.getStatus() == Status.ValueEnum.OK) {
                // Finishing after starting the chat keeps this screen out of the back stack, so
                // pressing back in the chat does not return to an empty ticket form.
                Brivino.getInstance().setHasActiveTicket(true);
                startActivity(new Intent(this, ChatActivity.class));
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "The ticket could not be created", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
