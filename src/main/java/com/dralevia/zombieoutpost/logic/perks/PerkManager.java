/*
 * Keeps the player's perk and item boosts registered with the shared booster manager and rebuilds
 * them when game state changes. When core data is ready it resets the booster manager and
 * re-creates boosts from save data: injectable perks, permanent perks at their saved level, timed
 * perks whose timers are still running, and boosts from peaceful gear, books and herbs. Each kind
 * is tracked in its own map so the same instance can later be deactivated. Item boosts are kept as
 * payloads keyed by the item and are torn down and rebuilt on every equip or inventory event.
 * Timed perks may belong to another owner whose id is stored in save data; restore and expiry
 * resolve that id and fall back to this manager.
 */
package com.dralevia.zombieoutpost.logic.perks;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.SerializableObjectIntMap;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.boosters.AbstractBooster;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PerkData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ItemLevelUpEvent;
import com.dralevia.zombieoutpost.events.LevelPerkUnlockedEvent;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.events.PermanentPerkUnlockedEvent;
import com.dralevia.zombieoutpost.events.PermanentPerkUpgradedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookAddedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbAddedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbEnhancedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbEquippedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbUnequippedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbsLoadoutChangedEvent;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.boosters.AItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.APermanentPerkBooster;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered both as an event listener, so the annotated handlers receive events, and as a booster
 * owner, so boosts activated with this are attributed to the id returned by getOwnerId.
 */
public class PerkManager implements EventListener, IBoosterOwner {

    private static final Logger log = LoggerFactory.getLogger(PerkManager.class);

    /**
     * Exterior perks
     */
    private ObjectMap<String, PerkBooster> injectableBoosterMap = new ObjectMap<>();

    /**
     * Permanent Perks boosters
     */
    private ObjectMap<String, APermanentPerkBooster> permanentBoosterMap = new ObjectMap<>();

    /**
     * Currently activated level perks
     */
    private ObjectMap<String, PerkBooster> currentLevelBoosts = new ObjectMap<>();


    /**
     * Active timed perks keyed by name. The same string is used as the TimerManager key, which is
     * how onTimerFinishedEvent finds the booster to remove. It is filled on load and by all three
     * activateTimedPerk overloads.
     */
    private ObjectMap<String, PerkBooster> currentTemporaryPerks = new ObjectMap<>();

    /**
     * Payloads returned by activateBoost for item boosts, keyed by the item object that was passed
     * as the boost owner (ItemSaveData, Herb or Book). Keeping the payloads lets
     * clearAndActivateEquippedItems deactivate exactly what was activated.
     */
    private ObjectMap<IBoosterOwner, Array<BoosterManager.BoostPayload>> equipBoosters = new ObjectMap<>();

    /**
     * Both services must already be available through API when this is constructed, because
     * registration happens here and nowhere else.
     */
    public PerkManager () {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        BoosterManager boosterManager = API.get(BoosterManager.class);
        boosterManager.registerOwner(this);
    }

    /**
     * Returns the live map itself, so changes made through it skip the booster deactivation done
     * elsewhere in this class.
     */
    public ObjectMap<String, PerkBooster> getCurrentTemporaryPerks () {
        return currentTemporaryPerks;
    }

    @EventHandler
    public void onItemUpgradedEvent(ItemLevelUpEvent event) {
        BoosterManager boosterManager = API.get(BoosterManager.class);
        // Item payloads are not rebuilt on a level-up; only a resimulation is requested.
        boosterManager.reSimulate();
    }

