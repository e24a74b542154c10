/*
 * Tracks clan war quest progress for the current war day and periodically pushes the cumulative
 * counts to the server. Refreshes driven by ClanWarManager data or save updates resolve the war id
 * and day, prepare ClanWarSaveManager for that war, and build one registered tracker per valid
 * quest of that day. Trackers call back into reportQuestProgress, which stores the delta in the
 * save manager and marks progress dirty. A tick countdown, a pause, a day change or a war change
 * then saves locally and submits one contribution request, with at most one submit in flight at a
 * time.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GamePauseEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.events.ClanWarDataUpdatedEvent;
import com.dralevia.zombieoutpost.events.ClanWarQuestProgressUpdatedEvent;
import com.dralevia.zombieoutpost.events.ClanWarSaveDataUpdatedEvent;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanWarQuestManager implements EventListener {


    /**
     * Delay counted from the first unsaved progress to the flush, not from the latest progress.
     */
    private static final float DIRTY_FLUSH_SECONDS = 10f;
    /**
     * Quest days run from 1 to 5 inclusive; any other day disables tracking but still prepares the
     * save data.
     */
    private static final int FIRST_QUEST_DAY = 1;
    private static final int LAST_QUEST_DAY = 5;
    private static final Logger log = LoggerFactory.getLogger(ClanWarQuestManager.class);
    private boolean active;
    private int activeDay;
    private String activePackageId;
    private String currentWarId;
    private boolean dirty;
    private boolean submitInFlight;
    private final Array<ClanWarQuestTracker> activeTrackers = new Array<>();
    private final Array<ClanWarQuestData> activeQuestList = new Array<>();
    private final ObjectMap<String, ClanWarQuestData> activeQuestData = new ObjectMap<>();
    /**
     * Scratch map reused on every flush: copyDayCounts fills it with the active day's counts
     * before the request is built.
     */
    private final ObjectMap<String, Integer> tmpSubmitCounts = new ObjectMap<>();
    /**
     * A negative value means no countdown is scheduled; onGameTickEvent ignores it.
     */
    private float dirtyTimer = -1f;

    public ClanWarQuestManager() {
        // Registration here delivers the tick, pause and data events; quest trackers register
        // themselves separately.
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Returns whether quest tracking is currently active for the active clan war day.
     */
    public boolean isActive() {
        return this.active;
    }

    /**
     * Returns the day index currently driving active quest trackers.
     */
    public int getActiveDay() {
        return this.activeDay;
    }

    /**
     * Synchronizes quest tracking with the ClanWarManager state, config, and ClanWarSaveManager progress.
     */
    public void refreshFromWarManager() {
        final ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            this.deactivateTracking();
            return;
        }

        this.refreshFromWarManager(clanWarManager);
    }

    /**
     * Flushes dirty progress immediately, then deactivates and rebuilds day trackers from current data.
     */
    public void handleDayChanged() {
        // Flushing must come before deactivateTracking, because deactivation resets activeDay to 0
        // and a flush at day 0 is dropped without a submit.
        this.forceFlush();
        this.deactivateTracking();
        this.refreshFromWarManager();
    }

    /**
     * Saves and submits the dirty cumulative quest counts for the active war/day.
     */
    public void forceFlush() {
        // While a submit is pending, dirty stays set and the response callback rearms the timer,
        // so nothing is lost.
        if (this.dirty && !this.submitInFlight) {
            this.flushDirtyProgress();
        }
    }

    /**
     * Returns accumulated progress count for a quest id in the supplied day.
     */
    public int getQuestCount(final int day, final String questId) {
        final ClanWarSaveManager saveManager = this.getSaveManager();
        return saveManager == null ? 0 : saveManager.getQuestCount(day, questId);
    }

    /**
     * Returns points earned for a quest id using persisted count multiplied by configured quest points.
     */
    public int getQuestPoints(final int day, final String questId) {
        // activeQuestData only holds the loaded day's quests, so other days always report 0
        // points.
        if (day != this.activeDay) return 0;

        final ClanWarQuestData questData = this.activeQuestData.get(questId);
        if (questData == null) return 0;

        final int count = this.getQuestCount(day, questId);
        if (count <= 0 || questData.getPoints() <= 0) return 0;
        // Clamps instead of overflowing; for example, 1000 points with a count of 3,000,000
        // exceeds 2147483647 / 1000 = 2147483 and returns Integer.MAX_VALUE.
        if (count > Integer.MAX_VALUE / questData.getPoints()) return Integer.MAX_VALUE;

        return count * questData.getPoints();
    }

    /**
     * Returns the sum of earned quest points for the active loaded day.
     */
    public int getDayQuestPoints(final int day) {
        if (day != this.activeDay) return 0;

        int total = 0;
        for (int i = 0; i < this.activeQuestList.size; i++) {
            final int questPoints = this.getQuestPoints(day, this.activeQuestList.get(i).getId());
            // Saturates the running total at Integer.MAX_VALUE rather than letting it wrap to a
            // negative value.
            if (Integer.MAX_VALUE - total < questPoints) return Integer.MAX_VALUE;
            total += questPoints;
        }
        return total;
    }

    /**
     * Copies configured active quest data into the caller-provided array without exposing the internal active list.
     */
    public void copyActiveQuestData(final Array<ClanWarQuestData> out) {
        if (out == null) return;
        out.clear();
        // Copies element references only, so callers can clear or reorder their array without
        // touching the internal list.
        out.addAll(this.activeQuestList);
    }

    /**
     * Adds a local quest progress delta to ClanWarSaveManager and marks submit progress dirty.
     */
    void reportQuestProgress(final ClanWarQuestData questData, final int count) {
        if (!this.active || questData == null || count <= 0) return;

        final String questId = questData.getId();
        // Only quests loaded for the current day are accepted, matched by id.
        if (questId == null || !this.activeQuestData.containsKey(questId)) return;

        final ClanWarSaveManager saveManager = this.getSaveManager();
        if (saveManager == null) return;
        // Progress is dropped unless the save data belongs to the war currently tracked.
        if (!saveManager.isLoadedForWar(this.currentWarId)) return;

        // The quest's target count is passed along with the delta; the returned cumulative total
        // drives the points event.
        final int total = saveManager.addQuestProgress(this.activeDay, questId, count, questData.getCount());
        // Marked dirty even when the returned total is not positive, so the save still gets
        // flushed.
        this.markDirty();
        if (total <= 0) return;

        final int points = questData.getPoints();
        // Same overflow clamp as getQuestPoints, applied to the cumulative total reported by the
        // save manager.
        final int dayPoints = total > Integer.MAX_VALUE / points ? Integer.MAX_VALUE : total * points;
        ClanWarQuestProgressUpdatedEvent.fire(this, dayPoints, questData);
    }

    /**
     * Refreshes quest tracking when ClanWarManager publishes updated state or config data.
     */
    @EventHandler
    public void onClanWarDataUpdatedEvent(final ClanWarDataUpdatedEvent event) {
        this.refreshFromWarManager(event.getClanWarManager());
    }

    /**
     * Refreshes quest tracking when clan war save data is updated.
     */
    @EventHandler
    public void onClanWarSaveDataUpdatedEvent(final ClanWarSaveDataUpdatedEvent event) {
        this.refreshFromWarManager();
    }

    /**
     * Counts down pending dirty progress on the game tick.
     */
    @EventHandler
    public void onGameTickEvent(final GameTickEvent event) {
        if (!this.dirty || this.submitInFlight || this.dirtyTimer < 0f) return;
        this.dirtyTimer -= event.delta;
        // The countdown uses the frame delta, so with 10 seconds left and 0.016 s ticks the flush
        // runs after about 625 ticks.
        if (this.dirtyTimer > 0f) return;
        this.flushDirtyProgress();
    }

    /**
     * Best-effort flush whenever the game is paused.
     */
    @EventHandler
    public void onGamePauseEvent(final GamePauseEvent event) {
        this.forceFlush();
    }

    private void refreshFromWarManager(final ClanWarManager clanWarManager) {
        // With no war at all, the war id is forgotten and unsubmitted progress is only saved
        // locally.
        if (clanWarManager == null || !clanWarManager.hasWar()) {
            this.handleNoActiveWar();
            return;
        }

        final ClanWarStateResponseData stateData = clanWarManager.getStateData();
        if (stateData == null) {
            this.deactivateTracking();
            return;
        }

        final String warId = stateData.getWarId();
        if (warId == null || warId.isEmpty()) {
            log.error("Clan war quest tracking disabled because active war is missing warId");
            this.currentWarId = null;
            this.deactivateTracking();
            return;
        }

        final Integer day = stateData.getDay();
        // Pending progress from the previously loaded day is flushed before tracking stops, since
        // activeDay is still valid at this point.
        if (day == null || day < FIRST_QUEST_DAY || day > LAST_QUEST_DAY) {
            this.forceFlush();
            this.deactivateTracking();
            this.prepareProgressForWar(warId);
            return;
        }

        final ClanWarConfigResponseData configData = clanWarManager.getConfigData();
        if (configData == null || configData.getQuestPackage() == null) {
            this.deactivateTracking();
            this.prepareProgressForWar(warId);
            return;
        }

        // If the save data cannot be prepared, the method returns without loading trackers for the
        // new day.
        if (!this.prepareProgressForWar(warId)) return;

        final ClanWarQuestPackageData questPackage = configData.getQuestPackage();
        final String packageId = questPackage.getId();
        // Same day and same package keeps the existing trackers, so repeated save or data events
        // don't re-register listeners.
        if (this.active && this.activeDay == day && this.stringsEqual(this.activePackageId, packageId)) return;

        if (this.active && this.activeDay != day) {
            // Flushes the old day now, because loadDayTrackers resets activeDay before setting the
            // new one.
            this.forceFlush();
        }

        this.loadDayTrackers(day, questPackage);
    }

    private boolean prepareProgressForWar(final String warId) {
        // Same war: only asks the save manager to be ready again, keeping the dirty state and
        // timer.
        if (this.stringsEqual(this.currentWarId, warId)) {
            final ClanWarSaveManager saveManager = this.getSaveManager();
            return saveManager != null && saveManager.prepareForWar(warId);
        }

        if (this.currentWarId != null) {
            // Switching wars saves the previous war's counts locally; its unsubmitted dirty state
            // is dropped below and never sent.
            this.saveProgress();
        }

        this.currentWarId = warId;
        this.dirty = false;
        this.dirtyTimer = -1f;
        final ClanWarSaveManager saveManager = this.getSaveManager();
        return saveManager != null && saveManager.prepareForWar(warId);
    }

    private void loadDayTrackers(final int day, final ClanWarQuestPackageData questPackage) {
        this.deactivateTracking();
        this.activeDay = day;
        // Day and package are recorded even when the day is missing from the package, although
        // active stays false in that case.
        this.activePackageId = questPackage.getId();

        final ClanWarQuestDayData dayData = this.findQuestDay(questPackage, day);
        if (dayData == null) {
            log.error("Clan war quest package {} is missing day {}", questPackage.getId(), day);
            return;
        }

        for (int i = 0; i < dayData.getQuests().size; i++) {
            final ClanWarQuestData questData = dayData.getQuests().get(i);
            // Invalid quest entries are skipped one by one, so a single bad quest does not block
            // the rest of the day.
            if (!this.validateQuestData(questData)) continue;

            final ClanWarQuestTracker tracker = new ClanWarQuestTracker(questData, this);
            if (!tracker.isValid()) {
                log.error("Clan war quest tracker for quest {} is invalid and will not be registered", questData.getId());
                continue;
            }

            // Map, list and tracker array are filled together, keeping the three collections the
            // same size and order.
            this.activeQuestData.put(questData.getId(), questData);
            this.activeQuestList.add(questData);
            this.activeTrackers.add(tracker);
            tracker.registerAsEventListener();
        }

        // A day whose quests all failed validation leaves tracking inactive, so
        // reportQuestProgress ignores everything.
        this.active = this.activeTrackers.size > 0;
        // Fired even when nothing loaded, so listeners can clear their display of the previous
        // day.
        ClanWarQuestProgressUpdatedEvent.fire(this);
    }

    private ClanWarQuestDayData findQuestDay(final ClanWarQuestPackageData questPackage, final int day) {
        for (int i = 0; i < questPackage.getDays().size; i++) {
            final ClanWarQuestDayData dayData = questPackage.getDays().get(i);
            // Returns the first day whose index matches; later duplicates are ignored.
            if (dayData.getIndex() == day) return dayData;
        }
        return null;
    }

    private boolean validateQuestData(final ClanWarQuestData questData) {
        if (questData == null) return false;
        if (questData.getId() == null || questData.getId().isEmpty()) {
            log.error("Clan war quest skipped because quest id is missing");
            return false;
        }
        if (questData.getEvent() == null || questData.getEvent().isEmpty()) {
            log.error("Clan war quest {} skipped because event is missing", questData.getId());
            return false;
        }
        if (questData.getPoints() <= 0) {
            log.error("Clan war quest {} skipped because points value is invalid", questData.getId());
            return false;
        }
        if (questData.getCount() <= 0) {
            log.error("Clan war quest {} skipped because count value is invalid", questData.getId());
            return false;
        }
        return true;
    }

    private void markDirty() {
        // The timer only starts on the transition to dirty; for example, progress at 0 s and again
        // at 8 s still flushes at 10 s.
        if (!this.dirty) {
            this.dirtyTimer = DIRTY_FLUSH_SECONDS;
        }
        this.dirty = true;
    }

    private void flushDirtyProgress() {
        if (!this.dirty || this.submitInFlight) return;

        final ClanWarSaveManager saveManager = this.getSaveManager();
        if (saveManager == null) {
            log.error("Clan war quest progress flush skipped because ClanWarSaveManager is not registered");
            this.dirtyTimer = DIRTY_FLUSH_SECONDS;
            return;
        }

        // The local save happens before the checks below, so progress is persisted even when no
        // request is sent.
        saveManager.copyDayCounts(this.activeDay, this.tmpSubmitCounts, this.activeQuestData);
        this.saveProgress();

        // Without a war id, or outside quest days, or with nothing to send, the dirty state is
        // cleared instead of retried.
        if (this.currentWarId == null) {
            this.dirty = false;
            this.dirtyTimer = -1f;
            return;
        }
        if (this.activeDay < FIRST_QUEST_DAY || this.activeDay > LAST_QUEST_DAY) {
            this.dirty = false;
            this.dirtyTimer = -1f;
            return;
        }

        if (this.tmpSubmitCounts.size == 0) {
            this.dirty = false;
            this.dirtyTimer = -1f;
            return;
        }

        final ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            log.error("Clan war quest progress submit skipped because ClanWarManager is not registered");
            // Missing managers rearm the timer and keep dirty set, so the flush is retried after
            // another 10 seconds.
            this.dirtyTimer = DIRTY_FLUSH_SECONDS;
            return;
        }

        // The request object is taken from the shared data pool and filled with one entry per
        // quest id.
        final ClanWarQuestContributionRequestModel request = Pooling.DATA_POOL.obtain(ClanWarQuestContributionRequestModel.class);
        request.setDay(this.activeDay);
        final Iterator<ObjectMap.Entry<String, Integer>> iterator = this.tmpSubmitCounts.iterator();
        while (iterator.hasNext()) {
            final ObjectMap.Entry<String, Integer> entry = iterator.next();
            request.setQuestCount(entry.key, entry.value);
        }

        // Dirty is cleared before the async call so that progress arriving during the submit
        // starts a fresh dirty cycle; the tick handler still waits for submitInFlight to clear.
        this.dirty = false;
        this.dirtyTimer = -1f;
        this.submitInFlight = true;
        // The war and day are captured so the callback can tell whether tracking moved on while
        // the request was pending.
        final String submittedWarId = this.currentWarId;
        final int submittedDay = this.activeDay;
        clanWarManager.submitQuestContributions(request, (response, requestFailed) -> {
            this.submitInFlight = false;
            // A response for an earlier war or day is ignored, apart from rescheduling any
            // progress gathered since.
            if (!this.stringsEqual(this.currentWarId, submittedWarId) || this.activeDay != submittedDay) {
                if (this.dirty) {
                    this.dirtyTimer = DIRTY_FLUSH_SECONDS;
                }
                return;
            }

            if (requestFailed || response == null) {
                log.error("Failed to submit clan war quest progress for warId={} day={}", submittedWarId, submittedDay);
                // On failure, markDirty starts a new 10 second countdown only if no newer progress
                // already started one.
                this.markDirty();
                return;
            }

            if (this.dirty) {
                // Progress recorded during the submit gets a full delay measured from the
                // response.
                this.dirtyTimer = DIRTY_FLUSH_SECONDS;
            }
            ClanWarQuestProgressUpdatedEvent.fire(this);
        });
    }

    private void saveProgress() {
        final ClanWarSaveManager saveManager = this.getSaveManager();
        if (saveManager != null) {
            saveManager.saveNow();
        }
    }

    private void handleNoActiveWar() {
        // Only unsaved progress triggers a local save; nothing is submitted once the war is gone.
        if (this.dirty) {
            this.saveProgress();
        }
        this.currentWarId = null;
        this.dirty = false;
        this.dirtyTimer = -1f;
        this.deactivateTracking();
    }

    private void deactivateTracking() {
        for (int i = 0; i < this.activeTrackers.size; i++) {
            // Trackers are unregistered before the lists are cleared so no stale tracker keeps
            // reporting progress.
            this.activeTrackers.get(i).unRegisterAsEventListener();
        }

        this.activeTrackers.clear();
        this.activeQuestList.clear();
        this.activeQuestData.clear();
        this.active = false;
        // Day 0 lies outside the quest day range, so a later flush with no loaded day saves but
        // does not submit.
        this.activeDay = 0;
        this.activePackageId = null;
    }

    private boolean stringsEqual(final String left, final String right) {
        // Null-safe equality: two nulls count as equal, and a null never equals a non-null string.
        return left == null ? right == null : left.equals(right);
    }

    private ClanWarSaveManager getSaveManager() {
        final ClanWarSaveManager saveManager = API.get(ClanWarSaveManager.class);
        if (saveManager == null) {
            // Logged on every lookup that fails, so a missing save manager shows up on each call
            // that needs it.
            log.error("Clan war quest progress skipped because ClanWarSaveManager is not registered");
        }
        return saveManager;
    }
}
