/*
 * Runs a fixed sequence of checks against the snooze manager's debug hooks, using the live
 * SaveData, PlayerData and manager fetched through API, and returns a pass/fail tally with a text
 * log. run() fetches those services, snapshots the player's seen-at map, then runs each test
 * through step(), which turns any exception thrown by check() or the manager into a logged failure
 * instead of stopping the suite. Every key made by makeKey and every tracked button a test
 * registers is recorded, so the finally block can unregister the buttons, remove the keys and put
 * the snapshot back even after failures. The nested provider and page subclasses serve only as
 * distinct class keys for registration.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.main.APage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

/**
 * Lightweight self-test suite for limited RW notification snooze behavior.
 */
public final class RwNotificationSnoozeSelfTestSuite {
    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000. The tests derive their offsets
     * from it (half = 1 h, quarter = 30 min, three eighths = 45 min, and +1 ms past the end), so
     * the boundary checks only mean anything if the manager uses the same window.
     */
    private static final long SNOOZE_DURATION_MS = 2L * 60L * 60L * 1000L;

    /**
     * Not instantiable; run() is the only entry point.
     */
    private RwNotificationSnoozeSelfTestSuite() {
    }

    /**
     * Each call builds a new Runner, so counters, the log and the cleanup lists start empty on
     * every run.
     */
    public static Result run() {
        return new Runner().run();
    }

    /**
     * Holds all mutable state for one pass of the suite and is discarded afterwards.
     */
    private static final class Runner {
        private final StringBuilder detailsBuilder = new StringBuilder(1024);
        /**
         * Every key produced by makeKey, so restoreSeenMap can remove each one from the manager.
         */
        private final Array<String> testSnoozeKeys = new Array<>();
        /**
         * Tables returned by tracked-button registration; cleanupTrackedButtons unregisters each
         * one.
         */
        private final Array<Table> testTrackedButtons = new Array<>();

        private SaveData saveData;
        private RwNotificationSnoozeManager manager;
        private PlayerData playerData;

        /**
         * Together, passed and failed give the total reported in Result.
         */
        private int passed;
        private int failed;

        private Result run() {
            detailsBuilder.setLength(0);
            saveData = API.get(SaveData.class);
            manager = API.get(RwNotificationSnoozeManager.class);

            // A missing service counts as one failure and returns early; nothing has been changed
            // yet, so no cleanup is needed.
            if (saveData == null || manager == null) {
                failed++;
                detailsBuilder.append("[FAIL] bootstrap: missing SaveData or RwNotificationSnoozeManager\n");
                return buildResult();
            }

            playerData = saveData.get();
            if (playerData == null) {
                failed++;
                detailsBuilder.append("[FAIL] bootstrap: missing PlayerData in SaveData\n");
                return buildResult();
            }

            // Taken before any test writes to the map; copySeenMap returns null for a null map, so
            // a null original is restored as null.
            ObjectMap<String, Long> seenSnapshot = copySeenMap(playerData.getRwNotificationSeenAtMs());
            // Tests share the manager's registrations but use distinct keys from makeKey, so one
            // test's snooze timestamps do not feed another's checks.
            try {
                testNullHealSeenMap();
                testSnoozeActiveBeforeExpiry();
                testSnoozeExpiresAfterWindow();
                testProviderIsolationBySnoozeId();
                testCloseCommitSavesOnlySeenProviders();
                testCloseCommitDoesNotExtendActiveSnooze();
                testExpiryPathRemainsStable();
            } catch (Exception exception) {
                failed++;
                appendFailure("suite fatal", exception);
            } finally {
                // Buttons are unregistered before the keys are removed and the map is restored,
                // and both run even when a test or the catch block throws.
                cleanupTrackedButtons();
                restoreSeenMap(seenSnapshot);
            }

            return buildResult();
        }

        /**
         * Sets the map to null, then writes a timestamp through the manager; passes only if the
         * manager created a new map on PlayerData that holds the key.
         */
        private void testNullHealSeenMap() {
            step("null-heal map initialization", () -> {
                playerData.setRwNotificationSeenAtMs(null);
                String key = makeKey("null_heal");
                long nowMs = System.currentTimeMillis();
                manager.debugSetSnoozeTimestampForTests(key, nowMs);

                ObjectMap<String, Long> healedMap = playerData.getRwNotificationSeenAtMs();
                check(healedMap != null, "rw seen map was not healed");
                check(healedMap.containsKey(key), "healed map did not store timestamp");
            });
        }

