/*
 * Runs an in-game self-test of the LF quest manager and writes a plain-text report to a log file.
 * runAndWriteLog creates a Runner, which registers an event probe and runs eleven named steps in a
 * fixed order, then removes the probe. Each step drives LFQuestManager, LiveFightSystem's save
 * data or fired damage events, and checks the results with small assertion helpers that throw
 * IllegalStateException. A step that throws is counted as failed and its stack trace goes into the
 * report, but the remaining steps still run. Later steps depend on campaign ids, template ids and
 * quest state set by earlier steps.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.fight.LFQuestConfigData;
import com.dralevia.zombieoutpost.data.fight.LFQuestsData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LFQuestClaimedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LFQuestProgressChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightDamageDoneEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runtime self-test suite for LFQ2.
 */
public final class LFQuestsTestSuite {

    private static final Logger log = LoggerFactory.getLogger(LFQuestsTestSuite.class);

    private static final String LOG_FILE_NAME = "lf-quests-selftest.log";
    private static final String MANAGER_NOT_INITIALIZED_STATUS = "LFQ2 manager is not initialized.";

    private LFQuestsTestSuite() {
    }

    /**
     * Entry point: runs every step, writes the report, and returns a Result that also carries the
     * absolute path of the written log file.
     */
    public static Result runAndWriteLog() {
        Runner runner = new Runner();
        Result result = runner.run();
        String logPath = writeLog(result.getReportText());
        // The Runner's Result has a null log path because the file is only written afterwards, so
        // a new Result is built with the same counts, report text and the real path.
        return new Result(result.isSuccess(), result.getPassedSteps(), result.getFailedSteps(), logPath, result.getReportText());
    }

    /**
     * Tries the internal file handle first and falls back to the local handle if that write or
     * path lookup throws. An exception from the local write is not caught and reaches the caller
     * of runAndWriteLog. Both writes pass false, so an existing log is replaced rather than
     * appended to.
     */
    private static String writeLog(String text) {
        FileHandle internalHandle = Gdx.files.internal(LOG_FILE_NAME);
        try {
            internalHandle.writeString(text, false);
            return internalHandle.file().getAbsolutePath();
        } catch (Exception error) {
            FileHandle localHandle = Gdx.files.local(LOG_FILE_NAME);
            localHandle.writeString(text, false);
            log.warn("Failed to write LF quests self-test log to internal handle '{}'. Wrote local fallback '{}'.",
                    internalHandle.path(), localHandle.path());
            return localHandle.file().getAbsolutePath();
        }
    }

    /**
     * Holds the state for one test run: the report being built, the event probe, pass and fail
     * counters, and ids and reward values gathered by stepDataLoaded for use in later steps. A
     * Runner is meant for a single run() call because the counters and report are never cleared.
     */
    private static final class Runner {
        private final StringBuilder report = new StringBuilder(4096);
        /**
         * Counts the progress and claim events fired while the steps run. Steps compare its counts
         * before and after an action to check that the action fired an event.
         */
        private final TestEventProbe probe = new TestEventProbe();

        private int passedSteps;
        private int failedSteps;
        /**
         * Set by stepDataLoaded from the first loaded campaign. If that step fails, this stays
         * null and every later step that calls requireNonBlank on it fails as well.
         */
        private String campaignId;
        private String firstCampaignTemplateId;
        /**
         * Fallback reward used in the generated test quest JSON. stepDataLoaded replaces it with
         * the config's default currency, trimmed, when that value is not blank.
         */
        private String rewardCurrency = "loot_shovel";
        private int rewardCount = 10;