    @EventHandler
    public void onCoreDataReadyEvent (CoreDataReadyEvent event) {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        GameData gameData = API.get(GameData.class);
        BoosterManager boosterManager = API.get(BoosterManager.class);

        // Called before anything is re-activated, so the rebuild below starts from the booster
        // manager's reset state. The maps held by this class are not cleared here.
        boosterManager.resetAll(false, false);

        ObjectSet<String> injectable = playerData.getInjectablePerks();
        if (injectable != null) {
            // Each saved name already belongs to the set being iterated, so the add inside
            // activateExternalPermanentPerk leaves the set unchanged.
            for (String injectablePerk : injectable) {
                activateExternalPermanentPerk(injectablePerk);
            }
        }

        SerializableObjectIntMap<String> permanents = playerData.permanentPerks;
        if (permanents != null) {
            // Each unlocked permanent perk is rebuilt at its stored level, and level 0 is still
            // unlocked.
            for (String perkKey : permanents.get().keys()) {
                activateBoosterForPermanentPerk(perkKey);
            }
        }

        TimerManager timerManager = API.get(TimerManager.class);


        for (ObjectMap.Entry<String, TimedPerkData> temporaryPerk : gameData.getTemporaryPerks()) {

            // Perks whose timer is no longer active are skipped, so they get no booster after a
            // reload.
            if (!timerManager.isTimerActive(temporaryPerk.key)) {
                continue;
            }

            PerkBooster booster = temporaryPerk.value.generateBoosterInstance();

            IBoosterOwner owner = null;

            // Owner resolution matches onTimerFinishedEvent. A stored id that resolves to a
            // registered owner is used; a missing id, or one that does not resolve, attributes the
            // boost to this manager. The two must agree so expiry deactivates with the same owner
            // used here.
            String boostOwnerId = saveData.get().getBoostOwnerMap().get(temporaryPerk.key);

            if (boostOwnerId != null) {
                owner = boosterManager.getOwnerById(boostOwnerId);
                if (owner == null) {
                    owner = this;
                }
            } else {
                owner = this;
            }

            boosterManager.activateBoost(booster, owner);

            currentTemporaryPerks.put(temporaryPerk.key, booster);
        }

        activateAllEquippedItems();
    }

    /**
     * Order matters. Every stored payload is deactivated and the map emptied before re-activation.
     * Otherwise new payloads would be appended to the old arrays and the old boosts would stay
     * active. No resimulation happens here, so callers request it; the event handlers below do.
     */
    public void clearAndActivateEquippedItems() {
        BoosterManager boosterManager = API.get(BoosterManager.class);

        for (ObjectMap.Entry<IBoosterOwner, Array<BoosterManager.BoostPayload>> boostPayloadEntry : equipBoosters) {
            for (BoosterManager.BoostPayload payload : boostPayloadEntry.value) {
                boosterManager.deActivateBoost(payload);
            }
        }

        equipBoosters.clear();

        activateAllEquippedItems();
    }

    /**
     * Rebuilds gear first, then books, then herbs. Each step reads current save data.
     */
    private void activateAllEquippedItems() {
        activatePeacefulGearBoosts();
        activateBookBoosts();
        activateHerbsBoosts();
    }

    private void activatePeacefulGearBoosts() {
        BoosterManager boosterManager = API.get(BoosterManager.class);

        PlayerData playerData = API.get(SaveData.class).get();
        IntMap<ItemSaveData> equippedPeacefulGear = playerData.getEquippedPeacefulGear();

        // Only slots 0 to 3 are read; empty slots return null and are skipped.
        for (int i = 0; i < 4; i++) {
            ItemSaveData itemSaveData = equippedPeacefulGear.get(i);

            if (itemSaveData != null) {
                GameData gameData = GameData.get();

                // Gear definitions are looked up by the saved item's identifier, and each custom
                // booster is activated with the saved item as owner.
                PeacefulGearItemData peacefulGearItemData = gameData.getItemMap().get(itemSaveData.getIdentifier());

                Array<AItemBooster> customBoosters = peacefulGearItemData.getCustomBoosters();


                // Creates the payload list for this item the first time it is seen. Boosts from
                // the same item then share one list.
                if (!equipBoosters.containsKey(itemSaveData)) {
                    equipBoosters.put(itemSaveData, new Array<>());
                }
                Array<BoosterManager.BoostPayload> boostPayloads = equipBoosters.get(itemSaveData);

                for (AItemBooster booster : customBoosters) {
                    boostPayloads.add(boosterManager.activateBoost(booster, itemSaveData));

                }
            }
        }
    }