        /**
         * The timestamp is nowMs - 3,600,000, one hour into the two-hour window, so the key must
         * still be snoozed at nowMs.
         */
        private void testSnoozeActiveBeforeExpiry() {
            step("active snooze at now-1h", () -> {
                long nowMs = System.currentTimeMillis();
                String key = makeKey("active_before_expiry");
                manager.debugSetSnoozeTimestampForTests(key, nowMs - (SNOOZE_DURATION_MS / 2L));

                check(manager.debugIsSnoozedAtForTests(key, nowMs), "snooze should still be active after one hour");
            });
        }

        /**
         * The timestamp is nowMs - 7,200,001, one millisecond past the window, so the key must no
         * longer count as snoozed.
         */
        private void testSnoozeExpiresAfterWindow() {
            step("expired snooze at now-2h-1ms", () -> {
                long nowMs = System.currentTimeMillis();
                String key = makeKey("expired_after_window");
                manager.debugSetSnoozeTimestampForTests(key, nowMs - SNOOZE_DURATION_MS - 1L);

                check(!manager.debugIsSnoozedAtForTests(key, nowMs), "snooze should be expired after 2h + 1ms");
            });
        }

        /**
         * Both providers are registered but only keyA gets a timestamp (30 minutes ago); keyB must
         * stay unsnoozed, so the snooze is tracked per key, not shared.
         */
        private void testProviderIsolationBySnoozeId() {
            step("per-provider-id isolation", () -> {
                long nowMs = System.currentTimeMillis();
                String keyA = makeKey("provider_a");
                String keyB = makeKey("provider_b");

                manager.debugRegisterProviderForSnoozeIdForTests(TestRwProviderA.class, keyA);
                manager.debugRegisterProviderForSnoozeIdForTests(TestRwProviderB.class, keyB);

                manager.debugSetSnoozeTimestampForTests(keyA, nowMs - SNOOZE_DURATION_MS / 4L);
                check(manager.debugIsSnoozedAtForTests(keyA, nowMs), "provider A should be snoozed");
                check(!manager.debugIsSnoozedAtForTests(keyB, nowMs), "provider B should not be snoozed");
            });
        }

        /**
         * Three providers share one owner page: Seen is eligible and marked seen, NotSeen is
         * eligible but not seen, and NotEligibleSeen is seen but reports ineligible. Closing the
         * owner must commit a snooze for Seen alone.
         */
        private void testCloseCommitSavesOnlySeenProviders() {
            step("close commit only for seen providers", () -> {
                long nowMs = System.currentTimeMillis();
                String keySeen = makeKey("close_commit_seen");
                String keyNotSeen = makeKey("close_commit_not_seen");
                String keyNotEligibleSeen = makeKey("close_commit_not_eligible_seen");

                manager.debugRegisterProviderForSnoozeIdForTests(TestRwProviderSeen.class, keySeen);
                manager.debugRegisterProviderForSnoozeIdForTests(TestRwProviderNotSeen.class, keyNotSeen);
                manager.debugRegisterProviderForSnoozeIdForTests(TestRwProviderNotEligibleSeen.class, keyNotEligibleSeen);

                Table seenTracked = manager.debugRegisterTrackedButtonForTests(TestOwnerPage.class, TestRwProviderSeen.class, true);
                Table notSeenTracked = manager.debugRegisterTrackedButtonForTests(TestOwnerPage.class, TestRwProviderNotSeen.class, false);
                Table notEligibleSeenTracked = manager.debugRegisterTrackedButtonForTests(TestOwnerPage.class, TestRwProviderNotEligibleSeen.class, true);
                testTrackedButtons.add(seenTracked);
                testTrackedButtons.add(notSeenTracked);
                testTrackedButtons.add(notEligibleSeenTracked);

                // The returned count is the number of snoozes the close committed at nowMs; the
                // checks expect exactly 1.
                int commitCount = manager.debugHandleOwnerClosedForTests(TestOwnerPage.class, nowMs);
                check(commitCount == 1, "expected exactly one committed snooze on owner close");

                check(manager.debugIsSnoozedAtForTests(keySeen, nowMs), "seen provider was not snoozed on close");
                check(!manager.debugIsSnoozedAtForTests(keyNotSeen, nowMs), "not-seen provider should not be snoozed");
                check(!manager.debugIsSnoozedAtForTests(keyNotEligibleSeen, nowMs), "not-eligible provider should not be snoozed");
            });
        }

