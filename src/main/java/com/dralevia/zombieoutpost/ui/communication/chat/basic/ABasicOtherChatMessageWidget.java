/*
 * Lays out a chat message sent by another user. On the left is a side column holding the avatar
 * and the sent time. Beside it is a content column with a header (clan tag, name and online
 * marker, then a title row) above the message box. The constructor builds this table tree once and
 * keeps the cells that change. refresh then looks the sender up in ChatManager's user cache by uid
 * and fills the name, clan tag, online state, avatar and title into those cells. Subclasses choose
 * the avatar through createAvatarWidget and bindAvatar, and can turn on clan tags through
 * shouldShowClanTag. A long press on the message box is passed to the chat dialog.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.basic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.clans.ClanTagData;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.communication.ChatDialog;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatMessageLayout;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.OnlineWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

/**
 * Other's chat message widget
 *
 */
public abstract class ABasicOtherChatMessageWidget<T extends Table> extends BasicChatMessageWidget {

    /**
     * Built by createAvatarWidget in the constructor and filled by bindAvatar on each refresh; its
     * concrete type comes from the subclass.
     */
    protected final T avatarWidget;
    private final OnlineWidget onlineWidget;
    private final TitleWidget titleWidget;
    protected final ILabel userNameLabel;
    protected final ILabel clanTagLabel;
    private final Table headerRow;
    /**
     * Cells are kept so that refresh and the sender-identity helpers can swap actors, padding or
     * visibility without rebuilding the table.
     */
    private final Cell<?> clanTagCell;
    private final Cell<Table> userNameCell;
    private final Cell<?> titleCell;
    private final Cell<T> avatarWidgetCell;
    private final Cell<Table> headerCell;
    private final Cell<?> messageBoxCell;
    private final Cell<Table> sideColumnCell;

    public ABasicOtherChatMessageWidget() {
        super();

        // Default spacing of 30 between the side column and the content column added to this
        // table.
        defaults().space(30);

        // libGDX gesture settings: half tap square of 20, tap interval of 0.4 s, long press after
        // 0.53 s, and an effectively unlimited fling delay.
        messageBox.addListener(new ActorGestureListener(20, 0.4f, 0.53f, Integer.MAX_VALUE) {
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                DialogManager.get(ChatDialog.class).onOtherMessageLongPress(ABasicOtherChatMessageWidget.this);
                // Cancels touch focus so the touch that triggered the long press is not also
                // handled by other listeners after the dialog has reacted.
                getStage().cancelTouchFocus();
                return true;
            }
        });

        // This runs inside the superclass constructor, before the subclass's own field
        // initializers, so createAvatarWidget must not rely on subclass fields.
        this.avatarWidget = createAvatarWidget();

        this.onlineWidget = new OnlineWidget();
        this.titleWidget = new TitleWidget(ChatMessageLayout.TITLE_FONT);

        this.userNameLabel = Labels.make(GameFont.BOLD_22, ChatMessageLayout.USERNAME_LABEL_COLOR);
        this.clanTagLabel = Labels.make(GameFont.STROKED_22, ClanTagData.getDefaultColor());

        messageBox.setAlign(Align.left);

        headerRow = new Table();
        Table userNameTable = new Table();
        // Empty placeholder to the left of the name; refreshClanTag later puts the clan tag label
        // in it or clears it.
        this.clanTagCell = userNameTable.add();
        userNameTable.add(userNameLabel);
        userNameTable.add(onlineWidget).size(32).padLeft(9f);
        this.userNameCell = headerRow.add(userNameTable).expandX().left();
        headerRow.row();
        // Empty title slot below the name row, passed to applyTitleVisibility together with
        // titleWidget on every refresh.
        this.titleCell = headerRow.add().expandX().left();
        sentDateLabel.setAlignment(Align.right);