        /**
         * Registers the probe, runs the steps in the order they must happen, always removes the
         * probe, and then appends a summary. success is true only when failedSteps is 0.
         */
        private Result run() {
            long startedAt = System.currentTimeMillis();
            appendLine("LFQ2 self-test started at " + new Date(startedAt));
            appendLine("Initial status: " + LFQuestManager.getDebugStatus());

            EventModule eventModule = API.get(EventModule.class);
            boolean listenerRegistered = false;
            // The try/finally removes the listener even if something outside a step throws.
            // listenerRegistered keeps removeEventListener from being called when the module was
            // null and nothing was registered.
            try {
                if (eventModule != null) {
                    eventModule.registerEventListener(probe);
                    listenerRegistered = true;
                    appendLine("Event probe registered.");
                } else {
                    // With no EventModule, the run continues so the log still records which steps
                    // fail. Those steps fail because the probe counts never rise.
                    appendLine("EventModule is null. Event assertions are expected to fail.");
                }

                // The order matters. The reset gives a known baseline, the forced quest must exist
                // before the campaign starts, and claiming it is what makes the campaign supply
                // its first template. The final reset runs last because it wipes the claim and
                // type history that the damage step checks.
                step("LFQuestManager is initialized", this::stepManagerReady);
                step("LF quest data and config are loaded", this::stepDataLoaded);
                step("Reset baseline state", this::stepResetBaseline);
                step("Force deterministic pre-campaign quest", this::stepForcePreCampaignQuest);
                step("Start first campaign", this::stepStartCampaign);
                step("Claim pre-campaign quest and pull campaign template", this::stepClaimPreCampaignQuestAndPullTemplate);
                step("Force damage quest and complete via LiveFightDamageDoneEvent", this::stepDamageEventFlow);
                step("Stop campaign by id", this::stepStopCampaignById);
                step("Negative calls return false", this::stepNegativeCalls);
                step("Description lookup by quest id works", this::stepDescriptionLookup);
                step("Reset clears LFQ2 history fields", this::stepResetCleanup);
            } finally {
                if (listenerRegistered) {
                    eventModule.removeEventListener(probe);
                }
            }

            long finishedAt = System.currentTimeMillis();
            appendLine("");
            appendLine("Finished in " + (finishedAt - startedAt) + " ms");
            appendLine("Passed steps: " + passedSteps);
            appendLine("Failed steps: " + failedSteps);
            appendLine("Final status: " + LFQuestManager.getDebugStatus());
            return new Result(failedSteps == 0, passedSteps, failedSteps, null, report.toString());
        }

        /**
         * Treats the manager as initialized when its debug status is anything other than the fixed
         * not-initialized text. The step also requires an EventModule, so a missing module fails
         * here as well as in the event checks.
         */
        private void stepManagerReady() {
            String status = LFQuestManager.getDebugStatus();
            checkTrue(!MANAGER_NOT_INITIALIZED_STATUS.equals(status), "LFQuestManager instance is not initialized.");
            checkNotNull(API.get(EventModule.class), "EventModule is unavailable.");
            appendLine("Manager status: " + status);
        }

        /**
         * Collects the ids and reward settings used by later steps. It requires at least one
         * campaign, and the first campaign must have a non-blank id and at least one quest
         * template with a non-blank id.
         */
        private void stepDataLoaded() {
            LFQuestsData data = GameData.get().getLfQuestsData();
            checkNotNull(data, "GameData.lfQuestsData is null.");
            checkTrue(data.getCampaigns().size > 0, "No LF campaigns loaded.");

            LFQuestsData.LFCampaignModel firstCampaign = data.getCampaigns().first();
            campaignId = requireNonBlank(firstCampaign.getId(), "First campaign id is blank.");
            checkTrue(firstCampaign.getQuestTemplates().size > 0, "First campaign has no quest templates.");
            firstCampaignTemplateId = requireNonBlank(firstCampaign.getQuestTemplates().first().getId(),
                    "First campaign template id is blank.");

            LFQuestConfigData config = GameData.get().getLfQuestConfigData();
            checkNotNull(config, "GameData.lfQuestConfigData is null.");
            if (config.getDefaultRewardCurrency() != null && !config.getDefaultRewardCurrency().trim().isEmpty()) {
                rewardCurrency = config.getDefaultRewardCurrency().trim();
            }
            // Clamps the reward count to at least 1. For example, a configured count of 0 or -3
            // becomes 1, and 7 stays 7.
            rewardCount = Math.max(1, config.getDefaultRewardCount());

            appendLine("First campaign id: " + campaignId);
            appendLine("First template id: " + firstCampaignTemplateId);
            appendLine("Default reward: " + rewardCurrency + " x" + rewardCount);
        }

