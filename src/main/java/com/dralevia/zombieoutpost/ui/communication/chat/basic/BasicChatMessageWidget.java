/*
 * Base for player-written chat messages. It owns the message box and sent-date label that both the
 * own and the other layouts place, forwards each message's data to the box, and fills the date
 * label. Subclasses build their layout around these shared actors in their own constructors.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.basic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.communication.chat.basic.BasicChatMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatMessageLayout;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.BasicUserMessageBox;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

/**
 * Basic functionality for chat message actor for chat message model
 *
 */
public abstract class BasicChatMessageWidget extends AChatMessageWidget<BasicChatMessageDataModel> {

    /**
     * Minimum width that subclasses give the message box cell, so short messages still get a box
     * of at least 560.
     */
    protected static final int MIN_WIDTH = 560;

    protected final BasicUserMessageBox messageBox;
    protected final ILabel sentDateLabel;

    public BasicUserMessageBox getMessageBox() {
        return messageBox;
    }

    {
        messageBox = new BasicUserMessageBox();
        sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4e443d80"));
    }

    protected abstract void construct();

    @Override
    public void setData(BasicChatMessageDataModel messageDataModel, ChatClient.MessageData messageData) {
        super.setData(messageDataModel, messageData);
        // The box gets the same model and raw message data after the base class has stored them.
        messageBox.setData(messageDataModel, messageData);
    }


    @Override
    public void refreshDateLabel() {
        // Skipped until setData has supplied message data, since the timestamp comes from it.
        if(messageData == null) return;
        // format the timestamp as elapsed time
        long timestamp = messageData.getTimestamp();
        sentDateLabel.setText(TimeFormatter.timeAgo(timestamp));
    }

    @Override
    public boolean supportsSenderGrouping() {
        // Player messages opt into grouping consecutive messages by the same sender.
        return true;
    }

    /**
     * Passes the current showSenderIdentity, so subclasses only supply their own cells, widget and
     * title.
     */
    protected void applyTitleVisibility(Cell<?> nameCell, Cell<?> titleCell, TitleWidget titleWidget, String title) {
        ChatMessageLayout.applyTitleVisibility(showSenderIdentity, nameCell, titleCell, titleWidget, title);
    }
}