    private void activateHerbsBoosts() {
        BoosterManager boosterManager = API.get(BoosterManager.class);

        // Every owned herb is visited, equipped or not. Owned trade boosts apply to each herb in
        // the inventory. Equipped trade boosts are added only while FarmManager reports it
        // equipped. For example, an unequipped herb contributes only its owned list, and equipping
        // it adds the second list on the next rebuild.
        for (Herb item : FarmManager.getSaveData().getInventory()) {

            // The entry is created before the item-data check, so a herb with no item data leaves
            // an empty list. The deactivation loop simply skips over it.
            if (!equipBoosters.containsKey(item)) {
                equipBoosters.put(item, new Array<>());
            }
            Array<BoosterManager.BoostPayload> boostPayloads = equipBoosters.get(item);


            HerbItemData itemData = FarmManager.getItemData(item.getName());
            if (itemData == null) continue;
            for (AbstractBooster booster : itemData.getOwnedTradeBoosts()) {
                boostPayloads.add(boosterManager.activateBoost(booster, item));
            }

            if (FarmManager.isEquipped(item)) {
                for (AbstractBooster booster : itemData.getEquippedTradeBoosts()) {
                    boostPayloads.add(boosterManager.activateBoost(booster, item));

                }
            }
        }
    }

    private void activateBookBoosts() {
        BoosterManager boosterManager = API.get(BoosterManager.class);

        // Same rule as herbs: owned boosts for every book in the inventory, equipped boosts only
        // for books BooksManager reports as equipped.
        for (Book item : BooksManager.getSaveData().getInventory()) {

            if (!equipBoosters.containsKey(item)) {
                equipBoosters.put(item, new Array<>());
            }
            Array<BoosterManager.BoostPayload> boostPayloads = equipBoosters.get(item);


            BookItemData itemData = BooksManager.getItemData(item.getName());
            if (itemData == null) continue;
            for (AbstractBooster booster : itemData.getOwnedTradeBoosts()) {
                boostPayloads.add(boosterManager.activateBoost(booster, item));
            }

            if (BooksManager.isEquipped(item)) {
                for (AbstractBooster booster : itemData.getEquippedTradeBoosts()) {
                    boostPayloads.add(boosterManager.activateBoost(booster, item));
                }
            }
        }
    }

    /**
     * Deactivates before loading so the unlocked perks are not activated twice. Resimulation
     * happens inside deActivateCurrentLevelPerks, before the reload.
     */
    public void reactivateLevelPerks () {
        deActivateCurrentLevelPerks();
        loadLevelPerks();
    }

    /**
     * Activates every unlocked level perk, with no check against currentLevelBoosts. Call it only
     * when no level perks are active, as reactivateLevelPerks does. A missing set means nothing is
     * loaded.
     */
    public void loadLevelPerks () {
        SaveData saveData = API.get(SaveData.class);

        ObjectSet<String> unlockedLevelPerks = saveData.getLevelPerks();
        if (unlockedLevelPerks != null) {
            for (String unlockedLevelPerk : unlockedLevelPerks) {
                activateBoosterForLevelPerk(unlockedLevelPerk);
            }
        }
    }

    /**
     * Replaces any existing booster for the name, so calling it after each upgrade swaps the old
     * value for the new one. For example, going from level 2 to 3 deactivates the level-2 instance
     * and activates a fresh one set from level 3. A name absent from save data uses level 0. No
     * resimulation happens here; callers request it.
     */
    public void activateBoosterForPermanentPerk (String name) {
        SaveData saveData = API.get(SaveData.class);
        SerializableObjectIntMap<String> unlocks = saveData.get().permanentPerks;
        GameData gameData = API.get(GameData.class);
        BoosterManager boosterManager = API.get(BoosterManager.class);


        int permLevel = unlocks.get(name, 0);

        if (permanentBoosterMap.containsKey(name)) {
            boosterManager.deActivateBoost(permanentBoosterMap.get(name), this);
            permanentBoosterMap.remove(name);
        }

        // The cast requires the permanent perk data to produce an APermanentPerkBooster; any other
        // type throws ClassCastException. The perk data for the name must exist.
        APermanentPerkBooster booster = (APermanentPerkBooster) gameData.getPermanentPerkData(name).generateBoosterInstance();
        permanentBoosterMap.put(name, booster);

        // The value is set from the level before activation, so the booster manager receives the
        // booster with its value already set.
        booster.setValueFromLevel(permLevel);

        boosterManager.activateBoost(booster, this);

    }

