/*
 * Builds fake chat messages for a chosen scenario and injects them into a chat room as a debug
 * console command. execute normalizes the two console fields and turns the room text into a
 * ChatRoomType. It then asks buildMessages for the scenario's messages and hands them to the chat
 * manager's message registry through injectMessages, reporting each outcome with
 * Console.addMessage. Each builder registers its fake senders with cacheDebugUser before creating
 * messages. Each message is a typed data model from AMessageDataModel.make, serialized to JSON and
 * wrapped by createMessageData. Only the top3 scenario depends on the room and on a running rush,
 * and it only ever goes to the event room.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.debug.ACheatCommand;
import com.dralevia.engine.debug.CheatFieldDescription;
import com.dralevia.engine.debug.FieldOrder;
import com.dralevia.engine.debug.console.Console;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.communication.AMessageDataModel;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.LevelPassChatModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.ReachedLocationChatModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.TopThreeRushChatModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.BrawlPvpFightsResultsActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanAnnouncementUpdatedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanJoinedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanKickedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanLeftActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanRoleChangedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanWarDaysEndedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanWarDaysResultActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanWarDaysStartedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.basic.BasicChatMessageDataModel;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;

import java.util.Locale;

public class ChatMockCommand extends ACheatCommand {

    /**
     * Scenario key matched by buildMessages after normalizeValue trims and lower-cases it. An
     * unknown key makes buildMessages print an error and return null, so nothing is injected.
     */
    @FieldOrder(1)
    @CheatFieldDescription("scenario <preview|activity|top3|clan_joined|clan_left|clan_kicked|clan_role_changed|clan_announcement_updated|clan_war_days_started|clan_war_days_ended|clan_war_days_result|brawl_pvp_fights_results> (optional, default preview)")
    private String scenario = "preview";

    /**
     * Empty by default, which normalizeValue turns into null so that injectMessages picks the room
     * itself. parseRoomType also accepts guild, mapped to the clan room, though the description
     * text does not list it.
     */
    @FieldOrder(2)
    @CheatFieldDescription("room <realm|world|activity|event> (optional, auto)")
    private String room = "";

    @Override
    public void execute() {
        // The chat manager may not be available yet, so the command stops here. cacheDebugUser
        // later fetches it again without a check and relies on this guard.
        ChatManager chatManager = API.get(ChatManager.class);
        if (chatManager == null) {
            Console.addMessage("chatmock: chat manager not ready");
            return;
        }

        // When the intro preview messages would still be shown, the preview click handler runs
        // first, before any fake messages are added.
        if (chatManager.shouldShowIntroPreviewMessages()) {
            chatManager.onChatPreviewClicked();
        }

        String normalizedScenario = this.normalizeValue(this.scenario, "preview");
        // Room falls back to null rather than to a room, so null means choose automatically and
        // any other unmatched text is an error. For example, room foo gives a non-null value but a
        // null type, and the command stops.
        String normalizedRoom = this.normalizeValue(this.room, null);
        ChatRoomType targetRoomType = this.parseRoomType(normalizedRoom);
        if (normalizedRoom != null && targetRoomType == null) {
            Console.addMessage("chatmock: invalid room");
            return;
        }

        // Builders only use the room type for top3. Without an explicit room the default is EVENT
        // for top3 and REALM otherwise, so top3 with room world builds nothing.
        Array<ChatClient.MessageData> generatedMessages = this.buildMessages(normalizedScenario,
                targetRoomType != null ? targetRoomType : this.getDefaultBuildRoomType(normalizedScenario));
        // Null covers an unknown scenario, a top3 aimed outside the event room, or top3 with no
        // active rush. Each of these has already printed its own reason.
        if (generatedMessages == null || generatedMessages.isEmpty()) {
            Console.addMessage("chatmock: no messages built for scenario " + normalizedScenario);
            return;
        }

        // The explicit room is passed, not the default build room, so a null value still lets
        // injectMessages try the rooms in turn.
        ChatRoomType injectedRoomType = this.injectMessages(chatManager, normalizedScenario, targetRoomType,
                generatedMessages);
        if (injectedRoomType == null) {
            // top3 without an explicit room only tries the event room, so its failure text names
            // that room. Every other failure, including an explicit room that refused the
            // messages, gets the general text.
            if ("top3".equals(normalizedScenario)) {
                Console.addMessage("chatmock: event room not connected yet");
            } else {
                Console.addMessage("chatmock: no connected realm/world/event/activity room yet");
            }
            return;
        }

        Console.addMessage("chatmock: injected " + generatedMessages.size + " messages to " + injectedRoomType +
                " (" + normalizedScenario + ")");
    }

    /**
     * Maps a normalized scenario key to its builder; targetRoomType reaches only the top3 builder.
     * Keys are lower case because normalizeValue lower-cases the input.
     */
    private Array<ChatClient.MessageData> buildMessages(String scenario, ChatRoomType targetRoomType) {
        return switch (scenario) {
            case "preview" -> this.buildPreviewScenario();
            case "activity" -> this.buildActivityScenario();
            case "clan_joined" -> this.buildClanJoinedScenario();
            case "clan_left" -> this.buildClanLeftScenario();
            case "clan_kicked" -> this.buildClanKickedScenario();
            case "clan_role_changed" -> this.buildClanRoleChangedScenario();
            case "clan_announcement_updated" -> this.buildAnnouncementUpdatedScenario();
            case "clan_war_days_started" -> this.buildClanWarDaysStartedScenario();
            case "clan_war_days_ended" -> this.buildClanWarDaysEndedScenario();
            case "clan_war_days_result" -> this.buildClanWarDaysResultScenario();
            case "brawl_pvp_fights_results" -> this.buildBrawlPvpFightsResultsScenario();
            case "top3" -> this.buildTopThreeScenario(targetRoomType);
            // Unknown keys report themselves here; execute then prints its own no-messages line as
            // well.
            default -> {
                Console.addMessage("chatmock: unknown scenario " + scenario);
                yield null;
            }
        };
    }

    /**
     * Two basic chat lines, then a level-passed and a reached-location activity, stamped 5, 4, 3
     * and 2 seconds before now so they keep that order and all sit just before the present.
     */
    private Array<ChatClient.MessageData> buildPreviewScenario() {
        Array<ChatClient.MessageData> messages = new Array<>();
        final long baseTime = System.currentTimeMillis();
        // Senders are cached before any message uses their uids. Both share the local player's
        // avatar, frame, title and level.
        this.cacheDebugUser("debug-chat-scout", "Scout");
        this.cacheDebugUser("debug-chat-raven", "Raven");

        messages.add(this.createBasicMessage("Supply run done.", "debug-chat-scout", baseTime - 5000L));
        messages.add(this.createBasicMessage("Anyone pushing further?", "debug-chat-raven", baseTime - 4000L));

        // The player's own global level, raised to at least 1.
        int debugGlobalLevel = this.resolveDebugGlobalLevel();
        messages.add(this.createLevelPassedMessage(debugGlobalLevel, "debug-chat-scout", baseTime - 3000L));

        // Throws IllegalStateException when neither the player nor game data has a location; the
        // exception leaves execute before any console message is printed.
        String debugLocationName = this.resolveDebugLocationName();
        messages.add(this.createReachedLocationMessage(debugLocationName, "debug-chat-raven",
                baseTime - 2000L));

        return messages;
    }

    /**
     * The same two activity messages as the preview without the basic lines, stamped 2 and 1
     * seconds before now.
     */
    private Array<ChatClient.MessageData> buildActivityScenario() {
        Array<ChatClient.MessageData> messages = new Array<>();
        final long baseTime = System.currentTimeMillis();
        this.cacheDebugUser("debug-chat-scout", "Scout");
        this.cacheDebugUser("debug-chat-raven", "Raven");

        int debugGlobalLevel = this.resolveDebugGlobalLevel();
        messages.add(this.createLevelPassedMessage(debugGlobalLevel, "debug-chat-scout", baseTime - 2000L));

        String debugLocationName = this.resolveDebugLocationName();
        messages.add(this.createReachedLocationMessage(debugLocationName, "debug-chat-raven",
                baseTime - 1000L));

        return messages;
    }

    /**
     * Each clan and war builder below caches one sender and emits one message three seconds old.
     * The name Scout goes into the payload, while the uid identifies the sender.
     */
    private Array<ChatClient.MessageData> buildClanJoinedScenario() {
        Array<ChatClient.MessageData> messages = new Array<>();
        final long baseTime = System.currentTimeMillis();
        this.cacheDebugUser("debug-chat-scout", "Scout");

        messages.add(this.createClanJoinedMessage("debug-chat-scout", "Scout", baseTime - 3000L));

        return messages;
    }

    private Array<ChatClient.MessageData> buildClanLeftScenario() {
        Array<ChatClient.MessageData> messages = new Array<>();
        final long baseTime = System.currentTimeMillis();
        this.cacheDebugUser("debug-chat-scout", "Scout");

        messages.add(this.createClanLeftMessage("debug-chat-scout", "Scout", baseTime - 3000L));

        return messages;
    }

    private Array<ChatClient.MessageData> buildClanKickedScenario() {
        Array<ChatClient.MessageData> messages = new Array<>();
        final long baseTime = System.currentTimeMillis();
        this.cacheDebugUser("debug-chat-scout", "Scout");

        // John fills the actor username in the kicked payload.
        messages.add(this.createClanKickedMessage("debug-chat-scout", "Scout", "John", baseTime - 3000L));

        return messages;
    }

    /**
     * The role change itself is fixed in the creator, from RANGER to CAPTAIN; only the names come
     * from here.
     */
    private Array<ChatClient.MessageData> buildClanRoleChangedScenario() {
        Array<ChatClient.MessageData> messages = new Array<>();
        final long baseTime = System.currentTimeMillis();
        this.cacheDebugUser("debug-chat-scout", "Scout");

        messages.add(this.createClanRoleChangedMessage("debug-chat-scout", "Scout", "John", baseTime - 3000L));

        return messages;
    }

    private Array<ChatClient.MessageData> buildAnnouncementUpdatedScenario() {
        Array<ChatClient.MessageData> messages = new Array<>();
        final long baseTime = System.currentTimeMillis();
        this.cacheDebugUser("debug-chat-scout", "Scout");

        messages.add(this.createAnnouncementUpdatedMessage("debug-chat-scout", baseTime - 3000L));

        return messages;
    }

    /**
     * The war days started, ended and result builders, and the brawl one, set no payload fields
     * beyond what make provides for the message type.
     */
    private Array<ChatClient.MessageData> buildClanWarDaysStartedScenario() {
        Array<ChatClient.MessageData> messages = new Array<>();
        final long baseTime = System.currentTimeMillis();
        this.cacheDebugUser("debug-chat-scout", "Scout");

        messages.add(this.createClanWarDaysStartedMessage("debug-chat-scout", baseTime - 3000L));

        return messages;
    }

    private Array<ChatClient.MessageData> buildClanWarDaysEndedScenario() {
        Array<ChatClient.MessageData> messages = new Array<>();
        final long baseTime = System.currentTimeMillis();
        this.cacheDebugUser("debug-chat-scout", "Scout");

        messages.add(this.createClanWarDaysEndedMessage("debug-chat-scout", baseTime - 3000L));

        return messages;
    }

    private Array<ChatClient.MessageData> buildClanWarDaysResultScenario() {
        Array<ChatClient.MessageData> messages = new Array<>();
        final long baseTime = System.currentTimeMillis();
        this.cacheDebugUser("debug-chat-scout", "Scout");

        messages.add(this.createClanWarDaysResultMessage("debug-chat-scout", baseTime - 3000L));

        return messages;
    }

    private Array<ChatClient.MessageData> buildBrawlPvpFightsResultsScenario() {
        Array<ChatClient.MessageData> messages = new Array<>();
        final long baseTime = System.currentTimeMillis();
        this.cacheDebugUser("debug-chat-scout", "Scout");

        messages.add(this.createAllOutBrawlPvpFightsResultsMessage("debug-chat-scout", baseTime - 3000L));

        return messages;
    }

    /**
     * Refuses any room but EVENT, including null, though execute passes EVENT when no room was
     * given.
     */
    private Array<ChatClient.MessageData> buildTopThreeScenario(ChatRoomType targetRoomType) {
        if (targetRoomType != ChatRoomType.EVENT) {
            Console.addMessage("chatmock: top3 scenario should target event room");
            return null;
        }

        // The message refers to a running rush by its view id; with none, the builder prints why
        // and returns null.
        String activeRushViewId = this.resolveActiveRushViewId();
        if (activeRushViewId == null || activeRushViewId.isEmpty()) {
            Console.addMessage("chatmock: no active rush viewId found");
            return null;
        }

        // A single message for place 1, stamped with the current time rather than an offset.
        this.cacheDebugUser("debug-chat-ace", "Ace");
        Array<ChatClient.MessageData> messages = new Array<>(1);
        messages.add(this.createTopThreeRushMessage(1, activeRushViewId, "debug-chat-ace",
                System.currentTimeMillis()));
        return messages;
    }

    /**
     * Returns the room that took the messages, or null when none did. An explicit room is the only
     * one tried, and top3 without one tries only EVENT, matching buildTopThreeScenario.
     */
    private ChatRoomType injectMessages(ChatManager chatManager, String scenario, ChatRoomType explicitRoomType,
                                        Array<ChatClient.MessageData> messageDatas) {
        if (explicitRoomType != null) {
            return this.injectMessages(chatManager, explicitRoomType, messageDatas) ? explicitRoomType : null;
        }

        if ("top3".equals(scenario)) {
            return this.injectMessages(chatManager, ChatRoomType.EVENT, messageDatas)
                    ? ChatRoomType.EVENT
                    : null;
        }

        // No room given: try the rooms in order until one accepts the messages
        if (this.injectMessages(chatManager, ChatRoomType.REALM, messageDatas)) {
            return ChatRoomType.REALM;
        }
        if (this.injectMessages(chatManager, ChatRoomType.WORLD, messageDatas)) {
            return ChatRoomType.WORLD;
        }
        // EVENT is tried before ACTIVITY, so with no room given, a connected event room receives
        // general scenarios, including the activity one, ahead of the activity room.
        if (this.injectMessages(chatManager, ChatRoomType.EVENT, messageDatas)) {
            return ChatRoomType.EVENT;
        }
        if (this.injectMessages(chatManager, ChatRoomType.ACTIVITY, messageDatas)) {
            return ChatRoomType.ACTIVITY;
        }
        // Null here reaches execute as the not-connected message.
        return null;
    }

    /**
     * True when the registry accepted the messages for that room. The same array goes to every
     * attempt in the fallback chain.
     */
    private boolean injectMessages(ChatManager chatManager, ChatRoomType chatRoomType,
                                   Array<ChatClient.MessageData> messageDatas) {
        return chatManager.getMessageRegistry().injectDebugMessages(chatRoomType, messageDatas);
    }

    /**
     * Registers user info for a fake uid with the chat manager so that messages from that uid can
     * show a name. Avatar, frame, title and level are copied from the local player's mission data,
     * and vip is always false. SaveData's player is used without a null check.
     */
    private void cacheDebugUser(String uid, String userName) {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        ChatUserInfoModel model = new ChatUserInfoModel();
        model.setGlobalUserId(uid);
        model.setUserName(userName);
        model.setIcon(playerData.getMissionsData().getMissionGlobalPlayerData().getAvatar());
        model.setFrame(playerData.getMissionsData().getMissionGlobalPlayerData().getFrame());
        model.setTitle(playerData.getMissionsData().getMissionGlobalPlayerData().getTitle());
        model.setVip(false);
        model.setLevel(playerData.getMissionsData().getLevel());

        API.get(ChatManager.class).cacheDebugUserInfo(model);
    }

    /**
     * Every creator follows the same steps: make the typed model, fill it, serialize it with
     * MiscUtils.json into the content string, then free the model. free comes after toJson, so
     * serialization reads a filled model, and the returned MessageData holds only the string.
     */
    private ChatClient.MessageData createClanJoinedMessage(String senderUid, String senderName, long timestamp) {
        ClanJoinedActivityMessageDataModel dataModel =
                AMessageDataModel.make(ChatMessageType.CLAN_JOINED);
        dataModel.setUsername(senderName);
        // The approver name is fixed.
        dataModel.setApprovedBy("Rick");
        ChatClient.MessageData messageData = this.createMessageData(MiscUtils.json.toJson(dataModel), senderUid, timestamp);
        dataModel.free();
        return messageData;
    }

    private ChatClient.MessageData createClanLeftMessage(String senderUid, String senderName, long timestamp) {
        ClanLeftActivityMessageDataModel dataModel =
                AMessageDataModel.make(ChatMessageType.CLAN_LEFT);
        // Only the username is set for a member who left.
        dataModel.setUsername(senderName);
        ChatClient.MessageData messageData = this.createMessageData(MiscUtils.json.toJson(dataModel), senderUid, timestamp);
        dataModel.free();
        return messageData;
    }

    private ChatClient.MessageData createClanKickedMessage(String senderUid, String senderName,
                                                          String actorUsername, long timestamp) {
        ClanKickedActivityMessageDataModel dataModel =
                AMessageDataModel.make(ChatMessageType.CLAN_KICKED);
        dataModel.setUsername(senderName);
        dataModel.setActorUsername(actorUsername);
        ChatClient.MessageData messageData = this.createMessageData(MiscUtils.json.toJson(dataModel), senderUid, timestamp);
        dataModel.free();
        return messageData;
    }

    private ChatClient.MessageData createClanRoleChangedMessage(String senderUid, String senderName,
                                                               String actorUsername, long timestamp) {
        ClanRoleChangedActivityMessageDataModel dataModel =
                AMessageDataModel.make(ChatMessageType.CLAN_ROLE_CHANGED);
        dataModel.setUsername(senderName);
        dataModel.setActorUsername(actorUsername);
        // Both roles are fixed, so the message always reports the same promotion.
        dataModel.setPreviousRole(ClanRole.RANGER);
        dataModel.setUpdatedRole(ClanRole.CAPTAIN);
        ChatClient.MessageData messageData = this.createMessageData(MiscUtils.json.toJson(dataModel), senderUid, timestamp);
        dataModel.free();
        return messageData;
    }

    private ChatClient.MessageData createAnnouncementUpdatedMessage(String senderUid, long timestamp) {
        ClanAnnouncementUpdatedActivityMessageDataModel dataModel =
                AMessageDataModel.make(ChatMessageType.CLAN_ANNOUNCEMENT_UPDATED);
        // A fixed filler text of several sentences is used as the new announcement.
        dataModel.setUpdatedAnnouncement(
                "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Duis quis faucibus felis. Duis pretium " +
                        "pharetra enim, sed molestie turpis. Donec eu dolor ac risus bibendum dictum. Integer lorem " +
                        "nulla, malesuada ac sollicitudin sed, scelerisque quis urna. Etiam ut ex in augue hendrerit " +
                        "aliquet a eu nisl. Proin vitae ex mauris."
        );
        ChatClient.MessageData messageData = this.createMessageData(MiscUtils.json.toJson(dataModel), senderUid, timestamp);
        dataModel.free();
        return messageData;
    }

    private ChatClient.MessageData createClanWarDaysStartedMessage(String senderUid, long timestamp) {
        ClanWarDaysStartedActivityMessageDataModel dataModel =
                AMessageDataModel.make(ChatMessageType.CLAN_WAR_DAYS_STARTED);
        ChatClient.MessageData messageData = this.createMessageData(MiscUtils.json.toJson(dataModel), senderUid, timestamp);
        dataModel.free();
        return messageData;
    }

    private ChatClient.MessageData createClanWarDaysEndedMessage(String senderUid, long timestamp) {
        ClanWarDaysEndedActivityMessageDataModel dataModel =
                AMessageDataModel.make(ChatMessageType.CLAN_WAR_DAYS_ENDED);
        ChatClient.MessageData messageData = this.createMessageData(MiscUtils.json.toJson(dataModel), senderUid, timestamp);
        dataModel.free();
        return messageData;
    }

    private ChatClient.MessageData createClanWarDaysResultMessage(String senderUid, long timestamp) {
        ClanWarDaysResultActivityMessageDataModel dataModel =
                AMessageDataModel.make(ChatMessageType.CLAN_WAR_DAYS_RESULT);
        ChatClient.MessageData messageData = this.createMessageData(MiscUtils.json.toJson(dataModel), senderUid, timestamp);
        dataModel.free();
        return messageData;
    }

    private ChatClient.MessageData createAllOutBrawlPvpFightsResultsMessage(String senderUid, long timestamp) {
        BrawlPvpFightsResultsActivityMessageDataModel dataModel =
                AMessageDataModel.make(ChatMessageType.BRAWL_PVP_FIGHTS_RESULTS);
        ChatClient.MessageData messageData = this.createMessageData(MiscUtils.json.toJson(dataModel), senderUid, timestamp);
        dataModel.free();
        return messageData;
    }

    /**
     * A plain text chat line: the text goes into the model's message field before serialization.
     */
    private ChatClient.MessageData createBasicMessage(String message, String senderUid, long timestamp) {
        BasicChatMessageDataModel basicChatMessageDataModel =
                AMessageDataModel.make(ChatMessageType.BASIC);
        basicChatMessageDataModel.setMessage(message);

        ChatClient.MessageData messageData =
                this.createMessageData(MiscUtils.json.toJson(basicChatMessageDataModel), senderUid, timestamp);
        basicChatMessageDataModel.free();
        return messageData;
    }

    private ChatClient.MessageData createLevelPassedMessage(int globalLevel, String senderUid, long timestamp) {
        LevelPassChatModel levelPassChatModel =
                AMessageDataModel.make(ChatMessageType.ACTIVITY_LEVEL_PASSED);
        // Only the passed global level is set in the activity data.
        levelPassChatModel.getActivityData().setPassedGlobalLevel(globalLevel);

        ChatClient.MessageData messageData =
                this.createMessageData(MiscUtils.json.toJson(levelPassChatModel), senderUid, timestamp);
        levelPassChatModel.free();
        return messageData;
    }

    private ChatClient.MessageData createReachedLocationMessage(String locationName, String senderUid,
                                                               long timestamp) {
        ReachedLocationChatModel reachedLocationChatModel =
                AMessageDataModel.make(ChatMessageType.ACTIVITY_REACHED_LOCATION);
        // Only the location name is set in the activity data.
        reachedLocationChatModel.getActivityData().setLocationName(locationName);

        ChatClient.MessageData messageData =
                this.createMessageData(MiscUtils.json.toJson(reachedLocationChatModel), senderUid, timestamp);
        reachedLocationChatModel.free();
        return messageData;
    }

    private ChatClient.MessageData createTopThreeRushMessage(int place, String rushViewId, String senderUid,
                                                             long timestamp) {
        TopThreeRushChatModel topThreeRushChatModel =
                AMessageDataModel.make(ChatMessageType.ACTIVITY_TOP_3_IN_RUSH);
        topThreeRushChatModel.getActivityData().setPlace(place);
        topThreeRushChatModel.getActivityData().setRushViewId(rushViewId);
        // The reward is a fixed markup string, passed through unchanged.
        topThreeRushChatModel.getActivityData().setRewardString("<currency type=\"hc\">25</currency>");

        ChatClient.MessageData messageData =
                this.createMessageData(MiscUtils.json.toJson(topThreeRushChatModel), senderUid, timestamp);
        topThreeRushChatModel.free();
        return messageData;
    }

    /**
     * Wraps serialized content with a sender that holds only a uid. The message uid is built from
     * the timestamp and a random number from 0 to 1000000 inclusive; for example, timestamp 5000
     * gives debug-chat-5000-42. Messages stamped in the same millisecond differ only by that
     * random part.
     */
    private ChatClient.MessageData createMessageData(String content, String senderUid, long timestamp) {
        ChatClient.MessageData messageData = new ChatClient.MessageData();
        ChatClient.UserData senderData = new ChatClient.UserData();
        senderData.setUid(senderUid);

        messageData.setUid("debug-chat-" + timestamp + "-" + MathUtils.random(1000000));
        messageData.setContent(content);
        messageData.setSender(senderData);
        messageData.setTimestamp(timestamp);
        return messageData;
    }

    /**
     * Resolution order: the saved player location if it is non-empty, otherwise the name of the
     * first location in game data, otherwise IllegalStateException.
     */
    private String resolveDebugLocationName() {
        PlayerData playerData = API.get(SaveData.class).get();
        if (playerData.getLocation() != null && !playerData.getLocation().isEmpty()) {
            return playerData.getLocation();
        }

        Array<LocationData> locationArray = GameData.get().getLocationArray();
        if (locationArray != null && !locationArray.isEmpty()) {
            return locationArray.first().getName();
        }

        throw new IllegalStateException("No locations available for chatmock");
    }

    /**
     * Clamps to at least 1: a globalLevel of 0 gives 1, and 12 gives 12.
     */
    private int resolveDebugGlobalLevel() {
        PlayerData playerData = API.get(SaveData.class).get();
        return Math.max(1, playerData.globalLevel);
    }

    /**
     * Returns the view id of the first controller, in array order, whose model has a non-empty
     * view id. Null controllers and models are skipped. Null comes back when the system or its
     * list is missing or no usable id is found.
     */
    private String resolveActiveRushViewId() {
        GlobalRushSystem globalRushSystem = API.get(GlobalRushSystem.class);
        if (globalRushSystem == null) {
            return null;
        }

        Array<ARushController> controllers = globalRushSystem.getControllers();
        if (controllers == null || controllers.isEmpty()) {
            return null;
        }

        for (int index = 0; index < controllers.size; index++) {
            ARushController controller = controllers.get(index);
            if (controller == null || controller.getModel() == null) {
                continue;
            }

            String viewId = controller.getModel().getViewId();
            if (viewId != null && !viewId.isEmpty()) {
                return viewId;
            }
        }

        return null;
    }

    /**
     * The room handed to builders when none was given; it matches the first room injectMessages
     * tries in each case.
     */
    private ChatRoomType getDefaultBuildRoomType(String scenario) {
        if ("top3".equals(scenario)) {
            return ChatRoomType.EVENT;
        }

        return ChatRoomType.REALM;
    }

    /**
     * Null input means no room was given and stays null. Unknown text also returns null, and
     * execute tells the two apart by checking the input.
     */
    private ChatRoomType parseRoomType(String roomValue) {
        if (roomValue == null) {
            return null;
        }

        switch (roomValue) {
            case "realm":
                return ChatRoomType.REALM;
            case "world":
                return ChatRoomType.WORLD;
            case "event":
                return ChatRoomType.EVENT;
            case "activity":
                return ChatRoomType.ACTIVITY;
            // guild maps to the CLAN room.
            case "guild":
                return ChatRoomType.CLAN;
            default:
                return null;
        }
    }

    /**
     * Trims and lower-cases with the English locale so case mapping does not depend on the device
     * locale; for example, "  Top3 " becomes top3. Null or whitespace-only input returns the
     * fallback.
     */
    private String normalizeValue(String value, String fallbackValue) {
        if (value == null) {
            return fallbackValue;
        }

        String normalizedValue = value.trim().toLowerCase(Locale.ENGLISH);
        if (normalizedValue.isEmpty()) {
            return fallbackValue;
        }

        return normalizedValue;
    }
}
