/*
 * Shows a bordered, clickable strip that previews the latest one or two chat messages next to a
 * chat icon with a notification badge. The widget starts hidden. It appears and disappears through
 * bottom-anchored vertical scale animations, and a click opens the chat dialog. The constructor
 * builds the layout once and subscribes to events. Each event, show or click then runs
 * refreshPreview, which clears the message area and chooses one of four results: intro text, an
 * empty area, a no-messages label, or up to two PreviewMessageRow lines. When the preview room is
 * WORLD, ACTIVITY messages are merged in and sorted by timestamp. ColorConfig holds the fixed
 * palette that both the shell and the rows read.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.AMessageDataModel;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanAnnouncementUpdatedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanJoinedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanKickedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanLeftActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanRoleChangedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.basic.BasicChatMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.emoji.EmojiChatMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.support.SupportMessageChatDataModel;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ChatVisitedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.rush.RushTranslationsArgumentContextProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.communication.ChatDialog;
import com.dralevia.zombieoutpost.ui.communication.ChatEmoji;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.ChatMessageInfo;
import com.dralevia.zombieoutpost.ui.communication.ChatPreviewMessageHelper;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatRoomMessagesUpdatedEvent;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.utils.BackendTranslationParser;

public class ChatPreviewWidget extends BorderedTable implements EventListener, INotificationContainer {

    public static final float DOCKED_HEIGHT = 130f;
    public static final float HORIZONTAL_INSET = 0f;
    public static final float DOCKED_TOP_PAD = 0f;

    /**
     * Showing takes 0.18 + 0.10 = 0.28 seconds in total (overshoot, then settle), and hiding takes
     * 0.08 + 0.14 = 0.22 seconds (squash, then collapse).
     */
    private static final float SHOW_SQUASH_DURATION = 0.18f;
    private static final float SHOW_SETTLE_DURATION = 0.10f;
    private static final float HIDE_SQUASH_DURATION = 0.08f;
    private static final float HIDE_DURATION = 0.14f;
    /**
     * The static palette is read by the shell drawables, the empty label and the static
     * PreviewMessageRow, so changing this one constant switches the colours of the whole widget.
     */
    private static final ColorConfig ACTIVE_COLOR_CONFIG = ColorConfig.BOTTOM_PANEL_NIGHT;
    // Messages without data sort first, the rest by timestamp ascending
    private static final java.util.Comparator<ChatMessageInfo> PREVIEW_MESSAGE_COMPARATOR =
            new java.util.Comparator<ChatMessageInfo>() {
                @Override
                public int compare(ChatMessageInfo first, ChatMessageInfo second) {
                    // A null entry counts the same as an entry whose message data is null, so the
                    // comparator never dereferences either one.
                    boolean firstMissing = first == null || first.getMessageData() == null;
                    boolean secondMissing = second == null || second.getMessageData() == null;
                    if (firstMissing && secondMissing) {
                        return 0;
                    }
                    if (firstMissing) {
                        return -1;
                    }
                    if (secondMissing) {
                        return 1;
                    }

                    // Long.compare avoids the overflow that subtracting two timestamps could
                    // cause; for timestamps 100 and 250 it returns a negative value, so after
                    // sorting the newest message sits at the end.
                    return Long.compare(first.getMessageData().getTimestamp(), second.getMessageData().getTimestamp());
                }
            };

    /**
     * Holds notification badges; it is overlaid on the icon container rather than placed in a
     * cell, and its alignment and offsets put badges at the icon's top-right corner.
     */
    private final NotificationWidget.Wrapper notificationWidgetWrapper = new NotificationWidget.Wrapper();
    /**
     * Reused on every refresh; selectPreviewMessages fills it in place, and the newest and older
     * messages are read back from it afterwards.
     */
    private final ChatPreviewMessageHelper.PreviewSelection previewSelection = new ChatPreviewMessageHelper.PreviewSelection();
    /**
     * Reusable buffer used only for the WORLD preview; it is cleared before each merge, and the
     * same instance is returned each time.
     */
    private final Array<ChatMessageInfo> mergedPreviewMessages = new Array<>();
    private final ChatRoomType previewRoomType;

    /**
     * Both rows are created once and refilled on each refresh; after messagesContent.clearChildren
     * they are added back as needed, so at most two rows are ever shown.
     */
    private final PreviewMessageRow newestMessageRow;
    private final PreviewMessageRow olderMessageRow;
    private final ILabel emptyStateLabel;
    private final Table messagesContent;
    private final Image chatIcon;

    /**
     * A WORLD preview also merges in ACTIVITY messages (see getPreviewMessages).
     */
    public ChatPreviewWidget() {
        this(ChatRoomType.WORLD);
    }

    /**
     * chatIcon and messagesContent must exist before buildContent places them, and the listener is
     * registered before the first refreshPreview so that updates after construction are not
     * missed.
     */
    public ChatPreviewWidget(ChatRoomType previewRoomType) {
        super(
                Squircle.SQUIRCLE_35_TOP.getDrawable(ACTIVE_COLOR_CONFIG.shellBackgroundColor),
                Squircle.SQUIRCLE_35_BORDER_TOP.getDrawable(ACTIVE_COLOR_CONFIG.shellBorderColor)
        );

        this.previewRoomType = previewRoomType;
        setPressedScale(1f, 0.90f);

        newestMessageRow = new PreviewMessageRow();
        olderMessageRow = new PreviewMessageRow();

        emptyStateLabel = Labels.make(GameFont.BOLD_24, ACTIVE_COLOR_CONFIG.emptyStateColor, I18NKeys.NO_MESSAGES.getKey());
        emptyStateLabel.setAlignment(Align.center);

        messagesContent = new Table();

        chatIcon = new Image(Resources.getDrawable("ui-chat-icon"));
        chatIcon.setScaling(Scaling.fit);

        // A bottom origin makes the vertical scale animations grow and shrink from the bottom
        // edge.
        setOrigin(Align.bottom);
        setOnClick(this::openChatDialog);
        // The widget stays hidden and ignores touches until showFromBottomPanel runs.
        setVisible(false);
        setTouchable(Touchable.disabled);

        buildContent();

        API.get(EventModule.class).registerEventListener(this);
        refreshPreview();
    }

    /**
     * clearActions drops any hide sequence still running, so its final step cannot later make the
     * widget invisible or call its callback. The widget starts at zero height, overshoots to 1.08
     * and settles at 1.
     */
    public void showFromBottomPanel() {
        refreshPreview();
        clearActions();
        // In scene2d, scale only affects children while transform is on, so it is enabled just for
        // the animation and switched off by the last action.
        setTransform(true);
        setOrigin(Align.bottom);
        setVisible(true);
        setTouchable(Touchable.enabled);
        setScale(1f, 0f);

        addAction(Actions.sequence(
                Actions.scaleTo(1f, 1.08f, SHOW_SQUASH_DURATION, Interpolation.swingOut),
                Actions.scaleTo(1f, 1f, SHOW_SETTLE_DURATION, Interpolation.sineOut),
                Actions.run(() -> setTransform(false))
        ));
    }

    /**
     * Touch is disabled at once, so clicks during the collapse are ignored. If showFromBottomPanel
     * runs before the sequence ends, clearActions discards it and onHidden is never called. A null
     * onHidden is allowed.
     */
    public void hideToBottomPanel(Runnable onHidden) {
        clearActions();
        setTransform(true);
        setOrigin(Align.bottom);
        setTouchable(Touchable.disabled);

        addAction(Actions.sequence(
                Actions.scaleTo(1f, 0.92f, HIDE_SQUASH_DURATION, Interpolation.sine),
                Actions.scaleTo(1f, 0f, HIDE_DURATION, Interpolation.swingIn),
                Actions.run(() -> {
                    setVisible(false);
                    setTransform(false);
                    if (onHidden != null) {
                        onHidden.run();
                    }
                })
        ));
    }

    /**
     * ChatManager is told first, then the preview is redrawn from its updated state, and then the
     * dialog opens.
     */
    public void openChatDialog() {
        API.get(ChatManager.class).onChatPreviewClicked();
        refreshPreview();
        DialogManager.show(ChatDialog.class);
    }

    /**
     * Lays out a fixed 88.2 by 68.2 icon area holding a 68.2 square icon, 28 units of gap, and
     * then messagesContent, which takes the remaining width.
     */
    private void buildContent() {
        clearChildren();

        Table contentTable = new Table();
        contentTable.left();
        contentTable.padLeft(24f).padRight(24f);
        contentTable.defaults().top();

        Table iconContainer = new Table();
        iconContainer.add(chatIcon).size(68.2f).center();
        notificationWidgetWrapper.setNotificationAlignment(Align.topRight);
        notificationWidgetWrapper.setNotificationOffsetX(10f);
        notificationWidgetWrapper.setNotificationOffsetY(8f);
        // addActor overlays the badge wrapper on the icon instead of giving it its own table cell.
        iconContainer.addActor(notificationWidgetWrapper);
        contentTable.add(iconContainer).size(88.2f, 68.2f).center().padRight(28f);

        contentTable.add(messagesContent).growX();
        add(contentTable).growX().fillY();
        // The border is brought above the content first, and the badge wrapper is then raised
        // above everything else.
        bringBorderFront();
        notificationWidgetWrapper.toFront();
    }

    @Override
    public void addNotificationWidget(NotificationWidget notificationWidget) {
        notificationWidgetWrapper.addNotificationWidget(notificationWidget);
        // Raising the wrapper again keeps each new badge drawn above the icon.
        notificationWidgetWrapper.toFront();
    }

    @EventHandler
    public void onMessagesUpdated(ChatRoomMessagesUpdatedEvent event) {
        // Events for rooms that the preview does not show are ignored, which avoids needless
        // rebuilds.
        if (!doesRoomAffectPreview(event.getRoomType())) {
            return;
        }

        refreshPreview();
    }

    @EventHandler
    public void onChatVisited(ChatVisitedEvent event) {
        refreshPreview();
    }

    /**
     * Checks run in priority order. Intro text wins. If no source is ready, the area is left blank
     * without a label. If the messages are ready but empty, or no newest message is selected, the
     * no-messages label is shown. Otherwise one or two rows are added.
     */
    private void refreshPreview() {
        ChatManager chatManager = API.get(ChatManager.class);
        if (chatManager.shouldShowIntroPreviewMessages()) {
            showIntroPreview();
            return;
        }

        if (!isAnyPreviewSourceReady(chatManager)) {
            prepareMessagesContent();
            return;
        }

        // The messages are fetched before the content is cleared. For a WORLD preview the result
        // is the shared mergedPreviewMessages buffer.
        Array<ChatMessageInfo> messages = getPreviewMessages(chatManager);
        prepareMessagesContent();
        if (messages == null || messages.isEmpty()) {
            messagesContent.add(emptyStateLabel).grow().center();
            return;
        }

        ChatPreviewMessageHelper.selectPreviewMessages(messages, previewSelection);
        ChatMessageInfo newestMessage = previewSelection.getNewestMessage();
        ChatMessageInfo olderMessage = previewSelection.getOlderMessage();
        if (newestMessage == null) {
            messagesContent.add(emptyStateLabel).grow().center();
            return;
        }

        // The older row is added first, with a 6-unit gap and a row break, so the newest message
        // always ends up on the bottom line.
        if (olderMessage != null) {
            addMessageRow(olderMessageRow, olderMessage, 6f);
        }

        addMessageRow(newestMessageRow, newestMessage, 0f);
    }

    /**
     * For example, a WORLD preview returns true for an ACTIVITY event, but an ACTIVITY preview
     * returns false for a WORLD event.
     */
    private boolean doesRoomAffectPreview(ChatRoomType roomType) {
        if (roomType == previewRoomType) {
            return true;
        }

        return previewRoomType == ChatRoomType.WORLD && roomType == ChatRoomType.ACTIVITY;
    }

    /**
     * A WORLD preview counts as ready when either WORLD or ACTIVITY data is ready, matching the
     * two sources that getPreviewMessages merges.
     */
    private boolean isAnyPreviewSourceReady(ChatManager chatManager) {
        if (previewRoomType != ChatRoomType.WORLD) {
            return chatManager.isPreviewDataReady(previewRoomType);
        }

        return chatManager.isPreviewDataReady(ChatRoomType.WORLD)
                || chatManager.isPreviewDataReady(ChatRoomType.ACTIVITY);
    }

    /**
     * A non-WORLD preview returns ChatManager's own array without copying or sorting. For WORLD, a
     * WORLD message at time 5 and an ACTIVITY message at time 3 merge into the order 3, 5.
     */
    private Array<ChatMessageInfo> getPreviewMessages(ChatManager chatManager) {
        if (previewRoomType != ChatRoomType.WORLD) {
            return chatManager.getMessagesForType(previewRoomType);
        }

        mergedPreviewMessages.clear();
        appendPreviewMessages(chatManager.getMessagesForType(ChatRoomType.WORLD));
        appendPreviewMessages(chatManager.getMessagesForType(ChatRoomType.ACTIVITY));
        mergedPreviewMessages.sort(PREVIEW_MESSAGE_COMPARATOR);
        return mergedPreviewMessages;
    }

    /**
     * Only references are copied into the merge buffer; null or empty sources add nothing.
     */
    private void appendPreviewMessages(Array<ChatMessageInfo> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        for (int i = 0; i < messages.size; i++) {
            mergedPreviewMessages.add(messages.get(i));
        }
    }

    /**
     * Fills the same two rows with fixed translated sender and message pairs, using the same
     * spacing as real messages, so the layout matches.
     */
    private void showIntroPreview() {
        prepareMessagesContent();
        addPreviewTextRow(
                olderMessageRow,
                I18NKeys.CHAT_PREVIEW_INTRO_ART.getKey(),
                I18NKeys.CHAT_PREVIEW_INTRO_ART_MESSAGE.getKey(),
                6f
        );
        addPreviewTextRow(
                newestMessageRow,
                I18NKeys.CHAT_PREVIEW_INTRO_DAV.getKey(),
                I18NKeys.CHAT_PREVIEW_INTRO_DAV_MESSAGE.getKey(),
                0f
        );
    }

    /**
     * Removes all rows and the empty label, then resets the defaults so that each added cell is
     * top-left aligned and grows horizontally.
     */
    private void prepareMessagesContent() {
        messagesContent.clearChildren();
        messagesContent.top().left();
        messagesContent.defaults().growX().left();
    }

    /**
     * A positive bottomPad marks the upper row, so a row break follows it; the bottom row gets 0
     * and no trailing break.
     */
    private void addMessageRow(PreviewMessageRow row, ChatMessageInfo message, float bottomPad) {
        row.setMessage(message);
        messagesContent.add(row).growX().left().padBottom(bottomPad);
        if (bottomPad > 0f) {
            messagesContent.row();
        }
    }

    private void addPreviewTextRow(
            PreviewMessageRow row,
            String senderKey,
            String messageKey,
            float bottomPad
    ) {
        // Translates both keys at call time, so the intro text follows the current language on
        // each refresh.
        Localization localization = API.get(Localization.class);
        row.setPreviewText(localization.getTranslatedKey(senderKey), localization.getTranslatedKey(messageKey));
        messagesContent.add(row).growX().left().padBottom(bottomPad);
        if (bottomPad > 0f) {
            messagesContent.row();
        }
    }

    /**
     * One line of text: the sender label with a trailing colon, then an optional emoji and the
     * message label. Both labels truncate with an ellipsis.
     */
    private static class PreviewMessageRow extends Table {
        private final ILabel senderLabel;
        private final ILabel messageLabel;
        private final Image emojiImage;
        private final Cell<Image> emojiCell;

        public PreviewMessageRow() {
            this.left();
            this.senderLabel = Labels.make(GameFont.BOLD_22, ACTIVE_COLOR_CONFIG.senderTextColor);
            this.senderLabel.setEllipsis(true);
            this.senderLabel.setAlignment(Align.left);

            this.messageLabel = Labels.make(GameFont.BOLD_22, ACTIVE_COLOR_CONFIG.messageTextColor);
            this.messageLabel.setEllipsis(true);
            this.messageLabel.setAlignment(Align.left);

            this.emojiImage = new Image();
            this.emojiImage.setScaling(Scaling.fit);
            this.emojiImage.setVisible(false);

            Table messageContent = new Table();
            messageContent.left();
            // The emoji cell is kept so that its size can be switched later; size 0 with no
            // padding collapses it to take no space.
            this.emojiCell = messageContent.add(emojiImage).size(0f).padRight(0f);
            // A zero minimum width lets the label shrink below its text width, so ellipsis
            // truncation can happen instead of the row overflowing.
            messageContent.add(messageLabel).growX().minWidth(0f);

            this.left();
            this.defaults().space(10f);
            this.add(senderLabel);
            this.add(messageContent).growX().minWidth(0f);
        }

        /**
         * Resetting first stops an earlier message's emoji, text or system sender colour from
         * carrying over. If the message, its message data or its data model is missing, the row
         * stays blank, with no colon.
         */
        public void setMessage(ChatMessageInfo message) {
            resetVisualState();
            if (message == null || message.getMessageData() == null || message.getDataModel() == null) {
                return;
            }

            AMessageDataModel data = message.getDataModel();
            CharSequence senderText = resolveSenderName(message);
            // A null name still produces a lone ":" as the sender text.
            senderLabel.setText((senderText == null ? "" : senderText) + ":", false);

            // Each case casts the data model to the class for its preview type, so the type that
            // ChatPreviewMessageHelper reports must match the model's class.
            switch (ChatPreviewMessageHelper.getPreviewType(message)) {
                case EMOJI:
                    showEmoji(((EmojiChatMessageDataModel) data).getEmoji());
                    break;
                case BASIC:
                    String rawMessage = ((BasicChatMessageDataModel) data).getMessage();
                    // User-written text goes through ChatManager's filter before display, and a
                    // null result shows as empty text.
                    CharSequence filtered = API.get(ChatManager.class).filterUserMessage(rawMessage);
                    messageLabel.setText(filtered != null ? filtered : "", false);
                    break;
                case SUPPORT:
                    // Support messages are parsed by BackendTranslationParser with the TITLE
                    // argument context; a null result is shown as empty text.
                    String parsed = BackendTranslationParser.parse(
                            ((SupportMessageChatDataModel) data).getMessage(),
                            RushTranslationsArgumentContextProvider.TITLE
                    );
                    messageLabel.setText(parsed != null ? parsed : "");
                    break;
                case ACTIVITY:
                    CharSequence activityText = ChatPreviewMessageHelper.getCompactActivityPreviewText(message);
                    messageLabel.setText(activityText != null ? activityText : "");
                    break;
                // Any other preview type shows the translated generic event text.
                default:
                    showFallbackText();
                    break;
            }
        }

        public void setPreviewText(CharSequence senderText, CharSequence messageText) {
            resetVisualState();
            senderLabel.setText((senderText == null ? "" : senderText) + ":", false);
            messageLabel.setText(messageText == null ? "" : messageText, false);
        }

        /**
         * Restores both label colours because resolveSenderName may have switched the sender
         * colour to the system colour on an earlier message.
         */
        private void resetVisualState() {
            senderLabel.setText("", false);
            senderLabel.setColor(ACTIVE_COLOR_CONFIG.senderTextColor);
            messageLabel.setText("", false);
            messageLabel.setColor(ACTIVE_COLOR_CONFIG.messageTextColor);
            emojiImage.setDrawable(null);
            emojiImage.setVisible(false);
            emojiCell.size(0f).padRight(0f);
        }

        /**
         * A present emoji gets a 40-unit cell with 12 units of right padding. A null emoji hides
         * the image and collapses the cell to zero.
         */
        private void showEmoji(ChatEmoji emoji) {
            boolean hasEmoji = emoji != null;
            emojiImage.setDrawable(hasEmoji ? emoji.getDrawable() : null);
            emojiImage.setVisible(hasEmoji);
            emojiCell.size(hasEmoji ? 40f : 0f).padRight(hasEmoji ? 12f : 0f);
        }

        private void showFallbackText() {
            messageLabel.setText(API.get(Localization.class).getTranslatedKey(I18NKeys.EVENT.getKey()), false);
        }

        /**
         * Tries each source in order. With no sender uid, it uses the clan activity name, or else
         * the translated system label in the system colour. For an own message, it uses the
         * non-empty saved username. Otherwise it uses the cached non-empty username, or the raw
         * uid, so an uncached uid "u1" shows as "u1:".
         */
        private CharSequence resolveSenderName(ChatMessageInfo message) {
            if (message.getMessageData() == null
                    || message.getMessageData().getSender() == null
                    || message.getMessageData().getSender().getUid() == null) {
                CharSequence dataModelSenderName = resolveSenderNameFromDataModel(message);
                if (dataModelSenderName != null) {
                    return dataModelSenderName;
                }

                // Changing the colour here is a side effect on the label, and it is undone only by
                // the next resetVisualState.
                senderLabel.setColor(ACTIVE_COLOR_CONFIG.systemSenderTextColor);
                return API.get(Localization.class).getTranslatedKey(I18NKeys.SYSTEM_MESSAGE.getKey());
            }

            if (ChatManager.isOwnMessage(message.getMessageData())) {
                String ownUsername = API.get(SaveData.class).get().getUsername();
                if (ownUsername != null && !ownUsername.isEmpty()) {
                    return ownUsername;
                }
            }

            String senderUid = message.getMessageData().getSender().getUid();
            ChatManager.UserCacheInfo info = API.get(ChatManager.class).getUserCacheInfo(senderUid);
            if (info == null) {
                return senderUid;
            }

            ChatUserInfoModel userInfoModel = info.getUserInfoModel();
            if (userInfoModel == null) {
                return senderUid;
            }

            String username = userInfoModel.getUserName();
            return username != null && !username.isEmpty() ? username : senderUid;
        }

        /**
         * Recognises five clan activity models; the announcement update reports its actor's name,
         * while the others report their username field. Any other model gives null.
         */
        private CharSequence resolveSenderNameFromDataModel(ChatMessageInfo message) {
            if (message == null) {
                return null;
            }

            AMessageDataModel dataModel = message.getDataModel();
            if (dataModel instanceof ClanJoinedActivityMessageDataModel) {
                return getNonBlankName(((ClanJoinedActivityMessageDataModel) dataModel).getUsername());
            }

            if (dataModel instanceof ClanLeftActivityMessageDataModel) {
                return getNonBlankName(((ClanLeftActivityMessageDataModel) dataModel).getUsername());
            }

            if (dataModel instanceof ClanKickedActivityMessageDataModel) {
                return getNonBlankName(((ClanKickedActivityMessageDataModel) dataModel).getUsername());
            }

            if (dataModel instanceof ClanRoleChangedActivityMessageDataModel) {
                return getNonBlankName(((ClanRoleChangedActivityMessageDataModel) dataModel).getUsername());
            }

            if (dataModel instanceof ClanAnnouncementUpdatedActivityMessageDataModel) {
                return getNonBlankName(((ClanAnnouncementUpdatedActivityMessageDataModel) dataModel).getActorUsername());
            }

            return null;
        }

        /**
         * Trims surrounding whitespace, so "  abc " becomes "abc", while null, "" or "   " give
         * null and the caller falls back to the system label.
         */
        private CharSequence getNonBlankName(String username) {
            if (username == null) {
                return null;
            }

            String trimmedUsername = username.trim();
            return trimmedUsername.isEmpty() ? null : trimmedUsername;
        }
    }

    /**
     * Fixed six-colour palettes. Constructor arguments follow the field order: shell background,
     * shell border, empty-state text, sender text, system sender text and message text.
     */
    private static class ColorConfig {
        private static final ColorConfig WARM_PARCHMENT = new ColorConfig(
                Color.valueOf("#e7d2c3"),
                Color.valueOf("#7b6558"),
                Color.valueOf("#65544c"),
                Color.valueOf("#3f2f29"),
                Color.valueOf("#9A6330"),
                Color.valueOf("#6B5B53")
        );

        private static final ColorConfig DUSTY_SLATE = new ColorConfig(
                Color.valueOf("#d7d0ca"),
                Color.valueOf("#5d5754"),
                Color.valueOf("#585452"),
                Color.valueOf("#2f2c2a"),
                Color.valueOf("#7b5b3c"),
                Color.valueOf("#5d5956")
        );

        /**
         * The active palette uses the same colour for the shell background and its border.
         */
        private static final ColorConfig BOTTOM_PANEL_NIGHT = new ColorConfig(
                Color.valueOf("#363230"),
                Color.valueOf("#363230"),
                ColorLibrary.WHITE.getColor(),
                ColorLibrary.RARITY_LEGENDARY_TEXT.getColor(),
                ColorLibrary.PASTEL_ORANGE.getColor(),
                ColorLibrary.PEACH_LIGHT.getColor()
        );

        private final Color shellBackgroundColor;
        private final Color shellBorderColor;
        private final Color emptyStateColor;
        private final Color senderTextColor;
        private final Color systemSenderTextColor;
        private final Color messageTextColor;

        private ColorConfig(
                Color shellBackgroundColor,
                Color shellBorderColor,
                Color emptyStateColor,
                Color senderTextColor,
                Color systemSenderTextColor,
                Color messageTextColor
        ) {
            this.shellBackgroundColor = shellBackgroundColor;
            this.shellBorderColor = shellBorderColor;
            this.emptyStateColor = emptyStateColor;
            this.senderTextColor = senderTextColor;
            this.systemSenderTextColor = systemSenderTextColor;
            this.messageTextColor = messageTextColor;
        }
    }

}
