/*
 * Builds and recycles the table widgets that show chat messages, one widget class per kind of
 * message. The static make factory reads a message's type, picks a widget class, takes an instance
 * from the libGDX pool, clears it and fills it with the message and its data model. Emoji and
 * basic text messages get one of four widget classes, chosen by whether the room is the clan room
 * and whether the sender is the local player. Every other type is looked up in a static map built
 * once when the class loads. Callers hand widgets back with free, which clears the same state make
 * resets.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.communication.AMessageDataModel;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ActivityBlueprintDropWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ActivityFamePointReachWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ActivityFightShareWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ActivityLocationFinishWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ActivityMissionLevelReachWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ActivityPeacefulGearDropWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ActivityPetRarityObtainWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ActivityPowerReachWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ActivityRushEventFinishWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ActivityShovelUpgradeWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ActivitySkinObtainWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ActivityZombieBossKillWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.BrawlPvpFightsResultsActivityWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ClanAnnouncementUpdatedActivityWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ClanJoinedActivityWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ClanKickedActivityWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ClanLeftActivityWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ClanRoleChangedActivityWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ClanWarDaysEndedActivityWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ClanWarDaysResultActivityWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.ClanWarDaysStartedActivityWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.EventBrokeTopWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.EventFirstBarrierBreakWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.EventLastBarrierBreakWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.EventPlaceInBucketWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity.EventTierFinishWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.newactivity.LevelPassActivityChatWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.newactivity.ReachedLocationChatWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.newactivity.TopThreeRushChatWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.basic.BasicOtherChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.basic.BasicOwnChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.basic.ClanOtherChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.basic.ClanOwnChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.emoji.ClanOtherEmojiWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.emoji.ClanOwnEmojiWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.emoji.OtherEmojiWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.emoji.OwnEmojiWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.support.SupportMessageChatWidget;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;

public abstract class AChatMessageWidget<T extends ADataModel> extends Table {

    /**
     * Static table from message type to widget class, used only for types other than EMOJI and
     * BASIC. It is filled once by init; a type with no entry makes make return null.
     */
    private static ObjectMap<ChatMessageType, Class<? extends AChatMessageWidget<?>>> widgetMap;

    /**
     * Chat envelope for the shown message, holding sender, room id and timestamp; null while the
     * widget sits unused in the pool.
     */
    protected ChatClient.MessageData messageData;

    /**
     * Typed payload of the message, set together with messageData in setData and cleared on reset.
     */
    protected T dataModel;
    /**
     * Defaults to true and is put back to true on every reset, so a pooled widget never carries a
     * hidden sender over to its next message.
     */
    protected boolean showSenderIdentity = true;

    /**
     * Pools.obtain builds new instances reflectively through a no-argument constructor, which is
     * why this public empty constructor exists.
     */
    public AChatMessageWidget() {

    }

    static {
        init();
    }
    public ChatClient.MessageData getMessageData() {
        return messageData;
    }

    /**
     * Sets whether the sender identity is shown.
     * @param show true to show, false to hide
     */
    public void setShowSenderIdentity(boolean show) {
        this.showSenderIdentity = show;
    }

    /**
     * Subclasses can override this to build their contents; make calls it after the reset and
     * treats any exception it throws as a failed message.
     */
    public void setData(T dataModel, ChatClient.MessageData messageData) {
        this.dataModel = dataModel;
        this.messageData = messageData;
    }

    /**
     * Hook for subclasses; the base widget never takes part in grouping consecutive messages from
     * one sender.
     */
    public boolean supportsSenderGrouping() {
        return false;
    }

    /**
     * Follows supportsSenderGrouping by default, so a subclass that overrides only that method
     * changes both answers.
     */
    public boolean preservesSenderGroupingContext() {
        return supportsSenderGrouping();
    }

    /**
     * Returns null when there is no message or no sender, so callers must handle a null uid for
     * pooled or system messages.
     */
    public String getSenderUid() {
        if (messageData == null || messageData.getSender() == null) {
            return null;
        }

        return messageData.getSender().getUid();
    }

    /**
     * Returns true if the current message room is the clan room.
     */
    protected boolean isClanRoomMessage() {
        if (messageData == null || messageData.getRoomId() == null) {
            return false;
        }

        ChatManager chatManager = API.get(ChatManager.class);
        if (chatManager == null) return false;

        String clanRoomId = chatManager.getPrimaryRoomId(ChatRoomType.CLAN);
        return clanRoomId != null && clanRoomId.equals(messageData.getRoomId());
    }

    /**
     * Clears the widget and returns it to its pool, so the caller must not use or show it
     * afterwards.
     */
    public void free() {
        resetPooledWidgetState();
        Pools.free(this);
    }

    /**
     * remove detaches the widget from any parent table and clearActions stops running animations,
     * so a recycled widget cannot keep showing in its old place or keep animating. Both data
     * fields are then nulled.
     */
    public void resetPooledWidgetState() {
        remove();
        clearActions();

        this.messageData = null;
        this.dataModel = null;
        this.showSenderIdentity = true;
    }

    /**
     * Returns null when the message data or data model is missing, when the type has no widget
     * class, or when filling the widget fails. For example, a BASIC message from another player in
     * the clan room gives ClanOtherChatMessageWidget, and the same message in any other room gives
     * BasicOtherChatMessageWidget.
     */
    public static AChatMessageWidget<?> make(ChatMessageInfo chatMessageInfo) {
        ChatClient.MessageData messageData = chatMessageInfo.getMessageData();
        AMessageDataModel dataModel = chatMessageInfo.getDataModel();

        if (messageData == null) return null;
        if (dataModel == null) return null;

        ChatMessageType type = dataModel.getType();


        Class<? extends AChatMessageWidget<?>> clazz;


        // Worked out once before the switch because both the EMOJI and BASIC branches need it.
        boolean isClanRoomMessage = isClanRoomMessage(messageData);

        switch (type) {
            case EMOJI:
                if (isClanRoomMessage) {
                    if (ChatManager.isOwnMessage(messageData)) {
                        clazz = ClanOwnEmojiWidget.class;
                    } else {
                        clazz = ClanOtherEmojiWidget.class;
                    }
                } else {
                    if (ChatManager.isOwnMessage(messageData)) {
                        clazz = OwnEmojiWidget.class;
                    } else {
                        clazz = OtherEmojiWidget.class;
                    }
                }
                break;
            case BASIC:
                if (isClanRoomMessage) {
                    if (ChatManager.isOwnMessage(messageData)) {
                        clazz = ClanOwnChatMessageWidget.class;
                    } else {
                        clazz = ClanOtherChatMessageWidget.class;
                    }
                } else {
                    if (ChatManager.isOwnMessage(messageData)) {
                        clazz = BasicOwnChatMessageWidget.class;
                    } else {
                        clazz = BasicOtherChatMessageWidget.class;
                    }
                }
                break;
            // All remaining types come from widgetMap, which is filled by the static initializer
            // before any call can reach this line.
            default:
                clazz = widgetMap.get(type);
                break;
        }

        if (clazz == null) {
            return null;
        }

        // A widget from the pool may still hold the state of its last message, so it is reset
        // before new data is set.
        AChatMessageWidget widget = Pools.obtain(clazz);
        widget.resetPooledWidgetState();

        try {
            // setData is called through the raw type, so the match between the data model and the
            // widget's type parameter is not checked here. An exception from a subclass's setData,
            // such as a cast failure, is logged and gives null.
            widget.setData(dataModel, messageData);
        } catch (Exception e) {
            ChatClient.logger.error("Failed setting data to message", e);
            return null;
        }


        return widget;
    }


    /**
     * No-op hook that subclasses override to redraw from their current data.
     */
    public void refresh() {

    }

    /**
     * No-op hook that subclasses override to update a shown time label.
     */
    public void refreshDateLabel() {

    }

    /**
     * Static form of the clan room test, taking the message as a parameter, because make needs it
     * before any widget exists.
     */
    private static boolean isClanRoomMessage(ChatClient.MessageData messageData) {
        if (messageData == null || messageData.getRoomId() == null) {
            return false;
        }

        ChatManager chatManager = API.get(ChatManager.class);
        if (chatManager == null) return false;

        String clanRoomId = chatManager.getPrimaryRoomId(ChatRoomType.CLAN);
        return clanRoomId != null && clanRoomId.equals(messageData.getRoomId());
    }

    /**
     * The null guard makes a second call do nothing, so the map is built only once.
     */
    private static void init() {
        if (widgetMap == null) {
            widgetMap = new ObjectMap<>();

            widgetMap.put(ChatMessageType.SUPPORT, SupportMessageChatWidget.class);
            widgetMap.put(ChatMessageType.ACTIVITY_LEVEL_PASSED, LevelPassActivityChatWidget.class);
            widgetMap.put(ChatMessageType.ACTIVITY_REACHED_LOCATION, ReachedLocationChatWidget.class);
            widgetMap.put(ChatMessageType.ACTIVITY_TOP_3_IN_RUSH, TopThreeRushChatWidget.class);

            // Clan activity widgets
            widgetMap.put(ChatMessageType.CLAN_JOINED, ClanJoinedActivityWidget.class);
            widgetMap.put(ChatMessageType.CLAN_LEFT, ClanLeftActivityWidget.class);
            widgetMap.put(ChatMessageType.CLAN_KICKED, ClanKickedActivityWidget.class);
            widgetMap.put(ChatMessageType.CLAN_ROLE_CHANGED, ClanRoleChangedActivityWidget.class);
            widgetMap.put(ChatMessageType.CLAN_ANNOUNCEMENT_UPDATED, ClanAnnouncementUpdatedActivityWidget.class);

            // Clan war activity widgets
            widgetMap.put(ChatMessageType.CLAN_WAR_DAYS_STARTED, ClanWarDaysStartedActivityWidget.class);
            widgetMap.put(ChatMessageType.CLAN_WAR_DAYS_ENDED, ClanWarDaysEndedActivityWidget.class);
            widgetMap.put(ChatMessageType.CLAN_WAR_DAYS_RESULT, ClanWarDaysResultActivityWidget.class);
            widgetMap.put(ChatMessageType.BRAWL_PVP_FIGHTS_RESULTS, BrawlPvpFightsResultsActivityWidget.class);

            // Activity widgets
            widgetMap.put(ChatMessageType.SHOVEL_UPGRADE, ActivityShovelUpgradeWidget.class);
            widgetMap.put(ChatMessageType.DROPPED_PEACEFUL_GEAR, ActivityPeacefulGearDropWidget.class);
            widgetMap.put(ChatMessageType.DROPPED_BLUEPRINT, ActivityBlueprintDropWidget.class);
            widgetMap.put(ChatMessageType.FAME_POINT_REACH, ActivityFamePointReachWidget.class);
            widgetMap.put(ChatMessageType.FINISHED_TIER, EventTierFinishWidget.class);
            widgetMap.put(ChatMessageType.FINISHED_RUSH_EVENT, ActivityRushEventFinishWidget.class);
            widgetMap.put(ChatMessageType.FINISHED_LOCATION, ActivityLocationFinishWidget.class);
            widgetMap.put(ChatMessageType.FIRST_TO_BREAK_BARRIER, EventFirstBarrierBreakWidget.class);
            widgetMap.put(ChatMessageType.LAST_TO_BREAK_BARRIER, EventLastBarrierBreakWidget.class);
            widgetMap.put(ChatMessageType.BROKE_TOP, EventBrokeTopWidget.class);
            widgetMap.put(ChatMessageType.OBTAINED_RARE_PET, ActivityPetRarityObtainWidget.class);
            widgetMap.put(ChatMessageType.OBTAINED_MILITARY_SKIN, ActivitySkinObtainWidget.class);
            widgetMap.put(ChatMessageType.POWER_REACH, ActivityPowerReachWidget.class);
            widgetMap.put(ChatMessageType.FIGHT_SHARE, ActivityFightShareWidget.class);
            widgetMap.put(ChatMessageType.PLACE_IN_BUCKET, EventPlaceInBucketWidget.class);
            widgetMap.put(ChatMessageType.KILL_ZOMBIE_BOSS, ActivityZombieBossKillWidget.class);
            widgetMap.put(ChatMessageType.MISSION_LEVEL_REACH, ActivityMissionLevelReachWidget.class);
        }
    }
}