        /**
         * The step expects reset() to fire at least one progress event, leave an active quest, and
         * store that quest's runtime data in the save.
         */
        private void stepResetBaseline() {
            int before = probe.getProgressEventCount();
            LFQuestManager.reset();
            checkTrue(probe.getProgressEventCount() > before, "Reset did not emit LFQuestProgressChangedEvent.");
            checkNotNull(LFQuestManager.getCurrentQuest(), "No active quest after reset.");
            checkNotNull(LiveFightSystem.getSave().getActiveQuestData(), "Active quest save data is missing after reset.");
            appendLine("Status after reset: " + LFQuestManager.getDebugStatus());
        }

        /**
         * Replaces the active quest with a known DEAL_DAMAGE quest whose target is 5. The step
         * then checks that both the in-memory quest and the stored runtime save data carry the
         * forced id.
         */
        private void stepForcePreCampaignQuest() {
            String questId = "selftest_pre_campaign_damage";
            String questJson = buildDamageQuestJson(questId, 5);

            boolean forced = LFQuestManager.forceSetQuestFromJson(questJson);
            checkTrue(forced, "forceSetQuestFromJson failed for pre-campaign quest.");
            LFQuestsData.LFQuestModel currentQuest = LFQuestManager.getCurrentQuest();
            checkNotNull(currentQuest, "No active quest after force-set.");
            checkEquals(questId, currentQuest.getId(), "Forced pre-campaign quest id mismatch.");
            checkNotNull(currentQuest.getType(), "Forced pre-campaign quest type is null.");
            checkEquals(LFQuestType.DEAL_DAMAGE, currentQuest.getType(), "Forced pre-campaign quest type mismatch.");

            LiveFightSaveData.LFQuestRuntimeSaveData runtimeData = LiveFightSystem.getSave().getActiveQuestData();
            checkNotNull(runtimeData, "Forced pre-campaign quest did not persist runtime save data.");
            checkEquals(questId, runtimeData.getQuestId(), "Persisted quest id mismatch after force-set.");
        }

        /**
         * Starts the campaign found in stepDataLoaded and checks that the save records it as the
         * active campaign.
         */
        private void stepStartCampaign() {
            requireNonBlank(campaignId, "campaignId is not prepared.");
            boolean started = LFQuestManager.startCampaign(campaignId);
            checkTrue(started, "startCampaign returned false for id '" + campaignId + "'.");
            checkEquals(campaignId, LiveFightSystem.getSave().getActiveCampaignId(), "Active campaign id mismatch after start.");
            appendLine("Status after startCampaign: " + LFQuestManager.getDebugStatus());
        }

