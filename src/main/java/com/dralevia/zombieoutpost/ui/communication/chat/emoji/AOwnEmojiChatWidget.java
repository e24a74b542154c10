/*
 * Lays out and fills a chat row for an emoji message using the player info held by ChatManager,
 * not the message's sender. The layout mirrors the other-sender row: the content column comes
 * first and the side column last, with the name row, title, bubble and clan tag aligned right and
 * the time at the bottom left. Refresh copies the name, clan tag, online marker, avatar and title
 * from that player info, or clears them when it is null, and then applies the showSenderIdentity
 * flag through ChatMessageLayout.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.emoji;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.clans.ClanTagData;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatMessageLayout;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.BasicPointerMessageBox;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.OnlineWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

public abstract class AOwnEmojiChatWidget<T extends Table> extends BasicEmojiChatWidget {
    protected final T avatarWidget;
    private final OnlineWidget onlineWidget;
    private final TitleWidget titleWidget;
    protected final ILabel userNameLabel;
    protected final ILabel clanTagLabel;
    private final Table headerRow;
    private final Cell<?> clanTagCell;
    private final Cell<Table> userNameCell;
    private final Cell<?> titleCell;
    private final Cell<T> avatarWidgetCell;
    private final Cell<Table> headerCell;
    private final Cell<?> emojiBoxCell;
    private final Cell<Table> sideColumnCell;

    public AOwnEmojiChatWidget() {
        defaults().space(30);

        // This is called from within the superclass constructor, before subclass field
        // initializers have run, so overrides must not read their own fields.
        avatarWidget = createAvatarWidget();
        onlineWidget = new OnlineWidget();
        titleWidget = new TitleWidget(ChatMessageLayout.TITLE_FONT);

        userNameLabel = Labels.make(GameFont.BOLD_22, ChatMessageLayout.USERNAME_LABEL_COLOR);
        clanTagLabel = Labels.make(GameFont.STROKED_22, ClanTagData.getDefaultColor());

        emojiBox.setAlign(Align.right);
        emojiBox.setColor(BasicPointerMessageBox.DEFAULT_OWN_COLOR);

        headerRow = new Table();
        Table nameRow = new Table();
        // The order is online marker, name, then the empty clan-tag cell, so a tag appears after
        // the name.
        nameRow.add(onlineWidget).size(32).padRight(9);
        nameRow.add(userNameLabel);
        clanTagCell = nameRow.add();
        userNameCell = headerRow.add(nameRow).expandX().right();
        headerRow.row();
        titleCell = headerRow.add().expandX().right();

        sentDateLabel.setAlignment(Align.left);

        Table sideColumn = new Table();
        avatarWidgetCell = sideColumn.add(avatarWidget).size(125).top();
        sideColumn.row();
        sideColumn.add(sentDateLabel).growX().expandY().bottom().left().padBottom(3f);

        Table contentColumn = new Table();
        headerCell = contentColumn.add(headerRow).grow();
        contentColumn.row();
        emojiBoxCell = contentColumn.add(emojiBox).right().minWidth(MIN_WIDTH).spaceTop(15);
        // Added before the side column, which places the avatar on the far right.
        add(contentColumn).growX().right();

        sideColumnCell = add(sideColumn).width(125).growY().padTop(10);
    }

    /**
     * Final no-op; the constructor already builds every cell.
     */
    @Override
    protected final void construct() {
    }

    @Override
    public void refresh() {
        super.refresh();

        ChatManager chatManager = API.get(ChatManager.class);
        // Can be null; both branches then reach the same identity-visibility step, so the row is
        // laid out either way.
        ChatUserInfoModel userInfo = chatManager.getPlayerInfoModel();
        if (userInfo != null) {
            userNameLabel.setText(getDisplayUserName(userInfo));
            userNameLabel.setAlignment(Align.right);
            refreshClanTag(userInfo);
            onlineWidget.setData(userInfo.getGlobalUserId());

            bindAvatar(userInfo);
            refreshTitleVisibility(userInfo.getTitle());
        } else {
            clearClanTag();
            onlineWidget.clearData();

            // Subclass hook; only this null branch calls it.
            clearAvatarState();
            // The title cell still goes through the layout helper, with null as the title.
            refreshTitleVisibility(null);
        }
        applySenderIdentityVisibility();
        emojiBox.setShowPointer(showSenderIdentity);
    }

    protected String getDisplayUserName(ChatUserInfoModel userInfo) {
        return userInfo.getUserName();
    }

    protected abstract T createAvatarWidget();

    /**
     * Receives no uid, since the data comes from player info, not the sender.
     */
    protected abstract void bindAvatar(ChatUserInfoModel userInfo);

    protected void clearAvatarState() {
    }

    /**
     * Off by default; subclasses that keep it clear the tag on every refresh.
     */
    protected boolean shouldShowClanTag() {
        return false;
    }

    private void refreshTitleVisibility(String title) {
        applyTitleVisibility(userNameCell, titleCell, titleWidget, title);
    }

    /**
     * Displays the tag only when allowed and when formatWorldClanTag gives non-empty text,
     * coloured from the clan's tag data.
     */
    private void refreshClanTag(ChatUserInfoModel userInfo) {
        if (!shouldShowClanTag()) {
            clearClanTag();
            return;
        }

        String clanTag = ChatMessageLayout.formatWorldClanTag(userInfo);
        if (clanTag == null || clanTag.isEmpty()) {
            clearClanTag();
            return;
        }

        clanTagLabel.setText(clanTag);
        clanTagLabel.setAlignment(Align.right);
        clanTagLabel.setColor(userInfo.getClanTagData().getColor());
        // Left padding, as the tag sits to the right of the name.
        clanTagCell.setActor(clanTagLabel).padLeft(9f).padBottom(10);
    }

    private void clearClanTag() {
        clanTagLabel.setText("");
        // Zeroing the padding along with the actor keeps an empty cell from adding a gap.
        clanTagCell.setActor(null).padLeft(0).padBottom(0);
    }

    private void applySenderIdentityVisibility() {
        ChatMessageLayout.applySenderIdentityVisibility(
                showSenderIdentity,
                sideColumnCell,
                avatarWidget,
                avatarWidgetCell,
                headerRow,
                headerCell,
                emojiBoxCell
        );
    }
}