    /**
     * Names with no booster in the level data are ignored silently and are not recorded in
     * currentLevelBoosts.
     */
    private void activateBoosterForLevelPerk (String name) {
        BoosterManager boosterManager = API.get(BoosterManager.class);

        GameData gameData = API.get(GameData.class);

        PerkBooster booster = gameData.getLevelData().getBoosterByLevelPerkName(name);
        if (booster == null) {
            return;
        }

        boosterManager.activateBoost(booster, this);

        currentLevelBoosts.put(name, booster);
    }

    /**
     * Duration comes from the argument: minutes times 60 gives seconds, so 2.5 minutes starts a
     * 150-second timer. The timer is always (re)started with true. If the perk is already active,
     * only the timer restarts and the existing booster is kept. Unknown names do nothing.
     */
    public void activateTimedPerk (String name, float minutes) {
        GameData gameData = API.get(GameData.class);


        TimedPerkData timedPerk = gameData.getTimedPerk(name);

        BoosterManager boosterManager = API.get(BoosterManager.class);
        TimerManager timerManager = API.get(TimerManager.class);

        if (timedPerk != null) {
            timerManager.startTimer(name, minutes * 60f, true);

            if (!currentTemporaryPerks.containsKey(name)) {
                PerkBooster perkBooster = timedPerk.generateBoosterInstance();
                boosterManager.activateBoost(perkBooster, this);
                perkBooster.setName(name);
                currentTemporaryPerks.put(name, perkBooster);
                boosterManager.reSimulate();
            }
        }
    }
    /**
     * Same as the minutes overload, except the duration is the perk data's getDuration in minutes
     * (times 60 for seconds), and the caller chooses the third timer argument.
     */
    public void activateTimedPerk (String name, boolean reloadTimer) {
        GameData gameData = API.get(GameData.class);
        TimerManager timerManager = API.get(TimerManager.class);
        BoosterManager boosterManager = API.get(BoosterManager.class);

        TimedPerkData timedPerk = gameData.getTimedPerk(name);
        if (timedPerk != null) {
            timerManager.startTimer(name, timedPerk.getDuration() * 60f, reloadTimer);

            if (!currentTemporaryPerks.containsKey(name)) {
                PerkBooster perkBooster = timedPerk.generateBoosterInstance();
                boosterManager.activateBoost(perkBooster, this);
                perkBooster.setName(name);
                currentTemporaryPerks.put(name, perkBooster);
                boosterManager.reSimulate();
            }
        }
    }

    /**
     * Unlike the other overloads, this one always replaces the booster. Any current booster for
     * the name is deactivated with the owner recorded in save data, or this manager if that owner
     * cannot be resolved, matching how it was activated. The new owner is then recorded so reload
     * and expiry attribute the boost correctly.
     */
    public void activateTimedPerk (IBoosterOwner owner, String name, PerkBooster perkBooster, float minutes, boolean reload) {
        TimerManager timerManager = API.get(TimerManager.class);
        BoosterManager boosterManager = API.get(BoosterManager.class);

        timerManager.startTimer(name, minutes * 60f, reload);

        SaveData saveData = API.get(SaveData.class);

        if (currentTemporaryPerks.containsKey(name)) {
            String oldOwnerId = saveData.get().getBoostOwnerMap().get(name);
            IBoosterOwner oldOwner = oldOwnerId != null ? boosterManager.getOwnerById(oldOwnerId) : null;
            boosterManager.deActivateBoost(currentTemporaryPerks.get(name), oldOwner != null ? oldOwner : this);
            currentTemporaryPerks.remove(name);
        }

        // Registered before activation so the stored owner and the active boost refer to the same
        // owner.
        saveData.get().registerBoostOwner(name, owner);
        boosterManager.activateBoost(perkBooster, owner);
        currentTemporaryPerks.put(name, perkBooster);
        boosterManager.reSimulate();
    }

