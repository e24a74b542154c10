/*
 * Drives an automated trading-pass player. It turns the current world and save state into a
 * feature vector and an action mask, runs a policy model loaded from assets, and turns the chosen
 * action id into a tip collection, a perk purchase, a station unlock or a station upgrade paid in
 * SC. Callers poll inferNextActionId, which runs the model at most once per decision interval and
 * holds actions back during a cooldown that onActionExecuted sets from the model's predicted wait.
 * The caller then classifies the id with the is*Action methods, maps station ids to a slot name
 * and calls the matching try* method. A quest priority policy may replace the model's choice and
 * also picks which perk is bought. If the model fails to load, the controller stays disabled and
 * every inference returns ACTION_NONE.
 */
package com.dralevia.zombieoutpost.game.gamelogic.subs;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.TradeActionRequestedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSystem;
import com.dralevia.zombieoutpost.game.gamelogic.orders.TipData;
import com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference.RickInference;
import com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference.RickInferenceInput;
import com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference.RickInferenceOutput;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;

/**
 * Action ids are laid out as 0 for collect tips, 1 for buy perk, then stationCountMax unlock ids
 * starting at 2, then stationCountMax upgrade ids. With 10 stations, unlocks are 2..11 and
 * upgrades are 12..21.
 */
public class TradingPassRickInferenceController {

    public static final int ACTION_COLLECT_TIPS = 0;
    public static final int ACTION_BUY_NEXT_PERK = 1;
    public static final int ACTION_NONE = -1;
    /**
     * Minimum spacing between two model runs; calls to inferNextActionId that arrive sooner return
     * ACTION_NONE without touching the model.
     */
    public static final long DECISION_INTERVAL_MS = 150L;
    /**
     * A repeated, unchanged no-action reason is logged at most once per this period.
     */
    private static final long DECISION_LOG_COOLDOWN_MS = 2000L;
    /**
     * Upper bound on the post-action cooldown, whatever wait the model predicts.
     */
    private static final int MAX_ACTION_WAIT_MS = 3_000;
    private static final String LOG_TAG = "RICK-LOG";

    /**
     * Pooled scratch numbers reused by the cost and feature computations, so no BigNumber is
     * allocated per call. Each value is only meaningful until the next method writes it;
     * tmpPerkCost in particular is shared by tryBuyNextPerk, resolvePerkSnapshot and canBuyPerk.
     */
    private final BigNumber tmpTipsValue = BigNumber.pool(0);
    private final BigNumber tmpIncomeRate = BigNumber.pool(0);
    private final BigNumber tmpPerkCost = BigNumber.pool(0);
    private final BigNumber tmpSlotUnlockCost = BigNumber.pool(0);
    private final BigNumber tmpSlotUpgradeCost = BigNumber.pool(0);
    private final BigNumber tmpSlotItemValue = BigNumber.pool(0);

    private final TradingPassRickQuestPriorityPolicy questPriorityPolicy;
    private final RickInference inference;
    private final boolean enabled;
    /**
     * Number of stations the model's action space covers, derived from its base action dimension
     * rather than from the level's slot count.
     */
    private final int stationCountMax;
    private final int unlockActionOffset;
    private final int upgradeActionOffset;
    private final RickInferenceInput inferenceInput;
    private final RickInferenceOutput inferenceOutput;
    /**
     * Receives the masked logits of each inference; pickBestLegalNonNoopAction reads them and the
     * quest policy gets them too.
     */
    private final float[] maskedLogitsScratch;
    private final PerkSnapshot perkSnapshot;

    private long nextInferenceMillis;
    /**
     * Earliest time an action may be returned again, set by onActionExecuted from the predicted
     * wait.
     */
    private long nextActionAllowedMillis;
    /**
     * Zero means no action has been executed yet, which makes the elapsed-time input zero.
     */
    private long lastExecutedActionMillis;
    private int lastPredictedWaitMs;
    private float lastPredictedMuLogDt;
    private float lastPredictedSigmaLogDt;
    /**
     * Together with lastNoActionLogMillis, lets logNoActionReason suppress identical messages.
     */
    private String lastNoActionReason;
    private long lastNoActionLogMillis;

