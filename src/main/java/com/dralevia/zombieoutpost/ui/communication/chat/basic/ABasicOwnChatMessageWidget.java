/*
 * Lays out a chat message sent by the local player, as a mirror of the other-user layout. The
 * content column sits on the left and the avatar with the sent time on the right, and the name,
 * online marker and clan tag are right-aligned. The message box is right-aligned and tinted with a
 * fixed colour on each setData. refresh reads the player's own info from ChatManager instead of a
 * per-sender cache. When that info is null, it clears the clan tag, online marker, avatar state
 * (through clearAvatarState) and title instead. Subclasses supply the avatar through
 * createAvatarWidget and bindAvatar and may turn on clan tags.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.basic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.clans.ClanTagData;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.communication.chat.basic.BasicChatMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatMessageLayout;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.OnlineWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

public abstract class ABasicOwnChatMessageWidget<T extends Table> extends BasicChatMessageWidget {

    /**
     * Built by createAvatarWidget during construction; bindAvatar fills it, and clearAvatarState
     * resets it when no player info is available.
     */
    protected final T avatarWidget;
    private final OnlineWidget onlineWidget;
    private final TitleWidget titleWidget;
    protected final ILabel userNameLabel;
    protected final ILabel clanTagLabel;
    private final Table headerRow;
    /**
     * Kept so refresh can fill or collapse these slots in place; the clan tag cell is last in the
     * name row, so the tag sits nearest the right edge.
     */
    private final Cell<?> clanTagCell;
    private final Cell<Table> userNameCell;
    private final Cell<?> titleCell;
    private final Cell<T> avatarWidgetCell;
    private final Cell<Table> headerCell;
    private final Cell<?> messageBoxCell;
    private final Cell<Table> sideColumnCell;

    public ABasicOwnChatMessageWidget() {
        super();

        // Default spacing of 30 between the content column and the side column.
        defaults().space(30);

        // This runs in the superclass constructor before subclass field initializers, so overrides
        // must not depend on subclass fields.
        this.avatarWidget = createAvatarWidget();

        this.onlineWidget = new OnlineWidget();
        this.titleWidget = new TitleWidget(ChatMessageLayout.TITLE_FONT);

        this.userNameLabel = Labels.make(GameFont.BOLD_22, ChatMessageLayout.USERNAME_LABEL_COLOR);
        this.clanTagLabel = Labels.make(GameFont.STROKED_22, ClanTagData.getDefaultColor());

        messageBox.setAlign(Align.right);

        headerRow = new Table();
        Table userNameTable = new Table();
        // The online marker comes first and is padded on its right, the reverse of the other-user
        // row.
        userNameTable.add(onlineWidget).size(32).padRight(9f);
        userNameTable.add(userNameLabel);
        this.clanTagCell = userNameTable.add();
        this.userNameCell = headerRow.add(userNameTable).expandX().right();
        headerRow.row();
        // Empty title slot, right-aligned, filled or hidden by applyTitleVisibility on each
        // refresh.
        this.titleCell = headerRow.add().expandX().right();
        sentDateLabel.setAlignment(Align.left);

        Table sideColumn = new Table();
        this.avatarWidgetCell = sideColumn.add(avatarWidget).size(125).top();
        sideColumn.row();
        sideColumn.add(sentDateLabel).growX().expandY().bottom().left().padBottom(3f);

        Table contentColumn = new Table();
        this.headerCell = contentColumn.add(headerRow).grow();
        contentColumn.row();
        this.messageBoxCell = contentColumn.add(messageBox).right().minWidth(MIN_WIDTH).spaceTop(15f);

        // Content is added before the side column, which puts the avatar column on the right.
        add(contentColumn).growX().right();
        this.sideColumnCell = add(sideColumn).width(125).growY().padTop(10);

    }


    /**
     * The layout is built in the constructor; this hook is empty and final so subclasses cannot
     * add another layout.
     */
    @Override
    protected final void construct() {

    }

    @Override
    public void setData(BasicChatMessageDataModel messageDataModel, ChatClient.MessageData messageData) {
        super.setData(messageDataModel, messageData);
        // Applied after super.setData so this fixed tint is what the box shows for own messages.
        messageBox.setColor(Color.valueOf("#dbc4b4"));
    }

    @Override
    public void refresh() {
        super.refresh();
        ChatManager chatManager = API.get(ChatManager.class);
        ChatUserInfoModel playerInfoModel = chatManager.getPlayerInfoModel();
        // playerInfoModel may be null, so every field is either filled from it or explicitly
        // cleared, and no stale data from an earlier message stays.
        if(playerInfoModel != null) {
            userNameLabel.setText(getDisplayUserName(playerInfoModel));
            userNameLabel.setAlignment(Align.right);

            refreshClanTag(playerInfoModel);

            onlineWidget.setData(playerInfoModel.getGlobalUserId());

            bindAvatar(playerInfoModel);
            refreshTitleVisibility(playerInfoModel.getTitle());
        } else {
            // Null title makes applyTitleVisibility treat the title as absent.
            clearClanTag();
            onlineWidget.clearData();
            clearAvatarState();
            refreshTitleVisibility(null);
        }

        applySenderIdentityVisibility();
        // Run after both branches so identity visibility and the pointer always match
        // showSenderIdentity.
        messageBox.setShowPointer(showSenderIdentity);
    }

    protected String getDisplayUserName(ChatUserInfoModel playerInfoModel) {
        return playerInfoModel.getUserName();
    }

    private void refreshTitleVisibility(String title) {
        applyTitleVisibility(userNameCell, titleCell, titleWidget, title);
    }

    /**
     * The tag is shown only when the subclass allows it and the formatted tag is non-null and
     * non-empty. It is padded 9 on the left, because it follows the name here.
     */
    private void refreshClanTag(ChatUserInfoModel playerInfoModel) {
        if (!shouldShowClanTag()) {
            clearClanTag();
            return;
        }

        String clanTag = ChatMessageLayout.formatWorldClanTag(playerInfoModel);
        if (clanTag != null && !clanTag.isEmpty()) {
            clanTagLabel.setText(clanTag);
            clanTagLabel.setAlignment(Align.right);
            clanTagLabel.setColor(playerInfoModel.getClanTagData().getColor());
            clanTagCell.setActor(clanTagLabel).padLeft(9f).padBottom(10f);
        } else {
            clearClanTag();
        }
    }

    private void clearClanTag() {
        clanTagLabel.setText("");
        // Null actor plus zero padding lets the empty slot take no width.
        clanTagCell.setActor(null).padLeft(0f).padBottom(0f);
    }

    private void applySenderIdentityVisibility() {
        ChatMessageLayout.applySenderIdentityVisibility(showSenderIdentity, sideColumnCell, avatarWidget, avatarWidgetCell,
            headerRow, headerCell, messageBoxCell);
    }

    public T getAvatarWidget() {
        return avatarWidget;
    }

    /**
     * Off by default; BasicOwnChatMessageWidget enables it, and ClanOwnChatMessageWidget leaves it
     * off.
     */
    protected boolean shouldShowClanTag() {
        return false;
    }

    /**
     * Called on refresh only when player info is non-null.
     */
    protected abstract void bindAvatar(ChatUserInfoModel playerInfoModel);

    protected abstract T createAvatarWidget();

    /**
     * Called instead of bindAvatar when player info is null; empty by default.
     */
    protected void clearAvatarState() {
    }

}