    @EventHandler
    public void onTimerFinishedEvent(TimerFinishedEvent event) {

        // Timer events for keys this manager does not track are ignored.
        if (currentTemporaryPerks.containsKey(event.key)) {
            BoosterManager boosterManager = API.get(BoosterManager.class);

            PerkBooster perkBooster = currentTemporaryPerks.get(event.key);

            IBoosterOwner owner = null;

            SaveData saveData = API.get(SaveData.class);

            String boostOwnerId = saveData.get().getBoostOwnerMap().get(event.key);

            if (boostOwnerId != null) {
                owner = boosterManager.getOwnerById(boostOwnerId);
                if (owner == null) {
                    owner = this;
                }
            } else {
                owner = this;
            }

            // Deactivates with the same owner resolution used on load, then drops the entry and
            // resimulates.
            boosterManager.deActivateBoost(perkBooster, owner);
            currentTemporaryPerks.remove(event.key);
            boosterManager.reSimulate();
        }
    }

    @Override
    public String getOwnerId() {
        // Constant owner id for boosts attributed to this manager.
        return "perk_manager";
    }

    /**
     * The price comes from BalanceFormulas and is charged in HC. The unlock steps are passed to
     * performTransaction as a callback.
     */
    public void unlockPermanentPerk(String name) {

        SaveData saveData = API.get(SaveData.class);


        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        int price = balanceFormulas.getPermanentPerkUnlockPrice(name);

        Cost cost = Cost.make(Currency.HC, price);
        cost.setSku("unlock_vault");
        saveData.performTransaction(cost, "vault", "main", new Runnable() {
            @Override
            public void run() {
                // Storing level 0 marks the perk unlocked, because isPermanentPerkUnlocked checks
                // only for the key. The save is forced before the booster is built at level 0.
                saveData.get().permanentPerks.put(name, 0);
                saveData.forceSave();

                BoosterManager boosterManager = API.get(BoosterManager.class);
                activateBoosterForPermanentPerk(name);
                boosterManager.reSimulate();

                PermanentPerkUnlockedEvent.fire(name);
            }
        });
    }

    /**
     * The name is always added to the player's injectable set, but a booster is created and
     * activated only once per name while it stays in injectableBoosterMap. The name must exist in
     * the inline perk map.
     */
    public void activateExternalPermanentPerk (String name) {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        GameData gameData = API.get(GameData.class);

        ObjectSet<String> injectablePerks = playerData.getInjectablePerks();

        injectablePerks.add(name);

        PerkData perkData = gameData.getInlinePerkMap().get(name);
        BoosterManager boosterManager = API.get(BoosterManager.class);

        if (!injectableBoosterMap.containsKey(name)) {
            PerkBooster perkBooster = perkData.generateBoosterInstance();
            injectableBoosterMap.put(name, perkBooster);
            boosterManager.activateBoost(perkBooster, this);
            boosterManager.reSimulate();
        }

    }

    /**
     * The name is removed from the saved set in every case. Deactivation and resimulation happen
     * only if a booster is tracked for it.
     */
    public void deActivateExternalPermanentPerk (String name) {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        BoosterManager boosterManager = API.get(BoosterManager.class);



        ObjectSet<String> injectablePerks = playerData.getInjectablePerks();

        injectablePerks.remove(name);


        PerkBooster perkBooster = injectableBoosterMap.get(name);

        if (perkBooster != null) {
            boosterManager.deActivateBoost(perkBooster, this);
            injectableBoosterMap.remove(name);
            boosterManager.reSimulate();
        }

    }

    /**
     * A missing entry counts as level 0. The max-level check runs before the transaction, so a
     * perk with max level 5 already at 5 returns without charging.
     */
    public void upgradePermanentPerk (String name, Cost cost) {
        SaveData saveData = API.get(SaveData.class);

        PlayerData saveDataObj = saveData.get();

        GameData gameData = API.get(GameData.class);

        int maxLevel = gameData.getPermanentPerkData(name).getMaxLevel();

        if (saveDataObj.permanentPerks.get(name, 0) >= maxLevel) return;

        saveData.performTransaction(cost, "main", "main", new Runnable() {
            @Override
            public void run() {
                PlayerData playerData = saveData.get();
                // Adds 1 to the stored level, starting from 0 if absent. The booster is then
                // rebuilt from the new level.
                playerData.permanentPerks.getAndIncrement(name, 0, 1);
                saveData.save();
                BoosterManager boosterManager = API.get(BoosterManager.class);
                PerkManager.this.activateBoosterForPermanentPerk(name);
                boosterManager.reSimulate();

                PermanentPerkUpgradedEvent.fire(name);
            }
        });
    }

