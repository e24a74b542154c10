/*
 * Shows a support message as wrapped text in a bordered squircle bubble beside a fixed pointer
 * image. The constructor sets a 50-unit pointer offset, builds the bubble and calls reBuild. With
 * the default alignment, that runs the buildLeft override. setData parses the backend message
 * before displaying it.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.support.SupportMessageChatDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.rush.RushTranslationsArgumentContextProvider;
import com.dralevia.zombieoutpost.utils.BackendTranslationParser;

public class SupportMessageBox extends BasicPointerMessageBox<SupportMessageChatDataModel> {
    private final ILabel messageLabel;
    private final Cell<ILabel> messageLabelCell;

    public ILabel getMessageLabel() {
        return messageLabel;
    }

    public Cell<ILabel> getMessageLabelCell() {
        return messageLabelCell;
    }

    public SupportMessageBox() {
        // Set before reBuild so the first layout already uses it as the pointer's top padding.
        pointerOffsetY = 50f;
        bubble.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#b7691d")));
        bubble.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#ffc96f")));
        bubble.pad(30f);

        messageLabel = Labels.make(GameFont.DYNANMIC, Color.valueOf("#49403d"));
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.topLeft);

        pointerImage.setDrawable(Resources.getDrawable("ui-chat-system-message-part"));
        // A minimum height of 120 keeps short messages from shrinking the bubble below that size.
        messageLabelCell = bubble.add(messageLabel).grow().minHeight(120);

        reBuild();
    }

    @Override
    public void setData(SupportMessageChatDataModel model, ChatClient.MessageData messageData) {
        super.setData(model, messageData);

        String message = model.getMessage();
        // The parse uses the TITLE argument context, and its result replaces the label text.
        String parsedMessage = BackendTranslationParser.parse(message, RushTranslationsArgumentContextProvider.TITLE);

        messageLabel.setText(parsedMessage);
    }

    @Override
    protected void buildLeft() {
        clearChildren();
        // Overlaps the bubble by 24 units instead of the base 20, and toFront draws the pointer
        // above the bubble. The inherited buildRight keeps the base overlap and drawing order.
        add(pointerImage).top().padTop(pointerOffsetY).padRight(-24f);
        add(bubble).grow();
        pointerImage.toFront();
    }
}
