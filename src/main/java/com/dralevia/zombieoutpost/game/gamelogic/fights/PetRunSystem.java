/*
 * Runs the pet-run mode. A fight starts through PetRunFightSystem only after level progress,
 * selected pets and affordability are checked. On victory, the fight cost is deducted in one
 * transaction with the level reward, the saved win count rises up to the level count, and win
 * events fire. On defeat, only events fire. The saved win count drives all level lookups. Two
 * reusable reward payloads are refilled in place from level data on each request, and each daily
 * reset grants tickets while the feature is active.
 */
package com.dralevia.zombieoutpost.game.gamelogic.fights;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.petrun.PetRunGameData;
import com.dralevia.zombieoutpost.data.petrun.PetRunSaveData;
import com.dralevia.zombieoutpost.events.ModeEvent;
import com.dralevia.zombieoutpost.events.missions.MissionFightStartedEvent;
import com.dralevia.zombieoutpost.events.petrun.PetRunEvent;
import com.dralevia.zombieoutpost.events.petrun.PetRunFightLoseEvent;
import com.dralevia.zombieoutpost.events.petrun.PetRunFightSweepEvent;
import com.dralevia.zombieoutpost.events.petrun.PetRunFightWinEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.petrun.PetRunFightSystem;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.PetRunFeature;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetRunSystem implements EventListener {

    private final static Logger log = LoggerFactory.getLogger(PetRunSystem.class);
    /**
     * Number of BARN_KEY tickets granted silently on each daily reset while the feature is active.
     */
    private static final int DAILY_RESET_TICKET_RECEIVE_AMOUNT =  3;

    private final PetRunFightSystem fightSystem;

    /**
     * Both payloads are reused. Their amounts are overwritten on every getter call, so a reference
     * a caller keeps changes on the next call.
     */
    private final RewardPayload previousLevelRewardPayload;
    private final RewardPayload currentLevelRewardPayload;

    public PetRunSystem() {
        this.fightSystem = new PetRunFightSystem();

        this.previousLevelRewardPayload = initLevelRewardsPayload();
        this.currentLevelRewardPayload = initLevelRewardsPayload();

        // Registering here lets onDailyReset receive DailyResetEvent.
        API.get(EventModule.class).registerEventListener(this);
    }

    public PetRunFightSystem getFightSystem() {
        return fightSystem;
    }

    /**
     * Grants the reward of the most recently cleared level, so 3 wins pay level index 2, then
     * fires the sweep event. It does nothing before the first win and charges no fight cost.
     */
    public void claimPrevious() {
        RewardPayload previousRewardPayload = getPreviousRewardPayload();

        if(previousRewardPayload == null) {
            // no previous level reward to claim
            return;
        }

        API.get(TransactionManager.class).grantReward(previousRewardPayload, null, false, true);

        API.get(EventModule.class).quickFire(PetRunFightSweepEvent.class);
    }

    /**
     * Amounts are left unset here, and updateRewardPayloadForLevel fills them. Every entry is a
     * CurrencyPayload, which that method's cast requires.
     */
    private RewardPayload initLevelRewardsPayload() {
        CurrencyPayload tacticalVoucherPayload = new CurrencyPayload();
        tacticalVoucherPayload.setType(CustomCurrency.TACTICAL_VOUCHER);

        CurrencyPayload petVoucherPayload = new CurrencyPayload();
        petVoucherPayload.setType(CustomCurrency.PET_VOUCHER);

        CurrencyPayload gearWheelPayload = new CurrencyPayload();
        gearWheelPayload.setType(CustomCurrency.GEAR_WHEEL);

        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.getRewards().add(tacticalVoucherPayload, petVoucherPayload, gearWheelPayload);
        rewardPayload.setOriginType("reward");
        rewardPayload.setOrigin("pet_run_level_reward");

        return rewardPayload;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDailyReset(DailyResetEvent event) {
        // Check if system is active
        TutorialFeatureManager featureManager = API.get(TutorialFeatureManager.class);

        PetRunFeature trainingGridFeature = featureManager.getFeature(PetRunFeature.class);
        // In any state other than ACTIVE, the ticket grant is skipped.
        if(trainingGridFeature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return;
        }

        // achieve ticket
        CurrencyPayload currencyPayload = generateDailyTicketPayload();
        // just grant it silently
        currencyPayload.silentGrant();
    }

    private CurrencyPayload generateDailyTicketPayload() {
        CurrencyPayload currencyPayload = new CurrencyPayload();
        currencyPayload.setType(CustomCurrency.BARN_KEY);
        currencyPayload.setCurrencyAmount(DAILY_RESET_TICKET_RECEIVE_AMOUNT);
        currencyPayload.setOriginType("reward");
        currencyPayload.setOrigin("daily_reset");
        currencyPayload.setForceAdd(false);
        return currencyPayload;
    }

    /**
     * Each failed check returns silently: all levels cleared, no pet equipped, or the cost not
     * affordable. The cost is only checked here, not deducted.
     */
    public void performTransactionAndStartFight() {
        if(allLevelsCompleted()) {
            // no fight should start if all levels are completed
            return;
        }

        Array<Pet> pets = getSelectedPets();

        if(pets.isEmpty()) {
            // no fight should start if no selected pets
            return;
        }

        Cost<ICurrency> fightCost = GameData.get().getPetRunGameData().getFightCost();

        final SaveData saveData = API.get(SaveData.class);

        if (!saveData.canAfford(fightCost)) {
            return;
        }

        // the cost is only consumed on victory
        fightSystem.startFight(pets);

        // fire fight started event
        MissionFightStartedEvent.fire(MissionMode.PET_RUN);
    }

    /**
     * Resolves saved loadout slot ids to Pet objects in slot order. Empty slots and ids
     * PetsManager does not return are skipped, so the result can be shorter than the slots or
     * empty.
     */
    public static Array<Pet> getSelectedPets() {
        Array<Pet> pets = new Array<>();

        final SaveData saveData = API.get(SaveData.class);
        final Array<String> slots = saveData.get().getPetRunSaveData().getLoadout().getSlots();

        for (String slot : slots) {
            if(slot == null) {
                continue;
            }
            Pet item = PetsManager.getItem(slot);

            if(item == null) {
                continue;
            }

            pets.add(item);
        }

        return pets;
    }

    public static PetRunGameData getConfig() {
        return GameData.get().getPetRunGameData();
    }

    /**
     * No cost is taken and the win count is unchanged. The mode event reports the current count
     * with a LOSE outcome.
     */
    public void onDefeat() {
        API.get(EventModule.class).quickFire(PetRunFightLoseEvent.class);

        // fire mode event
        PetRunEvent.fire(API.get(SaveData.class).get().getPetRunSaveData().getWinCount(), ModeEvent.Outcome.LOSE);
    }

    public static int getWinCount() {
        return API.get(SaveData.class).get().getPetRunSaveData().getWinCount();
    }

    /**
     * Win count is clamped to the configured level cap, so cap 10 with 12 wins gives 10.
     */
    public int getCurrentStationIndex() {
        int levelCap = GameData.get().getPetRunGameData().getLevelCap();

        return Math.min(getWinCount(), levelCap);
    }

    public void onVictory() {
        Cost<ICurrency> fightCost = GameData.get().getPetRunGameData().getFightCost();

        // consume fight cost and grant win reward
        API.get(SaveData.class).performSafeTransaction(fightCost, "pet_run", "pet_run_fight", () -> {
            PetRunSaveData petRunSaveData = API.get(SaveData.class).get().getPetRunSaveData();

            // This count is read before the reward is granted, so the increment starts from the
            // pre-win value.
            int winCount = petRunSaveData.getWinCount();

            // This must run before setWinCount. grantWinReward reads the saved win count, so it
            // pays the level just beaten; after the increment it would pay the next level.
            grantWinReward();

            // The count is capped at the level count, so with 5 levels it never passes 5, and
            // reaching 5 makes allLevelsCompleted true.
            petRunSaveData.setWinCount(Math.min(getMaxWinCount(), winCount + 1));

            API.get(EventModule.class).quickFire(PetRunFightWinEvent.class);

            // fire mode event
            PetRunEvent.fire(petRunSaveData.getWinCount(), ModeEvent.Outcome.WIN);
        }, () -> {
            // The failure callback only logs, so no reward, win or event is recorded from here.
            log.warn("pet run win could not consume fight cost");
        });
    }

    private void grantWinReward() {
        RewardPayload rewardPayload = getCurrentRewardPayload();
        API.get(TransactionManager.class).grantReward(rewardPayload, null, true);
    }

    /**
     * True once wins reach levelCap, because the station index is min(wins, levelCap).
     */
    public boolean reachedLevelCap() {
        PetRunGameData petRunGameData = GameData.get().getPetRunGameData();

        int levelCap = petRunGameData.getLevelCap();

        return getCurrentStationIndex() >= levelCap;
    }

    public static boolean canAffordFight() {
        Cost<ICurrency> fightCost = GameData.get().getPetRunGameData().getFightCost();

        return API.get(SaveData.class).canAfford(fightCost);
    }

    /**
     * Amounts are set by currency type: both voucher types get vouchersPerRun and gear wheels get
     * gearsPerRun. Every entry is assumed to be a CurrencyPayload, as initLevelRewardsPayload
     * builds them.
     */
    private void updateRewardPayloadForLevel(RewardPayload rewardPayload, PetRunGameData.PetRunLevelData levelData) {
        for (ARewardPayload r : rewardPayload.getRewards()) {
            CurrencyPayload currencyPayload = (CurrencyPayload) r;
            if (currencyPayload.getType() == CustomCurrency.TACTICAL_VOUCHER) {
                currencyPayload.setCurrencyAmount(levelData.getVouchersPerRun());
            }
            if (currencyPayload.getType() == CustomCurrency.PET_VOUCHER) {
                currencyPayload.setCurrencyAmount(levelData.getVouchersPerRun());
            }
            if (currencyPayload.getType() == CustomCurrency.GEAR_WHEEL) {
                currencyPayload.setCurrencyAmount(levelData.getGearsPerRun());
            }
        }

    }

    public static PetRunGameData.PetRunLevelData getLevelData(int i) {
        // The index is clamped into 0 to levelsAmount-1, so with 5 levels index 7 gives 4 and -1
        // gives 0.
        i = MathUtils.clamp(i, 0, getConfig().getLevelsAmount() - 1);

        return getConfig().getLevelData(i);
    }

    public static PetRunGameData.PetRunLevelData getCurrentLevelData() {
        // Because getLevelData clamps, this keeps returning the last level once all levels are
        // cleared.
        return getEnemyData(getWinCount());
    }

    public static PetRunGameData.PetRunLevelData getEnemyData(int i) {
        return getLevelData(i);
    }
    /**
     * The number of levels is also the ceiling onVictory applies to the win count.
     */
    public static int getMaxWinCount() {
        return getConfig().getLevelsAmount();
    }

    public static int getCurrentLevel() {
        // Zero-based index of the level being played, so 5 levels with 5 wins gives 4 rather than
        // 5.
        return Math.min(getMaxWinCount() - 1, getWinCount());
    }

    public static boolean allLevelsCompleted() {
        return getWinCount() >= getMaxWinCount();
    }

    /**
     * Returns null until the first win. Otherwise it fills the shared previous payload from level
     * winCount-1. onVictory caps the win count at the level count, so that index stays within
     * range without clamping.
     */
    public RewardPayload getPreviousRewardPayload() {
        int winCount = API.get(SaveData.class).get().getPetRunSaveData().getWinCount();

        if(winCount <= 0) {
            return null;
        }

        PetRunGameData petRunGameData = GameData.get().getPetRunGameData();

        winCount--;
        PetRunGameData.PetRunLevelData levelData = petRunGameData.getLevelData(winCount);
        updateRewardPayloadForLevel(previousLevelRewardPayload, levelData);
        return previousLevelRewardPayload;
    }

    public RewardPayload getCurrentRewardPayload() {
        int winCount = API.get(SaveData.class).get().getPetRunSaveData().getWinCount();
        PetRunGameData petRunGameData = GameData.get().getPetRunGameData();

        // The index is min(winCount, levelsAmount-1), so after all wins it keeps returning the
        // last level's reward. grantWinReward relies on this reading the pre-increment count.
        PetRunGameData.PetRunLevelData levelData = petRunGameData.getLevelData(Math.min(winCount,
                petRunGameData.getLevelsAmount() - 1));
            updateRewardPayloadForLevel(currentLevelRewardPayload, levelData);
        return currentLevelRewardPayload;
    }

    /**
     * Out-of-range slots are ignored. The item must be non-null because equals is called on it.
     */
    public void equip(String item, int slot) {
        if (slot >= 0 && slot < PetsManager.getMaxSlotsCount()) {
            PetRunSaveData petRunSaveData = API.get(SaveData.class).get().getPetRunSaveData();

            Array<String> slots = petRunSaveData.getLoadout().getSlots();

            // set null to all other pets with same id
            for(int i = 0; i < slots.size; i++){
                if(item.equals(slots.get(i))){
                    slots.set(i, null);
                }
            }

            petRunSaveData.getLoadout().putSlot(slot, item);
        }
    }
}