        /**
         * Fires 10000 damage, far above the forced quest's target of 5, so the quest should become
         * claimable. The claim is then checked through the probe's event count, the claimed-id
         * record and the captured event snapshot. Afterwards the active quest must be the first
         * campaign template, and the campaign id must not change.
         */
        private void stepClaimPreCampaignQuestAndPullTemplate() {
            LFQuestsData.LFQuestModel beforeClaimQuest = LFQuestManager.getCurrentQuest();
            checkNotNull(beforeClaimQuest, "No active quest before pre-campaign claim.");
            String beforeClaimQuestId = beforeClaimQuest.getId();
            checkNotNull(beforeClaimQuestId, "Pre-campaign quest id is null.");

            int beforeProgressEvents = probe.getProgressEventCount();
            int beforeClaimEvents = probe.getClaimEventCount();
            // The before counts taken just above let the checks that follow test only for events
            // fired by this damage and by the claim below.
            LiveFightDamageDoneEvent.fire(10000F);

            checkTrue(probe.getProgressEventCount() > beforeProgressEvents,
                    "Pre-campaign damage event did not emit LFQuestProgressChangedEvent.");
            checkTrue(LFQuestManager.canClaimCurrentQuest(), "Pre-campaign quest was not claimable after damage event.");

            LFQuestManager.claimQuest();

            checkTrue(probe.getClaimEventCount() > beforeClaimEvents,
                    "Claiming pre-campaign quest did not emit LFQuestClaimedEvent.");
            checkTrue(LFQuestManager.isQuestClaimed(beforeClaimQuestId),
                    "Pre-campaign quest id was not recorded as claimed.");
            ClaimedEventSnapshot claimed = probe.getLastClaimedEvent();
            checkNotNull(claimed, "No claimed event snapshot captured for pre-campaign claim.");
            checkEquals(beforeClaimQuestId, claimed.getQuestId(), "Claimed event quest id mismatch for pre-campaign claim.");
            checkNotNull(claimed.getQuestTypeId(), "Claimed event quest type id is null for pre-campaign claim.");
            checkNotNull(claimed.getQuestInstanceId(), "Claimed event instance id is null for pre-campaign claim.");

            LFQuestsData.LFQuestModel afterClaimQuest = LFQuestManager.getCurrentQuest();
            checkNotNull(afterClaimQuest, "No active quest after pre-campaign claim.");
            checkEquals(firstCampaignTemplateId, afterClaimQuest.getId(),
                    "Campaign did not pull expected first template after claim.");
            checkEquals(campaignId, LiveFightSystem.getSave().getActiveCampaignId(),
                    "Campaign id changed unexpectedly after claim.");
            appendLine("Status after campaign pull: " + LFQuestManager.getDebugStatus());
        }

        /**
         * Forces a second DEAL_DAMAGE quest with a target of 12 and fires 15 damage, which exceeds
         * the target, so the quest should become claimable. After the claim, the step checks the
         * snapshot's type id and that the last entry in the recent quest type history is
         * DEAL_DAMAGE.
         */
        private void stepDamageEventFlow() {
            String questId = "selftest_damage_event";
            String questJson = buildDamageQuestJson(questId, 12);
            boolean forced = LFQuestManager.forceSetQuestFromJson(questJson);
            checkTrue(forced, "forceSetQuestFromJson failed for damage event quest.");

            LFQuestsData.LFQuestModel quest = LFQuestManager.getCurrentQuest();
            checkNotNull(quest, "No active quest after forcing damage event quest.");
            checkEquals(questId, quest.getId(), "Forced damage event quest id mismatch.");
            checkEquals(LFQuestType.DEAL_DAMAGE, quest.getType(), "Forced damage event quest type mismatch.");

            int beforeProgress = probe.getProgressEventCount();
            LiveFightDamageDoneEvent.fire(15F);
            int afterProgress = probe.getProgressEventCount();
            checkTrue(afterProgress > beforeProgress, "LiveFightDamageDoneEvent did not emit LFQuestProgressChangedEvent.");
            checkTrue(LFQuestManager.canClaimCurrentQuest(), "Damage quest is not claimable after damage event.");

            int beforeClaim = probe.getClaimEventCount();
            LFQuestManager.claimQuest();
            checkTrue(probe.getClaimEventCount() > beforeClaim, "Claiming damage quest did not emit LFQuestClaimedEvent.");
            checkTrue(LFQuestManager.isQuestClaimed(questId), "Damage quest id was not recorded as claimed.");
            ClaimedEventSnapshot claimed = probe.getLastClaimedEvent();
            checkNotNull(claimed, "No claimed event snapshot captured for damage quest.");
            checkEquals(questId, claimed.getQuestId(), "Claimed event quest id mismatch for damage quest.");
            checkEquals(LFQuestType.DEAL_DAMAGE.getId(), claimed.getQuestTypeId(),
                    "Claimed event quest type mismatch for damage quest.");
            checkNotNull(claimed.getQuestInstanceId(), "Claimed event instance id is null for damage quest.");

            LiveFightSaveData save = LiveFightSystem.getSave();
            checkTrue(save.getRecentQuestTypeIds().size > 0, "Recent quest type history is empty after claims.");
            // The last list element is used because it should hold the type of the claim just
            // made. For example, a history of [x, deal_damage] of size 2 reads index 1.
            String lastTypeId = save.getRecentQuestTypeIds().get(save.getRecentQuestTypeIds().size - 1);
            checkEquals(LFQuestType.DEAL_DAMAGE.getId(), lastTypeId, "Recent quest type history did not record damage quest.");
        }