    /**
     * Already-unlocked names return early, so the booster is never activated twice and the event
     * is not fired again. getLevelPerks must return a set here.
     */
    public void unlockLevelPerk (String name) {
        BoosterManager boosterManager = API.get(BoosterManager.class);
        SaveData saveData = API.get(SaveData.class);

        ObjectSet<String> unlocks = saveData.getLevelPerks();

        if (unlocks.contains(name)) {
            return;
        }

        unlocks.add(name);

        activateBoosterForLevelPerk(name);
        boosterManager.reSimulate();
        LevelPerkUnlockedEvent.fire(name);
    }

    /**
     * Any stored level counts, including 0.
     */
    public boolean isPermanentPerkUnlocked(String name) {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        return playerData.permanentPerks.contains(name);
    }

    public APermanentPerkBooster getPermanentBoost(String id) {
        // Null for a perk whose booster has not been activated by this manager.
        return permanentBoosterMap.get(id);
    }

    /**
     * Every equip and inventory handler from here down does a full rebuild of item boosts, then
     * resimulates, whatever changed.
     */
    @EventHandler
    public void onPeacefulGearChanged (PeacefulItemEquipChanged peacefulItemEquipChanged) {
        clearAndActivateEquippedItems();
        API.get(BoosterManager.class).reSimulate();
    }


    @EventHandler
    public void onBookAdded (BookAddedEvent event) {
        clearAndActivateEquippedItems();
        API.get(BoosterManager.class).reSimulate();
    }

    @EventHandler
    public void onBookEquipped (BookEquippedEvent event) {
        clearAndActivateEquippedItems();
        API.get(BoosterManager.class).reSimulate();
    }

    @EventHandler
    public void onBookUnequipped (BookUnequippedEvent event) {
        clearAndActivateEquippedItems();
        API.get(BoosterManager.class).reSimulate();
    }

    @EventHandler
    public void onBookLoadoutChanged (BooksLoadoutChangedEvent event) {
        clearAndActivateEquippedItems();
        API.get(BoosterManager.class).reSimulate();
    }

    @EventHandler
    public void onBookEnhanced (BookEnhancedEvent event) {
        clearAndActivateEquippedItems();
        API.get(BoosterManager.class).reSimulate();
    }

    @EventHandler
    public void onHerbAdded (HerbAddedEvent event) {
        clearAndActivateEquippedItems();
        API.get(BoosterManager.class).reSimulate();
    }

    @EventHandler
    public void onHerbEquipped (HerbEquippedEvent event) {
        clearAndActivateEquippedItems();
        API.get(BoosterManager.class).reSimulate();
    }

    @EventHandler
    public void onHerbUnequipped (HerbUnequippedEvent event) {
        clearAndActivateEquippedItems();
        API.get(BoosterManager.class).reSimulate();
    }

    @EventHandler
    public void onHerbLoadoutChange (HerbsLoadoutChangedEvent event) {
        clearAndActivateEquippedItems();
        API.get(BoosterManager.class).reSimulate();
    }

    @EventHandler
    public void onHerbEnhanced (HerbEnhancedEvent event) {
        clearAndActivateEquippedItems();
        API.get(BoosterManager.class).reSimulate();
    }

    /**
     * Deactivates every tracked level perk and empties the map. It then calls simulateData, not
     * reSimulate.
     */
    public void deActivateCurrentLevelPerks () {
        BoosterManager boosterManager = API.get(BoosterManager.class);

        for (PerkBooster value : currentLevelBoosts.values()) {
            boosterManager.deActivateBoost(value, this);
        }
        currentLevelBoosts.clear();
        boosterManager.simulateData();
    }

    public PerkBooster getTimedBooster(String name) {
        // Null when no timed perk with that name is active.
        return currentTemporaryPerks.get(name);
    }

    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated event) {
        // Any change in booster multipliers pushes an updated trade profit through
        // RemoteSaveDataManager.
        RemoteSaveDataManager.updateUserTradeProfit();
    }

    public String getAbilityTimerKey(String affix) {
        // The affix is returned unchanged, so the timer key is the given string itself.
        return affix;
    }
}