        /**
         * The timestamp is nowMs - 2,700,000 (7,200,000 / 8 * 3), 45 minutes into the window, so
         * the snooze is still active when the owner closes.
         */
        private void testCloseCommitDoesNotExtendActiveSnooze() {
            step("close commit does not extend active snooze", () -> {
                long nowMs = System.currentTimeMillis();
                long activeSinceTimestamp = nowMs - (SNOOZE_DURATION_MS / 8L * 3L);
                String key = makeKey("close_commit_no_extend");

                manager.debugRegisterProviderForSnoozeIdForTests(TestRwProviderSeen.class, key);
                manager.debugSetSnoozeTimestampForTests(key, activeSinceTimestamp);

                Table tracked = manager.debugRegisterTrackedButtonForTests(TestOwnerPage.class, TestRwProviderSeen.class, true);
                testTrackedButtons.add(tracked);

                int commitCount = manager.debugHandleOwnerClosedForTests(TestOwnerPage.class, nowMs);
                Long storedSnoozeTimestamp = manager.debugGetSnoozeTimestampForTests(key);

                // Zero commits plus an unchanged timestamp means the close left the running snooze
                // alone instead of restarting its two-hour window.
                check(commitCount == 0, "expected no new snooze commit when snooze is already active");
                check(storedSnoozeTimestamp != null, "existing snooze timestamp should stay present");
                // Compares a Long with a long by unboxing; the null check above throws first, so a
                // missing value cannot cause a NullPointerException here.
                check(storedSnoozeTimestamp == activeSinceTimestamp, "active snooze timestamp should not be overwritten");
            });
        }

        /**
         * Stores a timestamp already past the window, runs the expiry pass, and checks that the
         * key is removed and that the expiry provider class now appears in the
         * NotificationsManager provider map.
         */
        private void testExpiryPathRemainsStable() {
            step("expiry reactivation refresh stability", () -> {
                long nowMs = System.currentTimeMillis();
                String key = makeKey("expiry_path");
                NotificationsManager notificationsManager = API.get(NotificationsManager.class);
                // check throws when the manager is missing, so the map lookup further down is
                // never reached with a null reference.
                check(notificationsManager != null, "notifications manager is missing");

                manager.debugRegisterProviderForSnoozeIdForTests(TestRwProviderExpiry.class, key);
                manager.debugSetSnoozeTimestampForTests(key, nowMs - SNOOZE_DURATION_MS - 1L);
                int removedCount = manager.debugExpireSnoozesAtForTests(nowMs);

                check(removedCount > 0, "expiry pass did not remove expired snooze keys");
                check(!manager.debugIsSnoozedAtForTests(key, nowMs), "expired snooze key is still active");
                check(notificationsManager.getNotificationProviderMap().containsKey(TestRwProviderExpiry.class),
                        "expiry pass did not trigger provider refresh registration");
            });
        }

        /**
         * Counts a pass only if the action returns normally; any Exception counts as one failure
         * and the suite goes on to the next step.
         */
        private void step(String stepName, Runnable stepAction) {
            try {
                stepAction.run();
                passed++;
                detailsBuilder.append("[PASS] ").append(stepName).append('\n');
            } catch (Exception exception) {
                failed++;
                appendFailure(stepName, exception);
            }
        }

        /**
         * Adds the message after the step name only when it is non-null and non-empty, then the
         * full stack trace text on the following lines.
         */
        private void appendFailure(String stepName, Exception exception) {
            detailsBuilder.append("[FAIL] ").append(stepName);
            String message = exception.getMessage();
            if (message != null && !message.isEmpty()) {
                detailsBuilder.append(" -> ").append(message);
            }
            detailsBuilder.append('\n');

            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            exception.printStackTrace(printWriter);
            printWriter.flush();
            detailsBuilder.append(stringWriter).append('\n');
        }

        /**
         * Throws IllegalStateException, which step() catches and records with this message.
         */
        private void check(boolean condition, String message) {
            if (!condition) {
                throw new IllegalStateException(message);
            }
        }

        private String makeKey(String suffix) {
            // The System.nanoTime() suffix keeps keys distinct between calls and between runs, so
            // tests never collide with each other or with real player keys.
            String key = "rw_snooze_selftest_" + suffix + "_" + System.nanoTime();
            testSnoozeKeys.add(key);
            return key;
        }

