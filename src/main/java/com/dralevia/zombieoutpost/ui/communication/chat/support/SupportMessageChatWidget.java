/*
 * Lays out a support chat row: a 178-pixel circular avatar pinned to the top left, next to a
 * 900-pixel message box 15 pixels to its right, with 30 pixels of space above. A header tab
 * holding the localized system-message label sits inside the box as a fill-parent overlay. The tab
 * is moved to the back of the box's children during construction and after every setData, so it is
 * drawn before the box's other content.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.support;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.support.SupportMessageChatDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.SupportMessageBox;

public class SupportMessageChatWidget extends AChatMessageWidget<SupportMessageChatDataModel> {
    private final SupportMessageBox supportMessageBox;
    /**
     * Added to the message box as a plain actor rather than a cell, so the box's own layout does
     * not place it; setFillParent makes it take the box's size.
     */
    private final Table systemMessageSegment;

    public SupportMessageChatWidget() {
        supportMessageBox = new SupportMessageBox();
        supportMessageBox.setAlign(Align.left);

        Table supportIconWidget = constructSupportIconWidget();
        systemMessageSegment = constructSystemMessageSegment();

        supportMessageBox.addActor(systemMessageSegment);

        systemMessageSegment.toBack();

        left();
        add(supportIconWidget).size(178).expandY().top();
        add(supportMessageBox).width(900).spaceLeft(15f);

        padTop(30);

        // Repeated after both cells are added; toBack only moves the tab to index 0 of the message
        // box's children, which makes it the first of them drawn.
        systemMessageSegment.toBack();
    }

    private Table constructSystemMessageSegment() {
        ILabel systemLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#f4e7de"), I18NKeys.SYSTEM_MESSAGE.getKey());

        Table systemMessageTable = new Table();
        systemMessageTable.setFillParent(true);

        Table trianglesBackground = new Table();

        trianglesBackground.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#b7691d")));
        trianglesBackground.pad(10, 35, 60, 35);

        trianglesBackground.add(systemLabel).growX();

        // The negative top pad lifts the tab 60 pixels above the box's top edge, and its 60-pixel
        // bottom padding keeps the label in the strip above while the tab's lower part overlaps
        // the box.
        systemMessageTable.add(trianglesBackground).expand().top().left().padTop(-60).padLeft(49);

        return systemMessageTable;
    }

    private Table constructSupportIconWidget() {
        Table table = new Table();

        table.setBackground(Resources.getDrawable("ui-white-circle", Color.valueOf("#b7691d")));

        Table icon = new Table();

        icon.setBackground(Resources.getDrawable("ui-chat-system-avatar-icon", Color.valueOf("#ffc96f")));

        table.add(icon).grow().pad(8);

        return table;
    }

    @Override
    public void setData(SupportMessageChatDataModel data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);

        supportMessageBox.setData(data, messageData);

        // Runs after the box receives new data, so the tab stays first among the box's children
        // whatever setData leaves in it.
        systemMessageSegment.toBack();
    }
}
