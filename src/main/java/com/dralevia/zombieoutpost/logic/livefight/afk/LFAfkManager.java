/*
 * Turns idle time in the live fight into rewards and grants them. It reads the time since the last
 * collection from the live-fight save, caps it by config, and converts it into per-hour rolls of
 * brave coins, books, herbs, and pets or tactical gear. Items come from seeded draws, and one
 * reused payload is filled from object pools. Event handlers add extra seconds after a matching
 * rewarded ad and may show the AFK rewards dialog when the fight page opens or the game resumes.
 * After a long enough pause on the looting page, a resume closes all pages instead. Claiming
 * grants the payload, resets the timestamp and fires a claimed event.
 */
package com.dralevia.zombieoutpost.logic.livefight.afk;

import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.fight.LiveFightGameData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightAfkClaimedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.shop.BookPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.HerbPayload;
import com.dralevia.zombieoutpost.logic.shop.PetPayload;
import com.dralevia.zombieoutpost.logic.shop.TacticalPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.BooksFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.HerbsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.PetsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.TacticalGearsFeature;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.AFKRewardsDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself for events as soon as it is built, so any instance receives the handlers below
 * without a separate setup call.
 */
public class LFAfkManager implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(LFAfkManager.class);
    /**
     * Below 10 minutes (600 seconds) of accumulated time, isWorthShowingAfkAttention always
     * returns false.
     */
    private final static int SHOW_AFK_LIMIT_MINUTES = 10;
    /**
     * A pause must last strictly longer than 60,000 ms before a resume on the looting page sends
     * the player back.
     */
    private static final long RETURN_TO_HOME_BASE_AFTER_PAUSE_MILLIS = 60 * 1000L;
    /**
     * Accumulated brave coins must exceed this value strictly, so exactly 200 does not trigger
     * attention by coins alone.
     */
    private static final int ATTENTION_BRAVE_COINS_THRESHOLD = 200;
    /**
     * Reseeded from the last-collected time before every pet/tactical split, so the split depends
     * only on that seed and the roll total.
     */
    private final Random random = new RandomXS128();
    /**
     * Shared result of constructPayload: each call frees its earlier entries back to the pools and
     * clears it, so a caller must finish with it before the next call.
     */
    private final RewardPayload reusablePayload = new RewardPayload();
    /**
     * One pool per payload class lets constructPayload recycle entries; only these five classes
     * are freed when the shared payload is rebuilt.
     */
    private final Pool<BookPayload> bookPayloadPool = new Pool<BookPayload>() {
        @Override
        protected BookPayload newObject() {
            return new BookPayload();
        }
    };
    private final Pool<PetPayload> petPayloadPool = new Pool<PetPayload>() {
        @Override
        protected PetPayload newObject() {
            return new PetPayload();
        }
    };
    private final Pool<TacticalPayload> tacticalPayloadPool = new Pool<TacticalPayload>() {
        @Override
        protected TacticalPayload newObject() {
            return new TacticalPayload();
        }
    };
    private final Pool<CurrencyPayload> currencyPayloadPool = new Pool<CurrencyPayload>() {
        @Override
        protected CurrencyPayload newObject() {
            return new CurrencyPayload();
        }
    };
    private final Pool<HerbPayload> herbPayloadPool = new Pool<HerbPayload>() {
        @Override
        protected HerbPayload newObject() {
            return new HerbPayload();
        }
    };
    /**
     * Boss and regular kill payloads are kept apart, so asking for one does not overwrite the
     * amounts of the other.
     */
    private final EnemyKillReward regularKillReward = new EnemyKillReward();
    private final EnemyKillReward bossKillReward = new EnemyKillReward();
    /**
     * Limits the automatic dialog check to one per resume. onResume clears it, and either the
     * resume itself or the next page-open event sets it.
     */
    private boolean autoPopupOpportunityConsumed;
    /**
     * When true, checkDialogPop returns at once, so no automatic AFK dialog is shown.
     */
    private boolean disableDialogPopup;
    
    public LFAfkManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public void setDisableDialogPopup(boolean disableDialogPopup) {
        this.disableDialogPopup = disableDialogPopup;
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        // A worked case: with AfkRvIncreaseHours of 2, rvSeconds is 2 * 60 * 60 = 7200. These
        // seconds are added after the cap in getAccumulatedSeconds, so such a claim can exceed the
        // normal cap.
        LiveFightGameData config = LiveFightSystem.getConfig();
        Cost afkRvClaimCost = config.getAfkRvClaimCost();
        // Only the ad placement whose ID equals the configured AFK claim cost SKU triggers the
        // bonus claim; other rewarded ads are ignored here.
        if (event.getPlacement().equals(afkRvClaimCost.getSku())) {
            int rvSeconds = config.getAfkRvIncreaseHours() * 60 * 60;
            claim(rvSeconds);
        }
    }

    @EventHandler
    public void onLiveFightOpened(LiveFightPageOpenedEvent event) {
        // After the opportunity is used, later page-open events do nothing until the next resume
        // clears the flag.
        if (autoPopupOpportunityConsumed) {
            return;
        }

        autoPopupOpportunityConsumed = true;

        checkDialogPop();
    }

    /**
     * High priority gives this handler an early slot on GameResumedEvent among the registered
     * listeners.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onResume(GameResumedEvent event) {

        // Cleared first, so the next page-open event can still try the dialog if this resume does
        // not use the opportunity.
        autoPopupOpportunityConsumed = false;

        // Going home ends the handling, so no dialog is considered on this resume.
        if (shouldReturnToHomeBaseOnResume()) {
            PageManager.closeAll();
            AudioManager.controller().postGlobalEvent(1678542278L);
            return;
        }

        // The flag stays false here, so a later LiveFightPageOpenedEvent still gets its single
        // chance to pop the dialog.
        if (!LiveFightSystem.isPlayerLookingAtFight()) {
            return;
        }

        autoPopupOpportunityConsumed = true;

        checkDialogPop();
    }

    /**
     * True only when all of these hold: navigation is HOME, the current page is a LootingPage, the
     * global encounter is above 17, the saved pause time is positive, and now is after it by more
     * than 60 s. For example, a pause at t and a resume at t + 90,000 ms gives 90,000 > 60,000, so
     * it returns true.
     */
    private boolean shouldReturnToHomeBaseOnResume() {
        Navigation.NavigationState currentState = Navigation.currentState();
        if (currentState == Navigation.NavigationState.ASM) {
            return false;
        }
        if (currentState != Navigation.NavigationState.HOME) {
            return false;
        }

        if (!(PageManager.getCurrentPage() instanceof LootingPage)) {
            return false;
        }

        int encounter = LiveFightSystem.getGlobalEncounterIndex();
        if (encounter <= 17) {
            return false;
        }

        long pauseTime = API.get(SaveData.class).getPauseTimeForBonusLevelActivity();
        // A zero or negative pause time counts as no recorded pause.
        if (pauseTime <= 0) {
            return false;
        }

        long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        // A clock at or before the pause time gives no positive duration, so the player is not
        // sent home.
        if (currentTime <= pauseTime) {
            return false;
        }

        long pauseDuration = currentTime - pauseTime;
        return pauseDuration > RETURN_TO_HOME_BASE_AFTER_PAUSE_MILLIS;
    }

    /**
     * The checks run from cheapest to costliest. The accumulation math runs only when popups are
     * enabled, the fight is visible and no other dialog is open.
     */
    private void checkDialogPop() {
        if (disableDialogPopup) {
            return;
        }
        // Do not pop up dialog if they are not even viewing the fight
        if (!LiveFightSystem.isPlayerLookingAtFight()) {
            return;
        }

        if (DialogManager.isAnyOpen()) {
            return;
        }

        if (!isWorthShowingAfkAttention()) {
            return;
        }

        // Uses the encounter stored in the live-fight save rather than the global encounter index,
        // and needs it to be at least 4.
        int globalEncounterRemote = API.get(SaveData.class).get().getLiveFightSaveData().getEncounter();

        if (globalEncounterRemote <= 3) {
            return;
        }

        AFKRewardsDialog dialog = DialogManager.get(AFKRewardsDialog.class);
        // The dialog's data is filled before it is shown, so it appears with current values.
        dialog.setData();

        DialogManager.show(AFKRewardsDialog.class);
    }
    
    /**
     * Returns the shared boss payload, whose amounts are overwritten with the current per-kill
     * values on every call.
     */
    public RewardPayload getBossKillPayload() {
        int bcPerKill = LiveFightSystem.getBossKillBc();
        int coinsPerKill = LiveFightSystem.getCoinsPerBoss();
        bossKillReward.set(bcPerKill, coinsPerKill);
        return bossKillReward.getPayload();
    }
    
    /**
     * Same pattern as the boss payload, using the per-zombie brave coin and coin values.
     */
    public RewardPayload getRegularKillPayload() {
        int bcPerKill = LiveFightSystem.getEnemyKillBc();
        int coinsPerKill = LiveFightSystem.getCoinsPerZombie();

        regularKillReward.set(bcPerKill, coinsPerKill);
        return regularKillReward.getPayload();
    }
    
    /**
     * The stored time in milliseconds is the start of the current accumulation window and also the
     * seed for every draw.
     */
    public static long getLastCollectedTimestamp() {
        return LiveFightSystem.getSave().getLastCollectedTime();
    }
    
    /**
     * Resetting to now drops the accumulated time to zero and changes the seed for later draws.
     */
    public static void setLastCollectedTimestampToNow() {
        long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        LiveFightSystem.getSave().setLastCollectedTime(now);
    }
    
    public static void setLastCollectedTimestamp(long timestamp) {
        LiveFightSystem.getSave().setLastCollectedTime(timestamp);
    }
    
    public static LiveFightGameData getConfig() {
        return LiveFightSystem.getConfig();
    }
    
    
    /**
     * A missing SaveData counts as incomplete. Until the pause-check flow completes, nothing
     * accumulates and claims do nothing.
     */
    private static boolean isPauseCheckFlowComplete() {
        SaveData saveData = API.get(SaveData.class);
        return saveData != null && saveData.pauseChecksFlowComplete();
    }
    
    /**
     * Claims only the time accumulated so far, with no bonus.
     */
    public void claim() {
        claim(0);
    }
    
    /**
     * The order matters: the payload is built while the old timestamp still sets both the seconds
     * and the seed. The timestamp is reset only after granting, since resetting first would leave
     * about zero seconds. If the pause-check flow is incomplete, nothing is granted and the
     * timestamp stays.
     */
    public void claim(float extraSeconds) {
        if (!isPauseCheckFlowComplete()) {
            return;
        }
        // The capped seconds plus the float bonus are truncated toward zero by the int cast.
        final int accumulatedSeconds = (int) (getAccumulatedSeconds() + extraSeconds);
        RewardPayload rewardPayload = constructPayload(accumulatedSeconds);
        
        grantPayload(rewardPayload);
        
        setLastCollectedTimestampToNow();
        
        API.get(EventModule.class).quickFire(LiveFightAfkClaimedEvent.class);
    }
    
    /**
     * Stamps the AFK origin fields on the shared payload before handing it to the transaction
     * manager.
     */
    private void grantPayload(RewardPayload payload) {
        payload.setOrigin("lf_afk");
        payload.setOriginType("afk_reward");
        API.get(TransactionManager.class).grantReward(payload, null, false, true);
    }
    
    /**
     * Rebuilds the shared payload from scratch. Earlier entries go back to their pools by runtime
     * type, then the list is cleared, so no entry from a previous call survives. Zero or negative
     * seconds return the payload empty. Otherwise entries are added as books, then brave coins,
     * then herbs, then pets or tactical gear.
     */
    public RewardPayload constructPayload(int accumulatedSeconds) {
        
        for (ARewardPayload rewardPayload : reusablePayload.getRewards()) {
            if (rewardPayload instanceof BookPayload) {
                bookPayloadPool.free((BookPayload) rewardPayload);
            } else if (rewardPayload instanceof PetPayload) {
                petPayloadPool.free((PetPayload) rewardPayload);
            } else if (rewardPayload instanceof TacticalPayload) {
                tacticalPayloadPool.free((TacticalPayload) rewardPayload);
            } else if (rewardPayload instanceof CurrencyPayload) {
                currencyPayloadPool.free((CurrencyPayload) rewardPayload);
            } else if (rewardPayload instanceof HerbPayload) {
                herbPayloadPool.free((HerbPayload) rewardPayload);
            }
        }
        reusablePayload.getRewards().clear();
        
        if (accumulatedSeconds <= 0) {
            return reusablePayload;
        }
        /* bc, book, herb, pet, tactical */
        
        injectBooks(accumulatedSeconds, reusablePayload);
        injectBc(accumulatedSeconds, reusablePayload);
        injectHerbs(accumulatedSeconds, reusablePayload);
        injectPetOrTacticals(accumulatedSeconds, reusablePayload);
        
        
        return reusablePayload;
    }
    
    /**
     * The seed changes only when the last-collected time is written, so every draw between two
     * claims passes the same seed.
     */
    private long getSeed() {
        return LiveFightSystem.getSave().getLastCollectedTime();
    }
    
    private void injectBooks(int accumulatedSeconds, RewardPayload reusablePayload) {
        final boolean booksUnlocked = isFeatureUnlocked(BooksFeature.class);
        if (!booksUnlocked) {
            return;
        }
        
        // The count of books rolled in this window; each drawn book becomes its own entry with
        // count 1.
        int totalBooks = getAccumulatedBooks(accumulatedSeconds);
        
        Array<BookItemData> books = BooksManager.get().getDrawMachine().drawSeeded(totalBooks, getSeed());
        
        for (BookItemData book : books) {
            final BookPayload bookPayload = bookPayloadPool.obtain();
            bookPayload.setName(book.getName());
            bookPayload.setCount(1);
            reusablePayload.getRewards().add(bookPayload);
        }
    }
    
    private void injectHerbs(int accumulatedSeconds, RewardPayload reusablePayload) {
        final boolean herbsUnlocked = isFeatureUnlocked(HerbsFeature.class);
        if (!herbsUnlocked) {
            return;
        }
        
        int totalHerbs = getAccumulatedHerbs(accumulatedSeconds);
        // Herbs follow the same pattern as books: roll count from the per-location rate, seeded
        // draw, one entry of count 1 per herb.
        final Array<HerbItemData> herbs = FarmManager.get().getDrawMachine().drawSeeded(totalHerbs, getSeed());
        
        for (HerbItemData herb : herbs) {
            final HerbPayload herbPayload = herbPayloadPool.obtain();
            herbPayload.setName(herb.getName());
            herbPayload.setCount(1);
            reusablePayload.getRewards().add(herbPayload);
        }
    }
    
    /**
     * Brave coins need no feature unlock. An amount of zero or less adds no entry, so a short
     * window gives no currency line.
     */
    private void injectBc(int accumulatedSeconds, RewardPayload reusablePayload) {
        int amt = getAccumulatedBc(accumulatedSeconds);
        if (amt <= 0) {
            return;
        }
        final CurrencyPayload currencyPayload = currencyPayloadPool.obtain();
        currencyPayload.setType(CustomCurrency.BRAVE_COIN);
        currencyPayload.setCurrencyAmount(amt);
        reusablePayload.getRewards().add(currencyPayload);
    }
    
    /**
     * A worked case: with 120 per hour and 5400 seconds, 5400 / 3600f = 1.5 hours, and 120 * 1.5 =
     * 180. Float math, then truncation toward zero.
     */
    public int getAccumulatedBc(long accumulatedSeconds) {
        int bcPerHour = LiveFightSystem.getBcAfkRollsPerHour();
        return (int) (bcPerHour * (accumulatedSeconds / 3600f));
    }
    
    /**
     * Shares one roll total between pets and tactical gear. When only one is unlocked, it takes
     * every roll. When both are, the split uses the seeded random.
     */
    private void injectPetOrTacticals(int accumulatedSeconds, RewardPayload reusablePayload) {
        final boolean tacticalGearsUnlocked = isFeatureUnlocked(TacticalGearsFeature.class);
        final boolean petsUnlocked = isFeatureUnlocked(PetsFeature.class);
        
        if (!(tacticalGearsUnlocked || petsUnlocked)) {
            return;
        }
        
        int totalPetOrTactical = getAccumulatedPetOrTacticals(accumulatedSeconds);
        
        if (totalPetOrTactical <= 0) {
            return;
        }
        
        int tacticalRolls = 0;
        int petRolls = 0;
        
        if (tacticalGearsUnlocked && petsUnlocked) {
            // Seeding here with the same value that getAccumulatedPayloadTypeCount uses gives both
            // methods the same split for the same window.
            random.setSeed(getSeed());
            // nextInt(total + 1) gives 0 through total inclusive. With a total of 4, tactical gets
            // 0 to 4 rolls and pets get the rest, so either side may be empty.
            tacticalRolls = random.nextInt(totalPetOrTactical + 1);
            petRolls = totalPetOrTactical - tacticalRolls;
        } else if (tacticalGearsUnlocked) {
            tacticalRolls = totalPetOrTactical;
        } else {
            petRolls = totalPetOrTactical;
        }
        
        if (tacticalRolls > 0) {
            Array<TacticalItemData> tacticals = TacticalsManager.get().getDrawMachine().drawSeeded(tacticalRolls, getSeed());
            for (TacticalItemData tactical : tacticals) {
                final TacticalPayload tacticalPayload = tacticalPayloadPool.obtain();
                tacticalPayload.setName(tactical.getId());
                // Tactical entries are named by the item ID, while books, herbs and pets use the
                // item name.
                tacticalPayload.setCount(1);
                reusablePayload.getRewards().add(tacticalPayload);
            }
        }
        
        if (petRolls > 0) {
            Array<PetItemData> pets = PetsManager.get().getTinderManager().getDrawService().getDrawMachine().drawSeeded(petRolls, getSeed());
            for (PetItemData pet : pets) {
                final PetPayload petPayload = petPayloadPool.obtain();
                petPayload.setName(pet.getName());
                petPayload.setCount(1);
                reusablePayload.getRewards().add(petPayload);
            }
        }
    }
    
    /**
     * Books per hour come from config for the saved location, times hours as a float, truncated.
     * For example, 3 per hour over 1800 s gives 1.
     */
    private int getAccumulatedBooks(long accumulatedSeconds) {
        final boolean booksUnlocked = isFeatureUnlocked(BooksFeature.class);
        if (!booksUnlocked) {
            return 0;
        }
        
        LiveFightGameData config = getConfig();
        int location = LiveFightSystem.getSave().getLocation();
        int bookRollsPerHour = config.getBookRoll(location);
        float accumulatedHours = accumulatedSeconds / 3600f;
        return (int) (bookRollsPerHour * accumulatedHours);
    }
    
    private int getAccumulatedHerbs(long accumulatedSeconds) {
        final boolean herbsUnlocked = isFeatureUnlocked(HerbsFeature.class);
        if (!herbsUnlocked) {
            return 0;
        }
        
        LiveFightGameData config = getConfig();
        int location = LiveFightSystem.getSave().getLocation();
        int herbRollsPerHour = config.getHerbRoll(location);
        float accumulatedHours = accumulatedSeconds / 3600f;
        return (int) (herbRollsPerHour * accumulatedHours);
    }
    
    /**
     * Pets and tactical gear need at least one of the two unlocked and a global encounter index
     * above 35. Below that, the count is zero whatever the time.
     */
    private int getAccumulatedPetOrTacticals(long accumulatedSeconds) {
        final boolean tacticalGearsUnlocked = isFeatureUnlocked(TacticalGearsFeature.class);
        final boolean petsUnlocked = isFeatureUnlocked(PetsFeature.class);
        
        final boolean eitherUnlocked = tacticalGearsUnlocked || petsUnlocked;
        
        if (!(eitherUnlocked)) {
            return 0;
        }
        
        int encounterIndex = LiveFightSystem.getGlobalEncounterIndex();
        if (encounterIndex <= 35) {
            return 0;
        }
        
        LiveFightGameData config = getConfig();
        int location = LiveFightSystem.getSave().getLocation();
        int entries = config.getPetTacRoll(location);
        
        float accumulatedHours = accumulatedSeconds / 3600f;
        return (int) (entries * accumulatedHours);
    }
    
    /**
     * Counts the reward kinds that would be non-empty, from 0 to 5. It repeats the pet/tactical
     * split with the same seed, so a kind with zero rolls after the split is not counted. This
     * call reseeds the shared random, which matters only because every split reseeds before use.
     */
    private int getAccumulatedPayloadTypeCount(int accumulatedSeconds) {
        int types = 0;
        
        int bcAmount = getAccumulatedBc(accumulatedSeconds);
        if (bcAmount > 0) {
            types++;
        }
        
        int bookAmount = getAccumulatedBooks(accumulatedSeconds);
        if (bookAmount > 0) {
            types++;
        }
        
        int herbAmount = getAccumulatedHerbs(accumulatedSeconds);
        if (herbAmount > 0) {
            types++;
        }
        
        int totalPetOrTacticalCount = getAccumulatedPetOrTacticals(accumulatedSeconds);
        if (totalPetOrTacticalCount > 0) {
            final boolean tacticalGearsUnlocked = isFeatureUnlocked(TacticalGearsFeature.class);
            final boolean petsUnlocked = isFeatureUnlocked(PetsFeature.class);
            int tacticalRolls = 0;
            int petRolls = 0;
            if (tacticalGearsUnlocked && petsUnlocked) {
                random.setSeed(getSeed());
                tacticalRolls = random.nextInt(totalPetOrTacticalCount + 1);
                petRolls = totalPetOrTacticalCount - tacticalRolls;
                
            } else if (tacticalGearsUnlocked) {
                tacticalRolls = totalPetOrTacticalCount;
            } else if (petsUnlocked) {
                petRolls = totalPetOrTacticalCount;
            }
            
            if (tacticalRolls > 0) {
                types++;
            }
            if (petRolls > 0) {
                types++;
            }
        }
        
        return types;
    }
    

    
    /**
     * A worked case: 20 minutes gives 1200 s, above the 600 s floor. With 700 brave coins per
     * hour, 700 * (1200 / 3600f) gives 233, which is above 200, so it returns true. Failing that,
     * more than two reward kinds must be non-empty.
     */
    public boolean isWorthShowingAfkAttention() {
        int accumulatedSeconds = getAccumulatedSeconds();
        
        // if below certain threshold
        if (accumulatedSeconds < (SHOW_AFK_LIMIT_MINUTES * 60)) {
            return false;
        }
        
        // if above brave coins threshold
        int bcAmount = getAccumulatedBc(accumulatedSeconds);
        if (bcAmount > ATTENTION_BRAVE_COINS_THRESHOLD) {
            return true;
        }
        
        // if more than 2 different types are accumulated
        int collectableTypes = getAccumulatedPayloadTypeCount(accumulatedSeconds);
        if (collectableTypes > 2) {
            return true;
        }
        
        return false;
    }

    /**
     * Uses its own minimum wait, afkRewardsButtonDelay minutes times 60, instead of the popup
     * threshold. After that it returns true as soon as any kind has a positive count, so the order
     * of checks affects only which calls run.
     */
    public boolean hasAnyRolls() {
        long accumulatedSeconds = getAccumulatedSeconds();
        long requiredAccumulatedSeconds = getConfig().getAfkRewardsButtonDelay() * 60;
        if (accumulatedSeconds < requiredAccumulatedSeconds) {
            return false;
        }
        
        // book
        int bookCount = getAccumulatedBooks(accumulatedSeconds);
        if (bookCount > 0) {
            return true;
        }
        
        // pet or tactical
        int petOrTacticalCount = getAccumulatedPetOrTacticals(accumulatedSeconds);
        if (petOrTacticalCount > 0) {
            return true;
        }
        
        // herb
        int herbCount = getAccumulatedHerbs(accumulatedSeconds);
        if (herbCount > 0) {
            return true;
        }
        
        int bcCount = getAccumulatedBc(accumulatedSeconds);
        if (bcCount > 0) {
            return true;
        }
        
        return false;
    }

    private boolean isFeatureUnlocked(Class<? extends AbstractFeature> featureClass) {
        // A feature counts as unlocked only in the ACTIVE state; every other state counts as
        // locked.
        return API.get(TutorialFeatureManager.class).getFeature(featureClass).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
    }
    
    /**
     * Returns zero until the pause-check flow completes. A clock that went back before the last
     * collection also gives zero rather than a negative span.
     */
    public static int getAccumulatedSeconds() {
        if (!isPauseCheckFlowComplete()) {
            return 0;
        }

        long lastAFKCollection = getLastCollectedTimestamp();
        long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        LiveFightGameData config = getConfig();

        long deltaMillis = now - lastAFKCollection;
        deltaMillis = Math.max(0, deltaMillis);
        // Integer division truncates milliseconds, so 1999 ms counts as 1 second.
        long accumulatedSeconds = deltaMillis / 1000;

        final long afkCapHoursMax = config.getAfkCapHoursMax();

        // Caps at the configured maximum hours. For example, a 12-hour cap gives 43,200 s, so
        // 50,000 s elapsed returns 43,200.
        return (int) Math.min(accumulatedSeconds, afkCapHoursMax * 3600);
    }

    // =======================================================
    // INTERNAL CLASSES
    // =======================================================
    
    private static class EnemyKillReward {
        /**
         * A fixed payload holding exactly two currency entries, brave coins then SC. set only
         * changes their amounts, so the same objects are returned every time.
         */
        private final RewardPayload payload = new RewardPayload();
        private final CurrencyPayload bcPayload;
        private final CurrencyPayload coinPayload;
        
        public RewardPayload getPayload() {
            return payload;
        }
        
        {
            bcPayload = new CurrencyPayload();
            bcPayload.setType(CustomCurrency.BRAVE_COIN);
            coinPayload = new CurrencyPayload();
            coinPayload.setType(Currency.SC);
            payload.getRewards().add(bcPayload);
            payload.getRewards().add(coinPayload);
        }
        
        {
            // Kill rewards are tagged with their own origin, unlike the AFK claim tags set in
            // grantPayload.
            payload.setOriginType("lf_kill");
            payload.setOrigin("fight");
        }
        
        /**
         * Overwrites both amounts in place, so any holder of the payload sees the new values.
         */
        public void set(int bcPerKill, int coinsPerKill) {
            bcPayload.setCurrencyAmount(bcPerKill);
            coinPayload.setCurrencyAmount(coinsPerKill);
        }
    }
}