        Table sideColumn = new Table();
        this.avatarWidgetCell = sideColumn.add(avatarWidget).size(125).top();
        sideColumn.row();
        sideColumn.add(sentDateLabel).growX().expandY().bottom().right().padBottom(3f);

        Table contentColumn = new Table();
        this.headerCell = contentColumn.add(headerRow).grow();
        contentColumn.row();
        this.messageBoxCell = contentColumn.add(messageBox).left().minWidth(MIN_WIDTH).spaceTop(15f);

        // Adding the side column first puts the avatar on the left, mirroring the own-message
        // widget.
        this.sideColumnCell = add(sideColumn).width(125).growY().padTop(10);
        add(contentColumn).growX();
    }


    /**
     * The layout is already built in the constructor, so this hook is empty and final to stop
     * subclasses from building a second layout.
     */
    @Override
    protected final void construct() {

    }

    /**
     * super.refresh runs first. The sender's uid then selects the cached user info that every
     * later step reads. Identity visibility is applied last, so it acts on cells that name, tag,
     * avatar and title have already filled.
     */
    @Override
    public void refresh() {
        super.refresh();
        String uuid = messageData.getSender().getUid();

        ChatManager chatManager = API.get(ChatManager.class);
        ChatUserInfoModel userInfoModel = chatManager.getUserCacheInfo(uuid).getUserInfoModel();

        userNameLabel.setText(getDisplayUserName(userInfoModel));

        refreshClanTag(userInfoModel);

        onlineWidget.setData(userInfoModel.getGlobalUserId());

        bindAvatar(userInfoModel, uuid);

        refreshTitleVisibility(userInfoModel.getTitle());

        applySenderIdentityVisibility();
        // The message box pointer is shown only while the sender's identity is shown.
        messageBox.setShowPointer(showSenderIdentity);
    }

    public ILabel getUserNameLabel() {
        return userNameLabel;
    }

    protected String getDisplayUserName(ChatUserInfoModel userInfoModel) {
        return userInfoModel.getUserName();
    }

    private void refreshTitleVisibility(String title) {
        applyTitleVisibility(userNameCell, titleCell, titleWidget, title);
    }

    /**
     * The tag is cleared when the subclass keeps clan tags off, or when formatWorldClanTag yields
     * null or an empty string. Otherwise it is shown in the clan's colour with 9 right and 10
     * bottom padding.
     */
    private void refreshClanTag(ChatUserInfoModel userInfoModel) {
        if (!shouldShowClanTag()) {
            clearClanTag();
            return;
        }

        String clanTag = ChatMessageLayout.formatWorldClanTag(userInfoModel);
        if (clanTag != null && !clanTag.isEmpty()) {
            clanTagLabel.setText(clanTag);
            clanTagLabel.setAlignment(Align.left);
            clanTagLabel.setColor(userInfoModel.getClanTagData().getColor());
            clanTagCell.setActor(clanTagLabel).padRight(9f).padBottom(10f);
        } else {
            clearClanTag();
        }
    }

    private void clearClanTag() {
        clanTagLabel.setText("");
        // Removing the actor and zeroing the padding makes the empty cell take no room in the name
        // row.
        clanTagCell.setActor(null).padRight(0f).padBottom(0f);
    }

    private void applySenderIdentityVisibility() {
        ChatMessageLayout.applySenderIdentityVisibility(showSenderIdentity, sideColumnCell, avatarWidget, avatarWidgetCell,
            headerRow, headerCell, messageBoxCell);
    }

    public T getAvatarWidget() {
        return avatarWidget;
    }

    /**
     * Off by default; BasicOtherChatMessageWidget turns it on, and ClanOtherChatMessageWidget
     * leaves it off.
     */
    protected boolean shouldShowClanTag() {
        return false;
    }

    /**
     * Called on each refresh with the sender's cached info and uid, to fill avatarWidget.
     */
    protected abstract void bindAvatar(ChatUserInfoModel userInfoModel, String uuid);

    protected abstract T createAvatarWidget();

}