        /**
         * Stops the campaign by its id and expects the save's active campaign id to become null.
         */
        private void stepStopCampaignById() {
            requireNonBlank(campaignId, "campaignId is not prepared.");
            LFQuestManager.stopCampaign(campaignId);
            checkTrue(LiveFightSystem.getSave().getActiveCampaignId() == null,
                    "stopCampaign did not clear active campaign id.");
        }

        private void stepNegativeCalls() {
            // The payload has a type string that no quest type is expected to match, so
            // forceSetQuestFromJson must return false.
            String invalidQuestJson = "{\"id\":\"selftest_invalid\",\"type\":\"invalid_type\",\"n\":1}";
            boolean forceResult = LFQuestManager.forceSetQuestFromJson(invalidQuestJson);
            checkTrue(!forceResult, "forceSetQuestFromJson returned true for invalid quest payload.");
        }

        /**
         * Looks up the first template's description by id and requires it to be non-null and
         * non-empty. The returned text is copied into the report as a sample.
         */
        private void stepDescriptionLookup() {
            requireNonBlank(firstCampaignTemplateId, "firstCampaignTemplateId is not prepared.");
            CharSequence description = LFQuestManager.getQuestDescriptionById(firstCampaignTemplateId);
            checkNotNull(description, "Description lookup returned null for template id '" + firstCampaignTemplateId + "'.");
            checkTrue(description.length() > 0, "Description lookup returned empty text.");
            appendLine("Description sample: " + description);
        }

        /**
         * The step expects a second reset to clear the claimed ids and recent type history filled
         * by the earlier claims, while still leaving an active quest with stored runtime data.
         */
        private void stepResetCleanup() {
            LFQuestManager.reset();
            LiveFightSaveData save = LiveFightSystem.getSave();
            checkTrue(save.getClaimedQuestIds().size == 0, "reset() did not clear claimed quest ids.");
            checkTrue(save.getRecentQuestTypeIds().size == 0, "reset() did not clear recent quest type history.");
            checkNotNull(save.getActiveQuestData(), "reset() did not persist active quest data.");
            checkNotNull(LFQuestManager.getCurrentQuest(), "reset() left LFQ2 without active quest.");
        }

        /**
         * Builds a DEAL_DAMAGE quest through the shared generator with the current reward and a
         * target field of at least 1. For example, a target of 5 becomes the fragment "n":5, and a
         * target of 0 becomes "n":1.
         */
        private String buildDamageQuestJson(String questId, int damageTarget) {
            return LFQuestGenerationUtils.buildGeneratedTemplate(
                    questId,
                    LFQuestType.DEAL_DAMAGE,
                    rewardCurrency,
                    rewardCount,
                    "\"n\":" + Math.max(1, damageTarget)
            ).getQuestJson();
        }

        /**
         * Runs one step and records PASS or FAIL in the report. The step number is the count of
         * steps already finished plus one, so after 3 passes and 1 failure the next step is
         * labelled [5]. Catching Throwable means any error, including assertion failures from the
         * helpers, is counted and logged without stopping the run.
         */
        private void step(String title, ThrowingRunnable runnable) {
            appendLine("");
            appendLine("[" + (passedSteps + failedSteps + 1) + "] " + title);
            try {
                runnable.run();
                passedSteps++;
                appendLine("PASS");
            } catch (Throwable error) {
                failedSteps++;
                appendLine("FAIL: " + error.getMessage());
                appendLine(stackTraceToString(error));
            }
        }

        private void appendLine(String line) {
            report.append(line).append('\n');
        }
    }

