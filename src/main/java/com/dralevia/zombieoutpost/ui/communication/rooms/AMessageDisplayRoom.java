/*
 * Base for chat rooms that show a scrollable list of messages above a message box footer, with
 * messages rebuilt from the chat manager's list for the room type each subclass reports. When a
 * message list changes, a shown room rebuilds its widgets right away; a hidden room marks itself
 * dirty and passes the newest message uid to its notification provider, then rebuilds on the next
 * onShow. Each rebuild chooses, per message, whether the sender identity is shown and how much
 * space goes above it, so that consecutive messages from one sender are grouped. The scroll
 * position is kept at the bottom after a rebuild only if it was already there.
 */
package com.dralevia.zombieoutpost.ui.communication.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.logic.notification.providers.AChatMessageRoomNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.ChatDialog;
import com.dralevia.zombieoutpost.ui.communication.ChatEmoji;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.ChatMessageInfo;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatMessageBox;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AMessageDisplayRoom extends AChatRoomContent {

    private static final Logger log = LoggerFactory.getLogger(AMessageDisplayRoom.class);

    private static final float DEFAULT_MESSAGE_SPACE_TOP = 50f;
    private static final float GROUPABLE_MESSAGE_SPACE_TOP = 35f;
    private static final float GROUPED_MESSAGE_SPACE_TOP = 10f;

    /**
     * No initializer here or on scrollPane: both are assigned in constructContent, which the
     * superclass constructor calls before this class's field initializers run, so an initializer
     * would overwrite them.
     */
    protected WidgetsContainer<AChatMessageWidget<?>> messageContainer;
    private CustomScrollPane scrollPane;

    /**
     * Starts true so the first onShow builds the list.
     */
    protected boolean needsUpdate = true;

    /**
     * Both send paths check the room's cooldown first; when it is active the cooldown info is
     * shown and nothing is sent.
     */
    protected final ChatMessageBox messageBox = new ChatMessageBox(new ChatMessageBox.IChatMessageSender() {
        @Override
        public void sendEmoji(ChatEmoji emoji) {
            ToastSystem.getInstance().hideToast();
            ChatManager chatManager = API.get(ChatManager.class);
            ChatRoomType chatRoomType = getChatRoomType();
            if (chatManager.getCooldownManager().isOnCooldown(chatRoomType)) {
                DialogManager.get(ChatDialog.class).showChatCooldownInfo(messageBox);
                return;
            }

            chatManager.sendEmojiMessage(emoji, chatRoomType);
        }

        @Override
        public void sendBasicMessage(String content) {
            ChatManager chatManager = API.get(ChatManager.class);
            ChatRoomType chatRoomType = getChatRoomType();
            if (chatManager.getCooldownManager().isOnCooldown(chatRoomType)) {
                DialogManager.get(ChatDialog.class).showChatCooldownInfo(messageBox);
                return;
            }

            // Cleared only after the cooldown check, so blocked text stays in the box for a later
            // retry.
            messageBox.clearText();

            chatManager.sendBasicMessage(content, chatRoomType);
        }

        @Override
        public ChatRoomType getRoomType() {
            return getChatRoomType();
        }
    });

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    @Override
    protected void constructContent(Table content) {
        messageContainer = new WidgetsContainer<>(1);

        messageContainer.pad(15f, 55f, 15f, 55f).bottom()
            .defaults().growX();

        scrollPane = WidgetLibrary.SCROLL_PANE(messageContainer);
        content.add(scrollPane).grow();
    }

    /**
     * Rebuilds every message widget from scratch, in the order the chat manager returns them.
     */
    public void updateWidgets() {
        ChatManager chatManager = API.get(ChatManager.class);

        float scrollY = scrollPane.getScrollY();
        float maxY = scrollPane.getMaxY();
        // Captured before the children are cleared, since clearing changes the scroll extent.
        final boolean scrollAtBottom = (scrollY == maxY);

        messageContainer.clearChildren();

        Array<ChatMessageInfo> messageInfos = chatManager.getMessagesForType(getChatRoomType());

        if (messageInfos == null) return;
        if (messageInfos.isEmpty()) return;

        boolean previousAdded = false;
        boolean previousSupportsSenderGrouping = false;
        String previousSenderUid = null;
        // The previous* values describe the last widget actually added, so skipped messages do not
        // break a sender group.
        for (ChatMessageInfo messageInfo : messageInfos) {
            ChatClient.MessageData messageData = messageInfo.getMessageData();
            if (messageData == null) continue;
            if (messageData.isGift() && shouldHideGift(messageData)) continue;

            AChatMessageWidget<?> messageWidget = obtainWidget(messageInfo);

            if (messageWidget == null) continue;

            boolean supportsSenderGrouping = messageWidget.supportsSenderGrouping();
            boolean preservesSenderGroupingContext = messageWidget.preservesSenderGroupingContext();
            String senderUid = messageWidget.getSenderUid();
            boolean showSenderIdentity = shouldShowSenderIdentity(
                    supportsSenderGrouping,
                    previousSupportsSenderGrouping,
                    senderUid,
                    previousSenderUid
            );

            messageWidget.setShowSenderIdentity(showSenderIdentity);
            messageWidget.refresh();
            messageWidget.refreshDateLabel();

            messageContainer.add(messageWidget);
            messageContainer.getCell(messageWidget).spaceTop(
                    resolveMessageSpaceTop(
                            previousAdded,
                            supportsSenderGrouping,
                            showSenderIdentity,
                            previousSenderUid,
                            senderUid
                    )
            );

            previousAdded = true;
            // Taken from preservesSenderGroupingContext, not supportsSenderGrouping, so a widget
            // can let the message after it group with the message before it.
            previousSupportsSenderGrouping = preservesSenderGroupingContext;
            previousSenderUid = senderUid;
        }

        if (scrollAtBottom) {
            // Deferred to the next frame rather than scrolling against the container just rebuilt.
            Gdx.app.postRunnable(this::updateScrollPane);
        }
    }

    /**
     * Ready gifts are always shown; claimed or expired gifts stay visible until their age reaches
     * the manager's emit delay, e.g. with a 60 second delay a claimed gift 59.5 seconds old is
     * shown and one 60 seconds old is hidden. Any other state is hidden.
     */
    private boolean shouldHideGift(ChatClient.MessageData messageData) {
        ChatManager chatManager = API.get(ChatManager.class);
        ChatManager.GiftState giftState = chatManager.getGiftState(messageData.getGiftId());
        float age = getMessageAgeSeconds(messageData);

        switch (giftState) {
            case CLAIMED:
            case EXPIRED:
                return age >= chatManager.getGiftEmitAfterSeconds();
            case READY_TO_CLAIM:
                return false;
            default:
                return true;
        }
    }

    private AChatMessageWidget<?> obtainWidget(ChatMessageInfo info) {
        final ChatDialog chatDialog = DialogManager.get(ChatDialog.class);
        return chatDialog.obtainWidget(info);
    }

    /**
     * Identity is hidden only when both this and the previous widget allow grouping and the sender
     * uids match and are non-null; e.g. two grouping messages from uid "a" give true then false,
     * and a null uid always shows identity.
     */
    private static boolean shouldShowSenderIdentity(
            boolean supportsSenderGrouping,
            boolean previousSupportsSenderGrouping,
            String senderUid,
            String previousSenderUid
    ) {
        return !supportsSenderGrouping
                || !previousSupportsSenderGrouping
                || senderUid == null
                || !senderUid.equals(previousSenderUid);
    }

    /**
     * The first added widget gets 0, a widget without grouping gets 50, a grouped follow-up from
     * the same sender gets 10, and a grouping widget that starts a new sender run gets 35.
     */
    private float resolveMessageSpaceTop(
            boolean previousAdded,
            boolean supportsSenderGrouping,
            boolean showSenderIdentity,
            String previousSenderUid,
            String senderUid
    ) {
        if (!previousAdded) return 0f;
        if (!supportsSenderGrouping) return DEFAULT_MESSAGE_SPACE_TOP;
        if (!showSenderIdentity && senderUid != null && senderUid.equals(previousSenderUid)) {
            return GROUPED_MESSAGE_SPACE_TOP;
        }
        return GROUPABLE_MESSAGE_SPACE_TOP;
    }

    /**
     * A timestamp ahead of the local clock is clamped to age 0; e.g. 2500 ms old gives 2.5
     * seconds.
     */
    private static float getMessageAgeSeconds(ChatClient.MessageData messageData) {
        long timestamp = messageData.getTimestamp();
        long currentTimeMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        long millisAge = Math.max(0L, currentTimeMillis - timestamp);
        return millisAge / 1000f;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Marks the room seen before any rebuild, on every show.
        getNotificationProvider().registerSeen();

        if (needsUpdate) {
            updateWidgets();
            needsUpdate = false;
        }

        // Always scrolls to the bottom on show, even if no rebuild happened.
        Gdx.app.postRunnable(this::updateScrollPane);
    }

    public abstract ChatRoomType getChatRoomType();

    /**
     * Clears at once so old-room messages are not left on screen while hidden; the dirty flag set
     * by the next call makes the next show rebuild.
     */
    public void onPrimaryRoomChanged() {
        messageContainer.clearChildren();
        onMessageListUpdated();
    }

    public void onMessageListUpdated() {
        if (isShown()) {
            updateWidgets();
        } else {
            needsUpdate = true;

            String primaryRoomId = API.get(ChatManager.class).getPrimaryRoomId(getChatRoomType());
            if (primaryRoomId == null) {
                return;
            }

            // pass the latest received message to the notification provider

            Array<ChatMessageInfo> messageInfos = API.get(ChatManager.class).getMessagesForType(getChatRoomType());

            if (messageInfos == null || messageInfos.isEmpty()) return;

            // peek returns the last element, taken here as the newest message.
            ChatMessageInfo latestMessage = messageInfos.peek();
            ChatClient.MessageData messageData = latestMessage.getMessageData();
            if (messageData == null) return;
            String uid = messageData.getUid();

            AChatMessageRoomNotificationProvider notificationProvider = getNotificationProvider();
            notificationProvider.messageListReceived(uid);
        }
    }

    public void centerWidget(String messageId) {
        // Uses the dialog's shared cache keyed by message id; an id with no cached widget does
        // nothing.
        AChatMessageWidget widget = (AChatMessageWidget) DialogManager.get(ChatDialog.class).getMessageIdWidgetCache().get(messageId);
        if (widget == null) return;

        scrollPane.centerActorY(widget);
    }

    @Override
    public void constructFooterContent(Table footer) {
        footer.add(messageBox).growX();
    }

    public ChatMessageBox getMessageBox() {
        return messageBox;
    }

    @Override
    public void updateScrollPane() {
        super.updateScrollPane();
        scrollPane.setScrollY(scrollPane.getMaxY());
    }

    /**
     * The provider class is picked from the room type, so each room type reports to its own
     * provider.
     */
    private AChatMessageRoomNotificationProvider getNotificationProvider() {
        return NotificationsManager.getNotification(
                ChatNotificationProvider.getMessageRoomNotificationProviderClass(getChatRoomType())
        );
    }
}
