/*
 * Snoozes the notification of limited providers for two hours once the player has actually looked
 * at its button and then closed the screen holding it. Game ticks sample every tracked button
 * about every 0.1 s and add time while it is on screen, its provider shows a count and is
 * eligible; 0.5 s of such time marks it seen for the session. Closing a page, dialog or custom
 * screen turns seen buttons owned by it into timestamps stored in player data under a snooze id,
 * then saves and refreshes providers. Timestamps older than two hours are purged every second and
 * on resume. The static entry points reach the instance registered in API and return early when
 * none is registered.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ABottomPanel;

/**
 * Both maps and all scratch collections are reached only from event handlers and the static entry
 * points, so the single instance owns the tracking state while the snooze timestamps themselves
 * live in PlayerData and survive restarts.
 */
public class RwNotificationSnoozeManager implements EventListener {

    /** 2 hours */
    private static final long SNOOZE_DURATION_MS = 2L * 60L * 60L * 1000L;
    /**
     * Visible time a button must gather before it counts as seen; it is summed over samples and
     * not reset when the button is hidden again.
     */
    private static final float SEEN_THRESHOLD_SECONDS = 0.5f;
    /**
     * Seen sampling is batched to this interval; the whole accumulated delta is passed on, so no
     * elapsed time is lost.
     */
    private static final float SEEN_SAMPLE_INTERVAL_SECONDS = 0.1f;
    /**
     * Expiry only needs second precision, so it runs far less often than seen sampling.
     */
    private static final float EXPIRE_CHECK_INTERVAL_SECONDS = 1f;

    /**
     * Per-button progress, keyed by the button actor itself; entries whose owner cannot be found
     * after the button leaves the stage are dropped in handleOwnerClosedInternal.
     */
    private final ObjectMap<Table, TrackedButtonState> trackedButtons = new ObjectMap<>();
    /**
     * Forward half of a two-way mapping that registerProviderInternal keeps consistent with
     * providerClassesBySnoozeId; several providers may share one snooze id.
     */
    private final ObjectMap<Class<? extends ANotificationProvider>, String> snoozeIdByProviderClass =
        new ObjectMap<>();
    /**
     * Reverse mapping used by expiry to know which providers to refresh when a snooze id lapses.
     */
    private final ObjectMap<String, ObjectSet<Class<? extends ANotificationProvider>>> providerClassesBySnoozeId =
        new ObjectMap<>();

    /**
     * Scratch collections are cleared and reused by each pass to avoid allocating every tick;
     * buttonsToRemoveTmp and providersToUpdateTmp are shared by several methods, so those methods
     * must not call each other mid-pass.
     */
    private final Array<Table> buttonsToRemoveTmp = new Array<>();
    private final ObjectSet<Class<? extends ANotificationProvider>> providersToUpdateTmp = new ObjectSet<>();
    private final Array<String> snoozeIdsToRemoveTmp = new Array<>();

    /**
     * Scratch values for isActorInStageViewport, overwritten on every call.
     */
    private final Vector2 actorMinStageTmp = new Vector2();
    private final Vector2 actorMaxStageTmp = new Vector2();
    private final Rectangle actorBoundsTmp = new Rectangle();

    /**
     * Time since the last sample or expiry check; each is set back to zero after use, so any
     * overshoot past its interval is not carried forward.
     */
    private float seenSampleAccumulator;
    private float expireCheckAccumulator;

    public RwNotificationSnoozeManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Starts or restarts tracking of a button; only providers that are
     * LimitedRwNotificationProvider subclasses are accepted.
     */
    public static void registerButton(Class<? extends ANotificationProvider> providerClass, Table button) {
        RwNotificationSnoozeManager manager = API.get(RwNotificationSnoozeManager.class);
        if (manager == null) {
            return;
        }
        manager.registerButtonInternal(providerClass, button);
    }

