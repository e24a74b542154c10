/*
 * Holds the event's balance tables and derives slot costs, profits, durations, stage and tier
 * progress and gem prices from them. loadFromXml reads the root's version attribute and hands the
 * element to the reader registered for that version; each reader is built with a reference to this
 * object. It then gives stationsData an empty default if it is still null. Per-slot arrays are
 * indexed by slot, and the IInjectableBalance overrides clamp slot indices above 4 before
 * delegating to the calculate methods. BigNumber results are written into a caller-supplied dest
 * and returned, and pooled temporaries are freed before each method returns.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.logic.IInjectableBalance;
import com.dralevia.zombieoutpost.logic.lte.ASMStarLevelRewardData;
import com.dralevia.zombieoutpost.logic.lte.awesome.asmfile.AASMBReader;
import com.dralevia.zombieoutpost.logic.lte.awesome.asmfile.BReaderV1;
import com.dralevia.zombieoutpost.logic.lte.awesome.asmfile.BReaderV2;
import com.dralevia.zombieoutpost.logic.lte.awesome.asmfile.BReaderV3;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ASMStationData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.AsmBoostData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.AsmScavengerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.logic.quests.asm.ASMQuestsData;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public class ASMLteBalance implements IInjectableBalance {

    private BigNumber maxSC;
    /**
     * Unlock price per slot, read directly by calculateUnlockCost with no formula applied.
     */
    private Array<BigNumber> unlocksPrices;

    public BigNumber getMaxSC() {
        return maxSC;
    }

    public void setMaxSC(BigNumber maxSC) {
        this.maxSC = maxSC;
    }

    public Array<BigNumber> getUnlocksPrices() {
        return unlocksPrices;
    }

    public void setUnlocksPrices(Array<BigNumber> unlocksPrices) {
        this.unlocksPrices = unlocksPrices;
    }

    // ----------------------------
    // Fields derived from attributes
    // ----------------------------
    private Array<BigNumber> upgradeCostScale;
    private Array<BigNumber> upgradeCostOffset;
    private Array<BigNumber> upgradeCostMultiplier;
    private Array<Float> upgradeGrowthRates;
    /**
     * One row per slot and one multiplier per star; getStarMulFromMatrix multiplies the first N
     * entries of a row, so a row needs as many entries as that slot's row of star thresholds,
     * since the star index can equal that row's size.
     */
    private Array<Array<BigNumber>> starMul;
    private Array<BigNumber> profitBaseStep;
    private Array<Float> durations;

    /**
     * A is the scale term of the upgrade-cost formula, multiplied by growth raised to the level.
     */
    public Array<BigNumber> getA() {
        return upgradeCostScale;
    }

    public void setA(Array<BigNumber> upgradeCostScale) {
        this.upgradeCostScale = upgradeCostScale;
    }

    /**
     * B is the offset added after scaling in the upgrade-cost formula.
     */
    public Array<BigNumber> getB() {
        return upgradeCostOffset;
    }

    public void setB(Array<BigNumber> upgradeCostOffset) {
        this.upgradeCostOffset = upgradeCostOffset;
    }

    /**
     * C multiplies the whole scaled-plus-offset sum in the upgrade-cost formula.
     */
    public Array<BigNumber> getC() {
        return upgradeCostMultiplier;
    }

    public void setC(Array<BigNumber> upgradeCostMultiplier) {
        this.upgradeCostMultiplier = upgradeCostMultiplier;
    }

    /**
     * GR is the per-slot growth base raised to the current level in the upgrade-cost formula.
     */
    public Array<Float> getGR() {
        return upgradeGrowthRates;
    }

    public void setGR(Array<Float> upgradeGrowthRates) {
        this.upgradeGrowthRates = upgradeGrowthRates;
    }

    public Array<Array<BigNumber>> getStarMul() {
        return starMul;
    }

    public void setStarMul(Array<Array<BigNumber>> starMul) {
        this.starMul = starMul;
    }

    public Array<BigNumber> getProfitBaseStep() {
        return profitBaseStep;
    }

    public void setProfitBaseStep(Array<BigNumber> profitBaseStep) {
        this.profitBaseStep = profitBaseStep;
    }

    public Array<Float> getDurations() {
        return durations;
    }

    public void setDurations(Array<Float> durations) {
        this.durations = durations;
    }

    // ----------------------------
    // Star Levels
    // ----------------------------
    /**
     * Star level thresholds stored as an Array of IntArrays, each entry is a line.
     * e.g. [ [1,2,3,5,10], [30,40,50,60,70], ...]
     * Then we pick line[ instanceForUpgrade ].
     */
    private Array<IntArray> starLevelsDoubleArray;

    public void setStarLevelsDoubleArray(Array<IntArray> starLevelsDoubleArray) {
        this.starLevelsDoubleArray = starLevelsDoubleArray;
    }

    // Manager data
    private Array<ManagerData> managers;
    /**
     * Keyed by manager id; managerCardToGem calls getType on the lookup result directly, so each
     * id passed there must be present.
     */
    private ObjectMap<String, ManagerData> managerLookup;

    // Custom quest reward data
    private ObjectMap<String, RewardPayload> customQuestRewards;

    // Station data
    private Array<ASMStationData> stationsData;

    public Array<ManagerData> getManagers() {
        return managers;
    }

    public void setManagers(Array<ManagerData> managers) {
        this.managers = managers;
    }

    public ObjectMap<String, ManagerData> getManagerLookup() {
        return managerLookup;
    }

    public void setManagerLookup(ObjectMap<String, ManagerData> managerLookup) {
        this.managerLookup = managerLookup;
    }

    public ObjectMap<String, RewardPayload> getCustomQuestRewards() {
        return customQuestRewards;
    }

    public void setCustomQuestRewards(ObjectMap<String, RewardPayload> customQuestRewards) {
        this.customQuestRewards = customQuestRewards;
    }

    public Array<ASMStationData> getStationsData() {
        return stationsData;
    }

    public void setStationsData(Array<ASMStationData> stationsData) {
        this.stationsData = stationsData;
    }


    // cumulative total spent SC thresholds per stage
    private Array<BigNumber> stages;

    public Array<BigNumber> getStages() {
        return stages;
    }

    public void setStages(Array<BigNumber> stages) {
        this.stages = stages;
    }

    private ASMQuestsData asmQuestsData;

    public ASMQuestsData getAsmQuestsData() {
        return asmQuestsData;
    }

    public void setAsmQuestsData(ASMQuestsData asmQuestsData) {
        this.asmQuestsData = asmQuestsData;
    }

    private XmlReader.Element offersXml;

    public XmlReader.Element getOffersXml() {
        return offersXml;
    }

    public void setOffersXml(XmlReader.Element offersXml) {
        this.offersXml = offersXml;
    }

    private XmlReader.Element chestsXml;

    public XmlReader.Element getChestsXml() {
        return chestsXml;
    }

    public void setChestsXml(XmlReader.Element chestsXml) {
        this.chestsXml = chestsXml;
    }

    private int qcExpectedDuration;
    private int qcMinutesPerQuest;
    private float qcManagerCardsPerHour;
    private float qcRenovationCardsPerHour;
    private float qcUCPerHour;

    public int getQcExpectedDuration() {
        return qcExpectedDuration;
    }

    public void setQcExpectedDuration(int qcExpectedDuration) {
        this.qcExpectedDuration = qcExpectedDuration;
    }

    public int getQcMinutesPerQuest() {
        return qcMinutesPerQuest;
    }

    public void setQcMinutesPerQuest(int qcMinutesPerQuest) {
        this.qcMinutesPerQuest = qcMinutesPerQuest;
    }

    public float getQcManagerCardsPerHour() {
        return qcManagerCardsPerHour;
    }

    public void setQcManagerCardsPerHour(float qcManagerCardsPerHour) {
        this.qcManagerCardsPerHour = qcManagerCardsPerHour;
    }

    public float getQcRenovationCardsPerHour() {
        return qcRenovationCardsPerHour;
    }

    public void setQcRenovationCardsPerHour(float qcRenovationCardsPerHour) {
        this.qcRenovationCardsPerHour = qcRenovationCardsPerHour;
    }

    public float getQcUCPerHour() {
        return qcUCPerHour;
    }

    public void setQcUCPerHour(float qcUCPerHour) {
        this.qcUCPerHour = qcUCPerHour;
    }

    private float freeChestCoolDown;

    public float getFreeChestCoolDown() {
        return freeChestCoolDown;
    }

    public void setFreeChestCoolDown(float freeChestCoolDown) {
        this.freeChestCoolDown = freeChestCoolDown;
    }

    private int ucClaimStartAmount;

    public int getUcClaimStartAmount() {
        return ucClaimStartAmount;
    }

    public void setUcClaimStartAmount(int ucClaimStartAmount) {
        this.ucClaimStartAmount = ucClaimStartAmount;
    }

    private int renovationCarDropOffset;

    public int getRenovationCarDropOffset() {
        return renovationCarDropOffset;
    }

    public void setRenovationCarDropOffset(int renovationCarDropOffset) {
        this.renovationCarDropOffset = renovationCarDropOffset;
    }

    private int managerCarDropOffset;

    public int getManagerCarDropOffset() {
        return managerCarDropOffset;
    }

    public void setManagerCarDropOffset(int managerCarDropOffset) {
        this.managerCarDropOffset = managerCarDropOffset;
    }

    private int rwUCMinCooldown;
    private int rwUCMaxCooldown;
    private int rwUCCountForLevelUp;
    private int rwUcMaxLevel;
    private IntArray rwUCAmounts;

    public int getRwUCMinCooldown() {
        return rwUCMinCooldown;
    }

    public void setRwUCMinCooldown(int rwUCMinCooldown) {
        this.rwUCMinCooldown = rwUCMinCooldown;
    }

    public int getRwUCMaxCooldown() {
        return rwUCMaxCooldown;
    }

    public void setRwUCMaxCooldown(int rwUCMaxCooldown) {
        this.rwUCMaxCooldown = rwUCMaxCooldown;
    }

    public int getRwUCCountForLevelUp() {
        return rwUCCountForLevelUp;
    }

    public void setRwUCCountForLevelUp(int rwUCCountForLevelUp) {
        this.rwUCCountForLevelUp = rwUCCountForLevelUp;
    }

    public int getRwUcMaxLevel() {
        return rwUcMaxLevel;
    }

    public void setRwUcMaxLevel(int rwUcMaxLevel) {
        this.rwUcMaxLevel = rwUcMaxLevel;
    }

    public IntArray getRwUCAmounts() {
        return rwUCAmounts;
    }

    public void setRwUCAmounts(IntArray rwUCAmounts) {
        this.rwUCAmounts = rwUCAmounts;
    }

    /**
     * Divisor for ucToGem, exposed only through getUCAdjust; at 0 the float division yields
     * infinity before the int cast.
     */
    private float ucDifficulty;

    public void setUcDifficulty(float ucDifficulty) {
        this.ucDifficulty = ucDifficulty;
    }
    /**
     * Divisor shared by managerCardToGem and stationCardToGem, so raising it lowers both gem
     * prices proportionally.
     */
    private float cardDifficulty;

    public void setCardDifficulty(float cardDifficulty) {
        this.cardDifficulty = cardDifficulty;
    }

    private AsmBoostData boostData;

    public AsmBoostData getBoostData() {
        return boostData;
    }

    public void setBoostData(AsmBoostData boostData) {
        this.boostData = boostData;
    }

    private AsmScavengerData scavengerData;

    public AsmScavengerData getScavengerData() {
        return scavengerData;
    }

    public void setScavengerData(AsmScavengerData scavengerData) {
        this.scavengerData = scavengerData;
    }

    private ASMStarLevelRewardData starLevelRewardData;

    public ASMStarLevelRewardData getStarLevelRewardData() {
        return starLevelRewardData;
    }

    public void setStarLevelRewardData(ASMStarLevelRewardData starLevelRewardData) {
        this.starLevelRewardData = starLevelRewardData;
    }

    private int buildingOffset;

    public int getBuildingOffset() {
        return buildingOffset;
    }

    public void setBuildingOffset(int buildingOffset) {
        this.buildingOffset = buildingOffset;
    }

    private String inlineOfferColorID;

    public String getInlineOfferColorID() {
        return inlineOfferColorID;
    }

    public void setInlineOfferColorID(String inlineOfferColorID) {
        this.inlineOfferColorID = inlineOfferColorID;
    }

    // ----------------------------
    // The underlying data readers
    // ----------------------------
    private final ObjectMap<String, BigNumber> ucCostMap = new ObjectMap<>();

    /**
     * Returns the field itself, so entries added by one caller are seen by every other holder of
     * this balance.
     */
    public ObjectMap<String, BigNumber> getUcCostMap() {
        return ucCostMap;
    }

    /**
     * Maps file-format version to the reader that parses it; only versions 1, 2 and 3 are
     * registered, and fallbackReader is the version-1 entry.
     */
    private final IntMap<AASMBReader> bReaderMap;
    private final AASMBReader fallbackReader; // points to version 1 for safety

    public ASMLteBalance() {
        // Create the map
        bReaderMap = new IntMap<>();
        // Each reader receives this balance instance at construction.
        bReaderMap.put(1, new BReaderV1(this));
        bReaderMap.put(2, new BReaderV2(this));
        bReaderMap.put(3, new BReaderV3(this));

        // Fallback is version 1 if unknown
        fallbackReader = bReaderMap.get(1);
    }

    // ----------------------------
    // Data Loading from XmlReader.Element
    // ----------------------------

    /**
     * Reads the version, passes the element to the matching AASMBReader and
     * fills in defaults for missing data.
     */
    public void loadFromXml(XmlReader.Element root) {
        // 1) read version from <element version="...">
        int version = root.getIntAttribute("version", 1);  // fallback=1

        // 2) get the correct BReader from the map
        AASMBReader reader = bReaderMap.get(version, fallbackReader);
        // The attribute defaults to 1 when absent, and a version with no registered reader, such
        // as 5, also gets the version-1 reader.
        reader.read(root);

        // 3) after the reader sets the fields, fill in defaults for missing ones
        populateDefaultValuesIfEmpty();
    }

    /**
     * Ensures some data is non-null
     * so other code doesn't break if no data was found.
     */
    private void populateDefaultValuesIfEmpty() {
        // Only the station list gets a default; any other table the reader left unset stays null.
        if (stationsData == null) {
            stationsData = new Array<>();
        }
    }

    // ----------------------------
    // Internal calculations
    // ----------------------------

    public BigNumber calculateUpgradeCost(int instanceForUpgrade, int currentLevel, BigNumber dest) {
        // All four tables are indexed by the same slot, so each needs an entry for it. Worked
        // example of the formula below: growth 1.1, level 2, scale 100, offset 10 and mul 2 give
        // (1.21*100 + 10)*2 = 262.
        float growth = upgradeGrowthRates.get(instanceForUpgrade);
        BigNumber scale = upgradeCostScale.get(instanceForUpgrade);
        BigNumber offset = upgradeCostOffset.get(instanceForUpgrade);
        BigNumber mul = upgradeCostMultiplier.get(instanceForUpgrade);

        // cost = (growth^lvl * scale + offset) * mul
        dest.set(growth).pow(currentLevel).multiply(scale).add(offset).multiply(mul);
        return dest;
    }

    public BigNumber calculateUnlockCost(int instanceForUpgrade, BigNumber dest) {
        dest.set(unlocksPrices.get(instanceForUpgrade));

        return dest;
    }

    // star index
    public int calculateStarIndexForLevel(int instanceForUpgrade, int currentLevel) {
        // The 0-based level is shifted by one before comparing with thresholds. With ascending
        // thresholds the result is the number of thresholds not above level+1: for row
        // [1,2,3,5,10], level 0 gives 1, level 3 (4) gives 3, and level 9 (10) passes every
        // threshold and returns the row size 5.
        int levelPlus1 = currentLevel + 1;
        IntArray arr = starLevelsDoubleArray.get(instanceForUpgrade);

        int prev = 0;
        for (int i = 0; i < arr.size; i++) {
            int threshold = arr.get(i);
            // if prev <= levelPlus1 < threshold => star i
            if (levelPlus1 >= prev && levelPlus1 < threshold) {
                return i;
            }
            prev = threshold;
        }
        // if above last star => star = arr.size
        return arr.size;
    }

    /**
     * Walks stages upward from 0 and returns the first whose cumulative maximum exceeds the total;
     * before stays at zero throughout. With stages [100, 300, 700], a total of 350 gives stage 2,
     * and 2000 passes the table (stage 3 max 1400) to reach stage 4 (2800). The return is the
     * loop's only exit, so the total must be non-negative and the last stage value positive for
     * the doubling to overtake it.
     */
    public int getStageFromTotalSC(BigNumber totalSpentSC) {
        int stage = 0;

        // Both pooled numbers are freed on the single return path.
        BigNumber before = BigNumber.pool(0);
        BigNumber after = BigNumber.pool();

        while(true) {
            getMaxProgressionFromStage(stage, after);
            if(totalSpentSC.compareTo(before) >= 0 && totalSpentSC.compareTo(after) < 0) {
                before.free();
                after.free();
                return stage;
            } else {
                stage++;
            }
        }
    }

    /**
     * Maps the stage to a reward tier using the rush controller's progression rewards, where each
     * entry's last ordered key is the count of stages in that tier. Counts are summed and the tier
     * advances while the running sum stays at or below the stage. With counts 3, 4, 5: stage 5
     * stops at 7 and gives tier 1; stage 20 passes all three to 3, clamped to 2. An empty list
     * returns -1.
     */
    public int getCurrentTier(BigNumber totalSpentSC) {
        int currentStage = getStageFromTotalSC(totalSpentSC);

        Array progressionRewards = ASMRushController.get().getRewards().getProgressionRewards();

        // count all keys until we go over
        int maxValue = progressionRewards.size - 1;

        int currentStageIterator = 0;
        int currentTier = 0;

        for (Object progressionReward : progressionRewards) {
            Array keys = ((OrderedMap) progressionReward).orderedKeys();
            // Keys must be Integers and each map non-empty, or this cast or lookup throws.
            int stageAmount = (Integer) keys.get(keys.size - 1);

            currentStageIterator+= stageAmount;

            if(currentStageIterator > currentStage) {
                break;
            }

            currentTier++;
        }

        return Math.min(maxValue, currentTier);
    }

    /**
     * Finds the max cumulative cost for stageIndex from the stage table.
     * If stageIndex is beyond table, do geometric expansions (factor 2).
     */
    public BigNumber getMaxProgressionFromStage(int stageIndex, BigNumber out) {
        // Stage -1 means the start of stage 0, so its maximum is zero.
        if (stageIndex == -1) {
            out.setZero();
            return out;
        }

        if(stageIndex < stages.size) {
            out.set(stages.get(stageIndex));
        } else {
            // Past the table, the last entry doubles per extra stage: with size 3 and last value
            // 700, stage 4 gives 2^(4-2)*700 = 2800. An empty table has no last entry, so stages
            // must hold at least one value.
            int size = stages.size; // minimum entries
            int max = size - 1;
            BigNumber expand = BigNumber.pool();
            expand.set(2).pow(stageIndex - max);
            expand.multiply(stages.get(max));
            out.set(expand);
            expand.free();
        }

        return out;
    }

    /**
     * Helper that multiplies 'count' values from starMul[starRow] into out.
     */
    public BigNumber getStarMulFromMatrix(BigNumber out, int count, int starRow) {
        // Starts from 1 so a count of 0, below the first star, leaves the profit unscaled; the row
        // must have at least count entries.
        out.set(1);
        for (int i = 0; i < count; i++) {
            out.multiply(starMul.get(starRow).get(i));
        }
        return out;
    }

    /**
     * Profit is (level+1) * profitBaseStep * the product of the first starIdx multipliers in the
     * slot's row. Level 3 with thresholds [1,2,3,5,10] gives star 3; multipliers 2, 2, 3 make 12,
     * and a step of 5 yields 4*5*12 = 240.
     */
    public BigNumber calculateBaseProfit(int instanceForUpgrade, int currentLevel, BigNumber dest) {
        int starIdx = calculateStarIndexForLevel(instanceForUpgrade, currentLevel);
        BigNumber starF = BigNumber.pool();
        getStarMulFromMatrix(starF, starIdx, instanceForUpgrade);

        BigNumber profitStep = profitBaseStep.get(instanceForUpgrade);
        dest.set(1).multiply(currentLevel + 1).multiply(profitStep).multiply(starF);
        starF.free();
        return dest;
    }

    public float calculateBaseDuration(int instanceForUpgrade) {
        return durations.get(instanceForUpgrade);
    }

    // ----------------------------
    // IInjectableBalance methods
    // ----------------------------
    @Override
    public BigNumber getBaseSlotProfitPerTransaction(int slotIndex, int level, int qLevel, int iLevel, String action, BigNumber dest) {
        // Slots above 4 reuse slot 4's tables, so each per-slot table needs at least five entries;
        // negative slots are not clamped, and qLevel, iLevel and action are ignored.
        int maxSlot = 4;
        if (slotIndex > maxSlot) {
            slotIndex = maxSlot;
        }
        return calculateBaseProfit(slotIndex, level, dest);
    }

    @Override
    public BigNumber getSlotUpgradeCost(int slotIndex, int level, int qLevel, String action, BigNumber dest) {
        // Same clamp as the profit lookup; qLevel and action do not affect the cost.
        int maxSlot = 4;
        if (slotIndex > maxSlot) {
            slotIndex = maxSlot;
        }
        return calculateUpgradeCost(slotIndex, level, dest);
    }

    @Override
    public BigNumber getSlotUnlockCost(int slotIndex, int qLevel, String action, BigNumber dest) {
        int maxSlot = 4;
        if (slotIndex > maxSlot) {
            slotIndex = maxSlot;
        }
        return calculateUnlockCost(slotIndex, dest);
    }

    @Override
    public float getBaseSlotDuration(int slotIndex) {
        // Only the duration lookup maps slot -1 to slot 0; the other overrides pass it through
        // unchanged.
        if (slotIndex == -1) {
            slotIndex = 0;
        }
        int maxSlot = 4;
        if (slotIndex > maxSlot) {
            slotIndex = maxSlot;
        }
        return calculateBaseDuration(slotIndex);
    }

    @Override
    public Array<IntArray> getStarLevelsDoubleArray() {
        return starLevelsDoubleArray;
    }

    public float getUCAdjust() {
        return ucDifficulty;
    }

    /**
     * Applies a fixed rate of 1.4 per unit, divided by ucDifficulty and floored: 10 units at
     * difficulty 2 give 7, and 3 units at difficulty 1 give 4.2, floored to 4.
     */
    public int ucToGem(int ucAmount) {
        float v = ucAmount * 1.4f / getUCAdjust();
        v = (float) Math.floor(v);
        return (int) v;
    }

    public int managerCardToGem(String managerId, int cardsAmount) {
        float baseGemCost = 76f;
        // Non-station managers cost six times as much per card: 2 cards at difficulty 4 give
        // 2*76*6/4 = 228 gems, or 38 for a STATION manager.
        int multiplier = this.managerLookup.get(managerId).getType() != ManagerType.STATION ? 6 : 1;

        float v = cardsAmount * baseGemCost * multiplier / cardDifficulty;
        v = (float) Math.floor(v);
        return (int) v;
    }

    public int stationCardToGem(int cardsAmount) {
        float baseGemCost = 76f;
        // Always uses the 6x multiplier, so 1 card at difficulty 1 costs 456 gems.
        int multiplier = 6;

        float v = cardsAmount * baseGemCost * multiplier / cardDifficulty;
        v = (float) Math.floor(v);
        return (int) v;
    }

    /**
     * True as soon as any StationManager in the saved state reports isAutomated; other manager
     * types are ignored and an empty list gives false.
     */
    public boolean isProductionAutomated(ASMRushController rushController) {
        ASMLteState state = rushController.getSaveState().getState();
        for (Manager manager : state.getManagers()) {
            if(manager instanceof StationManager) {
                StationManager stationManager = (StationManager) manager;
                if(stationManager.isAutomated()) {
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Unlike isProductionAutomated, this counts a purchased automation or an external automation
     * whose expiry is strictly after the timestamp, without checking isAutomated.
     */
    public boolean wasProductionAutomated(ASMRushController rushController, long timestamp) {
        ASMLteState state = rushController.getSaveState().getState();
        for (Manager manager : state.getManagers()) {
            if(manager instanceof StationManager) {
                StationManager stationManager = (StationManager) manager;
                if(stationManager.isAutomationPurchased()) {
                    return true;
                } else if(stationManager.getExternalAutomateExpiryTimestamp() > timestamp) {
                    return true;
                }
            }
        }

        return false;
    }
}