        private void cleanupTrackedButtons() {
            for (int index = 0; index < testTrackedButtons.size; index++) {
                manager.debugUnregisterTrackedButtonForTests(testTrackedButtons.get(index));
            }
            testTrackedButtons.clear();
        }

        /**
         * Removes every test key through the manager first, then replaces the whole map with the
         * snapshot (or null).
         */
        private void restoreSeenMap(ObjectMap<String, Long> snapshot) {
            for (int index = 0; index < testSnoozeKeys.size; index++) {
                manager.debugRemoveSnoozeKeyForTests(testSnoozeKeys.get(index));
            }
            testSnoozeKeys.clear();

            if (snapshot == null) {
                playerData.setRwNotificationSeenAtMs(null);
                return;
            }

            // Installs a fresh copy, so the snapshot object itself is never handed to PlayerData.
            playerData.setRwNotificationSeenAtMs(copySeenMap(snapshot));
        }

        /**
         * Shallow copy; the keys and values are immutable String and Long, so the copy shares no
         * changeable state with the source.
         */
        private ObjectMap<String, Long> copySeenMap(ObjectMap<String, Long> sourceMap) {
            if (sourceMap == null) {
                return null;
            }

            ObjectMap<String, Long> copy = new ObjectMap<>();
            Iterator<ObjectMap.Entry<String, Long>> iterator = sourceMap.entries().iterator();
            while (iterator.hasNext()) {
                ObjectMap.Entry<String, Long> entry = iterator.next();
                copy.put(entry.key, entry.value);
            }
            return copy;
        }

        /**
         * Success means zero failures. For example, seven passing steps give "summary: PASS 7/7",
         * and a bootstrap failure gives "FAIL 0/1".
         */
        private Result buildResult() {
            int total = passed + failed;
            detailsBuilder.append("summary: ")
                    .append(failed == 0 ? "PASS " : "FAIL ")
                    .append(passed)
                    .append("/")
                    .append(total)
                    .append('\n');
            return new Result(passed, failed, total, failed == 0, detailsBuilder.toString());
        }
    }

    /**
     * Immutable outcome of one run; details holds the per-step log followed by the summary line.
     */
    public static final class Result {
        private final int passed;
        private final int failed;
        private final int total;
        private final boolean success;
        private final String details;

        public Result(int passed, int failed, int total, boolean success, String details) {
            this.passed = passed;
            this.failed = failed;
            this.total = total;
            this.success = success;
            this.details = details;
        }

        public int getPassed() {
            return passed;
        }

        public int getFailed() {
            return failed;
        }

        public int getTotal() {
            return total;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getDetails() {
            return details;
        }
    }

    /**
     * Provider subclasses with a null cost; each exists only as a separate class key for snooze-id
     * and tracked-button registration.
     */
    public static class TestRwProviderExpiry extends LimitedRwNotificationProvider {
        @Override
        protected Cost<ICurrency> getCost() {
            return null;
        }
    }

    /**
     * Reports itself ineligible, so a close must skip it even though its button is marked seen.
     */
    public static class TestRwProviderNotEligibleSeen extends LimitedRwNotificationProvider {
        @Override
        protected Cost<ICurrency> getCost() {
            return null;
        }

        @Override
        public boolean isRwSnoozeEligibleNow() {
            return false;
        }
    }

    public static class TestRwProviderNotSeen extends LimitedRwNotificationProvider {
        @Override
        protected Cost<ICurrency> getCost() {
            return null;
        }

        @Override
        public boolean isRwSnoozeEligibleNow() {
            return true;
        }
    }

    public static class TestRwProviderSeen extends LimitedRwNotificationProvider {
        @Override
        protected Cost<ICurrency> getCost() {
            return null;
        }

        @Override
        public boolean isRwSnoozeEligibleNow() {
            return true;
        }
    }

    public static class TestRwProviderB extends LimitedRwNotificationProvider {
        @Override
        protected Cost<ICurrency> getCost() {
            return null;
        }
    }

    public static class TestRwProviderA extends LimitedRwNotificationProvider {
        @Override
        protected Cost<ICurrency> getCost() {
            return null;
        }
    }

    /**
     * Empty page used only as the owner key for tracked buttons and owner-close handling.
     */
    public static class TestOwnerPage extends APage {
        @Override
        protected void constructContent(Table actorHolder) {
        }
    }
}
