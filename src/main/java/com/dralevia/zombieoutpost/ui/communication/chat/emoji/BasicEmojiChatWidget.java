/*
 * Base for emoji chat rows. It owns the emoji bubble and the sent-time label that the own and
 * other layouts place, forwards message data to the bubble, and turns the message timestamp into
 * relative-time text. When a subclass asks for title visibility, it passes the inherited
 * showSenderIdentity flag on to ChatMessageLayout.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.emoji;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.communication.chat.emoji.EmojiChatMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatMessageLayout;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.EmojiMessageBox;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public abstract class BasicEmojiChatWidget extends AChatMessageWidget<EmojiChatMessageDataModel> {
    /**
     * Minimum width that both subclasses give the emoji bubble's cell.
     */
    protected static final int MIN_WIDTH = 240;

    protected final EmojiMessageBox emojiBox;
    protected final ILabel sentDateLabel;

    @Override
    public boolean supportsSenderGrouping() {
        return true;
    }

    public BasicEmojiChatWidget() {
        emojiBox = new EmojiMessageBox();
        // Fixed colour parsed from an RGBA hex string; the text is set by refreshDateLabel.
        sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4e443d80"));
    }

    abstract protected void construct();

    @Override
    public void setData(EmojiChatMessageDataModel data, ChatClient.MessageData messageData) {
        // The base data is set first, then the same message is handed to the bubble.
        super.setData(data, messageData);
        emojiBox.setData(data, messageData);
    }

    @Override
    public void refreshDateLabel() {
        // Does nothing until message data exists, so calling it before setData has no effect.
        if (messageData == null) return;

        long timestamp = messageData.getTimestamp();
        sentDateLabel.setText(TimeFormatter.timeAgo(timestamp));
    }

    protected void applyTitleVisibility(Cell<?> userNameCell, Cell<?> titleCell, TitleWidget titleWidget, String title) {
        ChatMessageLayout.applyTitleVisibility(showSenderIdentity, userNameCell, titleCell, titleWidget, title);
    }
}