    /**
     * Each assertion helper throws IllegalStateException with the given message, which step() then
     * copies into the FAIL line.
     */
    private static void checkTrue(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    private static void checkNotNull(Object value, String message) {
        if (value == null) throw new IllegalStateException(message);
    }

    /**
     * Passes when both values are null or when expected.equals(actual) is true. On a mismatch,
     * both values are appended to the message so the log shows what differed.
     */
    private static void checkEquals(Object expected, Object actual, String message) {
        if (expected == null ? actual != null : !expected.equals(actual)) {
            throw new IllegalStateException(message + " | expected=" + expected + ", actual=" + actual);
        }
    }

    /**
     * Treats null, empty and whitespace-only text as blank, and otherwise returns the value
     * unchanged so callers can assign it directly.
     */
    private static String requireNonBlank(String value, String message) {
        if (value == null || value.trim().isEmpty()) throw new IllegalStateException(message);
        return value;
    }

    /**
     * Renders the full stack trace into a string so it can be written into the text report. The
     * flush makes sure all buffered output has reached the StringWriter before it is read.
     */
    private static String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter(512);
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    /**
     * Immutable summary of a run. logPath is null when it comes straight from Runner.run and holds
     * the file path when it comes from runAndWriteLog.
     */
    public static class Result {
        private final boolean success;
        private final int passedSteps;
        private final int failedSteps;
        private final String logPath;
        private final String reportText;

        public Result(boolean success, int passedSteps, int failedSteps, String logPath, String reportText) {
            this.success = success;
            this.passedSteps = passedSteps;
            this.failedSteps = failedSteps;
            this.logPath = logPath;
            this.reportText = reportText;
        }

        public boolean isSuccess() {
            return success;
        }

        public int getPassedSteps() {
            return passedSteps;
        }

        public int getFailedSteps() {
            return failedSteps;
        }

        public String getLogPath() {
            return logPath;
        }

        public String getReportText() {
            return reportText;
        }
    }

    /**
     * Event listener that only counts events and keeps a copy of the most recent claim. Its
     * counters are never reset, so callers compare values taken before and after an action rather
     * than absolute numbers.
     */
    public static class TestEventProbe implements EventListener {
        private int progressEventCount;
        private int claimEventCount;
        private ClaimedEventSnapshot lastClaimedEvent;

        public int getProgressEventCount() {
            return progressEventCount;
        }

        public int getClaimEventCount() {
            return claimEventCount;
        }

        public ClaimedEventSnapshot getLastClaimedEvent() {
            return lastClaimedEvent;
        }

        @EventHandler
        public void onProgressChanged(LFQuestProgressChangedEvent event) {
            progressEventCount++;
        }

        @EventHandler
        public void onQuestClaimed(LFQuestClaimedEvent event) {
            claimEventCount++;
            // Copies the event's ids at claim time. Later checks read this snapshot instead of the
            // event object, and each new claim replaces the previous snapshot.
            lastClaimedEvent = new ClaimedEventSnapshot(
                    event.getQuestId(),
                    event.getQuestInstanceId(),
                    event.getCampaignId(),
                    event.getQuestTemplateId(),
                    event.getQuestTypeId()
            );
        }
    }

    /**
     * Plain holder for the ids carried by one LFQuestClaimedEvent.
     */
    private static class ClaimedEventSnapshot {
        private final String questId;
        private final String questInstanceId;
        private final String campaignId;
        private final String questTemplateId;
        private final String questTypeId;

        public ClaimedEventSnapshot(String questId, String questInstanceId, String campaignId,
                                    String questTemplateId, String questTypeId) {
            this.questId = questId;
            this.questInstanceId = questInstanceId;
            this.campaignId = campaignId;
            this.questTemplateId = questTemplateId;
            this.questTypeId = questTypeId;
        }

        public String getQuestId() {
            return questId;
        }

        public String getQuestInstanceId() {
            return questInstanceId;
        }

        public String getCampaignId() {
            return campaignId;
        }

        public String getQuestTemplateId() {
            return questTemplateId;
        }

        public String getQuestTypeId() {
            return questTypeId;
        }
    }

    /**
     * Callback type for step bodies. step() passes in method references such as
     * this::stepDataLoaded.
     */
    @FunctionalInterface
    private interface ThrowingRunnable {
        void run();
    }
}
