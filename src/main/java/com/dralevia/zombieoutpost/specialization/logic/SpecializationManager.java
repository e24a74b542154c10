/*
 * Runs a player's class specialization: picking one class, spending class dice to accept a pending
 * roll into permanent stat boosts, rerolling that pending roll, and resetting the build for a
 * partial refund. Each public "try" method writes the count and sku into a reused Cost object and
 * passes it to SaveData.performTransaction along with the private method that changes state. All
 * state lives in the SpecializationSaveData from getSave(), including the pending SpecRollBuffer.
 * Roll values come from config formulas driven by rollPoints, quality and per-stat multipliers.
 * The scratch map tempStatMap is shared by rollStat and getContribution, so a returned
 * contribution map is overwritten by the next roll or contribution call.
 */
package com.dralevia.zombieoutpost.specialization.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.protectedint.ProtectedObjectDoubleMap;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ClassSelectEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.specialization.data.SpecRollBuffer;
import com.dralevia.zombieoutpost.specialization.data.SpecRollQuality;
import com.dralevia.zombieoutpost.specialization.data.SpecializationData;
import com.dralevia.zombieoutpost.specialization.data.SpecializationSaveData;
import com.dralevia.zombieoutpost.specialization.data.SpecsGameData;
import com.dralevia.zombieoutpost.specialization.events.SpecializationAcceptEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationBuildResetEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationRerollAllEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationRerollStatEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationSelectedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpecializationManager implements EventListener {
    /**
     * shouldUseSimpleRollButtons stays true while fewer than this many rolls have been accepted
     * over the player's lifetime.
     */
    private static final int SIMPLE_ROLL_UI_LIFETIME_ROLLS = 20;
    private static final Logger log = LoggerFactory.getLogger(SpecializationManager.class);

    /**
     * Scratch map that is cleared and refilled on each use; getContribution hands this same
     * instance to callers, so they must copy it before any later rollStat or getContribution call.
     */
    private final ObjectFloatMap<MStat> tempStatMap = new ObjectFloatMap<>();
    /**
     * Scratch list for rollQuality; position i holds the weight of getRollQualities().get(i), so
     * the picked index maps straight back to a quality.
     */
    private final FloatArray weights = new FloatArray();
    private final DitchedTicketsManager ditchedTicketsManager = new DitchedTicketsManager();
    /**
     * These Cost objects are reused, not rebuilt: each try method and cost getter overwrites the
     * count. acceptCostObject also gets its sku switched between "accept" and "roll" depending on
     * the caller.
     */
    private final Cost<ICurrency> acceptCostObject = Cost.make(CustomCurrency.CLASS_DICE, 0);
    private final Cost<ICurrency> reRollAllCostObject = Cost.make(CustomCurrency.CLASS_DICE, 0);
    private final Cost<ICurrency> reRollStatCostObject = Cost.make(CustomCurrency.CLASS_DICE, 0);
    private final Cost<ICurrency> resetCostObject = Cost.make(Currency.HC, 0);

    public DitchedTicketsManager getDitchedTicketsManager() {
        return ditchedTicketsManager;
    }

    /**
     * Only the reset cost gets its sku here, because no other path changes it; the other skus are
     * set per call.
     */
    public SpecializationManager() {
        resetCostObject.setSku("class_reset");
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    public Cost<ICurrency> getAcceptCostObject() {
        return acceptCostObject;
    }

    public Cost<ICurrency> getReRollAllCostObject() {
        return reRollAllCostObject;
    }

    public Cost<ICurrency> getReRollStatCostObject() {
        return reRollStatCostObject;
    }

    public Cost<ICurrency> getResetCostObject() {
        return resetCostObject;
    }

    public static SpecializationSaveData getSave() {
        return API.get(SaveData.class).get().getMissionsData().getSpecsSaveData();
    }

    public static SpecsGameData getConfig() {
        return GameData.get().getSpecsGameData();
    }

    /**
     * Returns the stat with the strictly highest bias weight, so on a tie the first entry in
     * iteration order wins; returns null when no weight is above 0.
     */
    public static MStat getBiggestBiasStat(String specId) {
        MStat biased = null;
        float highest = 0f;
        for (ObjectFloatMap.Entry<MStat> entry : getConfig().getSpec(specId).getRollBias()) {
            if (entry.value > highest) {
                highest = entry.value;
                biased = entry.key;
            }
        }
        return biased;
    }

    /**
     * Needs the feature unlocked, a known id and no current class; picking the same class again
     * returns silently, while a different one is logged and refused, so switching requires
     * resetBuild first.
     */
    public void selectSpecialization(String specId) {
        if (!featureUnlocked()) {
            log.error("Specs: Tried to pick {} before feature unlock", specId);
            return;
        }

        SpecializationData specializationData = getConfig().getSpec(specId);
        if (specializationData == null) {
            log.error("Specs: Tried to pick an unknown specialization {}", specId);
            return;
        }

        SpecializationSaveData specsSaveData = getSave();
        String existingSpecId = specsSaveData.getSpecName();
        if (existingSpecId != null) {
            if (existingSpecId.equals(specId)) {
                return;
            }
            log.error("Specs: Tried to pick {} while {} is already selected", specId, existingSpecId);
            return;
        }

        // Every progress counter and the boosts are wiped so a new class starts from zero, and the
        // data is saved before the events fire.
        specsSaveData.setSpecName(specializationData.getId());
        specsSaveData.setRollPoints(0);
        specsSaveData.setRerolls(0);
        specsSaveData.setRerollTicketsSpent(0);
        specsSaveData.setTicketsSpent(0);
        specsSaveData.getBoosts().clear();
        specsSaveData.getRollBuffer().clear();
        API.get(SaveData.class).save();

        SpecializationSelectedEvent.fire();
        ClassSelectEvent.fire(specId);
    }

    /**
     * One-shot grant; the claimed flag is set before the amount check, so a zero or negative
     * configured amount still marks it claimed and saves, and it never runs twice.
     */
    public void grantTutorialClassDiceOnFirstDialogOpen() {
        SpecializationSaveData specsSaveData = getSave();
        if (specsSaveData.isTutorialGrantClaimed()) {
            return;
        }

        specsSaveData.setTutorialGrantClaimed(true);

        int amount = getConfig().getTutorialGrantAmount();
        if (amount <= 0) {
            API.get(SaveData.class).save();
            return;
        }

        CurrencyPayload customPayload = new CurrencyPayload();
        customPayload.setType(CustomCurrency.CLASS_DICE);
        customPayload.setCurrencyAmount(amount);
        customPayload.setForceAdd(true);

        RewardPayload payload = new RewardPayload();
        payload.getRewards().add(customPayload);
        payload.setOrigin("spec_tutorial_grant");
        payload.setOriginType("tutorial");

        API.get(TransactionManager.class).grantReward(payload, null, false, true);
    }

    public void tryToAcceptAndRoll() {
        // Checking the cap before paying keeps dice from being charged when no accept can happen;
        // acceptAndRoll checks again in case state changed.
        if (reachedRollCap()) {
            log.error("Specs: Tried to roll but roll cap reached");
            return;
        }

        SpecsGameData specsGameData = getConfig();
        int amountToTakeTicketsFor = specsGameData.getAcceptCost();
        acceptCostObject.setCount(amountToTakeTicketsFor);
        acceptCostObject.setSku("accept");

        API.get(SaveData.class).performTransaction(acceptCostObject, "accept", this::acceptAndRoll);
    }

    /**
     * The roll point is added before any roll, so a roll made here already uses the new rollPoints
     * in getBaseValue. If the buffer is empty, a roll fills it first so there is always something
     * to accept. The buffer value is then added to that stat's boost.
     */
    public void acceptAndRoll() {
        if (!pickedSpecialization()) {
            log.error("Specs: Tried to accept without picking a specialization");
            return;
        }
        if (reachedRollCap()) {
            log.error("Specs: Tried to accept while at roll cap");
            return;
        }
        addRollPoint();
        addSpentTickets();
        incrementLifetimeAcceptedRolls();

        SpecRollBuffer buffer = getSave().getRollBuffer();
        if (buffer.isEmpty()) {
            roll();
        }
        MStat stat = buffer.getStat();
        float basePoints = buffer.getValue();
        getSave().getBoosts().getAndIncrement(stat, 0, basePoints);

        // Example: with a cap of 3 and rollPoints at 2, addRollPoint brings it to 3, so no new
        // roll is made and the buffer keeps the values just accepted.
        if (!reachedRollCap()) {
            roll();
        }

        SpecializationAcceptEvent.fire();
    }

    /**
     * Pays the accept cost under sku "roll" to create the first pending roll only; unlike
     * accepting, it adds no roll point and no spent tickets.
     */
    public void tryToRollFirstBuffer() {
        if (!pickedSpecialization()) {
            log.error("Specs: Tried to roll first buffer without picking a specialization");
            return;
        }
        SpecRollBuffer buffer = getSave().getRollBuffer();
        if (!buffer.isEmpty()) {
            log.error("Specs: Tried to roll first buffer while buffer already exists");
            return;
        }

        SpecsGameData specsGameData = getConfig();
        int amountToTakeTicketsFor = specsGameData.getAcceptCost();
        acceptCostObject.setCount(amountToTakeTicketsFor);
        acceptCostObject.setSku("roll");

        API.get(SaveData.class).performTransaction(acceptCostObject, "", this::rollFirstBuffer);
    }

    /**
     * Repeats the checks from tryToRollFirstBuffer because the state may change between the
     * request and the transaction callback.
     */
    private void rollFirstBuffer() {
        if (!pickedSpecialization()) {
            return;
        }
        SpecRollBuffer buffer = getSave().getRollBuffer();
        if (!buffer.isEmpty()) {
            return;
        }
        randomiseBuffer();
        SpecializationRerollAllEvent.fire();
    }

    private void roll() {
        if (!pickedSpecialization()) {
            return;
        }
        randomiseBuffer();
    }

    private static boolean pickedSpecialization() {
        SpecializationSaveData specsSaveData = getSave();
        return pickedSpecialization(specsSaveData);
    }

    private static boolean pickedSpecialization(SpecializationSaveData specsSaveData) {
        return specsSaveData.getSpecName() != null;
    }

    /**
     * Example of the rebuild: rerolls 5, legacy cost 2 and spentCost 3 give rerollTicketsSpent 10,
     * then 13, and rerolls becomes 6. Clamping the legacy cost to 0 keeps a negative config value
     * from producing a negative total.
     */
    private void incrementRerolls(int spentCost) {
        SpecializationSaveData specsSaveData = getSave();
        // A negative value means the counter was never tracked; rebuild it from the reroll count
        if (specsSaveData.getRerollTicketsSpent() < 0) {
            int legacyRollCost = Math.max(0, getConfig().getLegacyRollCost());
            specsSaveData.setRerollTicketsSpent(specsSaveData.getRerolls() * legacyRollCost);
        }
        specsSaveData.setRerolls(specsSaveData.getRerolls() + 1);
        specsSaveData.setRerollTicketsSpent(specsSaveData.getRerollTicketsSpent() + spentCost);
    }

    private void incrementLifetimeAcceptedRolls() {
        SpecializationSaveData specsSaveData = getSave();
        specsSaveData.setLifetimeAcceptedRolls(specsSaveData.getLifetimeAcceptedRolls() + 1);
    }

    public void tryToRollStat() {
        SpecsGameData specsGameData = getConfig();
        int amountToTakeTicketsFor = specsGameData.getRerollStatCost();
        reRollStatCostObject.setCount(amountToTakeTicketsFor);
        reRollStatCostObject.setSku("re_roll_stat");
        API.get(SaveData.class).performTransaction(reRollStatCostObject, "", this::reRollStat);
    }

    /**
     * Keeps the buffer's quality index, draws a different stat by excluding the current one, and
     * rescales the value between the two stats' multipliers. Example: a value of 1.2 with an old
     * multiplier of 2 and a new one of 0.5 becomes 0.3.
     */
    private void reRollStat() {
        if (!pickedSpecialization()) {
            return;
        }
        incrementRerolls(getConfig().getRerollStatCost());
        SpecRollBuffer buffer = getSave().getRollBuffer();
        MStat stat = buffer.getStat();
        MStat newStat = rollStat(stat);
        float value = remapFinalValueForStatChange(getCurrentSpecData(), stat, newStat, buffer.getValue());
        updateBuffer(newStat, value, buffer.getQualityIndex());
        SpecializationRerollStatEvent.fire();
    }

    public void tryToRollAll() {
        SpecsGameData specsGameData = getConfig();
        int amountToTakeTicketsFor = specsGameData.getRerollAllCost();
        reRollAllCostObject.setCount(amountToTakeTicketsFor);
        reRollAllCostObject.setSku("re_roll");

        API.get(SaveData.class).performTransaction(reRollAllCostObject, "", this::reRollAll);
    }

    /**
     * Unlike reRollStat, this draws a new quality, stat and value together.
     */
    private void reRollAll() {
        if (!pickedSpecialization()) {
            return;
        }
        incrementRerolls(getConfig().getRerollAllCost());
        randomiseBuffer();
        SpecializationRerollAllEvent.fire();
    }

    private MStat rollStat() {
        return rollStat(null);
    }

    /**
     * Copies the current class's bias weights into tempStatMap, leaving out excludeStat by
     * reference, then draws from them by weight; a null excludeStat leaves every stat in.
     */
    private MStat rollStat(MStat excludeStat) {
        ObjectFloatMap<MStat> rollBias = getCurrentSpecData().getRollBias();
        tempStatMap.clear();
        for (ObjectFloatMap.Entry<MStat> entry : rollBias) {
            MStat stat = entry.key;
            float weight = entry.value;
            if (stat == excludeStat) {
                continue;
            }
            tempStatMap.put(stat, weight);
        }
        return MiscUtils.pickWeighted(tempStatMap);
    }

    /**
     * The mission level is cast to int, so a fractional level counts only once its whole part
     * reaches the unlock level.
     */
    public static boolean featureUnlocked() {
        return (int) API.get(SaveData.class).get().getMissionsData().getLevel() >= getConfig().getUnlockLevel();
    }

    public static ObjectFloatMap<MStat> getContribution() {
        return getContribution(getSave());
    }

    /**
     * Total stat bonus equals the class's fixed stat bonuses, plus the accepted boosts, plus the
     * pending buffer value. Example: bonuses {DMG: 5}, boosts {DMG: 1.5} and buffer DMG 0.4 give
     * DMG 6.9. Even in this static form it writes into the registered manager's scratch map.
     */
    public static ObjectFloatMap<MStat> getContribution(SpecializationSaveData specsSaveData) {
        SpecializationManager specializationManager = API.get(SpecializationManager.class);
        ObjectFloatMap<MStat> contribution = specializationManager.tempStatMap;
        contribution.clear();
        if (!pickedSpecialization(specsSaveData)) {
            return contribution;
        }

        SpecializationData specializationData = getSpecData(specsSaveData);
        if (specializationData != null) {
            contribution.putAll(specializationData.getStatBonuses());
        }

        for (ProtectedObjectDoubleMap.Entry<MStat> boost : specsSaveData.getBoosts()) {
            contribution.getAndIncrement(boost.key, 0f, boost.value.getAsFloat());
        }
        SpecRollBuffer buffer = specsSaveData.getRollBuffer();
        MStat stat = buffer.getStat();
        float value = buffer.getValue();
        if (stat != null) {
            float before = contribution.get(stat, 0f);
            contribution.put(stat, before + value);
        }
        return contribution;
    }

    /**
     * The base value comes from rollPoints, passes through the final-value formula with the
     * quality multiplier, is divided by 100, and is scaled by the class's per-stat multiplier.
     * Example: if the formula yields 120, getFinalValue gives 1.2, and a per-stat multiplier of
     * 1.5 makes the roll 1.8.
     */
    private float rollValue(MStat stat, SpecRollQuality quality) {
        return getFinalValue(getBaseValue(), quality.getMul()) * getFinalValueMul(getCurrentSpecData(), stat);
    }

    private void addRollPoint() {
        SpecializationSaveData specsSaveData = getSave();
        int level = (int) API.get(SaveData.class).get().getMissionsData().getLevel();
        int rollPointCap = getRollPointCap(level);
        // Clamping to the cap for the current level means a level below unlock (cap 0) keeps
        // rollPoints at 0.
        specsSaveData.setRollPoints(Math.min(rollPointCap, specsSaveData.getRollPoints() + 1));
    }

    private void addSpentTickets() {
        SpecializationSaveData specsSaveData = getSave();
        SpecsGameData specsGameData = getConfig();
        specsSaveData.setTicketsSpent(specsSaveData.getTicketsSpent() + specsGameData.getAcceptCost());
    }

    /**
     * Quality is drawn first, then the stat, because the value depends on both.
     */
    private void randomiseBuffer() {
        SpecRollQuality quality = rollQuality();
        MStat stat = rollStat();
        float value = rollValue(stat, quality);
        updateBuffer(stat, value, quality.getIndex());
    }

    private void updateBuffer(MStat stat, float value, int qualityIndex) {
        SpecRollBuffer buffer = getSave().getRollBuffer();
        buffer.setStat(stat);
        buffer.setValue(value);
        buffer.setQualityIndex(qualityIndex);

        // Every change to the buffer, from any roll path, is pushed through RemoteSaveDataManager.
        RemoteSaveDataManager.updateUserSpecialization();
    }

    /**
     * Returns 0 below the unlock level. Otherwise the formula result at that level is rounded and
     * clamped to 0..maxRollPoints. Example: 7.6 rounds to 8, and with a max of 5 the cap is 5.
     */
    private static int getRollPointCap(int level) {
        SpecsGameData specsGameData = getConfig();
        if (level < specsGameData.getUnlockLevel()) {
            return 0;
        }
        Formula rollPointCapFormula = specsGameData.getRollPointCapFormula();
        int maxPoints = specsGameData.getMaxRollPoints();
        return MathUtils.clamp(MathUtils.round(rollPointCapFormula.setVariable("level",
                level).evaluateToFloat()), 0, maxPoints);
    }

    public static int getCurrentRollPointCap() {
        int level = (int) API.get(SaveData.class).get().getMissionsData().getLevel();
        return getRollPointCap(level);
    }

    private SpecRollQuality rollQuality() {
        Array<SpecRollQuality> rollQualities = getConfig().getRollQualities();
        weights.clear();
        for (int i = 0; i < rollQualities.size; i++) {
            SpecRollQuality rollQuality = rollQualities.get(i);
            weights.add(rollQuality.getWeight());
        }

        // pickWeighted returns a position in weights, which lines up with rollQualities because
        // both are filled in the same loop.
        int index = MiscUtils.pickWeighted(weights);
        return rollQualities.get(index);
    }

    public static SpecializationData getCurrentSpecData() {
        SpecializationSaveData specsSaveData = getSave();
        return getSpecData(specsSaveData);
    }

    public static boolean hasChosenSpecialization() {
        SpecializationSaveData specsSaveData = getSave();
        return hasChosenSpecialization(specsSaveData);
    }

    public static boolean hasChosenSpecialization(SpecializationSaveData specsSaveData) {
        return specsSaveData.getSpecName() != null;
    }

    /**
     * Returns null when no class is chosen, and also when the stored id is not in the config.
     */
    public static SpecializationData getSpecData(SpecializationSaveData specsSaveData) {
        if (!hasChosenSpecialization(specsSaveData)) {
            return null;
        }
        String id = specsSaveData.getSpecName();
        return GameData.get().getSpecsGameData().getSpec(id);
    }

    /**
     * The refund is paid in class dice, sized from ticketsSpent through the refund formula.
     */
    private RewardPayload generateResetBuildPayload() {
        int refundAmount = getRefundAmount();
        log.error("Refund amount: {}", refundAmount);
        CurrencyPayload payload = new CurrencyPayload();
        payload.setType(CustomCurrency.CLASS_DICE);
        payload.setCurrencyAmount(refundAmount);
        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.getRewards().add(payload);
        rewardPayload.setOriginType("reward");
        rewardPayload.setOrigin("class_reset");

        return rewardPayload;
    }

    /**
     * The reset is paid in HC at a price that depends on how many resets came before; the sku
     * "class_reset" comes from the constructor.
     */
    public void tryResetBuild() {
        if (!pickedSpecialization()) {
            return;
        }
        long amountToTakeTicketsFor = getResetCost();
        resetCostObject.setCount(amountToTakeTicketsFor);
        API.get(SaveData.class).performTransaction(resetCostObject, "class_reset", () -> resetBuild());
    }

    public void resetBuild() {
        // The refund payload must be built before ticketsSpent is zeroed below, or the refund
        // formula would see 0 tickets.
        RewardPayload resetBuildPayload = generateResetBuildPayload();

        API.get(TransactionManager.class).grantReward(resetBuildPayload, () -> {});

        SpecializationSaveData specsSaveData = getSave();
        specsSaveData.setSpecName(null);
        specsSaveData.setRollPoints(0);
        specsSaveData.setRerolls(0);
        specsSaveData.setRerollTicketsSpent(0);
        specsSaveData.setTicketsSpent(0);
        specsSaveData.getBoosts().clear();
        specsSaveData.getRollBuffer().clear();
        // totalBuildResets survives the wipe and goes up, so the next getResetCost sees a higher
        // count; lifetimeAcceptedRolls and the tutorial flag are left untouched.
        specsSaveData.setTotalBuildResets(specsSaveData.getTotalBuildResets() + 1);

        SpecializationBuildResetEvent.fire();
    }

    /**
     * The shared formula object is given the current reset count as "resets" before evaluating.
     */
    public static long getResetCost() {
        SpecializationSaveData specsSaveData = getSave();
        SpecsGameData config = getConfig();
        int totalBuildResets = specsSaveData.getTotalBuildResets();
        Formula resetCostFormula = config.getResetCostFormula();
        resetCostFormula.setVariable("resets", (float) totalBuildResets);
        return resetCostFormula.evaluateToLong();
    }

    /**
     * The formula receives ticketsSpent and the configured percentage; a negative result is raised
     * to 0.
     */
    public static int getRefundAmount() {
        SpecializationSaveData specsSaveData = getSave();
        SpecsGameData config = getConfig();
        Formula refundFormula = config.getRefundFormula();
        refundFormula.setVariable("ticketsSpent", (float) specsSaveData.getTicketsSpent());
        refundFormula.setVariable("refundPercent", config.getRefundPercent() );
        int refund = refundFormula.evaluateToInt();
        return Math.max(0, refund);
    }

    public static float getRefundPercent() {
        return getConfig().getRefundPercent();
    }

    /**
     * A negative formula result is raised to 0 before rounding to the nearest int.
     */
    private static int getBaseValue() {
        SpecializationSaveData specsSaveData = getSave();
        SpecsGameData config = getConfig();
        int pointsSpent = specsSaveData.getRollPoints();
        Formula baseValueFormula = config.getBaseValueFormula();
        baseValueFormula.setVariable("rollPoints", (float) pointsSpent);
        float rawFormulaResult = Math.max(0f, baseValueFormula.evaluateToFloat());
        return MathUtils.round(rawFormulaResult);
    }

    /**
     * The formula result is read as a percentage, so 150 becomes 1.5; a negative result becomes 0.
     */
    public static float getFinalValue(float baseValue, float qualityMul) {
        Formula finalValueFormula = getConfig().getFinalValueFormula();
        finalValueFormula.setVariable("baseValue", baseValue);
        finalValueFormula.setVariable("qualityMul", qualityMul);
        float rawFormulaResult = Math.max(0f, finalValueFormula.evaluateToFloat());
        return rawFormulaResult / 100f;
    }

    /**
     * Falls back to 1 when there is no class data, no stat, or no configured multiplier for the
     * stat, so the value stays unchanged.
     */
    private static float getFinalValueMul(SpecializationData specializationData, MStat stat) {
        if (specializationData == null || stat == null) {
            return 1f;
        }
        return specializationData.getFinalValueMul().get(stat, 1f);
    }

    // Rescales a value rolled for oldStat so it keeps its quality when moved to newStat
    private static float remapFinalValueForStatChange(SpecializationData specializationData, MStat oldStat, MStat newStat, float value) {
        float oldMul = getFinalValueMul(specializationData, oldStat);
        // The zero check avoids a float division that would otherwise give Infinity or NaN; the
        // value is set to 0 instead.
        if (oldMul == 0f) {
            log.error("Specs: Tried to remap final value from {} to {} with zero old multiplier", oldStat, newStat);
            return 0f;
        }
        return value / oldMul * getFinalValueMul(specializationData, newStat);
    }

    /**
     * Below the unlock level the cap is 0, so this is always true there and blocks accepting.
     */
    private boolean reachedRollCap() {
        return getSave().getRollPoints() >= getCurrentRollPointCap();
    }

    /**
     * Refreshes the count from config but keeps whatever sku was last set, so it stays in step
     * with tryToRollAll.
     */
    public Cost<ICurrency> getReRollCost() {
        SpecsGameData specsGameData = getConfig();
        int amountToTakeTicketsFor = specsGameData.getRerollAllCost();
        reRollAllCostObject.setCount(amountToTakeTicketsFor);

        return reRollAllCostObject;
    }

    /**
     * Same as getReRollCost, but for the single-stat reroll object.
     */
    public Cost<ICurrency> getReRollStatCost() {
        SpecsGameData specsGameData = getConfig();
        int amountToTakeTicketsFor = specsGameData.getRerollStatCost();
        reRollStatCostObject.setCount(amountToTakeTicketsFor);

        return reRollStatCostObject;
    }

    /**
     * Refreshes only the count; the sku stays "accept" or "roll", whichever try method ran last.
     */
    public Cost<ICurrency> getAcceptCost() {
        SpecsGameData specsGameData = getConfig();
        int amountToTakeTicketsFor = specsGameData.getAcceptCost();
        acceptCostObject.setCount(amountToTakeTicketsFor);

        return acceptCostObject;
    }

    public static boolean hasAnyRolledStats() {
        SpecRollBuffer buffer = getSave().getRollBuffer();
        // A missing buffer counts as nothing rolled, the same as an empty one.
        if (buffer == null) {
            return false;
        }
        return !buffer.isEmpty();
    }

    public static int getLifetimeAcceptedRolls() {
        return getSave().getLifetimeAcceptedRolls();
    }

    public static boolean shouldUseSimpleRollButtons() {
        return getLifetimeAcceptedRolls() < SIMPLE_ROLL_UI_LIFETIME_ROLLS;
    }

}