    /**
     * Loads the policy and derives the action layout from it. On any exception the defaults stay,
     * enabled is false, and the input, output and logit buffers remain null, so every method that
     * touches them checks enabled first. A null policy is rejected because perk targeting and
     * action selection both depend on it.
     */
    public TradingPassRickInferenceController(TradingPassRickQuestPriorityPolicy questPriorityPolicy) {
        if (questPriorityPolicy == null) {
            throw new IllegalArgumentException("questPriorityPolicy is required");
        }
        this.questPriorityPolicy = questPriorityPolicy;

        RickInference loadedInference = null;
        boolean loadedEnabled = false;
        int loadedStationCountMax = 10;
        // Default layout for 10 stations, kept when loading fails so the range checks in the
        // is*Action methods still have valid bounds.
        int loadedUpgradeOffset = 2 + loadedStationCountMax;

        try {
            loadedInference = RickInference.loadFromAssets(
                "ai/rick/policy_v1_meta.json",
                "ai/rick/policy_v1_weights.bin"
            );
            int baseActionDim = loadedInference.getBaseActionDim();
            // The base action dimension must be two fixed actions plus equal unlock and upgrade
            // blocks with at least one station each. For example, 22 gives (22 - 2) / 2 = 10
            // stations, while 3 or 21 is rejected and disables the controller.
            if (baseActionDim < 4 || ((baseActionDim - 2) % 2 != 0)) {
                throw new IllegalStateException("Unexpected base action dim: " + baseActionDim);
            }
            loadedStationCountMax = (baseActionDim - 2) / 2;
            loadedUpgradeOffset = 2 + loadedStationCountMax;
            loadedEnabled = true;

            if (BUILD_CONFIG_DATA.isDebugMode()) {
                logRick("rick inference loaded: actionDim="
                    + loadedInference.getActionDim()
                    + ", featureDim="
                    + loadedInference.getInputDim()
                    + ", stationCountMax="
                    + loadedStationCountMax);
            }
        } catch (Exception ex) {
            if (BUILD_CONFIG_DATA.isDebugMode()) {
                logRick("rick inference unavailable, falling back to legacy logic: " + ex.getMessage());
            }
        }

        this.inference = loadedInference;
        this.enabled = loadedEnabled;
        this.stationCountMax = loadedStationCountMax;
        this.unlockActionOffset = 2;
        this.upgradeActionOffset = loadedUpgradeOffset;
        // The input is sized from the model's input and base action dimensions, while the logit
        // scratch uses the full action dimension, which may differ from the base one.
        this.inferenceInput = this.enabled ? new RickInferenceInput(this.inference.getInputDim(), this.inference.getBaseActionDim()) : null;
        this.inferenceOutput = this.enabled ? new RickInferenceOutput() : null;
        this.maskedLogitsScratch = this.enabled ? new float[this.inference.getActionDim()] : null;
        this.perkSnapshot = new PerkSnapshot();
        this.nextInferenceMillis = 0L;
        this.nextActionAllowedMillis = 0L;
        this.lastExecutedActionMillis = 0L;
        this.lastPredictedWaitMs = 0;
        this.lastPredictedMuLogDt = 0f;
        this.lastPredictedSigmaLogDt = 0f;
        this.lastNoActionReason = "";
        this.lastNoActionLogMillis = 0L;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Clears throttling, cooldown and the stored prediction, so the next inferNextActionId runs
     * the model at once and is not held back by an earlier action.
     */
    public void resetTiming() {
        nextInferenceMillis = 0L;
        nextActionAllowedMillis = 0L;
        lastExecutedActionMillis = 0L;
        lastPredictedWaitMs = 0;
        lastPredictedMuLogDt = 0f;
        lastPredictedSigmaLogDt = 0f;
        lastNoActionReason = "";
        lastNoActionLogMillis = 0L;
    }

    public int getNoOpActionId() {
        if (!enabled) {
            return ACTION_NONE;
        }
        return inference.getNoopActionId();
    }

    /**
     * Returns an action id for the caller to perform, or ACTION_NONE. The model runs on fresh
     * features; a predicted no-op is replaced by the highest-logit legal action when any mask
     * entry is set; the cooldown is checked; and the quest policy has the final say. Only an
     * accepted decision stores the predicted wait.
     */
    public int inferNextActionId(World world) {
        if (!enabled) {
            return ACTION_NONE;
        }
        if (world == null) {
            return ACTION_NONE;
        }

        boolean debug = BUILD_CONFIG_DATA.isDebugMode();
        long now = nowMillis();
        if (now < nextInferenceMillis) {
            return ACTION_NONE;
        }

        fillInputFromWorld(world);
        // Time since the last executed action, clamped at zero so a clock that moves backwards
        // cannot produce a negative input.
        float elapsedSinceLastActionMs = lastExecutedActionMillis <= 0L
            ? 0f
            : (float) Math.max(0L, now - lastExecutedActionMillis);
        inferenceInput.setElapsedSinceLastActionMs(elapsedSinceLastActionMs);
        // Sampling is off for both the action and the delay, with a neutral temperature.
        inferenceInput.setTemperature(1.0f);
        inferenceInput.setSampleAction(false);
        inferenceInput.setSampleDelay(false);

        inference.infer(inferenceInput, inferenceOutput, maskedLogitsScratch);
        // The next run is scheduled as soon as the model has run, whether or not an action
        // results, so a rejected decision still waits one full interval.
        nextInferenceMillis = now + DECISION_INTERVAL_MS;

        int actionId = inferenceOutput.getActionId();
        int legalNonNoopActions = countLegalNonNoopActions(inferenceInput.getActionMask());
        if (actionId == inference.getNoopActionId()) {
            // If any non-no-op action is legal, replace the no-op with the best legal one.
            if (legalNonNoopActions > 0) {
                actionId = pickBestLegalNonNoopAction(inferenceInput.getActionMask(), inference.getNoopActionId());
                // Negative when no mask entry other than the no-op is set to 1.
                if (actionId < 0) {
                    if (debug) {
                        logNoActionReason(now, "no-op predicted and override failed to find legal action");
                    }
                    return ACTION_NONE;
                }
                if (debug) {
                    logRick("no-op override -> action="
                        + actionId
                        + ", legalNonNoopActions="
                        + legalNonNoopActions);
                }
            } else {
                if (debug) {
                    logNoActionReason(now, "no-op with no legal actions (tips/perk/unlock/upgrade all blocked)");
                }
                return ACTION_NONE;
            }
        }
        // The cooldown is checked only after the model has run, so during a cooldown each interval
        // still refreshes features and logits but drops the decision.
        if (now < nextActionAllowedMillis) {
            if (debug) {
                logNoActionReason(now, "cooldown active: waitRemainingMs=" + (nextActionAllowedMillis - now));
            }
            return ACTION_NONE;
        }

        // The policy gets the mask, logits and offsets, so it can substitute another action id;
        // its result replaces the model's choice.
        int policyActionId = questPriorityPolicy.selectActionId(
            world,
            resolveActiveTradeLevelData(),
            inferenceInput.getActionMask(),
            maskedLogitsScratch,
            actionId,
            inference.getNoopActionId(),
            unlockActionOffset,
            upgradeActionOffset
        );
        if (debug && policyActionId != actionId) {
            logRick("quest priority override -> actionId="
                + policyActionId
                + " ("
                + actionName(policyActionId)
                + "), previousActionId="
                + actionId
                + " ("
                + actionName(actionId)
                + ")");
        }
        actionId = policyActionId;

        // Stored only for accepted decisions; onActionExecuted turns lastPredictedWaitMs into the
        // cooldown.
        lastPredictedWaitMs = inferenceOutput.getWaitMs();
        lastPredictedMuLogDt = inferenceOutput.getMuLogDt();
        lastPredictedSigmaLogDt = inferenceOutput.getSigmaLogDt();
        lastNoActionReason = "";
        if (debug) {
            logRick("decision accepted: actionId="
                + actionId
                + " ("
                + actionName(actionId)
                + ")"
                + ", rawActionId="
                + inferenceOutput.getActionId()
                + ", legalNonNoopActions="
                + legalNonNoopActions
                + ", waitMs="
                + lastPredictedWaitMs
                + ", muLogDt="
                + lastPredictedMuLogDt
                + ", sigmaLogDt="
                + lastPredictedSigmaLogDt
                + ", legalMask="
                + buildLegalMaskSummary(inferenceInput.getActionMask()));
        }
        return actionId;
    }

    /**
     * Call this after actually performing the returned action. The cooldown is the predicted wait
     * clamped to 50..3000 ms: a prediction of 20 gives 50, 1200 stays 1200, and 9000 becomes 3000.
     */
    public void onActionExecuted() {
        if (!enabled) {
            return;
        }
        long now = nowMillis();
        lastExecutedActionMillis = now;
        int cooldownMs = Math.max(50, lastPredictedWaitMs);
        if (cooldownMs > MAX_ACTION_WAIT_MS) {
            cooldownMs = MAX_ACTION_WAIT_MS;
        }
        nextActionAllowedMillis = now + cooldownMs;
        if (BUILD_CONFIG_DATA.isDebugMode()) {
            logRick("action executed: cooldownMs="
                + cooldownMs
                + ", nextActionAtMs="
                + nextActionAllowedMillis
                + ", muLogDt="
                + lastPredictedMuLogDt
                + ", sigmaLogDt="
                + lastPredictedSigmaLogDt);
        }
    }

    public boolean isCollectTipsAction(int actionId) {
        return actionId == ACTION_COLLECT_TIPS;
    }

    public boolean isBuyPerkAction(int actionId) {
        return actionId == ACTION_BUY_NEXT_PERK;
    }

    /**
     * The range is half-open: with 10 stations, ids 2..11 are unlocks and 12 already belongs to
     * upgrades.
     */
    public boolean isUnlockStationAction(int actionId) {
        return actionId >= unlockActionOffset && actionId < upgradeActionOffset;
    }

    public boolean isUpgradeStationAction(int actionId) {
        return actionId >= upgradeActionOffset && actionId < upgradeActionOffset + stationCountMax;
    }

    /**
     * Maps an id back to its station, for example 5 to station 3 as an unlock and 14 to station 2
     * as an upgrade. Tips, perk and out-of-range ids give -1.
     */
    public int toStationIndex(int actionId) {
        if (isUnlockStationAction(actionId)) {
            return actionId - unlockActionOffset;
        }
        if (isUpgradeStationAction(actionId)) {
            return actionId - upgradeActionOffset;
        }
        return -1;
    }

    /**
     * Returns null for a negative index, missing level data or an index beyond the level's slot
     * list, so callers must handle null before the try* methods, which then return false.
     */
    public String resolveSlotNameByStationIndex(int stationIndex) {
        if (stationIndex < 0) {
            return null;
        }
        LevelData levelData = resolveActiveTradeLevelData();
        if (levelData == null || stationIndex >= levelData.getSlots().size) {
            return null;
        }
        return levelData.getSlotNameByIndex(stationIndex);
    }

    /**
     * A null name reports false; otherwise the save data decides.
     */
    public boolean upgradeIsAvailableOn(String slotName) {
        if (slotName == null) {
            return false;
        }
        SaveData saveData = API.get(SaveData.class);
        return saveData.canUpgradeSlot(slotName);
    }

    public boolean unlockIsAvailableOn(String slotName) {
        if (slotName == null) {
            return false;
        }
        SaveData saveData = API.get(SaveData.class);
        return saveData.canUnlockSlot(slotName);
    }

    public boolean tryBuyNextPerk() {
        return tryBuyNextPerk(null);
    }

    /**
     * outCost is zeroed first, so it reads zero on every failure path and holds the price only
     * when the purchase goes ahead. The perk comes from resolvePerkActionTarget, the same choice
     * used for the buy-perk mask entry, so the model's action and the purchase refer to the same
     * perk.
     */
    public boolean tryBuyNextPerk(BigNumber outCost) {
        if (outCost != null) {
            outCost.setZero();
        }
        SaveData saveData = API.get(SaveData.class);
        LevelData levelData = resolveActiveTradeLevelData();
        if (levelData == null) {
            if (BUILD_CONFIG_DATA.isDebugMode()) {
                logNoActionReason(nowMillis(), "buy perk blocked: level data is null");
            }
            return false;
        }

        LevelPerkData nextPerk = resolvePerkActionTarget(levelData, saveData);
        if (nextPerk == null) {
            return false;
        }

        // Affordability is checked here before the transaction is built; false leaves SC
        // untouched.
        tmpPerkCost.set(GameLogic.getPerkUnlockPrice(nextPerk));
        if (!saveData.canAffordSC(tmpPerkCost)) {
            return false;
        }
        if (outCost != null) {
            outCost.set(tmpPerkCost);
        }

        Cost cost = Cost.make(Currency.SC, tmpPerkCost);
        // The name is read before the callback so the lambda captures only a string.
        String perkName = nextPerk.getName();
        if (BUILD_CONFIG_DATA.isDebugMode()) {
            logRick("perk purchase selected: perk=" + perkName);
        }
        // The purchase event and the perk unlock are run by the transaction callback, not directly
        // by this method.
        saveData.performTransaction(cost, "trading_pass_worker_perk", () -> {
            TradeActionRequestedEvent.fireBuyNextPerk();
            PerkManager perkManager = API.get(PerkManager.class);
            perkManager.unlockLevelPerk(perkName);
        });
        return true;
    }

    public boolean tryUnlockStation(String slotName) {
        return tryUnlockStation(slotName, null);
    }

    /**
     * Returns false only when the slot cannot be unlocked; otherwise the cost is computed into
     * scratch, copied to outCost and the transaction is submitted.
     */
    public boolean tryUnlockStation(String slotName, BigNumber outCost) {
        if (outCost != null) {
            outCost.setZero();
        }
        if (!unlockIsAvailableOn(slotName)) {
            return false;
        }

        SaveData saveData = API.get(SaveData.class);
        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        balanceFormulas.getSlotUnlockCost(slotName, tmpSlotUnlockCost);
        if (outCost != null) {
            outCost.set(tmpSlotUnlockCost);
        }
        Cost cost = Cost.make(Currency.SC, tmpSlotUnlockCost);

        // The unlock event and the slot unlock run through the transaction callback tagged for
        // worker unlocks.
        saveData.performTransaction(cost, "trading_pass_worker_slot_unlock", () -> {
            TradeActionRequestedEvent.fireUnlockStation(slotName);
            saveData.unlockSlot(slotName);
        });
        return true;
    }

    public boolean tryUpgradeStation(String slotName) {
        return tryUpgradeStation(slotName, null);
    }

    /**
     * Same flow as tryUnlockStation but gated on upgrade availability and priced with the upgrade
     * cost.
     */
    public boolean tryUpgradeStation(String slotName, BigNumber outCost) {
        if (outCost != null) {
            outCost.setZero();
        }
        if (!upgradeIsAvailableOn(slotName)) {
            return false;
        }

        SaveData saveData = API.get(SaveData.class);
        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        balanceFormulas.getSlotUpgradeCost(slotName, tmpSlotUpgradeCost);
        if (outCost != null) {
            outCost.set(tmpSlotUpgradeCost);
        }
        Cost cost = Cost.make(Currency.SC, tmpSlotUpgradeCost);

        saveData.performTransaction(cost, "trading_pass_worker_slot_upgrade", () -> {
            TradeActionRequestedEvent.fireUpgradeStation(slotName);
            saveData.upgradeSlot(slotName);
        });
        return true;
    }

    /**
     * Fills features in a fixed order: 16 scalars (four of them reserved), eight per station, then
     * two zero blocks of one value per station. That is 16 + 10 × stationCountMax values, 116 for
     * 10 stations, and it must match the model's input size exactly. The action mask is filled
     * last.
     */
    private void fillInputFromWorld(World world) {
        SaveData saveData = API.get(SaveData.class);
        LevelData levelData = resolveActiveTradeLevelData();
        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        BoosterManager boosterManager = API.get(BoosterManager.class);

        // The snapshot is refreshed first because both the perk features and the buy-perk mask
        // entry read it.
        resolvePerkSnapshot(levelData, saveData, perkSnapshot);
        float[] features = inferenceInput.getFeatures();
        int i = 0;

        features[i++] = 0f;
        features[i++] = toLog10(saveData.getSc());
        features[i++] = computeCollectableTipsLog10(world);
        // The count of pending tips, next to their summed value on the line above.
        features[i++] = world.getTipMap().size;
        features[i++] = perkSnapshot.unlockedCount;
        features[i++] = perkSnapshot.totalCount;
        features[i++] = perkSnapshot.nextCostLog10;
        // Profit and speed multipliers are raw values, unlike the money features, which are log10.
        features[i++] = boosterManager.getMulValue(GameParams.PROFIT_MUL.get());
        features[i++] = boosterManager.getMulValue(GameParams.SLOT_SPEED_MUL.get());
        balanceFormulas.getBaseEarnings(tmpIncomeRate);
        features[i++] = toLog10(tmpIncomeRate);
        features[i++] = getCustomersWaitingCount(world);
        features[i++] = levelData == null ? 0f : levelData.getSlots().size;

        // Reserved scalars, always zero.
        features[i++] = 0f;
        features[i++] = 0f;
        features[i++] = 0f;
        features[i++] = 0f;

        // Stations beyond the level's slot count, or beyond any level, are zero-filled so the
        // vector length stays fixed.
        int maxSlots = levelData == null ? 0 : levelData.getSlots().size;
        ObjectMap<String, SlotData> slotDataMap = world.getSceneParser() == null ? null : world.getSceneParser().getSlotNameMap();

        // Eight features per station; missing stations are zero-filled.
        for (int stationIndex = 0; stationIndex < stationCountMax; stationIndex++) {
            boolean exists = stationIndex < maxSlots && levelData != null;
            if (!exists) {
                for (int fi = 0; fi < 8; fi++) {
                    features[i++] = 0f;
                }
                continue;
            }

            // Per station: unlocked flag, level + 1, log upgrade cost, log unlock cost, log profit
            // per transaction, duration, busy flag and one zero.
            String slotName = levelData.getSlotNameByIndex(stationIndex);
            if (slotName == null) {
                for (int fi = 0; fi < 8; fi++) {
                    features[i++] = 0f;
                }
                continue;
            }

            boolean unlocked = saveData.slotUnlocked(slotName);
            features[i++] = unlocked ? 1f : 0f;
            // Adding one makes an unlocked level-0 slot read 1, distinct from the 0 used for
            // locked slots.
            features[i++] = unlocked ? (saveData.getSlotLevels().get(slotName, 0) + 1) : 0f;

            // The upgrade cost is 0 for locked or maxed slots, so only a purchasable upgrade gets
            // a real cost.
            if (unlocked && !saveData.isSlotMaxed(slotName)) {
                balanceFormulas.getSlotUpgradeCost(slotName, tmpSlotUpgradeCost);
                features[i++] = toLog10(tmpSlotUpgradeCost);
            } else {
                features[i++] = 0f;
            }

            if (!unlocked) {
                balanceFormulas.getSlotUnlockCost(slotName, tmpSlotUnlockCost);
                features[i++] = toLog10(tmpSlotUnlockCost);
            } else {
                features[i++] = 0f;
            }

            if (unlocked) {
                balanceFormulas.getSlotProfitPerTransaction(slotName, tmpSlotItemValue);
                features[i++] = toLog10(tmpSlotItemValue);
                // Duration is looked up by station index, unlike the other per-slot formulas,
                // which take the slot name.
                features[i++] = balanceFormulas.getSlotDuration(stationIndex);
            } else {
                features[i++] = 0f;
                features[i++] = 0f;
            }

            features[i++] = isSlotBusy(slotDataMap, slotName) ? 1f : 0f;
            features[i++] = 0f;
        }

        // Two trailing blocks of one zero per station.
        for (int stationIndex = 0; stationIndex < stationCountMax; stationIndex++) {
            features[i++] = 0f;
        }
        for (int stationIndex = 0; stationIndex < stationCountMax; stationIndex++) {
            features[i++] = 0f;
        }

        // Fails loudly if the layout and the model's input size disagree, instead of feeding the
        // model shifted features.
        if (i != features.length) {
            throw new IllegalStateException("Feature vector index mismatch: filled=" + i + " expected=" + features.length);
        }

        fillActionMask(saveData, levelData, world);
    }

    /**
     * Prefers the trade level and falls back to the current level; may still return null.
     */
    private LevelData resolveActiveTradeLevelData() {
        GameData gameData = GameData.get();
        LevelData levelData = gameData.getCurrentTradeLevelData();
        if (levelData == null) {
            levelData = gameData.getCurrentLevelData();
        }
        return levelData;
    }

    /**
     * Counts every mask entry equal to 1.
     */
    private int countLegalNonNoopActions(int[] actionMask) {
        int count = 0;
        for (int i = 0; i < actionMask.length; i++) {
            if (actionMask[i] != 1) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * Picks the legal id with the highest masked logit, skipping the no-op id. The strict
     * comparison keeps the lowest id on ties, and the result is -1 if nothing qualifies.
     */
    private int pickBestLegalNonNoopAction(int[] actionMask, int noopActionId) {
        int bestActionId = -1;
        float bestLogit = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < actionMask.length; i++) {
            if (actionMask[i] != 1) {
                continue;
            }
            if (i == noopActionId) {
                continue;
            }
            float logit = maskedLogitsScratch[i];
            if (logit > bestLogit) {
                bestLogit = logit;
                bestActionId = i;
            }
        }
        return bestActionId;
    }

    /**
     * For a mask of 1, 0, 1, 1 it produces "[0,2,3]".
     */
    private String buildLegalMaskSummary(int[] actionMask) {
        StringBuilder sb = new StringBuilder(64);
        sb.append('[');
        boolean first = true;
        for (int i = 0; i < actionMask.length; i++) {
            if (actionMask[i] != 1) {
                continue;
            }
            if (!first) {
                sb.append(',');
            }
            sb.append(i);
            first = false;
        }
        sb.append(']');
        return sb.toString();
    }

    private String actionName(int actionId) {
        if (actionId == ACTION_COLLECT_TIPS) {
            return "collect_tips";
        }
        if (actionId == ACTION_BUY_NEXT_PERK) {
            return "buy_next_perk";
        }
        if (isUnlockStationAction(actionId)) {
            return "unlock_station[" + toStationIndex(actionId) + "]";
        }
        if (isUpgradeStationAction(actionId)) {
            return "upgrade_station[" + toStationIndex(actionId) + "]";
        }
        return "unknown";
    }

    /**
     * Logs when the reason differs from the last one or 2000 ms have passed. The same reason at 0,
     * 1500 and 2100 ms is logged at 0 and 2100.
     */
    private void logNoActionReason(long now, String reason) {
        if (!BUILD_CONFIG_DATA.isDebugMode()) {
            return;
        }
        if (reason == null) {
            return;
        }
        boolean changed = !reason.equals(lastNoActionReason);
        boolean cooldownElapsed = now - lastNoActionLogMillis >= DECISION_LOG_COOLDOWN_MS;
        if (!changed && !cooldownElapsed) {
            return;
        }
        lastNoActionReason = reason;
        lastNoActionLogMillis = now;
        logRick(reason);
    }

    /**
     * 1 marks a legal action. Tips are legal when any tip is pending, the perk follows the
     * snapshot, and station entries beyond the level's slots, or with no slot name, are forced to
     * 0.
     */
    private void fillActionMask(SaveData saveData, LevelData levelData, World world) {
        int[] mask = inferenceInput.getActionMask();
        int maxSlots = levelData == null ? 0 : levelData.getSlots().size;

        mask[ACTION_COLLECT_TIPS] = world.getTipMap().size > 0 ? 1 : 0;
        mask[ACTION_BUY_NEXT_PERK] = perkSnapshot.canBuy ? 1 : 0;

        for (int stationIndex = 0; stationIndex < stationCountMax; stationIndex++) {
            int unlockActionId = unlockActionOffset + stationIndex;
            int upgradeActionId = upgradeActionOffset + stationIndex;
            if (levelData == null || stationIndex >= maxSlots) {
                mask[unlockActionId] = 0;
                mask[upgradeActionId] = 0;
                continue;
            }
            String slotName = levelData.getSlotNameByIndex(stationIndex);
            mask[unlockActionId] = slotName != null && saveData.canUnlockSlot(slotName) ? 1 : 0;
            mask[upgradeActionId] = slotName != null && saveData.canUpgradeSlot(slotName) ? 1 : 0;
        }
    }

    /**
     * Sums every pending tip; an empty map gives zero, which toLog10 maps to 0.
     */
    private float computeCollectableTipsLog10(World world) {
        tmpTipsValue.setZero();
        ObjectMap<OrderSlot, TipData> tipMap = world.getTipMap();
        for (ObjectMap.Entry<OrderSlot, TipData> entry : tipMap) {
            tmpTipsValue.add(entry.value.getValue());
        }
        return toLog10(tmpTipsValue);
    }

    /**
     * Counts customers in both the order queue and the collection queue of each order slot.
     */
    private int getCustomersWaitingCount(World world) {
        OrderSystem orderSystem = world.getOrderSystem();
        if (orderSystem == null) {
            return 0;
        }
        int sum = 0;
        Array<OrderSlot> orderSlots = world.getOrderSystem().orderSlots;
        for (int i = 0; i < orderSlots.size; i++) {
            OrderSlot orderSlot = orderSlots.get(i);
            sum += orderSlot.getCustomerQueue().size;
            sum += orderSlot.getCustomerCollectionQueue().size;
        }
        return sum;
    }

    /**
     * A slot is busy when any of its stations has a worker allocated; a missing map or slot counts
     * as idle.
     */
    private boolean isSlotBusy(ObjectMap<String, SlotData> slotDataMap, String slotName) {
        if (slotDataMap == null) {
            return false;
        }
        SlotData slotData = slotDataMap.get(slotName);
        if (slotData == null) {
            return false;
        }
        Array<StationData> stations = slotData.getStations();
        for (int i = 0; i < stations.size; i++) {
            if (stations.get(i).isWorkerAllocated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only COST perks are counted. The cost feature uses the first locked COST perk in list order,
     * while canBuy uses the policy-preferred target, so the two can describe different perks. All
     * fields are reset first, so a null level yields zeros and false.
     */
    private void resolvePerkSnapshot(LevelData levelData, SaveData saveData, PerkSnapshot snapshot) {
        snapshot.unlockedCount = 0;
        snapshot.totalCount = 0;
        snapshot.canBuy = false;
        snapshot.nextCostLog10 = 0f;
        if (levelData == null) {
            return;
        }

        Array<LevelPerkData> perks = levelData.getPerkList();
        ObjectSet<String> unlockedPerks = saveData.getLevelPerks();
        LevelPerkData nextPerk = findNextCostPerk(levelData, unlockedPerks);
        LevelPerkData preferredPerk = resolvePerkActionTarget(levelData, saveData);
        for (int i = 0; i < perks.size; i++) {
            LevelPerkData perk = perks.get(i);
            if (perk.getPerkType() == LevelPerkData.PerkType.COST) {
                snapshot.totalCount++;
                if (unlockedPerks.contains(perk.getName())) {
                    snapshot.unlockedCount++;
                }
            }
        }

        if (nextPerk != null) {
            tmpPerkCost.set(GameLogic.getPerkUnlockPrice(nextPerk));
            snapshot.nextCostLog10 = toLog10(tmpPerkCost);
        }

        snapshot.canBuy = canBuyPerk(saveData, preferredPerk);
    }

    /**
     * Returns the first COST perk in list order whose name is not in the unlocked set, or null
     * when all are unlocked.
     */
    private LevelPerkData findNextCostPerk(LevelData levelData, ObjectSet<String> unlockedPerks) {
        if (levelData == null) {
            return null;
        }
        Array<LevelPerkData> perks = levelData.getPerkList();
        for (int i = 0; i < perks.size; i++) {
            LevelPerkData perk = perks.get(i);
            if (perk.getPerkType() != LevelPerkData.PerkType.COST) {
                continue;
            }
            if (unlockedPerks.contains(perk.getName())) {
                continue;
            }
            return perk;
        }
        return null;
    }

    /**
     * The quest policy's preferred perk wins; otherwise the next locked COST perk in list order is
     * used.
     */
    private LevelPerkData resolvePerkActionTarget(LevelData levelData, SaveData saveData) {
        LevelPerkData preferred = questPriorityPolicy.resolvePreferredCostPerk(levelData, saveData);
        if (preferred != null) {
            return preferred;
        }
        if (saveData == null) {
            return null;
        }
        return findNextCostPerk(levelData, saveData.getLevelPerks());
    }

    /**
     * True only when a target exists and its unlock price, written into tmpPerkCost, is affordable
     * in SC.
     */
    private boolean canBuyPerk(SaveData saveData, LevelPerkData nextPerk) {
        if (saveData == null || nextPerk == null) {
            return false;
        }
        tmpPerkCost.set(GameLogic.getPerkUnlockPrice(nextPerk));
        if (saveData.canAffordSC(tmpPerkCost)) {
            return true;
        }
        return false;
    }

    /**
     * Treats the number as mantissa times ten to the exponent, so mantissa 2.5 with exponent 3
     * gives log10(2.5) + 3 ≈ 3.398. Null, zero and negative mantissas all give 0, the same as a
     * value of exactly 1.
     */
    private float toLog10(BigNumber value) {
        if (value == null) {
            return 0f;
        }
        double mantissa = value.getMantissa().get();
        if (mantissa <= 0d) {
            return 0f;
        }
        long exponent = value.getExponent().get();
        return (float) (Math.log10(mantissa) + exponent);
    }

    /**
     * Every timing field is compared against this platform clock.
     */
    private long nowMillis() {
        return API.get(PlatformUtils.class).Misc().currentTimeMillis();
    }

    private static void logRick(String message) {
        if (!BUILD_CONFIG_DATA.isDebugMode()) {
            return;
        }
    }

    /**
     * One instance is reused and refreshed on each inference, so its values describe only the
     * latest world state.
     */
    private static final class PerkSnapshot {
        private int unlockedCount;
        private int totalCount;
        private float nextCostLog10;
        private boolean canBuy;
    }
}
