/*
 * Connects the game to a chat socket client and routes data between it, save data and the chat UI.
 * Once the chat tutorial feature is active, it registers the gift manager, the message registry
 * and itself as client listeners and starts the connect flow. After authentication it sends the
 * player's profile as JSON, joins the realm, world and activity rooms and pulls direct messages;
 * later profile-related game events re-send that profile. Outgoing basic, emoji and fight-share
 * messages are built from pooled models, serialized and sent to room ids from the registry or from
 * save data, with world fight shares capped per day. It also works out gift states, masks links in
 * user text, caches other users' profiles by uid and updates room notification providers.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.chat.ChatEventAdapter;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.communication.AMessageDataModel;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityFightShareMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.basic.BasicChatMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.emoji.EmojiChatMessageDataModel;
import com.dralevia.zombieoutpost.communication.system.events.SockCommSystem;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ChatAuthedEvent;
import com.dralevia.zombieoutpost.events.ChatVisitedEvent;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.events.OwnClanDataUpdatedEvent;
import com.dralevia.zombieoutpost.events.UsernameChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerAvatarChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerFrameChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerTitleChangedEvent;
import com.dralevia.zombieoutpost.logic.OnlineStatusManager;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.notification.providers.AChatMessageRoomNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChatFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;

public class ChatManager extends ChatEventAdapter implements EventListener, Disposable {

	public static final int MAX_USER_MESSAGE_LENGTH = 150;
	/**
	 * Set on the first initialize call so the listeners are added and the connect flow starts only
	 * once, even when both game start and feature activation fire.
	 */
	private boolean initialized;
	/**
	 * Own profile sent to the server; it stays null until authentication completes, and
	 * updateAndSendInfoModel does nothing while it is null.
	 */
	private ChatUserInfoModel playerInfoModel;

	public ChatClient getClient() {
		return client;
	}

	// -- chat client
	private final ChatClient client;

	private SockCommSystem sockCommSystem = new SockCommSystem();
	/**
	 * Profiles of other users keyed by uid, filled on demand with pooled UserCacheInfo entries;
	 * this class only adds entries.
	 */
	private final ObjectMap<String, UserCacheInfo> userDataCache = new ObjectMap<>();
	private final ChatPopupManager chatPopupManager = new ChatPopupManager();
	private final ChatMessageRegistry messageRegistry;
	private final ChatGiftManager chatGiftManager = new ChatGiftManager();
	private final OnlineStatusManager onlineStatus = new OnlineStatusManager();
	/**
	 * Gift message data keyed by gift id, filled by processMessage; a later message with the same
	 * gift id replaces the earlier entry.
	 */
	private final ObjectMap<String, ChatClient.MessageData> giftIdLookup = new ObjectMap<>();
	private final ChatCooldownManager cooldownManager = new ChatCooldownManager();

	/**
	 * Matches http or https URLs with an optional www part, a host of 2 to 256 allowed characters,
	 * a dot, a 2 to 6 letter lowercase suffix and an optional trailing path; used only by
	 * filterUserMessage.
	 */
	private final Pattern linkCheckPattern = Pattern.compile("((http|https)://)(www.)?" +
			"[a-zA-Z0-9@:%._\\+~#?&//=]" +
			"{2,256}\\.[a-z]" +
			"{2,6}\\b([-a-zA-Z0-9@:%" +
			"._\\+~#?&//=]*)");
	/**
	 * A single reusable matcher that filterUserMessage resets on each call, so it holds state
	 * between calls and calls must not overlap.
	 */
	private final Matcher matcher = linkCheckPattern.matcher("");

	/**
	 * Comes from the remote config value chat_hide_gift_after_seconds and is exposed through
	 * getGiftEmitAfterSeconds.
	 */
	private final float giftEmitAfterSeconds;
	private final boolean basicChatEnabled;

	/**
	 * Remote config flags are read once here into final fields, so a config change only takes
	 * effect in a new instance. The listener is registered last, after all fields are set, so the
	 * event handlers below never run on a half-built object.
	 */
	public ChatManager () {
		client = new ChatClient();
		messageRegistry = new ChatMessageRegistry();

		final PlatformUtils api = API.get(PlatformUtils.class);
		final boolean enabled = api.Firebase().getRCBoolean("chat_activity_client_enabled");
		// The activity client is only created when the remote flag is on, and the instance is not
		// kept in a field.
		if (enabled) {
			new PlayerActivityClient();
		}

		final int giftEmitAfterRC = api.Firebase().getRCInt("chat_hide_gift_after_seconds");
		// A positive config value is used as is, so 1800 stays 1800 seconds, while 0 or -5 falls
		// back to 3600 * 4 = 14400 seconds.
		giftEmitAfterSeconds = giftEmitAfterRC > 0 ? giftEmitAfterRC : 3600 * 4; // 4 hours

		basicChatEnabled = api.Firebase().getRCBoolean("chat_messaging_enabled");

		final EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	public SockCommSystem getSockCommSystem () {
		return sockCommSystem;
	}

	public ChatPopupManager getChatPopupManager () {
		return chatPopupManager;
	}

	public ChatMessageRegistry getMessageRegistry () {
		return messageRegistry;
	}

	public ChatGiftManager getChatGiftManager () {
		return chatGiftManager;
	}

	public OnlineStatusManager getOnlineStatus () {
		return onlineStatus;
	}

	public ObjectMap<String, ChatClient.MessageData> getGiftIdLookup () {
		return giftIdLookup;
	}

	public ChatCooldownManager getCooldownManager () {
		return cooldownManager;
	}

	public ChatUserInfoModel getPlayerInfoModel () {
		return playerInfoModel;
	}

	public boolean isBasicChatEnabled () {
		return basicChatEnabled;
	}

	public float getGiftEmitAfterSeconds () {
		return giftEmitAfterSeconds;
	}

	// -- room management
	public String getPrimaryRoomId (ChatRoomType roomType) {
		return messageRegistry.getPrimaryRoomIdForType(roomType);
	}

	public void tryToJoinRoom (String roomId, ChatRoomType roomType) {
		messageRegistry.joinRoom(roomId, roomType);
	}

	public void clearPrimaryRoom (ChatRoomType roomType) {
		messageRegistry.clearPrimaryRoom(roomType);
	}

	public void tryToConnectExternalRoom (String roomId, ChatRoomType roomType) {
		messageRegistry.connectExternalRoom(roomId, roomType);
	}

	// -- message data
	public Array<ChatMessageInfo> getMessagesForType (ChatRoomType roomType) {
		return messageRegistry.getMessagesForRoomType(roomType);
	}

	public boolean isPreviewDataReady (ChatRoomType roomType) {
		return messageRegistry.isPreviewDataReady(roomType);
	}

	public ChatMessageInfo getMessageInfoByUid (String uid) {
		return messageRegistry.getMessageFromCache(uid);
	}

	// -- initialisation and local events
	@EventHandler
	public void onGameStart (GameStartEvent event) {
		// Covers players who unlocked chat in an earlier session; players who unlock it during
		// play are handled by onFeatureActivatedEvent.
		if (isChatUnlocked()) {
			initialize();
		}
	}

	@EventHandler
	public void onFeatureActivatedEvent (FeatureActivatedEvent event) {
		// Any activation of the chat feature starts the connection, and initialize ignores repeat
		// calls.
		if (event.getFeature() instanceof ChatFeature) {
			initialize();
		}
	}

	/**
	 * The returned feature is dereferenced without a null check, and chat counts as unlocked only
	 * in the ACTIVE state.
	 */
	private boolean isChatUnlocked () {
		final TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
		final ChatFeature features = tutorialFeatureManager.getFeature(ChatFeature.class);
		return features.getState() == TutorialFeatureManager.FeatureState.ACTIVE;
	}

	/**
	 * True until the chatVisitedOnce save flag is set, which happens when the player opens chat or
	 * clicks its preview.
	 */
	public boolean shouldShowIntroPreviewMessages () {
		final SaveData saveData = API.get(SaveData.class);
		return !saveData.get().isChatVisitedOnce();
	}

	public void onChatPreviewClicked () {
		markChatVisitedOnce();
	}

	@EventHandler
	public void onChatVisited (ChatVisitedEvent event) {
		markChatVisitedOnce();
	}

	/**
	 * All three listeners are added before the connect flow starts, so callbacks fired while
	 * connecting reach the gift manager, the registry and this class.
	 */
	private void initialize () {
		if (initialized) return;
		initialized = true;

		client.addListener(chatGiftManager);
		client.addListener(messageRegistry);
		client.addListener(this);
		client.startConnectFlow();
	}

	/**
	 * Saves only on the first visit; later calls return before touching save data.
	 */
	private void markChatVisitedOnce () {
		final SaveData saveData = API.get(SaveData.class);
		final PlayerData playerData = saveData.get();

		if (playerData.isChatVisitedOnce()) return;

		playerData.setChatVisitedOnce(true);
		saveData.save();
	}

	// -- Gift processing
	public void processMessage (ChatMessageInfo messageInfo) {
		ChatClient.MessageData messageData = messageInfo.getMessageData();
		if (messageData == null) return;

		if (messageData.isGift()) {
			giftIdLookup.put(messageData.getGiftId(), messageData);
		}

		chatPopupManager.processMessage(messageData);
	}

	public ChatClient.GiftLocalData getGiftLocalData (String giftId) {
		return client.getGiftData(giftId);
	}

	// -- helpers
	public static boolean isOwnMessage (ChatClient.MessageData messageData) {
		if (messageData == null) return false;

		final SaveData saveData = API.get(SaveData.class);
		GameAccount account = saveData.getCurrentGameAccount();

		if (messageData.getSender() == null) return false;
		if (messageData.getSender().getUid() == null) return false;

		return messageData.getSender().getUid().equals(account.getGameAccountId());
	}

	// -- ChatEventAdapter callbacks

	@Override
	public void onUserInfoUpdated (String userUid) {
		// The base adapter handles the update first, then the cached profile for that user is
		// refreshed.
		super.onUserInfoUpdated(userUid);
		updateUserCache(userUid);
	}

	/**
	 * Parses the user's custom data blob as JSON into the cached model, then stamps the uid, so
	 * the uid from the client data wins over any id in the blob. Users the client has no data for
	 * are skipped. Unlike cacheDebugUserInfo, this does not store the raw blob in cachedBlob.
	 */
	private void updateUserCache (final String userUid) {
		final ChatClient.UserData userData = client.getUserData(userUid);
		if (userData == null) return;

		final String customDataBlob = userData.getCustomDataBlob();
		final String uid = userData.getUid();
		final UserCacheInfo userCacheInfo = getOrCreateUserCacheInfo(uid);
		final JsonValue jsonValue = MiscUtils.jsonReader.parse(customDataBlob);
		userCacheInfo.getUserInfoModel().load(jsonValue);
		userCacheInfo.getUserInfoModel().setGlobalUserId(uid);
	}

	public void performReport (String uid) {
		client.reportMessage(uid);
	}

	@Override
	public void onAuthenticationComplete () {
		playerInfoModel = new ChatUserInfoModel();
		updateAndSendInfoModel();
		tryToJoinEssentialRooms();
		pullDirectMessages();
		final EventModule eventModule = API.get(EventModule.class);
		eventModule.quickFire(ChatAuthedEvent.class);
	}

	private void pullDirectMessages () {
		messageRegistry.pullDirectMessages();
	}

	@Override
	public void onOnlineUserListReceived (Array<String> userIdList) {
		// Online user ids go to the online status tracker after the base adapter has handled them.
		super.onOnlineUserListReceived(userIdList);
		onlineStatus.processOnlineUsersList(userIdList);
	}

	@EventHandler
	public void onUsernameChanged (UsernameChangedEvent event) {
		updateAndSendInfoModel();
	}

	@EventHandler
	public void onTitleChanged (PlayerTitleChangedEvent event) {
		updateAndSendInfoModel();
	}

	@EventHandler
	public void onFrameChanged (PlayerFrameChangedEvent event) {
		updateAndSendInfoModel();
	}

	@EventHandler
	public void onAvatarChanged (PlayerAvatarChangedEvent event) {
		updateAndSendInfoModel();
	}

	@EventHandler
	public void onMissionLevelUp (MissionsLevelUpEvent event) {
		updateAndSendInfoModel();
	}

	@EventHandler
	public void onOwnClanDataUpdated (OwnClanDataUpdatedEvent event) {
		updateAndSendInfoModel();
	}

	/**
	 * Copies player state into playerInfoModel. The clan tag and role become null when there is no
	 * clans manager or no own clan, and the VIP flag is true for any VIP level above zero, so
	 * level 0 gives false and level 2 gives true.
	 */
	private void updateInfoModelValues () {
		final SaveData saveData = API.get(SaveData.class);
		final PlayerData playerData = saveData.get();
		final GameAccount gameAccount = saveData.getCurrentGameAccount();
		final ClansManager clansManager = ClansManager.get();
		final ClanData clanData = clansManager == null ? null : clansManager.getOwnClanData();
		final ClanMemberData clanMemberData = clansManager == null ? null : clansManager.getOwnPlayerData();

		if (gameAccount != null) {
			playerInfoModel.setGlobalUserId(gameAccount.getGameAccountId());
		} else {
			playerInfoModel.setGlobalUserId(null);
		}
		playerInfoModel.setUserName(playerData.getUsername());
		playerInfoModel.setIcon(playerData.getMissionsData().getMissionGlobalPlayerData().getAvatar());
		playerInfoModel.setLevel(playerData.getMissionsData().getLevel());
		playerInfoModel.setFrame(playerData.getMissionsData().getMissionGlobalPlayerData().getFrame());
		playerInfoModel.setTitle(playerData.getMissionsData().getMissionGlobalPlayerData().getTitle());
		playerInfoModel.getClanTagData().setFrom(clanData == null ? null : clanData.getClanTagData());
		playerInfoModel.setClanRole(clanMemberData == null ? null : clanMemberData.getRole());
		final int vipLevel = saveData.getUniversalAccount().getPurchaseInfo().getVipLevel();
		playerInfoModel.setVip(vipLevel > 0);
	}

	/**
	 * Requires chat to be unlocked and an existing model, refreshes every value, then sends the
	 * full model as one JSON string.
	 */
	private void updateAndSendInfoModel () {
		if (!isChatUnlocked()) return;
		if (playerInfoModel == null) return;
		updateInfoModelValues();

		String userDataBlob = MiscUtils.json.toJson(playerInfoModel);
		client.sendOverUserInfo(userDataBlob);
	}

	/**
	 * With namespace id N1 and zone id Z7, this joins N1.world as REALM, Z7.world as WORLD and
	 * N1.activity as ACTIVITY.
	 */
	private void tryToJoinEssentialRooms () {
		final String realmRoomId = getRealmRoomId();
		final String worldRoomId = getWorldRoomId();
		final String activityRoomId = getActivityRoomId();
		tryToJoinRoom(realmRoomId, ChatRoomType.REALM);
		tryToJoinRoom(worldRoomId, ChatRoomType.WORLD);
		tryToJoinRoom(activityRoomId, ChatRoomType.ACTIVITY);
	}

	public String getRealmRoomId () {
		final SaveData saveData = API.get(SaveData.class);
		return saveData.getUniversalAccount().getNamespaceId() + ".world";
	}

	public String getWorldRoomId () {
		final SaveData saveData = API.get(SaveData.class);
		// Expects a current game account, which is dereferenced without a null check.
		return saveData.getCurrentGameAccount().getZoneId() + ".world";
	}

	public String getActivityRoomId () {
		final SaveData saveData = API.get(SaveData.class);
		return saveData.getUniversalAccount().getNamespaceId() + ".activity";
	}

	/**
	 * A synced clan id of abc gives guild-abc; a null or empty id gives null.
	 */
	public String getClanRoomId (final String syncClanId) {
		if (syncClanId == null || syncClanId.isEmpty()) return null;
		return "guild-" + syncClanId;
	}

	@Override
	public void onConnectionClosed (int code, String reason) {
		if (DialogManager.dialogExists(ChatDialog.class)) {
			final ChatDialog chatDialog = DialogManager.get(ChatDialog.class);
			chatDialog.onSockDisconnected();
		}
	}

	public void sendMessage (String roomId, String json) {
		client.sendMessage(roomId, json);
	}

	public void blockUser (String uid) {
		client.blockUser(uid);
	}

	/**
	 * The pooled model is freed right after serialization, so it must not be used after toJson.
	 * The text is sent as given, and the target is the registry's primary room for the type.
	 */
	public void sendBasicMessage (String message, ChatRoomType roomType) {
		final BasicChatMessageDataModel model = (BasicChatMessageDataModel) AMessageDataModel.make(ChatMessageType.BASIC);
		model.setMessage(message);

		String json = MiscUtils.json.toJson(model);
		model.free();

		sendMessage(messageRegistry.getPrimaryRoomIdForType(roomType), json);
	}

	public void sendEmojiMessage (ChatEmoji emoji, ChatRoomType roomType) {
		final EmojiChatMessageDataModel model = (EmojiChatMessageDataModel) AMessageDataModel.make(ChatMessageType.EMOJI);
		model.setEmoji(emoji);

		String json = MiscUtils.json.toJson(model);
		model.free();

		sendMessage(messageRegistry.getPrimaryRoomIdForType(roomType), json);
	}

	/**
	 * With 2 shares sent today and a limit of 3 this is true; at 3 it is false, and a limit of 0
	 * blocks every world share.
	 */
	public boolean canShareFightToWorldToday () {
		return getWorldFightSharesSentToday() < getFightShareWorldDailyLimit();
	}

	public int getWorldFightSharesSentToday () {
		final SaveData saveData = API.get(SaveData.class);
		return saveData.get().getWorldFightSharesSentToday();
	}

	/**
	 * Negative configured limits are clamped to 0; without game data or misc configs the limit is
	 * 3.
	 */
	public int getFightShareWorldDailyLimit () {
		final GameData gameData = GameData.get();
		if (gameData != null && gameData.getMiscConfigs() != null) {
			return Math.max(0, gameData.getMiscConfigs().getFightShareWorldDailyLimit());
		}
		return 3;
	}

	/**
	 * Checks only clan membership; sendFightShareMessageToClan also needs a primary clan room id.
	 */
	public boolean canShareFightToClan () {
		final ClansManager clansManager = ClansManager.get();
		return clansManager != null && clansManager.hasClan();
	}

	public boolean sendFightShareMessage (ArenaFightResult fightResult, String replayId) {
		return sendFightShareMessage(fightResult, replayId, ActivityFightShareMessageDataModel.FightOrigin.DUEL);
	}

	/**
	 * The daily limit is checked before the JSON is built, and the counter only rises after
	 * sendMessage is called, so a failed build does not use up a share. The target is the
	 * zone-based world room id, not the registry's primary world room.
	 */
	public boolean sendFightShareMessage (ArenaFightResult fightResult, String replayId,
										  ActivityFightShareMessageDataModel.FightOrigin origin) {
		if (!canShareFightToWorldToday()) {
			ChatClient.logger.warn("Unable to share pvp fight result: world daily limit reached");
			return false;
		}

		final String json = createFightShareMessageJsonString(fightResult, replayId, origin);
		if (json == null) return false;

		sendMessage(getWorldRoomId(), json);
		incrementWorldFightSharesSentToday();
		return true;
	}

	public boolean sendFightShareMessageToClan (ArenaFightResult fightResult, String replayId) {
		return sendFightShareMessageToClan(fightResult, replayId, ActivityFightShareMessageDataModel.FightOrigin.DUEL);
	}

	/**
	 * Clan shares have no daily limit and leave the world share counter untouched; they only need
	 * a non-empty primary clan room id.
	 */
	public boolean sendFightShareMessageToClan (ArenaFightResult fightResult, String replayId,
												ActivityFightShareMessageDataModel.FightOrigin origin) {
		final String clanRoomId = getPrimaryRoomId(ChatRoomType.CLAN);
		if (clanRoomId == null || clanRoomId.isEmpty()) {
			ChatClient.logger.warn("Unable to share pvp fight result: clan room missing");
			return false;
		}

		final String json = createFightShareMessageJsonString(fightResult, replayId, origin);
		if (json == null) return false;

		sendMessage(clanRoomId, json);
		return true;
	}

	/**
	 * Returns null after a warning when the result, either side's fight data or either username is
	 * missing, or when no attacker id can be found. The opponent id, avatars, frames and titles
	 * are copied even when they are null.
	 */
	private String createFightShareMessageJsonString (ArenaFightResult fightResult, String replayId,
													  ActivityFightShareMessageDataModel.FightOrigin origin) {
		if (fightResult == null) {
			ChatClient.logger.warn("Unable to share pvp fight result: result missing");
			return null;
		}

		final IFightData ownFightData = fightResult.getOwnData();
		final IFightData opponentFightData = fightResult.getOpponentData();
		if (ownFightData == null) {
			ChatClient.logger.warn("Unable to share pvp fight result: own data missing");
			return null;
		}
		if (opponentFightData == null) {
			ChatClient.logger.warn("Unable to share pvp fight result: opponent data missing");
			return null;
		}

		final String attackerName = ownFightData.getUsername();
		final String opponentName = opponentFightData.getUsername();
		if (attackerName == null || attackerName.isEmpty()) {
			ChatClient.logger.warn("Unable to share pvp fight result: own username missing");
			return null;
		}
		if (opponentName == null || opponentName.isEmpty()) {
			ChatClient.logger.warn("Unable to share pvp fight result: opponent username missing");
			return null;
		}

		final SaveData saveData = API.get(SaveData.class);
		final GameAccount gameAccount = saveData.getCurrentGameAccount();
		final String attackerUserId;
		// Prefers the user id from the fight data and falls back to the current game account id;
		// an empty fight-data id counts as missing.
		if (ownFightData.getUserId() != null && !ownFightData.getUserId().isEmpty()) {
			attackerUserId = ownFightData.getUserId();
		} else {
			attackerUserId = gameAccount == null ? null : gameAccount.getGameAccountId();
		}
		if (attackerUserId == null || attackerUserId.isEmpty()) {
			ChatClient.logger.warn("Unable to share pvp fight result: own user id missing");
			return null;
		}

		final ActivityFightShareMessageDataModel model =
				(ActivityFightShareMessageDataModel) AMessageDataModel.make(ChatMessageType.FIGHT_SHARE);
		model.setAttackerUserId(attackerUserId);
		model.setAttackerName(attackerName);
		model.setAttackerAvatar(ownFightData.getAvatar());
		model.setAttackerFrame(ownFightData.getFrame());
		model.setAttackerTitle(ownFightData.getTitle());
		// Power is calculated from each side's fight data and stored as formatted text, not as a
		// number.
		model.setAttackerPower(FightBalanceFormulas.formatPower(FightBalanceFormulas.calculatePower(ownFightData)));
		model.setOpponentUserId(opponentFightData.getUserId());
		model.setOpponentName(opponentName);
		model.setOpponentAvatar(opponentFightData.getAvatar());
		model.setOpponentFrame(opponentFightData.getFrame());
		model.setOpponentTitle(opponentFightData.getTitle());
		model.setOpponentPower(FightBalanceFormulas.formatPower(FightBalanceFormulas.calculatePower(opponentFightData)));
		// Any result other than WIN is sent with won set to false.
		model.setWon(fightResult.getFightResult() == FightSimResult.FightResult.WIN);
		model.setReplayId(replayId);
		// A null origin defaults to DUEL, the same origin the shorter overloads pass.
		model.setFightOrigin(origin == null ? ActivityFightShareMessageDataModel.FightOrigin.DUEL : origin);

		final String json = MiscUtils.json.toJson(model);
		// The pooled model is freed before returning, so only the JSON string leaves this method.
		model.free();
		return json;
	}

	/**
	 * Saves right after incrementing, so the count persists across restarts and the world limit
	 * keeps holding.
	 */
	private void incrementWorldFightSharesSentToday () {
		final SaveData saveData = API.get(SaveData.class);
		final PlayerData playerData = saveData.get();
		playerData.setWorldFightSharesSentToday(playerData.getWorldFightSharesSentToday() + 1);
		saveData.save();
	}

	/**
	 * A gift id the client has no data for counts as EXPIRED.
	 */
	public GiftState getGiftState (String uid) {
		final ChatClient.GiftLocalData giftData = getGiftLocalData(uid);
		if (giftData == null) return GiftState.EXPIRED;

		return getGiftState(giftData);
	}

	/**
	 * Checks run in order: a gift this player has claimed stays CLAIMED even after it runs out of
	 * claims or passes its expiry. Otherwise zero or fewer remaining claims, or a current time at
	 * or after the expiry, gives EXPIRED. With an expiry of 1000 ms, a time of 1000 gives EXPIRED
	 * and 999 gives READY_TO_CLAIM if claims remain.
	 */
	public GiftState getGiftState (ChatClient.GiftLocalData giftData) {
		if (giftData == null) return GiftState.EXPIRED;


		if (chatGiftManager.getClaimedGiftUIDs().contains(giftData.getGiftId())) {
			return GiftState.CLAIMED;
		}

		final PlatformUtils api = API.get(PlatformUtils.class);
		if (giftData.getRemainingClaims() <= 0 ||
				api.Misc().currentTimeMillis() >= giftData.getExpiryTime()) {
			return GiftState.EXPIRED;
		}

		return GiftState.READY_TO_CLAIM;
	}

	// masks links found in the message with asterisks
	public CharSequence filterUserMessage (String message) {

		// Each link match is replaced by ten asterisks whatever its length, and the text between
		// matches is copied, so a message with one link between two words keeps both words around
		// the asterisks.
		matcher.reset(message);

		// The result is the shared MiscUtils.builder2 buffer itself, so the next call or any other
		// user of that buffer overwrites it; callers must copy it to keep it.
		final CharArray charArray = MiscUtils.builder2;
		charArray.setLength(0);

		int lastEnd = 0;
		while (matcher.find()) {
			charArray.append(message, lastEnd, matcher.start());
			charArray.append("**********");
			lastEnd = matcher.end();
		}

		// Appends the tail after the last match, or the whole message when nothing matched.
		charArray.append(message, lastEnd, message.length());

		return charArray;
	}

	/**
	 * Always returns an entry; for a user not yet seen it creates one holding only the uid.
	 */
	public UserCacheInfo getUserCacheInfo (final String userUid) {
		return getOrCreateUserCacheInfo(userUid);
	}

	/**
	 * Stores a profile as if it came from the server: the model is serialized, the JSON is kept as
	 * the cached blob, and it is parsed back into the cache's own model, so the entry holds the
	 * values rather than the caller's instance.
	 */
	public void cacheDebugUserInfo (ChatUserInfoModel userInfoModel) {
		if (userInfoModel == null) return;
		final String userUid = userInfoModel.getGlobalUserId();
		if (userUid == null || userUid.isEmpty()) return;

		final UserCacheInfo cacheInfo = getOrCreateUserCacheInfo(userUid);
		final String blob = MiscUtils.json.toJson(userInfoModel);
		cacheInfo.setCachedBlob(blob);
		cacheInfo.getUserInfoModel().load(MiscUtils.jsonReader.parse(blob));
		cacheInfo.getUserInfoModel().setGlobalUserId(userUid);
	}

	/**
	 * New entries come from the libGDX pool and get the uid stamped before insertion; an existing
	 * entry is returned unchanged.
	 */
	private UserCacheInfo getOrCreateUserCacheInfo (String userUid) {
		if (!userDataCache.containsKey(userUid)) {
			final UserCacheInfo userCacheInfo = Pools.obtain(UserCacheInfo.class);
			userCacheInfo.getUserInfoModel().setGlobalUserId(userUid);
			userDataCache.put(userUid, userCacheInfo);
		}

		return userDataCache.get(userUid);
	}

	// -- Room notifications
	public void onRoomLeave (ChatRoomType roomType) {
		cooldownManager.onRoomLeft(roomType);

		final AChatMessageRoomNotificationProvider provider = getMessageRoomNotificationProvider(roomType);
		if (provider == null) return;
		final String uid = findLastPreviewableMessageUid(roomType);
		provider.registerSeen(uid);
	}

	/**
	 * When the player is looking at this room in a shown ChatDialog, the newest previewable
	 * message is marked seen; otherwise it is reported as received. The notification state is then
	 * refreshed. Cooldowns are rechecked only for REALM, WORLD and CLAN rooms.
	 */
	public void onMessageListUpdated (ChatRoomType roomType) {
		final Class<? extends AChatMessageRoomNotificationProvider> providerClass = getMessageRoomNotificationProviderClass(roomType);

		if (providerClass != null) {
			final AChatMessageRoomNotificationProvider provider = NotificationsManager.getNotification(providerClass);
			String uid = findLastPreviewableMessageUid(roomType);
			if (isViewingRoom(roomType)) {
				provider.registerSeen(uid);
			} else {
				provider.messageListReceived(uid);
			}

			NotificationsManager.updateNotificationState(providerClass);
		}

		if (roomType == ChatRoomType.REALM || roomType == ChatRoomType.WORLD || roomType == ChatRoomType.CLAN) {
			cooldownManager.checkRoom(roomType);
		}
	}

	private AChatMessageRoomNotificationProvider getMessageRoomNotificationProvider (ChatRoomType roomType) {
		final Class<? extends AChatMessageRoomNotificationProvider> c = getMessageRoomNotificationProviderClass(roomType);
		if (c == null) return null;
		return NotificationsManager.getNotification(c);
	}

	/**
	 * GIFT rooms never get a message notification provider; other types are mapped by
	 * ChatNotificationProvider, and callers treat a null result as no provider.
	 */
	private Class<? extends AChatMessageRoomNotificationProvider> getMessageRoomNotificationProviderClass (ChatRoomType roomType) {
		if (roomType == ChatRoomType.GIFT) return null;
		return ChatNotificationProvider.getMessageRoomNotificationProviderClass(roomType);
	}

	/**
	 * True only when a ChatDialog exists, is shown and has this room type selected.
	 */
	private boolean isViewingRoom (ChatRoomType roomType) {
		if (!DialogManager.dialogExists(ChatDialog.class)) return false;

		final ChatDialog chatDialog = DialogManager.get(ChatDialog.class);
		if (!chatDialog.isShown()) return false;

		return roomType == chatDialog.getCurrentSelectedRoomType();
	}

	private String findLastPreviewableMessageUid (ChatRoomType roomType) {
		return ChatPreviewMessageHelper.findLastPreviewableMessageUid(getMessagesForType(roomType));
	}

	@Override
	public void dispose () {
		if (client != null) client.dispose();
		cooldownManager.dispose();
		chatGiftManager.dispose();
		// The message model pool is static on AMessageDataModel, so clearing it affects every user
		// of message models, not just this instance.
		AMessageDataModel.pool.clear();
	}

	@Data
	public static class UserCacheInfo implements Pool.Poolable {
		private final ChatUserInfoModel userInfoModel = new ChatUserInfoModel();
		private String cachedBlob;

		@Override
		public void reset () {
			userInfoModel.reset();
			cachedBlob = null;
		}

		public void setCachedBlob (String cachedBlob) {
			this.cachedBlob = cachedBlob;
		}
	}

	/**
	 * Returned by getGiftState, where CLAIMED is checked before EXPIRED and READY_TO_CLAIM is the
	 * remaining case.
	 */
	public enum GiftState {
		READY_TO_CLAIM,
		CLAIMED,
		EXPIRED
	}
}
