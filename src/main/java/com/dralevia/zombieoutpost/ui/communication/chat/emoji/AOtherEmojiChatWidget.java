/*
 * Lays out and fills a chat row for an emoji message sent by another user. The constructor builds
 * the whole table: a side column with the avatar over the sent-time label, then a content column
 * with a header (name row above a title row) over the emoji bubble. Each refresh looks the sender
 * up by uid in ChatManager's cache and rewrites the name, clan tag, online marker, avatar and
 * title, and then ChatMessageLayout applies the showSenderIdentity flag. Subclasses decide the
 * avatar widget, how it is bound and whether the clan tag shows.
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

public abstract class AOtherEmojiChatWidget<T extends Table> extends BasicEmojiChatWidget {
    private final TitleWidget titleWidget;
    protected final T avatarWidget;
    private final OnlineWidget onlineWidget;
    protected final ILabel userNameLabel;
    protected final ILabel clanTagLabel;
    private final Table headerRow;
    /**
     * These cells are kept so refresh can put actors into them or empty them, and so
     * ChatMessageLayout can resize them; the clan-tag and title cells start empty.
     */
    private final Cell<?> clanTagCell;
    private final Cell<Table> userNameCell;
    private final Cell<?> titleCell;
    private final Cell<T> avatarWidgetCell;
    private final Cell<Table> headerCell;
    private final Cell<?> emojiBoxCell;
    private final Cell<Table> sideColumnCell;

    public T getAvatarWidget() {
        return avatarWidget;
    }

    public ILabel getUserNameLabel() {
        return userNameLabel;
    }


    public AOtherEmojiChatWidget() {
        defaults().space(30);

        titleWidget = new TitleWidget(ChatMessageLayout.TITLE_FONT);

        // This runs inside the superclass constructor, so an override executes before its own
        // class's field initializers and cannot rely on them.
        avatarWidget = createAvatarWidget();
        onlineWidget = new OnlineWidget();

        userNameLabel = Labels.make(GameFont.BOLD_22, ChatMessageLayout.USERNAME_LABEL_COLOR);
        clanTagLabel = Labels.make(GameFont.STROKED_22, ClanTagData.getDefaultColor());

        emojiBox.setColor(BasicPointerMessageBox.DEFAULT_OTHER_COLOR);

        emojiBox.setAlign(Align.left);

        headerRow = new Table();
        Table nameRow = new Table();
        // Empty placeholder ahead of the name; refreshClanTag fills or clears it.
        clanTagCell = nameRow.add();
        nameRow.add(userNameLabel);
        nameRow.add(onlineWidget).size(32).padLeft(9);
        userNameCell = headerRow.add(nameRow).expandX().left();
        headerRow.row();
        titleCell = headerRow.add().expandX().left();

        sentDateLabel.setAlignment(Align.right);

        Table sideColumn = new Table();
        avatarWidgetCell = sideColumn.add(avatarWidget).size(125).top();
        sideColumn.row();
        // expandY plus bottom keeps the time at the foot of the column however tall the row grows.
        sideColumn.add(sentDateLabel).growX().expandY().bottom().right().padBottom(3f);

        Table contentColumn = new Table();
        headerCell = contentColumn.add(headerRow).grow();
        contentColumn.row();
        emojiBoxCell = contentColumn.add(emojiBox).left().minWidth(MIN_WIDTH).spaceTop(15);

        sideColumnCell = add(sideColumn).width(125).growY().padTop(10);
        add(contentColumn).growX();
    }

    @Override
    public void refresh() {
        super.refresh();

        String uid = messageData.getSender().getUid();
        ChatManager chatManager = API.get(ChatManager.class);
        // Both the cache entry and its model are dereferenced directly, so the manager must hold
        // an entry for this uid.
        ChatUserInfoModel userInfoModel = chatManager.getUserCacheInfo(uid).getUserInfoModel();

        userNameLabel.setText(getDisplayUserName(userInfoModel));
        refreshClanTag(userInfoModel);
        onlineWidget.setData(userInfoModel.getGlobalUserId());

        bindAvatar(userInfoModel, uid);
        refreshTitleVisibility(userInfoModel.getTitle());
        // Identity visibility is applied after the content is set, and the bubble's pointer
        // follows the same flag.
        applySenderIdentityVisibility();
        emojiBox.setShowPointer(showSenderIdentity);
    }

    protected String getDisplayUserName(ChatUserInfoModel model) {
        return model.getUserName();
    }

    /**
     * Final and empty; all layout is built in the constructor instead.
     */
    @Override
    protected final void construct() {
    }

    protected abstract T createAvatarWidget();

    protected abstract void bindAvatar(ChatUserInfoModel userInfoModel, String uid);

    protected boolean shouldShowClanTag() {
        return false;
    }

    private void refreshTitleVisibility(String title) {
        applyTitleVisibility(userNameCell, titleCell, titleWidget, title);
    }

    /**
     * The tag shows only when the subclass allows it and formatWorldClanTag returns non-empty
     * text; it then takes the clan's colour instead of the default.
     */
    private void refreshClanTag(ChatUserInfoModel userInfoModel) {
        if (!shouldShowClanTag()) {
            clearClanTag();
            return;
        }

        String clanTag = ChatMessageLayout.formatWorldClanTag(userInfoModel);
        if (clanTag == null || clanTag.isEmpty()) {
            clearClanTag();
            return;
        }

        clanTagLabel.setText(clanTag);
        clanTagLabel.setAlignment(Align.left);
        clanTagLabel.setColor(userInfoModel.getClanTagData().getColor());
        clanTagCell.setActor(clanTagLabel).padRight(9f).padBottom(10);
    }

    private void clearClanTag() {
        clanTagLabel.setText("");
        // Padding is zeroed along with the actor so an empty tag cell leaves no gap before the
        // name.
        clanTagCell.setActor(null).padRight(0).padBottom(0);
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