    /**
     * Binds a provider to a snooze id; providers never bound get their class name as id on first
     * snooze.
     */
    public static void registerProvider(Class<? extends ANotificationProvider> providerClass, String snoozeId) {
        RwNotificationSnoozeManager manager = API.get(RwNotificationSnoozeManager.class);
        if (manager == null) {
            return;
        }
        manager.registerProviderInternal(providerClass, snoozeId);
    }

    /**
     * Answers with the platform clock; false when no manager exists, so callers then show the
     * notification normally.
     */
    public static boolean isSnoozed(String snoozeId) {
        RwNotificationSnoozeManager manager = API.get(RwNotificationSnoozeManager.class);
        if (manager == null) {
            return false;
        }
        return manager.isSnoozedAtInternal(snoozeId, manager.getCurrentTimeMillis());
    }

    public static void clearSnooze(String snoozeId) {
        RwNotificationSnoozeManager manager = API.get(RwNotificationSnoozeManager.class);
        if (manager == null) {
            return;
        }
        manager.clearSnoozeInternal(snoozeId);
    }

    /**
     * Snoozes a provider immediately without waiting for an owner to close; returns true when the
     * provider is shown, eligible and has a snooze id.
     */
    public static boolean commitSeenSnoozeForProvider(Class<? extends ANotificationProvider> providerClass) {
        RwNotificationSnoozeManager manager = API.get(RwNotificationSnoozeManager.class);
        if (manager == null) {
            return false;
        }
        return manager.commitSeenSnoozeForProviderInternal(providerClass, manager.getCurrentTimeMillis());
    }

    /**
     * Example with 16 ms frames: after seven ticks the accumulator is 0.112, which passes 0.1, so
     * sampleSeenState receives 0.112 and the accumulator restarts at zero.
     */
    @EventHandler
    public void onGameTickEvent(GameTickEvent event) {
        float delta = event.delta;
        seenSampleAccumulator += delta;
        expireCheckAccumulator += delta;

        if (seenSampleAccumulator >= SEEN_SAMPLE_INTERVAL_SECONDS) {
            sampleSeenState(seenSampleAccumulator);
            seenSampleAccumulator = 0f;
        }

        if (expireCheckAccumulator >= EXPIRE_CHECK_INTERVAL_SECONDS) {
            expireSnoozesInternal(getCurrentTimeMillis());
            expireCheckAccumulator = 0f;
        }
    }

    /**
     * Forces an expiry pass so snoozes that lapsed while the game was not ticking are cleared
     * without waiting for the next one-second check.
     */
    @EventHandler
    public void onGameResumedEvent(GameResumedEvent event) {
        expireSnoozesInternal(getCurrentTimeMillis());
    }

    /**
     * All three close events share one path; the event's class is compared by identity with each
     * button's resolved owner class.
     */
    @EventHandler
    public void onPageClosedEvent(PageClosedEvent event) {
        handleOwnerClosedInternal(event.getAClass(), getCurrentTimeMillis());
    }

    @EventHandler
    public void onDialogClosedEvent(DialogClosed event) {
        handleOwnerClosedInternal(event.getAClass(), getCurrentTimeMillis());
    }

