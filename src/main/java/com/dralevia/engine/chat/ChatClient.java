/*
 * Maintains a chat connection over a socket. It gets an access token, opens the socket and
 * authenticates, then keeps the link alive with a periodic heartbeat. When the link drops or auth
 * fails it reconnects after growing delays. Outgoing requests are protobuf payloads wrapped in a
 * Command envelope: the envelope's type comes from a class-to-type map, and its random uid keys a
 * handler that handleAck later calls and removes. Incoming message batches are de-duplicated,
 * filtered against blocked and deleted uids, stored per room in timestamp order and passed to
 * listeners, while gift messages are registered locally and their claim data queried.
 */
package com.dralevia.engine.chat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Timer;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.protobuf.ChatProtocol;
import com.dralevia.engine.events.ChatReconnectedEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.GameStartFunnel;
import com.dralevia.engine.events.aq.InitializationEvent;
import com.dralevia.engine.events.aq.InitializationResult;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.NewGameAuth;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.network.StatusDataModel;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.auth.AuthedUserWrapper;
import com.dralevia.engine.platform.auth.IAuth;
import com.dralevia.engine.utils.MiscUtils;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatClient implements Disposable, EventListener {

	/**
	 * Floor and starting value for reconnectJitter; startReconnectTask squares it, so the first
	 * delay is about 2 * 2 = 4 seconds.
	 */
	private static final float RECONNECT_BASE_COOLDOWN = 2f;

	public static final byte heartBeatResponse = 2;

	/**
	 * Single-byte frame written raw by sendHeartBeat, outside the Command envelope.
	 */
	private static final byte[] heartBeat = {1};

	/**
	 * sendCommand looks up the envelope type by payload class, so every payload class passed to
	 * sendCommand needs an entry put here in the constructor.
	 */
	ObjectMap<Class, ChatProtocol.CommandType> commandTypeObjectMap = new ObjectMap<>();
	/**
	 * Pending reply handlers keyed by command uid; handleAck resolves and clears them.
	 */
	private CommandHandlerList commandHandlerList = new CommandHandlerList();
	public static final Logger logger = LoggerFactory.getLogger(ChatClient.class);
	private SocketWrapper socketWrapper;
	private AuthedUserWrapper authedUserWrapper;
	/**
	 * Rooms whose join was acknowledged; sendMessage refuses any room not in here, and
	 * handleRoomKick removes entries.
	 */
	private ObjectSet<String> currentRooms = new ObjectSet<>();

	/**
	 * Filled from batch senders, gift claimers and last claimers; MessageData.sender points at
	 * these same objects, so a later blob update to a known user shows through stored messages.
	 */
	private ObjectMap<String, UserData> userDataLookup = new ObjectMap<>();
	private ObjectMap<String, Array<MessageData>> messages = new ObjectMap<>();
	/**
	 * Holds every stored message by uid, for de-duplication and deletion; clearRoomData removes a
	 * room's entries so those messages can be accepted again.
	 */
	private ObjectMap<String, MessageData> uniqueMessageMap = new ObjectMap<>();
	/**
	 * Kept across initializeAndConnect, so a batch that arrives after a reconnect can't bring a
	 * deleted message back.
	 */
	private final ObjectSet<String> removedMessageUidSet = new ObjectSet<>();
	/**
	 * Ascending timestamp order; Long.compare avoids the overflow a subtraction of two longs could
	 * give.
	 */
	Comparator<MessageData> comparator = (o1, o2) -> Long.compare(o1.timestamp, o2.timestamp);

	private String selfData = "";

	/**
	 * Fed by the auth response and by blockUser; nothing here removes entries.
	 */
	private ObjectSet<String> blockedUsers = new ObjectSet<>();

	/**
	 * Entries are created only by handleMessageList; gift replies update only gifts already
	 * present here.
	 */
	private ObjectMap<String, GiftLocalData> giftDataMap = new ObjectMap<>();

	private ListenerWrapper listenerWrapper = new ListenerWrapper();

	private ChatRESTClient chatRESTClient = new ChatRESTClient();
	/**
	 * Seconds between heartbeats, fixed at construction; sendHeartBeat also derives the pong
	 * timeout from it.
	 */
	private final float HEARTBEAT_SEND_SECONDS;

	/**
	 * Set by tryReconnect and cleared by finalizeAuthentication; while set, a successful auth
	 * fires ChatReconnectedEvent and a socket error schedules another try.
	 */
	private boolean reconnectAttempt = false;


	public ObjectMap<String, Array<MessageData>> getMessages() {
		return messages;
	}

	public void setSelfData (String selfData) {
		this.selfData = selfData;
	}

	public ObjectMap<String, GiftLocalData> getGiftDataMap() {
		return giftDataMap;
	}

	public SocketWrapper getSocketWrapper() {
		return socketWrapper;
	}

	/**
	 * A pending heartbeat timeout will itself close and reconnect, so resuming does nothing then.
	 * Otherwise, if a socket was created earlier and is now down, the backoff is reset to the base
	 * first, so the delay restarts at about 4 seconds instead of continuing the grown value.
	 */
	@EventHandler
	public void onGameResumed(GameResumedEvent gameResumedEvent) {
		if (heartBeatTimeoutTask.isScheduled()) {
			return;
		}

		if (socketWrapper != null) {
			if (!isSockConnected()) {
				reconnectJitter = RECONNECT_BASE_COOLDOWN;
				startReconnectTask();
			}
		}
	}

	@Data
	public static class MessageData {
		String roomId;
		String uid;
		String content;
		UserData sender;
		long timestamp;
		String giftId;

		/**
		 * handleMessageList stores null when the protobuf message has no gift id, so a non-null id
		 * is what marks a gift.
		 */
		public boolean isGift () {
			return giftId != null;
		}
	}

	@Data
	public static class UserData {
		String uid;
		String customDataBlob;
	}

	/**
	 * Local claim state for one gift message; remainingClaims starts at -1, meaning no server
	 * value has been seen yet.
	 */
	public static class GiftLocalData {
		private int totalClaims;
		private long expiryTime;
		private boolean claimedByUser;
		private String lastClaimerId;
		private int remainingClaims = -1;
		private Array<String> claimers = new Array<>();
		private final String giftId;
		private final String senderId;

		public String getGiftId() {
			return giftId;
		}

		public String getSenderId() {
			return senderId;
		}


		public GiftLocalData (String giftId, String senderId) {
			this.giftId = giftId;
			this.senderId = senderId;
		}

		public int getTotalClaims () {
			return totalClaims;
		}

		public void setTotalClaims (int totalClaims) {
			this.totalClaims = totalClaims;
		}

		public long getExpiryTime () {
			return expiryTime;
		}

		public void setExpiryTime (long expiryTime) {
			this.expiryTime = expiryTime;
		}

		public boolean isClaimedByUser () {
			return claimedByUser;
		}

		public void setClaimedByUser (boolean claimedByUser) {
			this.claimedByUser = claimedByUser;
		}

		public String getLastClaimerId () {
			return lastClaimerId;
		}

		public void setLastClaimerId (String lastClaimerId) {
			this.lastClaimerId = lastClaimerId;
		}

		public Array<String> getClaimers () {
			return claimers;
		}

		public int getRemainingClaims () {
			return remainingClaims;
		}

		/**
		 * Takes the first value, then only lower ones, so a stale reply arriving late can't raise
		 * the count: stored 5, then 3 gives 3, then 4 leaves 3.
		 */
		public void setRemainingClaims (final int remainingClaims) {
			if(this.remainingClaims == -1) {
				this.remainingClaims = remainingClaims;
			} else if(this.remainingClaims > remainingClaims) {
				this.remainingClaims = remainingClaims;
			}
		}
	}

	/**
	 * Registers for engine events so onGameResumed is delivered, then reads the heartbeat
	 * interval; a value of 0, which is what the lookup gives when no value exists, falls back to
	 * 10 seconds.
	 */
	public ChatClient () {
		API.get(EventModule.class).registerEventListener(this);

		double heartBeatSendIntervalSeconds = API.get(PlatformUtils.class).Firebase().getRCDouble("socket_heartbeat_send_interval_seconds");
		if(heartBeatSendIntervalSeconds == 0f) {
			HEARTBEAT_SEND_SECONDS = 10f; // use a default if rc value doesnt exist
		} else {
			HEARTBEAT_SEND_SECONDS = (float) heartBeatSendIntervalSeconds;
		}

		// setup messages
		commandTypeObjectMap.put(ChatProtocol.AuthRequest.class, ChatProtocol.CommandType.AUTH);
		commandTypeObjectMap.put(ChatProtocol.SendMessagePayload.class, ChatProtocol.CommandType.MESSAGE);
		commandTypeObjectMap.put(ChatProtocol.SelfInfoPayload.class, ChatProtocol.CommandType.UPDATE_USER_INFO);
		commandTypeObjectMap.put(ChatProtocol.JoinRoomRequest.class, ChatProtocol.CommandType.JOIN_ROOM);
		commandTypeObjectMap.put(ChatProtocol.SendGiftPayload.class, ChatProtocol.CommandType.SEND_GIFT);
		commandTypeObjectMap.put(ChatProtocol.GiftIdPayload.class, ChatProtocol.CommandType.GET_GIFT_INFO);
		commandTypeObjectMap.put(ChatProtocol.GiftIdListPayload.class, ChatProtocol.CommandType.GET_GIFT_LIST_SHORT_INFO);
		commandTypeObjectMap.put(ChatProtocol.ClaimGiftPayload.class, ChatProtocol.CommandType.CLAIM_GIFT);
		commandTypeObjectMap.put(ChatProtocol.OnlineListRequest.class, ChatProtocol.CommandType.REQUEST_ONLINE_LIST);
		commandTypeObjectMap.put(ChatProtocol.PullDirectMessagesRequest.class, ChatProtocol.CommandType.PULL_DIRECT_MESSAGES);

	}

	public void addListener (IChatEventListener listener) {
		listenerWrapper.addListener(listener);
	}

	public void clearListeners () {
		listenerWrapper.clearListeners();
	}

	public void removeListener (IChatEventListener listener) {
		listenerWrapper.removeListener(listener);
	}


	/**
	 * Opens a "gameplay_channel_ready" funnel step and asks game auth for an access token. On
	 * success it moves to the application thread, stores the token with a "Bearer " prefix and
	 * connects to the configured chat host and port. The step is marked successful once connecting
	 * starts, before socket auth has finished. On token failure a reconnect is scheduled, which
	 * runs this flow again.
	 */
	public void startConnectFlow() {
		IAuth auth = API.get(PlatformUtils.class).Auth();
		GameStartFunnel gameStartFunnel = API.get(GameStartFunnel.class);

		final InitializationEvent gameplayChannelReady = gameStartFunnel.start("gameplay_channel_ready");

		NewGameAuth gameAuth = ((EngineGameAdapter)Gdx.app.getApplicationListener()).getGameAuthStateMachine().getNewGameAuth();
		gameAuth.getAccessToken(new NewGameAuth.AccessTokenCallback() {
			@Override
			public void onTokenReceived (String token) {
				Gdx.app.postRunnable(() -> {
					authedUserWrapper = auth.getAuthedUserWrapper();

					authedUserWrapper.setIdToken("Bearer " + token);

					// Integer.parseInt throws NumberFormatException if the configured port string
					// isn't a number.
					initializeAndConnect(EngineGlobal.getChatSockHost(), Integer.parseInt(EngineGlobal.getChatSockPort()), authedUserWrapper);

					gameStartFunnel.finish(gameplayChannelReady, InitializationResult.SUCCESS);

				});
			}

			@Override
			public void onTokenFailed (NewGameAuth.ResponseModel error, GameAuthErrorCodes errorCode, int statusCode) {
				handleAuthError();
			}
		});
	}

	/**
	 * Clears users, messages and the de-duplication map, but keeps removed uids, blocked users,
	 * gifts and joined rooms. A null wrapper is replaced by a fixed test identity so the socket
	 * flow still runs.
	 */
	public void initializeAndConnect (String host, int port, AuthedUserWrapper authedUserWrapper) {
		userDataLookup.clear();
		messages.clear();
		uniqueMessageMap.clear();

		if (authedUserWrapper == null) {
			// mock authedUser
			authedUserWrapper = new AuthedUserWrapper();
			authedUserWrapper.setUserID("test-id");
			authedUserWrapper.setIdToken(
				"4!jM68VEkMflOxEnEGtD?yDkoms0b/QZ-CGsLnH=unQ7OxxtfpfdB9ohbbDbb7E/WdK4vqhByHZ5ZseI3LOR/Ve5");
			EngineGlobal.setGameAuthApplicationId("test-app-id");
		}

		this.authedUserWrapper = authedUserWrapper;

		connectToSocket(host, port);
	}

	/**
	 * Disposes the previous socket before creating a new one, so only one SocketWrapper is live;
	 * the wrapper is given this client as its owner.
	 */
	private void connectToSocket (String host, int port) {
		if (socketWrapper != null) {
			socketWrapper.dispose();
		}
		socketWrapper = new SocketWrapper(this);
		socketWrapper.connect(host + ":" + port);
	}

	public boolean isSockConnected() {
		if (socketWrapper == null) return false;
		return socketWrapper.isConnected();
	}

	/**
	 * Sends the AuthRequest built from the stored token (already prefixed by startConnectFlow),
	 * the app id, the user id and the game auth session id. Requires authedUserWrapper to be set,
	 * which initializeAndConnect does before connecting. A success reply merges the blocked users
	 * and posts finalizeAuthentication; an error posts handleAuthError, which schedules a
	 * reconnect.
	 */
	protected void onSocketOpen () {
		String token = authedUserWrapper.getIdToken();

		String sessionId = ((EngineGameAdapter)Gdx.app.getApplicationListener()).getGameAuthStateMachine().getNewGameAuth().getSessionId();

		ChatProtocol.AuthRequest authRequest = ChatProtocol.AuthRequest.newBuilder()
			.setToken(token)
			.setApplicationId(EngineGlobal.getGameAuthApplicationId())
			.setUniversalId(authedUserWrapper.getAuthUserId())
			.setSessionId(sessionId)
			.setXLogId(EngineGlobal.getArpiFlavour() + "ww:ww" + EngineGlobal.getPetConfigData() + "ww:wwK5bYIGkljffQE3WhNwk06XQw==")
			.build();

		CommandHandlerAdapter handler = new CommandHandlerAdapter() {
			@Override
			public void onSuccess(ByteString response) {
				try {
					ChatProtocol.AuthResponsePacket authResponsePacket = ChatProtocol.AuthResponsePacket.parseFrom(response);


					// Merged into blockedUsers rather than replacing it, so users blocked locally
					// earlier stay blocked and duplicates collapse.
					ObjectSet<String> blockedUsersSet = new ObjectSet<>();
					List<String> blockedUsersList = authResponsePacket.getBlockedUsersList();
					for (String s : blockedUsersList) {
						blockedUsersSet.add(s);
					}
					blockedUsers.addAll(blockedUsersSet);
				} catch (InvalidProtocolBufferException e) {
					// A parse failure throws here, before finalizeAuthentication is posted, so
					// authentication isn't completed for that reply.
					throw new RuntimeException(e);
				}

				Gdx.app.postRunnable(() -> finalizeAuthentication());

				logger.info("did socket auth");
			}

			@Override
			public void onError (ChatProtocol.Error error) {
				super.onError(error);

				Gdx.app.postRunnable(() -> handleAuthError());

				logger.error("Failed connecting to chat: {}, : {}", error.getErrorCode(), error.getMessage());
			}
		};

		sendCommand(authRequest.toByteString(), ChatProtocol.AuthRequest.class, handler);


	}

	/**
	 * Current reconnect delay in seconds; startReconnectTask grows it by squaring, and a
	 * successful auth or a game resume resets it to the base.
	 */
	private float reconnectJitter;

	/**
	 * Flags the attempt, then reruns the whole token flow, so each reconnect uses a freshly
	 * fetched token.
	 */
	private void tryReconnect () {
		reconnectAttempt = true;
		startConnectFlow();
	}


	/**
	 * The uid is recorded even when the message is unknown, so a later batch carrying it is
	 * dropped. Only a known message is removed from the room list and reported to listeners.
	 */
	protected void onMessageDeleted (String uid) {
		removedMessageUidSet.add(uid);

		if (uniqueMessageMap.containsKey(uid)) {
			MessageData messageData = uniqueMessageMap.get(uid);

			uniqueMessageMap.remove(uid);

			// Identity comparison removes this exact object, not another message that merely has
			// equal field values under the generated equals.
			messages.get(messageData.roomId).removeValue(messageData, true);

			listenerWrapper.onMessageDeleted(uid);
		}
	}

	/**
	 * Runs on the application thread after socket auth succeeds. It resets the backoff and clears
	 * the reconnect flag, then restarts the heartbeat: the first beat comes after 1 second and the
	 * next ones every HEARTBEAT_SEND_SECONDS. The task is cancelled first so a repeated auth
	 * doesn't stack two schedules.
	 */
	private void finalizeAuthentication () {
		if(reconnectAttempt) {
			API.get(EventModule.class).quickFire(ChatReconnectedEvent.class);
		}

		reconnectJitter = RECONNECT_BASE_COOLDOWN;
		reconnectAttempt = false;
		periodicalHeartBeatSender.cancel();
		Timer.schedule(periodicalHeartBeatSender, 1, HEARTBEAT_SEND_SECONDS);

		listenerWrapper.onAuthenticationComplete();
	}

	/**
	 * selfData changes locally at once; the command carries no handler, so no acknowledgement is
	 * awaited.
	 */
	public void sendOverUserInfo (String data) {
		//update current self data
		selfData = data;
		sendCommand(ChatProtocol.SelfInfoPayload.newBuilder().setData(data).build().toByteString(),
			ChatProtocol.SelfInfoPayload.class);
	}

	/**
	 * The room enters currentRooms only when the join is acknowledged, so sendMessage to it is
	 * refused until then.
	 */
	public void joinRoom (String roomId) {
		ChatProtocol.JoinRoomRequest joinRoomRequest = ChatProtocol.JoinRoomRequest.newBuilder().setRoomName(roomId).build();

		sendCommand(joinRoomRequest.toByteString(), ChatProtocol.JoinRoomRequest.class, new CommandHandlerAdapter() {
			@Override
			public void onSuccess () {
				currentRooms.add(roomId);
				listenerWrapper.onRoomJoined(roomId);
			}

			@Override
			public void onError(ChatProtocol.Error error) {
				super.onError(error);

				logger.error("Failed joining room: {}", error.getMessage());
				listenerWrapper.onRoomJoinFailed(roomId);
			}

		});
	}

	/**
	 * Fire-and-forget: an ack for this uid finds no handler and handleAck ignores it.
	 */
	private void sendCommand (ByteString byteString, Class c) {
		sendCommand(byteString, c, null);
	}

	/**
	 * Tags the command with a random uid in 0..Long.MAX_VALUE and registers the handler under it
	 * before sending, so the reply can't arrive before the handler is there. With no socket object
	 * the command isn't sent and the handler gets no error.
	 */
	private void sendCommand (ByteString byteString, Class c, CommandHandler handler) {
		long uid = MathUtils.random(Long.MAX_VALUE);

		logger.info("Sending command: {}, uid: {}", c.getSimpleName(), uid);

		ChatProtocol.Command command = ChatProtocol.Command.newBuilder()
			.setUid(uid)
			.setCommandType(commandTypeObjectMap.get(c))
			.setPayload(byteString)
			.build();

		if (handler != null) {
			commandHandlerList.register(handler, uid);
		}

		if (socketWrapper != null && socketWrapper.getSocket() != null) {
			byte[] byteArray = command.toByteArray();
			socketWrapper.send(byteArray);
		}
	}

	/**
	 * Protobuf gives an unset user payload an empty uid, for example a gift with no last claimer,
	 * so that case is skipped. Listeners are told only when a user is new or the blob actually
	 * changed.
	 */
	private void updateUserLookupData (ChatProtocol.UserInfoPayload userData) {
		if (userData.getUid().isEmpty()) return;

		if (userDataLookup.containsKey(userData.getUid())) {
			UserData storedUserData = userDataLookup.get(userData.getUid());
			// ignore update if data is unchanged
			String storedCustomDataBlob = storedUserData.getCustomDataBlob();
			if ((storedCustomDataBlob != null) && storedCustomDataBlob.equals(userData.getData())) {
				return;
			}
			storedUserData.setCustomDataBlob(userData.getData());
		} else {
			UserData data = new UserData();
			data.setUid(userData.getUid());
			data.setCustomDataBlob(userData.getData());
			userDataLookup.put(data.getUid(), data);
		}

		listenerWrapper.onUserInfoUpdated(userData.getUid());
	}

	/**
	 * Scratch buffers reused for every batch. The arrays handed to onMessagesListUpdated are these
	 * same objects and are cleared at the start of the next batch, so a listener must copy any
	 * array it keeps.
	 */
	private final ObjectMap<String, Array<MessageData>> tmpRoomMessageArrays = new ObjectMap<>();
	private final Array<String> tmpUpdatedRoomIds = new Array<>();
	private Array<String> giftsToQuery = new Array<>();

	/**
	 * Senders are applied first so each new message can resolve its sender. Each message is then
	 * filtered by empty uid, duplicate, blocked sender, earlier deletion and missing room before
	 * it is stored. Afterwards each room that got at least one message has its full list sorted,
	 * and listeners receive only that batch's messages, also sorted. Gift ids seen in the batch
	 * are then queried in one request.
	 */
	protected void handleMessageList (ChatProtocol.NewMessageList newMessageList) {
		List<ChatProtocol.UserInfoPayload> sendersList = newMessageList.getSendersList();

		for (ChatProtocol.UserInfoPayload userInfoPayload : sendersList) {
			updateUserLookupData(userInfoPayload);
		}

		List<ChatProtocol.ChatMessageStructure> chatMessages = newMessageList.getMessagesList();

		clearTmpRoomMessageArrays();
		giftsToQuery.clear();

		for (ChatProtocol.ChatMessageStructure chatMessage : chatMessages) {
			final String messageUid = chatMessage.getUid();

			// Skip empty or invalid UIDs
			if (messageUid == null || messageUid.isEmpty()) {
				continue;
			}

			// Skip duplicate messages
			if (uniqueMessageMap.containsKey(messageUid)) {
				continue;
			}

			// Skip messages from blocked users
			if (blockedUsers.contains(chatMessage.getSenderId())) {
				continue;
			}

			// Skip messages that were already deleted
			if (removedMessageUidSet.contains(messageUid)) {
				continue;
			}

			// Skip messages without room ID (safety check)
			final String roomId = chatMessage.getRoomId();
			if (roomId == null || roomId.isEmpty()) {
				logger.warn("Skipped chat message with missing roomId: uid={}", messageUid);
				continue;
			}

			// Create the message data object
			MessageData data = new MessageData();
			data.setUid(messageUid);
			data.setRoomId(roomId);
			data.setContent(chatMessage.getContent());
			data.setTimestamp(chatMessage.getTimestamp());
			// Null when the sender was neither in this batch's senders list nor seen before.
			data.setSender(userDataLookup.get(chatMessage.getSenderId()));
			data.setGiftId(chatMessage.hasGiftId() ? chatMessage.getGiftId() : null);

			// Track message for listener updates
			getTmpRoomMessageArray(roomId).add(data);
			uniqueMessageMap.put(messageUid, data);

			// Store message into per-room message list
			if (!messages.containsKey(roomId)) {
				messages.put(roomId, new Array<>());
			}
			messages.get(roomId).add(data);

			// Track gift data if present
			if (chatMessage.hasGiftId()) {
				final String giftId = chatMessage.getGiftId();
				// The first sighting of a gift records the message's sender. Every gift id is
				// queued, known ones included, so their claim data is refreshed too.
				if (!giftDataMap.containsKey(giftId)) {
					registerGift(new GiftLocalData(giftId, chatMessage.getSenderId()));
				}
				giftsToQuery.add(giftId);
			}
		}

		// Sort and notify listeners for updated rooms
		for (String updatedRoomId : tmpUpdatedRoomIds) {
			Array<MessageData> storedMessages = messages.get(updatedRoomId);

			// Clean up any nulls (safety)
			for (Iterator<MessageData> iterator = storedMessages.iterator(); iterator.hasNext(); ) {
				MessageData msg = iterator.next();
				if (msg == null) {
					iterator.remove();
				}
			}

			// Sort by timestamp
			storedMessages.sort(comparator);

			// Notify listeners only with the updated batch
			Array<MessageData> updatedRoomMessages = tmpRoomMessageArrays.get(updatedRoomId);
			updatedRoomMessages.sort(comparator);
			listenerWrapper.onMessagesListUpdated(updatedRoomId, updatedRoomMessages);
		}

		// Query any new gift data if needed
		queryGiftsIfAny(giftsToQuery);
	}


	/**
	 * Empties only the arrays of rooms touched in the last batch and keeps the array objects for
	 * reuse.
	 */
	private void clearTmpRoomMessageArrays () {
		for (String roomId : tmpUpdatedRoomIds) {
			Array<MessageData> messageDataArray = tmpRoomMessageArrays.get(roomId);

			if (messageDataArray != null) {
				messageDataArray.clear();
			}

		}
		tmpUpdatedRoomIds.clear();
	}

	/**
	 * Creates the array for a room on first use and lists the room once per batch; contains with
	 * false compares by equals.
	 */
	private Array<MessageData> getTmpRoomMessageArray (String roomId) {
		Array<MessageData> messageDataArray = tmpRoomMessageArrays.get(roomId);

		if (messageDataArray == null) {
			messageDataArray = new Array<>();
			tmpRoomMessageArrays.put(roomId, messageDataArray);
		}

		if (!tmpUpdatedRoomIds.contains(roomId, false)) {
			tmpUpdatedRoomIds.add(roomId);
		}

		return messageDataArray;
	}

	/**
	 * The reply is parsed as the same OnlineListRequest message, its id list holding the users who
	 * are online. Listeners are called directly, not through postRunnable as claimGift does.
	 */
	public void queryUserOnlineStatus (Array<String> userIds) {
		ChatProtocol.OnlineListRequest request = ChatProtocol.OnlineListRequest.newBuilder().addAllIdList(userIds).build();

		sendCommand(request.toByteString(), ChatProtocol.OnlineListRequest.class, new CommandHandlerAdapter() {
			@Override
			public void onSuccess (ByteString result) {
				super.onSuccess(result);
				try {
					ChatProtocol.OnlineListRequest onlineListResult = ChatProtocol.OnlineListRequest.parseFrom(result);

					Array<String> onlineUserIds = new Array<>();

					List<String> idListList = onlineListResult.getIdListList();
					for (String id : idListList) {
						onlineUserIds.add(id);
					}

					listenerWrapper.onOnlineUserListReceived(onlineUserIds);

				} catch (InvalidProtocolBufferException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onError (ChatProtocol.Error error) {
				super.onError(error);

				logger.error("Failed getting online user list {}, {}", error.getErrorCode(), error.getMessage());
			}
		});
	}


	/**
	 * Sends nothing for an empty list; the replies update only gifts still present in giftDataMap.
	 */
	private void queryGiftsIfAny (Array<String> giftIds) {
		if (!giftIds.isEmpty()) {
			ChatProtocol.GiftIdListPayload giftIdListPayload = ChatProtocol.GiftIdListPayload.newBuilder().addAllGiftIds(giftIds).build();

			sendCommand(giftIdListPayload.toByteString(), ChatProtocol.GiftIdListPayload.class, new CommandHandlerAdapter() {
				@Override
				public void onSuccess (ByteString result) {
					try {
						ChatProtocol.GiftShortDataList chatShortData = ChatProtocol.GiftShortDataList.parseFrom(result);

						List<ChatProtocol.GiftShortData> giftsList = chatShortData.getGiftsList();

						for (ChatProtocol.GiftShortData giftShortData : giftsList) {
							if (giftDataMap.containsKey(giftShortData.getUid())) {
								ChatProtocol.UserInfoPayload lastClaimerPayload = giftShortData.getLastClaimer();
								updateUserLookupData(lastClaimerPayload);
								updateLocalGiftShortData(giftShortData);
							}
						}


					} catch (InvalidProtocolBufferException e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
	}

	/**
	 * Keyed by gift id; putting the same id again replaces the entry.
	 */
	private void registerGift (GiftLocalData gift) {
		giftDataMap.put(gift.giftId, gift);
	}

	/**
	 * Stored messages for the room are kept; sendMessage to it is refused until a new join
	 * succeeds.
	 */
	protected void handleRoomKick (ChatProtocol.RoomKickNotification notification) {
		currentRooms.remove(notification.getRoomId());
		listenerWrapper.onKickedFromRoom(notification.getRoomId());
	}

	/**
	 * Sent without a handler; the local message lists aren't changed here.
	 */
	public void sendMessage (String roomId, String message) {
		if (currentRooms.contains(roomId)) {
			ChatProtocol.SendMessagePayload payload = ChatProtocol.SendMessagePayload.newBuilder()
				.setRoomId(roomId)
				.setContent(message)
				.build();

			sendCommand(payload.toByteString(), ChatProtocol.SendMessagePayload.class);
		} else {
			logger.error("Current rooms doesnt contain room: {}", roomId);
		}
	}

	/**
	 * A successful ack calls the one-argument onSuccess when it carries a response and the
	 * no-argument form otherwise; a failed ack calls onError. The handler is cleared after either
	 * outcome, so it fires once, and acks for unknown uids are ignored.
	 */
	protected void handleAck (ChatProtocol.CommandAck ack) {
		long uid = ack.getUid();
		boolean success = ack.getSuccess();

		CommandHandler commandHandler = commandHandlerList.getHandlerMap().get(uid);

		if (success) {
			if (commandHandler != null) {
				if (ack.hasResponse()) {
					ByteString response = ack.getResponse();
					commandHandler.onSuccess(response);
				} else {
					commandHandler.onSuccess();
				}
			}
		} else {
			if (commandHandler != null) {
				commandHandler.onError(ack.getError());
			}
		}

		if (commandHandler != null) {
			commandHandlerList.clearHandler(uid);
		}
	}

	/**
	 * Null for a room that has never received a message.
	 */
	public Array<MessageData> getMessagesForRoom (String key) {
		return messages.get(key);
	}

	public UserData getUserData (String uid) {
		return userDataLookup.get(uid);
	}

	/**
	 * The user is blocked locally at once, whatever the REST result, whose callback is empty.
	 * Later batches drop this user's messages; messages already stored stay.
	 */
	public void blockUser (String uid) {
		chatRESTClient.blockUser(uid, (APICallback<StatusDataModel>) (response, success) -> {

		});

		blockedUsers.add(uid);
	}

	public void reportMessage (String uid) {
		chatRESTClient.reportMessage(uid, (APICallback<ChatRESTClient.ReportStatus>) (response, success) -> {
		});
	}

	/**
	 * Replaces the gift's claimer list with the server's list, updating user data for each
	 * claimer, then applies the short data. A reply for a gift not in giftDataMap is ignored.
	 */
	public void requestGiftFullData (String giftId) {
		ChatProtocol.GiftIdPayload giftIdPayload = ChatProtocol.GiftIdPayload.newBuilder().setGiftId(giftId).build();

		sendCommand(giftIdPayload.toByteString(), ChatProtocol.GiftIdPayload.class, new CommandHandlerAdapter() {
			@Override
			public void onSuccess (ByteString result) {
				try {
					ChatProtocol.GiftData giftData = ChatProtocol.GiftData.parseFrom(result);

					if (giftDataMap.containsKey(giftData.getShortData().getUid())) {
						// seems to be a gift message we know about
						GiftLocalData localGiftData = giftDataMap.get(giftData.getShortData().getUid());
						localGiftData.getClaimers().clear();

						List<ChatProtocol.UserInfoPayload> claimersList = giftData.getClaimersList();

						for (ChatProtocol.UserInfoPayload userInfoPayload : claimersList) {
							updateUserLookupData(userInfoPayload);
							localGiftData.claimers.add(userInfoPayload.getUid());
						}

						updateLocalGiftShortData(giftData.getShortData());
					}
				} catch (InvalidProtocolBufferException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Returns the updated entry, or null when the gift is unknown. The expiry is multiplied by
	 * 1000, so 1700 becomes 1,700,000 milliseconds.
	 */
	protected GiftLocalData updateLocalGiftShortData(ChatProtocol.GiftShortData giftShortData) {

		if (giftDataMap.containsKey(giftShortData.getUid())) {
			GiftLocalData localGiftData = giftDataMap.get(giftShortData.getUid());

			localGiftData.setRemainingClaims(giftShortData.getRemainingClaims()); // only sets it if unset or lower than the stored value
			localGiftData.setTotalClaims(giftShortData.getTotalClaims());
			localGiftData.setExpiryTime(giftShortData.getExpiryTime() * 1000L);
			localGiftData.setClaimedByUser(giftShortData.getClaimedByUser());
			ChatProtocol.UserInfoPayload lastClaimer = giftShortData.getLastClaimer();
			updateUserLookupData(lastClaimer);

			// With no last claimer, updateUserLookupData skipped the empty uid, but the empty
			// string is still stored here.
			localGiftData.setLastClaimerId(giftShortData.getLastClaimer().getUid());

			listenerWrapper.onGiftInfoUpdated(giftShortData.getUid());
			return localGiftData;
		}
		return null;
	}

	/**
	 * Both outcomes are posted to the application thread before listeners run; local gift state
	 * isn't changed here.
	 */
	public void claimGift (String giftId) {
		ChatProtocol.ClaimGiftPayload giftIdPayload = ChatProtocol.ClaimGiftPayload.newBuilder().setGiftId(giftId).build();

		sendCommand(giftIdPayload.toByteString(), ChatProtocol.ClaimGiftPayload.class, new CommandHandlerAdapter() {
			@Override
			public void onSuccess () {
				super.onSuccess();

				Gdx.app.postRunnable(() -> {
					logger.info("Claimed gift: {}", giftId);
					listenerWrapper.onGiftClaimed(giftId);
				});
			}

			@Override
			public void onError (ChatProtocol.Error error) {

				Gdx.app.postRunnable(() -> {
					listenerWrapper.onFailedToClaimGift(error);
					logger.warn("Failed to claim gift, {}, {}", error.getErrorCode(), error.getMessage());
				});
			}
		});
	}

	/**
	 * The gift id travels in the content field; no handler is registered.
	 */
	public void sendGift (String roomId, String giftId, int count) {
		ChatProtocol.SendGiftPayload giftPayload = ChatProtocol.SendGiftPayload.newBuilder().setRoomId(roomId).setContent(giftId).setGiftCount(count).build();

		sendCommand(giftPayload.toByteString(), ChatProtocol.SendGiftPayload.class);
	}

	public GiftLocalData getGiftData (String giftId) {
		return giftDataMap.get(giftId);
	}

	/**
	 * Removing the uids from uniqueMessageMap lets a later batch add the same messages again. The
	 * emptied array stays in messages, and removedMessageUidSet is untouched.
	 */
	public void clearRoomData (String roomId) {
		Array<MessageData> messageDataArray = messages.get(roomId);
		if (messageDataArray == null) return;
		if (messageDataArray.isEmpty()) return;

		for (MessageData md : messageDataArray) {
			uniqueMessageMap.remove(md.getUid());
		}
		messageDataArray.clear();
	}


	/**
	 * Repeating task started by finalizeAuthentication and cancelled on dispose.
	 */
	private final Timer.Task periodicalHeartBeatSender = new Timer.Task() {
		@Override
		public void run () {
			sendHeartBeat();
		}
	};

	/**
	 * One-shot task; startReconnectTask checks isScheduled, so at most one reconnect is pending.
	 */
	private final Timer.Task reconnectTask = new Timer.Task() {
		@Override
		public void run () {
			tryReconnect();
		}
	};

	/**
	 * Each beat restarts the pong timeout at interval minus 1 second, but at least 1: 10 gives 9,
	 * 1.5 gives 1. The timeout therefore fires before the next beat unless a pong cancels it.
	 */
	private void sendHeartBeat () {
		if (socketWrapper == null) return;

		if (!socketWrapper.isConnected()) {
			return;
		}

		socketWrapper.send(heartBeat);

		heartBeatTimeoutTask.cancel();
		Timer.schedule(heartBeatTimeoutTask, Math.max(1, HEARTBEAT_SEND_SECONDS - 1));
	}

	/**
	 * Does nothing if a reconnect is already pending. Otherwise it closes a still-connected socket
	 * and schedules a reconnect; if closing leads to handleSocketClose, that call finds the task
	 * scheduled and returns.
	 */
	private final Timer.Task heartBeatTimeoutTask = new Timer.Task() {
		@Override
		public void run () {
			if (reconnectTask.isScheduled()) return;

			if (socketWrapper.isConnected()) {
				socketWrapper.closeSocket(1000);
			}
			startReconnectTask();
		}
	};

	public void onHeartBeatPongReceived () {
		heartBeatTimeoutTask.cancel();
	}

	/**
	 * Skips the wait but leaves reconnectJitter as it is, so a later failure continues the backoff
	 * from the current value.
	 */
	public void forceReconnect () {
		reconnectTask.cancel();
		tryReconnect();
	}

	/**
	 * Another try is scheduled only while a reconnect attempt is running. The listener is told at
	 * once on the calling thread, while the retry is decided on the application thread.
	 */
	public void handleSocketError (String error) {
		Gdx.app.postRunnable(() -> {
			if (reconnectAttempt) {
				startReconnectTask();
			}
		});
		listenerWrapper.onError(error);
	}

	private void handleAuthError () {
		startReconnectTask();

	}

	/**
	 * Worked example: the field starts at 0 and is raised to 2, squared to 4, plus jitter gives 3
	 * to 5 seconds. About 4.3 next time squares to 18.5, and then about 342 is capped to 150.
	 * Jitter is added after the cap, so a delay can reach 151 seconds, and the jittered value is
	 * what the next call squares.
	 */
	private void startReconnectTask () {
		if (reconnectTask.isScheduled()) {
			return;
		}

		if (reconnectJitter < RECONNECT_BASE_COOLDOWN) {
			reconnectJitter = RECONNECT_BASE_COOLDOWN;
		}

		reconnectJitter = reconnectJitter * reconnectJitter;
		reconnectJitter = Math.min(reconnectJitter, 150);
		reconnectJitter += MathUtils.random(-1f, 1f); // add up down jitter of +- 1 seconds

		Timer.schedule(reconnectTask, reconnectJitter);
	}

	public int getReconnectTaskSecondsRemaining () {
		return MiscUtils.getSecondsRemainingForTimerTask(reconnectTask);
	}

	/**
	 * Every close schedules a reconnect unless one is pending; listeners hear of the close at
	 * once.
	 */
	public void handleSocketClose (int code, String reason) {
		Gdx.app.postRunnable(this::startReconnectTask);
		listenerWrapper.onConnectionClosed(code, reason);
	}

	/**
	 * Closes the socket, drops listeners and cancels all three timer tasks so none of them fires
	 * after disposal.
	 */
	@Override
	public void dispose () {
		if (socketWrapper != null) {
			socketWrapper.dispose();
		}
		clearListeners();

		reconnectTask.cancel();
		heartBeatTimeoutTask.cancel();
		periodicalHeartBeatSender.cancel();
	}

	/**
	 * Delegates to the REST client; the callback receives its result.
	 */
	public void validateUsername (String username, APICallback<ChatRESTClient.ValidatedUsernameResponseModel> callback) {
		if (chatRESTClient == null) return;

		chatRESTClient.validateUsername(username, callback);
	}

	/**
	 * An empty request without a handler; nothing local changes here.
	 */
	public void pullDirectMessages () {
		ChatProtocol.PullDirectMessagesRequest request = ChatProtocol.PullDirectMessagesRequest.newBuilder().build();

		sendCommand(request.toByteString(), ChatProtocol.PullDirectMessagesRequest.class);
	}
}
