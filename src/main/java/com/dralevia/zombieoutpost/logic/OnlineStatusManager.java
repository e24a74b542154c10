/*
 * Keeps track of which other players are online and how long each has been offline, and feeds this
 * to UI widgets. A user is tracked while the sum of manual references (register/unregister) and
 * widget bindings is positive. On game ticks, once the query interval has passed, startQuery sends
 * the tracked users not on per-user cooldown to the chat client and remembers them as pending.
 * processOnlineUsersList then marks the reported users online and the rest of the pending users
 * offline. A separate one-second timer pushes online state and offline seconds to every bound
 * widget, and the current player is always reported online and never tracked.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;

public class OnlineStatusManager implements EventListener {

    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long WIDGET_REFRESH_INTERVAL_MILLIS = 1000L;
    /**
     * Marks an offline-since time as unknown; throughout the class any timestamp of zero or less
     * is treated as absent.
     */
    private static final long UNKNOWN_OFFLINE_SINCE_TIMESTAMP = -1L;

    /**
     * Sent to widgets in place of a seconds count when no offline-since time is known.
     */
    public static final long UNKNOWN_OFFLINE_SECONDS = -1L;

    /**
     * Not final because the constructor may replace the default of 20 with a remote config value.
     */
    private static int QUERY_EVERY_SECONDS = 20;
    /**
     * A user sent in a query within the last 10 seconds is skipped by the next query.
     */
    private static final float QUERY_COOLDOWN_PER_USER_SECONDS = 10;


    /**
     * Users believed online, filled from query replies and forced registrations; cleared as a
     * whole when the chat socket is found disconnected.
     */
    private final ObjectSet<String> onlineUserIds = new ObjectSet<>();
    /**
     * Insertion order decides the order of ids in each query.
     */
    private final OrderedSet<String> trackedUserIds = new OrderedSet<>();
    private final ObjectIntMap<String> manualReferenceCounts = new ObjectIntMap<>();
    private final ObjectIntMap<String> widgetReferenceCounts = new ObjectIntMap<>();
    /**
     * Send time of the last query per user; removed when the user stops being tracked, so tracking
     * them again allows an immediate query.
     */
    private final ObjectLongMap<String> lastQueryTimeMap = new ObjectLongMap<>();
    /**
     * Earliest known offline-since time per user in epoch milliseconds; the entry is dropped
     * whenever the user is seen online.
     */
    private final ObjectLongMap<String> offlineSinceTimestampMap = new ObjectLongMap<>();
    private final ObjectMap<TrackedOnlineStatusWidget, TrackedWidgetState> trackedWidgetStates = new ObjectMap<>();
    /**
     * Users sent in the latest query whose reply has not arrived; anyone left here when a reply
     * comes in is treated as offline.
     */
    private final OrderedSet<String> pendingQueryUserIds = new OrderedSet<>();
    private String currentPlayerUserId;

    /**
     * Both timers start at zero, so the first game tick runs a query pass and a widget refresh at
     * once.
     */
    private long nextQueryTimestamp;
    private long nextWidgetRefreshTimestamp;

    public OnlineStatusManager() {
        API.get(EventModule.class).registerEventListener(this);
        int queryEverySeconds = API.get(PlatformUtils.class).Firebase()
                .getRCInt("online_status_query_every_seconds");
        // Only a positive value replaces the default; zero or a negative value keeps 20 seconds.
        if (queryEverySeconds > 0) {
            QUERY_EVERY_SECONDS = queryEverySeconds;
        }
    }

    /**
     * Adds the current player's id to the online set once the game starts, if an id is already
     * available.
     */
    @EventHandler
    public void onGameStart(GameStartEvent event) {
        String userId = getCurrentPlayerUserId();
        if (userId != null && !userId.isEmpty()) {
            onlineUserIds.add(userId);
        }
    }

    @EventHandler
    public void onGameTickEvent(GameTickEvent event) {
        long now = System.currentTimeMillis();
        if (now >= nextQueryTimestamp) {
            startQuery();
            // The next deadline counts from now, not from the missed deadline, so a late tick does
            // not cause back-to-back queries; with 20 seconds this is now plus 20000 ms, and the
            // multiply is done in long.
            nextQueryTimestamp = now + QUERY_EVERY_SECONDS * MILLIS_PER_SECOND;
        }
        if (now >= nextWidgetRefreshTimestamp) {
            refreshTrackedWidgets(now);
            nextWidgetRefreshTimestamp = now + WIDGET_REFRESH_INTERVAL_MILLIS;
        }
    }

    /**
     * Checks the current player first, so a player is online to themselves even before any query
     * reply.
     */
    public boolean isOnline(String userId) {
        if (isCurrentPlayer(userId)) {
            return true;
        }

        return onlineUserIds.contains(userId);
    }

    public interface TrackedOnlineStatusWidget {
        /**
         * offlineSeconds is 0 when online, UNKNOWN_OFFLINE_SECONDS when the offline time is
         * unknown, and otherwise whole seconds since going offline.
         */
        void onOnlineStatusUpdated(boolean online, long offlineSeconds);
    }

    /**
     * Handles a list of online ids: every listed id is added to the online set, even an untracked
     * one, and any stored offline time for it is dropped.
     */
    public void processOnlineUsersList(Array<String> userIds) {
        long now = System.currentTimeMillis();

        for (String userId : userIds) {
            onlineUserIds.add(userId);
            pendingQueryUserIds.remove(userId);
            offlineSinceTimestampMap.remove(userId, 0L);
        }

        // users that were queried but not reported online are now offline
        for (String userId : pendingQueryUserIds) {
            onlineUserIds.remove(userId);
            // Passing now as the known time means a user who just dropped out is offline since
            // now, unless an earlier offline time is already stored; for example stored 5000 and
            // now 9000 keeps 5000.
            resolveAndStoreOfflineSinceTimestamp(userId, now, 0L, true, now);
        }
        // Cleared so that a second reply to the same query cannot mark anyone offline again.
        pendingQueryUserIds.clear();

        refreshTrackedWidgets(now);
    }

    public void debugPrintALotOfShit() {
        long secondsUntilNextQuery = (nextQueryTimestamp - System.currentTimeMillis()) / MILLIS_PER_SECOND;
    }

    private void startQuery() {
        if (trackedUserIds.isEmpty()) {
            return;
        }

        // Users from an earlier query that never got a reply are dropped here without being marked
        // offline.
        pendingQueryUserIds.clear();

        long now = System.currentTimeMillis();
        for (String userId : trackedUserIds.orderedItems()) {
            if (isQueryOnCooldown(userId, now)) {
                continue;
            }

            // The cooldown starts when the id is sent, whether or not a reply ever arrives.
            lastQueryTimeMap.put(userId, now);
            pendingQueryUserIds.add(userId);
        }

        if (pendingQueryUserIds.isEmpty()) {
            return;
        }

        ChatClient client = API.get(ChatManager.class).getClient();

        // With no socket connection, every user is shown offline: the online set, including
        // forced-online users, is emptied and widgets are refreshed; the cooldown stamps set above
        // still hold for 10 seconds.
        if (!client.isSockConnected()) {
            pendingQueryUserIds.clear();
            onlineUserIds.clear();
            refreshTrackedWidgets(now);
            return;
        }

        client.queryUserOnlineStatus(pendingQueryUserIds.orderedItems());
    }

    private boolean isQueryOnCooldown(String userId, long now) {
        // A user never queried reads as 0, so the difference is large and the user is not on
        // cooldown; a query at 1000 and now 8000 gives 7000, less than 10000, so the user is
        // skipped.
        return now - lastQueryTimeMap.get(userId, 0L) < QUERY_COOLDOWN_PER_USER_SECONDS * MILLIS_PER_SECOND;
    }

    private void scheduleImmediateQuery() {
        // Takes effect on the next game tick; per-user cooldowns still apply.
        nextQueryTimestamp = System.currentTimeMillis();
    }

    /**
     * Shows the user online at once, before any reply, and adds a manual reference; a later reply
     * or a disconnected socket can turn this back to offline.
     */
    public void registerForceOnline(String userId) {
        if (!isTrackableUser(userId)) {
            return;
        }

        onlineUserIds.add(userId);

        register(userId);
        refreshTrackedWidgets(System.currentTimeMillis());
    }

    /**
     * Each call adds one manual reference and should be matched by one unregister; the first
     * reference also schedules an immediate query.
     */
    public void register(String userId) {
        if (!isTrackableUser(userId)) {
            return;
        }

        incrementReferenceCount(manualReferenceCounts, userId);
        refreshTrackedUserQueryState(userId);
    }

    /**
     * Removing a reference that does not exist is a no-op, so counts never go below zero.
     */
    public void unregister(String userId) {
        if (!isTrackableUser(userId)) {
            return;
        }

        decrementReferenceCount(manualReferenceCounts, userId);
        refreshTrackedUserQueryState(userId);
    }

    /**
     * A widget holds at most one binding: rebinding to another user moves its reference, a
     * negative initial offline time is clamped to 0, and hasKnownInitialOfflineSeconds false means
     * the offline time is unknown.
     */
    public void bindWidget(TrackedOnlineStatusWidget widget, String userId, long initialOfflineSeconds,
                           boolean hasKnownInitialOfflineSeconds) {
        if (widget == null) {
            return;
        }

        // A null or empty user id unbinds the widget and shows it offline with 0 seconds.
        if (userId == null || userId.isEmpty()) {
            unbindWidget(widget);
            widget.onOnlineStatusUpdated(false, 0L);
            return;
        }

        long now = System.currentTimeMillis();
        long clampedInitialOfflineSeconds = normalizeInitialOfflineSeconds(initialOfflineSeconds);
        TrackedWidgetState state = getOrCreateTrackedWidgetState(widget);
        bindTrackedWidgetState(state, userId, clampedInitialOfflineSeconds, hasKnownInitialOfflineSeconds, now);
        notifyTrackedWidget(widget, state, now);
    }

    /**
     * Until this is called a widget keeps receiving updates and keeps its user tracked; the state
     * object goes back to the pool and must not be used afterwards.
     */
    public void unbindWidget(TrackedOnlineStatusWidget widget) {
        if (widget == null) {
            return;
        }

        TrackedWidgetState state = trackedWidgetStates.remove(widget);
        if (state == null) {
            return;
        }

        removeWidgetReference(state.userId);
        Pooling.DATA_POOL.free(state);
    }

    private TrackedWidgetState getOrCreateTrackedWidgetState(TrackedOnlineStatusWidget widget) {
        TrackedWidgetState state = trackedWidgetStates.get(widget);
        if (state != null) {
            return state;
        }

        state = Pooling.DATA_POOL.obtain(TrackedWidgetState.class);
        trackedWidgetStates.put(widget, state);
        return state;
    }

    private void bindTrackedWidgetState(TrackedWidgetState state, String userId, long initialOfflineSeconds,
                                        boolean hasKnownInitialOfflineSeconds, long now) {
        // Rebinding to the same user keeps the reference counts and only updates the initial
        // offline information.
        if (userId.equals(state.userId)) {
            updateTrackedWidgetInitialOfflineState(state, initialOfflineSeconds, hasKnownInitialOfflineSeconds, now);
            return;
        }

        // Drops the old user's reference before userId is overwritten; a freshly pooled state has
        // a null userId, so this step is a no-op for it.
        removeWidgetReference(state.userId);
        state.userId = userId;
        state.initialOfflineSeconds = initialOfflineSeconds;
        state.hasKnownInitialOfflineSeconds = hasKnownInitialOfflineSeconds;
        initializeTrackedWidgetState(state, now);
        addWidgetReference(userId);
    }

    private void updateTrackedWidgetInitialOfflineState(TrackedWidgetState state, long initialOfflineSeconds,
                                                        boolean hasKnownInitialOfflineSeconds, long now) {
        if (state.initialOfflineSeconds == initialOfflineSeconds &&
                state.hasKnownInitialOfflineSeconds == hasKnownInitialOfflineSeconds) {
            return;
        }

        state.initialOfflineSeconds = initialOfflineSeconds;
        state.hasKnownInitialOfflineSeconds = hasKnownInitialOfflineSeconds;

        // While online the new values are only stored; they are used once the user goes offline.
        if (state.online) {
            return;
        }

        if (!state.hasKnownInitialOfflineSeconds) {
            // With an unknown initial time, an existing positive timestamp is kept; otherwise the
            // stored one or the unknown marker is used.
            if (state.offlineSinceTimestamp <= 0L) {
                state.offlineSinceTimestamp = getStoredOrUnknownOfflineSinceTimestamp(state.userId);
            }
            return;
        }

        // Passing the current timestamp as known means an existing positive time still wins; the
        // new initial seconds apply only when none exists, and the earlier of this and any stored
        // value is used.
        state.offlineSinceTimestamp = resolveTrackedOfflineSinceTimestamp(state, now, state.offlineSinceTimestamp);
    }

    private void initializeTrackedWidgetState(TrackedWidgetState state, long now) {
        state.online = isOnline(state.userId);
        if (state.online) {
            state.offlineSinceTimestamp = 0L;
            offlineSinceTimestampMap.remove(state.userId, 0L);
        } else if (!state.hasKnownInitialOfflineSeconds) {
            state.offlineSinceTimestamp = getStoredOrUnknownOfflineSinceTimestamp(state.userId);
        } else {
            state.offlineSinceTimestamp = resolveTrackedOfflineSinceTimestamp(state, now, 0L);
        }
    }

    private void refreshTrackedWidgets(long now) {
        for (ObjectMap.Entry<TrackedOnlineStatusWidget, TrackedWidgetState> entry : trackedWidgetStates.entries()) {
            notifyTrackedWidget(entry.key, entry.value, now);
        }
    }

    private void notifyTrackedWidget(TrackedOnlineStatusWidget widget, TrackedWidgetState state, long now) {
        // Online status is read fresh on each call, so changes from replies or a lost socket show
        // up on the next refresh.
        if (isOnline(state.userId)) {
            state.online = true;
            state.offlineSinceTimestamp = 0L;
            offlineSinceTimestampMap.remove(state.userId, 0L);
            widget.onOnlineStatusUpdated(true, 0L);
            return;
        }

        widget.onOnlineStatusUpdated(false, updateOfflineStateAndGetSeconds(state, now));
    }

    private long updateOfflineStateAndGetSeconds(TrackedWidgetState state, long now) {
        long resolvedOfflineSinceTimestamp = state.offlineSinceTimestamp;
        if (state.online) {
            // A switch from online to offline makes the user offline since this moment.
            resolvedOfflineSinceTimestamp = now;
            state.online = false;
        }

        state.offlineSinceTimestamp = resolveTrackedOfflineSinceTimestamp(state, now, resolvedOfflineSinceTimestamp);
        if (state.offlineSinceTimestamp <= 0L) {
            return UNKNOWN_OFFLINE_SECONDS;
        }

        // Whole seconds, truncated: offline since now minus 125400 ms gives 125; max keeps a
        // future timestamp from giving a negative count.
        return Math.max(0L, (now - state.offlineSinceTimestamp) / MILLIS_PER_SECOND);
    }

    private long resolveTrackedOfflineSinceTimestamp(TrackedWidgetState state, long now,
                                                     long knownOfflineSinceTimestamp) {
        return resolveAndStoreOfflineSinceTimestamp(
                state.userId,
                now,
                state.initialOfflineSeconds,
                state.hasKnownInitialOfflineSeconds,
                knownOfflineSinceTimestamp
        );
    }

    // keeps the earliest known offline-since timestamp per user
    private long resolveAndStoreOfflineSinceTimestamp(String userId, long now, long initialOfflineSeconds,
                                                      boolean hasKnownInitialOfflineSeconds,
                                                      long knownOfflineSinceTimestamp) {
        // Picks a candidate (the known timestamp if positive, else one derived from the initial
        // seconds, or the unknown marker), then merges it with the stored value: with only one of
        // them positive that one is returned, and with both the smaller is returned and kept. For
        // example stored 5000 and candidate 3000 stores 3000, and candidate 8000 returns 5000 and
        // leaves the map alone.
        long offlineSinceTimestamp = knownOfflineSinceTimestamp;
        if (offlineSinceTimestamp <= 0L) {
            offlineSinceTimestamp = resolveOfflineSinceTimestamp(now, initialOfflineSeconds,
                    hasKnownInitialOfflineSeconds);
        }

        // With no user id nothing can be stored, so the candidate is returned as it is.
        if (userId == null || userId.isEmpty()) {
            return offlineSinceTimestamp;
        }

        long storedOfflineSinceTimestamp = offlineSinceTimestampMap.get(userId, 0L);
        if (offlineSinceTimestamp <= 0L) {
            return storedOfflineSinceTimestamp > 0L ? storedOfflineSinceTimestamp : offlineSinceTimestamp;
        }

        if (storedOfflineSinceTimestamp > 0L) {
            if (storedOfflineSinceTimestamp < offlineSinceTimestamp) {
                return storedOfflineSinceTimestamp;
            }
            if (offlineSinceTimestamp < storedOfflineSinceTimestamp) {
                offlineSinceTimestampMap.put(userId, offlineSinceTimestamp);
            }
            return offlineSinceTimestamp;
        }

        offlineSinceTimestampMap.put(userId, offlineSinceTimestamp);
        return offlineSinceTimestamp;
    }

    private long normalizeInitialOfflineSeconds(long initialOfflineSeconds) {
        // A negative input such as -5 becomes 0, read as offline since right now.
        return Math.max(0L, initialOfflineSeconds);
    }

    private long getStoredOrUnknownOfflineSinceTimestamp(String userId) {
        long storedOfflineSinceTimestamp = offlineSinceTimestampMap.get(userId, 0L);
        return storedOfflineSinceTimestamp > 0L ? storedOfflineSinceTimestamp : UNKNOWN_OFFLINE_SINCE_TIMESTAMP;
    }

    private boolean isTrackableUser(String userId) {
        // Null, empty and the current player's id are rejected, so none of them is ever counted,
        // queried or tracked.
        return userId != null && !userId.isEmpty() && !isCurrentPlayer(userId);
    }

    private void addWidgetReference(String userId) {
        if (!isTrackableUser(userId)) {
            return;
        }

        incrementReferenceCount(widgetReferenceCounts, userId);
        refreshTrackedUserQueryState(userId);
    }

    private void removeWidgetReference(String userId) {
        if (!isTrackableUser(userId)) {
            return;
        }

        decrementReferenceCount(widgetReferenceCounts, userId);
        refreshTrackedUserQueryState(userId);
    }

    private void refreshTrackedUserQueryState(String userId) {
        if (!isTrackableUser(userId)) {
            return;
        }

        // A user newly added to the tracked set triggers a query on the next tick; one already
        // tracked does not.
        if (getTrackedReferenceCount(userId) > 0) {
            if (trackedUserIds.add(userId)) {
                scheduleImmediateQuery();
            }
            return;
        }

        // Once no reference is left, the user leaves the query set and loses cooldown and pending
        // state, but the online flag and stored offline time are kept.
        trackedUserIds.remove(userId);
        pendingQueryUserIds.remove(userId);
        lastQueryTimeMap.remove(userId, 0L);
    }

    private int getTrackedReferenceCount(String userId) {
        return manualReferenceCounts.get(userId, 0) + widgetReferenceCounts.get(userId, 0);
    }

    private void incrementReferenceCount(ObjectIntMap<String> referenceCounts, String userId) {
        referenceCounts.put(userId, referenceCounts.get(userId, 0) + 1);
    }

    private void decrementReferenceCount(ObjectIntMap<String> referenceCounts, String userId) {
        int referenceCount = referenceCounts.get(userId, 0);
        // A count of one or an absent entry removes the key, so no zero or negative count is ever
        // stored.
        if (referenceCount <= 1) {
            referenceCounts.remove(userId, 0);
            return;
        }

        referenceCounts.put(userId, referenceCount - 1);
    }

    private boolean isCurrentPlayer(String userId) {
        if (userId == null || userId.isEmpty()) {
            return false;
        }

        String currentPlayerUserId = getCurrentPlayerUserId();
        return currentPlayerUserId != null && userId.equals(currentPlayerUserId);
    }

    private String getCurrentPlayerUserId() {
        // The id is cached only once it is non-empty; until then the save data is read again on
        // every call.
        if (currentPlayerUserId != null && !currentPlayerUserId.isEmpty()) {
            return currentPlayerUserId;
        }

        SaveData saveData = API.get(SaveData.class);
        if (saveData == null || saveData.getCurrentGameAccount() == null) {
            return null;
        }

        currentPlayerUserId = saveData.getCurrentGameAccount().getGameAccountId();
        return currentPlayerUserId;
    }

    private long resolveOfflineSinceTimestamp(long now, long initialOfflineSeconds,
                                              boolean hasKnownInitialOfflineSeconds) {
        if (!hasKnownInitialOfflineSeconds) {
            return UNKNOWN_OFFLINE_SINCE_TIMESTAMP;
        }
        // Converts seconds ago into a timestamp: 90 seconds at now = 1000000 gives 910000.
        return now - (initialOfflineSeconds * MILLIS_PER_SECOND);
    }

    /**
     * Per-widget binding state, taken from and returned to the shared data pool; reset clears
     * userId so a reused state counts as unbound.
     */
    private static class TrackedWidgetState implements Pool.Poolable {
        private String userId;
        private boolean online;
        private long initialOfflineSeconds;
        private boolean hasKnownInitialOfflineSeconds;
        private long offlineSinceTimestamp;

        @Override
        public void reset() {
            userId = null;
            online = false;
            initialOfflineSeconds = 0L;
            hasKnownInitialOfflineSeconds = false;
            offlineSinceTimestamp = 0L;
        }

        static {
            // Registers a factory so the shared data pool can create instances of this type.
            Pooling.DATA_POOL.addPool(TrackedWidgetState::new, TrackedWidgetState.class);
        }
    }
}