    @EventHandler
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent event) {
        handleOwnerClosedInternal(event.getAClass(), getCurrentTimeMillis());
    }

    private void registerButtonInternal(Class<? extends ANotificationProvider> providerClass, Table button) {
        if (providerClass == null || button == null) {
            return;
        }

        if (!LimitedRwNotificationProvider.class.isAssignableFrom(providerClass)) {
            return;
        }

        // A new state has no owner yet; the owner is only resolved while sampling, so a button
        // never sampled visible is never snoozed by a close.
        TrackedButtonState state = trackedButtons.get(button);
        if (state == null) {
            state = new TrackedButtonState();
            trackedButtons.put(button, state);
        }
        // Re-registering the same button resets its seen progress, even if it was already seen
        // this session.
        state.providerClass = providerClass;
        state.seenInSession = false;
        state.seenAccumulatedSeconds = 0f;
    }

    /**
     * Ignores null or empty ids and non-limited providers. Example: provider A bound to "x" and
     * later to "y" is removed from the set of "x", that emptied set is dropped, and A joins the
     * set of "y".
     */
    private void registerProviderInternal(Class<? extends ANotificationProvider> providerClass, String snoozeId) {
        if (providerClass == null || snoozeId == null || snoozeId.isEmpty()) {
            return;
        }

        if (!LimitedRwNotificationProvider.class.isAssignableFrom(providerClass)) {
            return;
        }

        String previousSnoozeId = snoozeIdByProviderClass.get(providerClass);
        if (previousSnoozeId != null && !previousSnoozeId.equals(snoozeId)) {
            ObjectSet<Class<? extends ANotificationProvider>> previous =
                providerClassesBySnoozeId.get(previousSnoozeId);
            if (previous != null) {
                previous.remove(providerClass);
                if (previous.size == 0) {
                    providerClassesBySnoozeId.remove(previousSnoozeId);
                }
            }
        }

        snoozeIdByProviderClass.put(providerClass, snoozeId);

        ObjectSet<Class<? extends ANotificationProvider>> providerClasses =
            providerClassesBySnoozeId.get(snoozeId);
        if (providerClasses == null) {
            providerClasses = new ObjectSet<>();
            providerClassesBySnoozeId.put(snoozeId, providerClasses);
        }
        providerClasses.add(providerClass);
    }

    /**
     * A button accumulates time only if it is not yet seen, its provider shows a positive count,
     * is snooze-eligible, the button is visible on screen and it has a resolvable owner; checks
     * run in that order, cheapest rejections first.
     */
    private void sampleSeenState(float delta) {
        if (trackedButtons.size == 0) {
            return;
        }

        buttonsToRemoveTmp.clear();
        for (ObjectMap.Entry<Table, TrackedButtonState> entry : trackedButtons.entries()) {
            Table button = entry.key;
            TrackedButtonState state = entry.value;
            // Broken entries are gathered and removed after the loop so the map is not changed
            // while its entries are iterated.
            if (button == null || state == null || state.providerClass == null) {
                buttonsToRemoveTmp.add(button);
                continue;
            }

            if (state.seenInSession) {
                continue;
            }

            if (!isProviderNotificationShown(state.providerClass)) {
                continue;
            }

            if (!isProviderSnoozeEligibleNow(state.providerClass)) {
                continue;
            }

            if (!isButtonVisibleOnScreen(button)) {
                continue;
            }

            // The owner is resolved again on every counted sample, so it follows the button if it
            // moves between screens.
            resolveOwnerClass(button, state);
            if (state.ownerClass == null) {
                continue;
            }

            // With samples of about 0.1 s, roughly five counted samples reach the threshold; they
            // need not be consecutive because hidden samples skip the sum rather than clear it.
            state.seenAccumulatedSeconds += delta;
            if (state.seenAccumulatedSeconds >= SEEN_THRESHOLD_SECONDS) {
                state.seenInSession = true;
            }
        }

        for (int i = 0; i < buttonsToRemoveTmp.size; i++) {
            Table button = buttonsToRemoveTmp.get(i);
            trackedButtons.remove(button);
        }
    }

    /**
     * Walks up from the button itself; the nearest dialog, page or custom screen wins. Only when
     * none is found but a bottom panel was passed does the currently open page become the owner,
     * otherwise ownerClass stays null.
     */
    private void resolveOwnerClass(Table button, TrackedButtonState state) {
        state.ownerClass = null;
        boolean hasBottomPanelParent = false;
        Group parent = button;
        while (parent != null) {
            if (parent instanceof ADialog) {
                state.ownerClass = parent.getClass();
                return;
            }
            if (parent instanceof APage) {
                state.ownerClass = parent.getClass();
                return;
            }
            if (parent instanceof ACustomScreen) {
                state.ownerClass = parent.getClass();
                return;
            }
            if (parent instanceof ABottomPanel) {
                hasBottomPanelParent = true;
            }
            parent = parent.getParent();
        }

        if (!hasBottomPanelParent) {
            return;
        }

        // Buttons in the bottom panel are owned by the currently open page
        APage page = PageManager.getCurrentPage();
        if (page == null) {
            return;
        }
        state.ownerClass = page.getClass();
    }

    /**
     * A provider that is not found counts as not shown.
     */
    private boolean isProviderNotificationShown(Class<? extends ANotificationProvider> providerClass) {
        INotificationProvider provider = NotificationsManager.getNotification(providerClass);
        if (provider == null) {
            return false;
        }

        return provider.getNotificationCount() > 0;
    }

    /**
     * Eligibility is decided by the limited provider itself; any other provider type is never
     * eligible.
     */
    private boolean isProviderSnoozeEligibleNow(Class<? extends ANotificationProvider> providerClass) {
        INotificationProvider provider = NotificationsManager.getNotification(providerClass);
        if (!(provider instanceof LimitedRwNotificationProvider)) {
            return false;
        }
        return ((LimitedRwNotificationProvider) provider).isRwSnoozeEligibleNow();
    }

    /**
     * Zero alpha or zero size counts as hidden, as does a button without a stage, outside the
     * viewport, or scrolled out of its nearest CustomScrollPane.
     */
    private boolean isButtonVisibleOnScreen(Table button) {
        if (!button.isVisible() || button.getColor().a <= 0f || button.getWidth() <= 0f || button.getHeight() <= 0f) {
            return false;
        }

        Stage stage = button.getStage();
        if (stage == null) {
            return false;
        }

        if (!isActorInStageViewport(button, stage)) {
            return false;
        }

        CustomScrollPane scrollPane = findParentScrollPane(button);
        return scrollPane == null || scrollPane.isActorVisible(button);
    }

    /**
     * Both corners are mapped to stage space and re-ordered with min and abs so rotation or
     * negative scale still gives a proper rectangle. Any overlap with the world area from 0,0
     * counts: at x = -50 a width of 40 gives right = -10 and fails, while a width of 60 gives
     * right = 10 and passes.
     */
    private boolean isActorInStageViewport(Actor actor, Stage stage) {
        actorMinStageTmp.set(0f, 0f);
        actorMaxStageTmp.set(actor.getWidth(), actor.getHeight());
        actor.localToStageCoordinates(actorMinStageTmp);
        actor.localToStageCoordinates(actorMaxStageTmp);

        actorBoundsTmp.x = Math.min(actorMinStageTmp.x, actorMaxStageTmp.x);
        actorBoundsTmp.y = Math.min(actorMinStageTmp.y, actorMaxStageTmp.y);
        actorBoundsTmp.width = Math.abs(actorMaxStageTmp.x - actorMinStageTmp.x);
        actorBoundsTmp.height = Math.abs(actorMaxStageTmp.y - actorMinStageTmp.y);

        Viewport viewport = stage.getViewport();
        float viewportWidth = viewport.getWorldWidth();
        float viewportHeight = viewport.getWorldHeight();
        float right = actorBoundsTmp.x + actorBoundsTmp.width;
        float top = actorBoundsTmp.y + actorBoundsTmp.height;

        return right >= 0f
            && top >= 0f
            && actorBoundsTmp.x <= viewportWidth
            && actorBoundsTmp.y <= viewportHeight;
    }

    /**
     * Starts at the parent and returns only the nearest scroll pane; outer ones are not consulted.
     */
    private CustomScrollPane findParentScrollPane(Actor actor) {
        Actor parent = actor.getParent();
        while (parent != null) {
            if (parent instanceof CustomScrollPane) {
                return (CustomScrollPane) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Returns how many snooze ids were written. Each button of the closed owner that was seen and
     * is still eligible snoozes its id unless already snoozed, so an existing timestamp is never
     * extended; two seen buttons sharing one id give a count of 1.
     */
    private int handleOwnerClosedInternal(Class<?> ownerClass, long nowMillis) {
        if (ownerClass == null || trackedButtons.size == 0) {
            return 0;
        }

        PlayerData playerData = getPlayerData();
        if (playerData == null) {
            return 0;
        }

        ObjectMap<String, Long> seenMap = ensureSeenMap(playerData);
        providersToUpdateTmp.clear();
        buttonsToRemoveTmp.clear();

        int snoozedCount = 0;
        for (ObjectMap.Entry<Table, TrackedButtonState> entry : trackedButtons.entries()) {
            TrackedButtonState state = entry.value;
            if (state == null || state.ownerClass != ownerClass) {
                continue;
            }

            if (state.seenInSession && state.providerClass != null && isProviderSnoozeEligibleNow(state.providerClass)) {
                String snoozeId = getSnoozeIdForProviderClass(state.providerClass);
                if (snoozeId != null && !snoozeId.isEmpty() && !isSnoozedAtInternal(snoozeId, nowMillis)) {
                    seenMap.put(snoozeId, nowMillis);
                    providersToUpdateTmp.add(state.providerClass);
                    snoozedCount++;
                }
            }

            // Every button of the closed owner starts a fresh session, whether or not it produced
            // a snooze.
            state.seenInSession = false;
            state.seenAccumulatedSeconds = 0f;
            // A closed owner stays cached and shows its buttons again; only a button that a rebuild
            // took out of its owner is dropped.
            if (entry.key != null && entry.key.getStage() == null) {
                resolveOwnerClass(entry.key, state);
                if (state.ownerClass == null) {
                    buttonsToRemoveTmp.add(entry.key);
                }
            }
        }

        for (int i = 0; i < buttonsToRemoveTmp.size; i++) {
            trackedButtons.remove(buttonsToRemoveTmp.get(i));
        }

        // Saving and refreshing only happen when something new was snoozed, so closing screens
        // without seen buttons costs no save.
        if (snoozedCount > 0) {
            API.get(SaveData.class).forceSave();
            refreshProviders(providersToUpdateTmp);
        }

        return snoozedCount;
    }

    /**
     * Returns how many ids were removed. Null timestamps are dropped as well. Example: seen at
     * 1,000,000 and checked at 8,200,000 gives exactly 7,200,000 ms, which is expired here and,
     * because isSnoozedAtInternal uses strict less-than, also no longer snoozed there.
     */
    private int expireSnoozesInternal(long nowMillis) {
        PlayerData playerData = getPlayerData();
        if (playerData == null) {
            return 0;
        }

        ObjectMap<String, Long> seenMap = playerData.getRwNotificationSeenAtMs();
        if (seenMap == null || seenMap.size == 0) {
            return 0;
        }

        snoozeIdsToRemoveTmp.clear();
        for (ObjectMap.Entry<String, Long> entry : seenMap.entries()) {
            Long seenAtMs = entry.value;
            if (seenAtMs == null) {
                snoozeIdsToRemoveTmp.add(entry.key);
                continue;
            }

            if (nowMillis - seenAtMs >= SNOOZE_DURATION_MS) {
                snoozeIdsToRemoveTmp.add(entry.key);
            }
        }

        if (snoozeIdsToRemoveTmp.size == 0) {
            return 0;
        }

        providersToUpdateTmp.clear();
        for (int i = 0; i < snoozeIdsToRemoveTmp.size; i++) {
            String snoozeId = snoozeIdsToRemoveTmp.get(i);
            seenMap.remove(snoozeId);

            // Ids with no registered providers are still removed from the map, they just cause no
            // refresh.
            ObjectSet<Class<? extends ANotificationProvider>> providerClasses =
                providerClassesBySnoozeId.get(snoozeId);
            if (providerClasses == null || providerClasses.size == 0) {
                continue;
            }

            for (Class<? extends ANotificationProvider> providerClass : providerClasses) {
                providersToUpdateTmp.add(providerClass);
            }
        }

        // Reached only when at least one id was removed, so idle passes do not save.
        API.get(SaveData.class).forceSave();
        refreshProviders(providersToUpdateTmp);
        return snoozeIdsToRemoveTmp.size;
    }

    /**
     * Each provider recomputes its state, which lets it read the new snooze status and show or
     * hide its count.
     */
    private void refreshProviders(ObjectSet<Class<? extends ANotificationProvider>> providerClasses) {
        for (Class<? extends ANotificationProvider> providerClass : providerClasses) {
            NotificationsManager.updateNotificationState(providerClass);
        }
    }

    /**
     * Snoozed means a timestamp exists and less than two hours have passed; missing save data or
     * map means not snoozed.
     */
    private boolean isSnoozedAtInternal(String snoozeId, long nowMillis) {
        if (snoozeId == null || snoozeId.isEmpty()) {
            return false;
        }

        PlayerData playerData = getPlayerData();
        if (playerData == null) {
            return false;
        }

        ObjectMap<String, Long> seenMap = playerData.getRwNotificationSeenAtMs();
        if (seenMap == null || seenMap.size == 0) {
            return false;
        }

        Long seenAtMs = seenMap.get(snoozeId);
        if (seenAtMs == null) {
            return false;
        }

        return nowMillis - seenAtMs < SNOOZE_DURATION_MS;
    }

    /**
     * Only removes the timestamp; it neither forces a save nor refreshes providers.
     */
    private void clearSnoozeInternal(String snoozeId) {
        if (snoozeId == null || snoozeId.isEmpty()) {
            return;
        }

        PlayerData playerData = getPlayerData();
        if (playerData == null) {
            return;
        }

        ObjectMap<String, Long> seenMap = playerData.getRwNotificationSeenAtMs();
        if (seenMap == null || seenMap.size == 0) {
            return;
        }

        seenMap.remove(snoozeId);
    }

    /**
     * Returns true also when the id was already snoozed; then the timestamp is kept and only the
     * provider state is refreshed.
     */
    private boolean commitSeenSnoozeForProviderInternal(Class<? extends ANotificationProvider> providerClass, long nowMillis) {
        if (providerClass == null) {
            return false;
        }

        if (!isProviderNotificationShown(providerClass) || !isProviderSnoozeEligibleNow(providerClass)) {
            return false;
        }

        PlayerData playerData = getPlayerData();
        if (playerData == null) {
            return false;
        }

        String snoozeId = getSnoozeIdForProviderClass(providerClass);
        boolean alreadySnoozed = snoozeId != null
            && !snoozeId.isEmpty()
            && isSnoozedAtInternal(snoozeId, nowMillis);

        if (snoozeId == null || snoozeId.isEmpty()) {
            return false;
        }

        if (!alreadySnoozed) {
            ObjectMap<String, Long> seenMap = ensureSeenMap(playerData);
            seenMap.put(snoozeId, nowMillis);
            API.get(SaveData.class).forceSave();
        }

        NotificationsManager.updateNotificationState(providerClass);
        return true;
    }

    /**
     * All timing uses the platform clock, so snooze ages are wall-clock milliseconds and keep
     * running while the game is closed.
     */
    private long getCurrentTimeMillis() {
        return API.get(PlatformUtils.class).Misc().currentTimeMillis();
    }

    /**
     * Null when SaveData is not registered, which makes every caller return early.
     */
    private PlayerData getPlayerData() {
        SaveData saveData = API.get(SaveData.class);
        if (saveData == null) {
            return null;
        }
        return saveData.get();
    }

    /**
     * Creates and stores the map on first write so later reads find the same instance.
     */
    private ObjectMap<String, Long> ensureSeenMap(PlayerData playerData) {
        ObjectMap<String, Long> seenMap = playerData.getRwNotificationSeenAtMs();
        if (seenMap == null) {
            seenMap = new ObjectMap<>();
            playerData.setRwNotificationSeenAtMs(seenMap);
        }
        return seenMap;
    }

    /**
     * The default id is registered right away so the reverse map knows the provider and expiry can
     * refresh it.
     */
    private String getSnoozeIdForProviderClass(Class<? extends ANotificationProvider> providerClass) {
        String snoozeId = snoozeIdByProviderClass.get(providerClass);
        if (snoozeId == null || snoozeId.isEmpty()) {
            String defaultSnoozeId = providerClass.getName();
            registerProviderInternal(providerClass, defaultSnoozeId);
            return defaultSnoozeId;
        }

        return snoozeId;
    }

    /**
     * Package-private hook for tests: creates a detached Table with a preset owner, bypassing
     * registration checks and owner resolution; a seen state starts at the threshold time.
     */
    Table debugRegisterTrackedButtonForTests(
        Class<?> ownerClass,
        Class<? extends ANotificationProvider> providerClass,
        boolean seenInSession
    ) {
        Table button = new Table();
        TrackedButtonState state = new TrackedButtonState();
        state.ownerClass = ownerClass;
        state.providerClass = providerClass;
        state.seenInSession = seenInSession;
        state.seenAccumulatedSeconds = seenInSession ? SEEN_THRESHOLD_SECONDS : 0f;
        trackedButtons.put(button, state);
        return button;
    }

    void debugUnregisterTrackedButtonForTests(Table button) {
        trackedButtons.remove(button);
    }

    void debugRegisterProviderForSnoozeIdForTests(Class<? extends ANotificationProvider> providerClass, String snoozeId) {
        registerProviderInternal(providerClass, snoozeId);
    }

    /**
     * Writes a timestamp without saving, for arranging expiry scenarios.
     */
    void debugSetSnoozeTimestampForTests(String snoozeId, long timestampMs) {
        if (snoozeId == null || snoozeId.isEmpty()) {
            return;
        }
        PlayerData playerData = getPlayerData();
        if (playerData == null) {
            return;
        }
        ensureSeenMap(playerData).put(snoozeId, timestampMs);
    }

    void debugRemoveSnoozeKeyForTests(String snoozeId) {
        if (snoozeId == null || snoozeId.isEmpty()) {
            return;
        }
        PlayerData playerData = getPlayerData();
        if (playerData == null) {
            return;
        }
        ObjectMap<String, Long> seenMap = playerData.getRwNotificationSeenAtMs();
        if (seenMap == null) {
            return;
        }
        seenMap.remove(snoozeId);
    }

    /**
     * Takes an explicit time so tests can probe the two-hour boundary.
     */
    boolean debugIsSnoozedAtForTests(String snoozeId, long nowMillis) {
        return isSnoozedAtInternal(snoozeId, nowMillis);
    }

    Long debugGetSnoozeTimestampForTests(String snoozeId) {
        if (snoozeId == null || snoozeId.isEmpty()) {
            return null;
        }
        PlayerData playerData = getPlayerData();
        if (playerData == null) {
            return null;
        }
        ObjectMap<String, Long> seenMap = playerData.getRwNotificationSeenAtMs();
        if (seenMap == null) {
            return null;
        }
        return seenMap.get(snoozeId);
    }

    /**
     * Runs the close path with a chosen time and returns the snooze count.
     */
    int debugHandleOwnerClosedForTests(Class<?> ownerClass, long nowMillis) {
        return handleOwnerClosedInternal(ownerClass, nowMillis);
    }

    /**
     * Runs an expiry pass at a chosen time and returns the removed count.
     */
    int debugExpireSnoozesAtForTests(long nowMillis) {
        return expireSnoozesInternal(nowMillis);
    }

    /**
     * Mutable per-button record; ownerClass is rewritten by resolveOwnerClass and compared by
     * identity on close.
     */
    private static final class TrackedButtonState {
        private Class<?> ownerClass;
        private Class<? extends ANotificationProvider> providerClass;
        private boolean seenInSession;
        private float seenAccumulatedSeconds;
    }
}
