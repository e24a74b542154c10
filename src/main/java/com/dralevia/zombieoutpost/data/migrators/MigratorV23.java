/*
 * Migrates a player's save in two phases. The first phase runs a series of local fixes: legendary
 * maxed dates, owned characters, skin renames, daily tasks, fund claim state and offer use counts.
 * Each fix is wrapped on its own, so a failure is logged and reported as non-fatal and the
 * remaining fixes still run. The second phase posts the raw payload to a server migration
 * endpoint. On a successful response it overwrites mission level, currencies, idle-fight position,
 * run win counts and the military loadout, then sets tutorial steps from the values just written.
 * skinReplaceMap is shared by the skin-rename step and by gear building, and the static
 * special-offer table turns matching gear into fixed offer gear and marks that offer as bought.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.IAsyncMigrator;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.userdata.UserDataClient;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TimeQuestSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.migrators.data.MigratorV23Response;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.MilitaryGearSaveData;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.data.save.funds.AFundSaveData;
import com.dralevia.zombieoutpost.data.save.funds.FundsSaveData;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.managers.MilitaryGearManager;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Completion is signalled only by running runIfSuccess, which happens after a successful server
 * response has been applied.
 */
public class MigratorV23 implements IAsyncMigrator {

    private static final Logger log = LoggerFactory.getLogger(MigratorV23.class);
    // special offer gears keyed by "SLOT:skin", rebuilt from their offer payload
    private static final ObjectMap<String, SpecialOfferMigrationData> SPECIAL_OFFER_GEAR_DATA = new ObjectMap<>();

    /**
     * Maps old skin names that contain an apostrophe to the same names without it. The constructor
     * fills it per instance, and it is read both when renaming skinventory entries and when naming
     * migrated gear skins.
     */
    private final ObjectMap<String, String> skinReplaceMap = new ObjectMap<>();

    static {
        // Keys go through the same builder as lookups, so this entry is stored as
        // "WEAPON:mega-launcher". A response skin of "Mega-Launcher" in the WEAPON slot lowers to
        // the same key and matches.
        SPECIAL_OFFER_GEAR_DATA.put(
                buildSpecialOfferGearKey(MilitarySlot.WEAPON, "mega-launcher"),
                new SpecialOfferMigrationData("des.powerup1", "<militaryGear slot=\"weapon\" level=\"49\" rarity=\"5\" stun=\"5\" crit=\"10\" skin=\"mega-launcher\" />")
        );
        SPECIAL_OFFER_GEAR_DATA.put(
                buildSpecialOfferGearKey(MilitarySlot.HEAD, "mega-head"),
                new SpecialOfferMigrationData("des.powerup2", "<militaryGear slot=\"head\" level=\"49\" rarity=\"5\" regen=\"5\" dodge=\"10\" skin=\"mega-head\" />")
        );
        SPECIAL_OFFER_GEAR_DATA.put(
                buildSpecialOfferGearKey(MilitarySlot.MELEE, "mega-melee"),
                new SpecialOfferMigrationData("des.powerup3", "<militaryGear slot=\"melee\" level=\"49\" rarity=\"5\" life_steal=\"5\" poison=\"10\" skin=\"mega-melee\" />")
        );
    }

    public MigratorV23() {
        skinReplaceMap.put("old-raider's-gloves", "old-raiders-gloves");
        skinReplaceMap.put("raider's-battle-gloves", "raiders-battle-gloves");
        skinReplaceMap.put("raider's-dominion-gloves", "raiders-dominion-gloves");
        skinReplaceMap.put("raider's-gloves", "raiders-gloves");

        skinReplaceMap.put("survivor's-legacy-handwraps", "survivors-legacy-handwraps");
        skinReplaceMap.put("survivor's-poncho", "survivors-poncho");
    }

    @Override
    public void migrate(APlayerData apd, String payload, Runnable runIfSuccess) {
        if (payload == null || payload.isEmpty()) {
            return;
        }

        // Each step sits in its own try, so an exception in one is logged through nonFatalLog,
        // reported with recordNonFatal(e, false), and the next step still runs.
        try {
            migrateLegendaryMaxedDates();
        } catch (Exception e) {
            nonFatalLog(e);
            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, false);
        }

        try {
            migrateOwnedCharacters();
        } catch (Exception e) {
            nonFatalLog(e);
            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, false);
        }

        try {
            migrateSkinNameChanges();
        } catch (Exception e) {
            nonFatalLog(e);
            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, false);
        }

        try {
            migrateDailyTasks(apd);
        } catch (Exception e) {
            nonFatalLog(e);
            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, false);
        }

        try {
            migrateFundRewardClaimStates(apd);
        } catch (Exception e) {
            nonFatalLog(e);
            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, false);
        }

        try {
            migrateOfferUseCounts(apd);
        } catch (Exception e) {
            nonFatalLog(e);
            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, false);
        }

        // Changes are applied only when error is false and a response object exists. finish runs
        // after applyChanges returns, and that includes the case where applyChanges stopped early
        // because mission data was missing.
        sendMigrateRequest(payload, (response, error) -> {
            if (!error && response != null) {
                applyChanges((PlayerData) apd, response);
                finish(runIfSuccess);
            } else {
                log.warn("migrator request failed");
            }
        });
    }

    /**
     * Casts without a type check, so a non-PlayerData argument throws ClassCastException, which
     * migrate catches and reports. Quests, daily data and weekly data are all reset.
     */
    private void migrateDailyTasks(APlayerData apd) {
        TimeQuestSaveData timeQuestSaveData = ((PlayerData) apd).getTimeQuestSaveData();
        timeQuestSaveData.resetQuests();
        timeQuestSaveData.resetDailyData();
        timeQuestSaveData.resetWeeklyData();
    }

    /**
     * Unlike migrateDailyTasks, this checks the type first and logs a skip instead of throwing.
     * Each of the six funds then has its claimed-rewards map emptied.
     */
    private void migrateFundRewardClaimStates(APlayerData apd) {
        if (!(apd instanceof PlayerData)) {
            log.warn("migrator skipped fund claim reset: unexpected player data type {}", apd);
            return;
        }

        FundsSaveData fundsSaveData = ((PlayerData) apd).getFundsSaveData();
        if (fundsSaveData == null) {
            log.warn("migrator skipped fund claim reset: missing funds save data");
            return;
        }

        clearFundRewardClaimState(fundsSaveData.getHarborPassSaveData());
        clearFundRewardClaimState(fundsSaveData.getTravelFundSaveData());
        clearFundRewardClaimState(fundsSaveData.getZombieHuntFundSaveData());
        clearFundRewardClaimState(fundsSaveData.getVeteranFundSaveData());
        clearFundRewardClaimState(fundsSaveData.getShovelHandleFundSaveData());
        clearFundRewardClaimState(fundsSaveData.getShovelFundSaveData());
    }

    /**
     * A null fund is skipped silently. Otherwise only the claimed-rewards map is cleared and the
     * fund object itself stays in place.
     */
    private void clearFundRewardClaimState(AFundSaveData fundSaveData) {
        if (fundSaveData == null) {
            return;
        }

        fundSaveData.getClaimedRewardsMap().clear();
    }

    /**
     * Marks the main game level as entered. It changes nothing when no main level data exists.
     */
    private void migrateTradeLevelEntered() {
        PlayerLevelData levelData = API.get(SaveData.class).get().getMainGameLevelData();
        if (levelData == null) {
            return;
        }
        levelData.setEntered(true);

    }

    /**
     * Replaces an old skin name only when it is present, for example "survivor's-poncho" becomes
     * "survivors-poncho". If the new name is already in the set, the set keeps a single entry for
     * it.
     */
    private void migrateSkinNameChanges() {
        ObjectSet<String> skinventory = API.get(SaveData.class).get().getMissionsData().getSkinventory();

        ObjectMap.Entries<String, String> iterator = skinReplaceMap.iterator();
        // In libGDX, hasNext on an Entries iterator is a field, not a method.
        while (iterator.hasNext) {
            ObjectMap.Entry<String, String> next = iterator.next();
            String oldSkinName = next.key;
            String newSkinName = next.value;
            if (skinventory.contains(oldSkinName)) {
                skinventory.remove(oldSkinName);
                skinventory.add(newSkinName);
            }
        }

    }

    /**
     * Level, shovel level and hard currency are replaced outright, while XP is added to the
     * current amount. For example, a local 300 XP plus a response of 50 gives 350.
     */
    private void applyChanges(PlayerData playerData, MigratorV23Response response) {
        MissionsSaveData missions = playerData.getMissionsData();
        if (missions == null) {
            log.warn("migrator skipped: missing missions data");
            return;
        }

        CustomCurrencyBank bank = missions.getBank();

        // level
        missions.setLevel(response.getPlayerLevel());
        // xp
        missions.setXp(missions.getXp() + response.getXp());
        // shovel level
        missions.setShovelLevel(response.getShovelLevel());

        // hard currency
        playerData.setHc(response.getHcBalance());

        // loot shovels
        int shovelBalance = response.getShovelsBalance();
        // Each bank balance is overwritten only when the response value is positive. A response of
        // 0 or below keeps the local balance, and a response of 12 sets exactly 12 rather than
        // adding to it.
        if (shovelBalance > 0) {
            bank.setValue(CustomCurrency.LOOT_SHOVEL, shovelBalance);
        }
        // tactical tickets
        int tacticalTickets = response.getTacticalTicketsBalance();
        if (tacticalTickets > 0) {
            bank.setValue(CustomCurrency.TACTICAL_VOUCHER, tacticalTickets);
        }

        // pet tickets
        int petTickets = response.getPetTicketsBalance();
        if (petTickets > 0) {
            bank.setValue(CustomCurrency.PET_VOUCHER, petTickets);
        }

        // library tickets

        int libraryTicketsBalance = response.getLibraryTicketsBalance();
        if (libraryTicketsBalance > 0) {
            bank.setValue(CustomCurrency.LIBRARY_TICKET, libraryTicketsBalance);
        }

        // brave coins
        int tradedTickets = response.getBcBalance();
        if (tradedTickets > 0) {
            bank.setValue(CustomCurrency.BRAVE_COIN, tradedTickets);
        }

        int wheelGearsBalance = response.getWheelGearsBalance();
        if (wheelGearsBalance > 0) {
            bank.setValue(CustomCurrency.GEAR_WHEEL, wheelGearsBalance);
        }

        // seeds
        int seedsBalance = response.getSeedsBalance();
        if (seedsBalance > 0) {
            bank.setValue(CustomCurrency.SEED, seedsBalance);
        }

        int timeRewindTicketBalance = response.getTimeRewindTicketBalance();
        if (timeRewindTicketBalance > 0) {
            bank.setValue(CustomCurrency.REWIND_TICKET, timeRewindTicketBalance);
        }

        int timeSkipTicketBalance = response.getTimeSkipTicketBalance();
        if (timeSkipTicketBalance > 0) {
            bank.setValue(CustomCurrency.FORWARD_TICKET, timeSkipTicketBalance);
        }

        int libraryHuntKey = response.getLibraryHuntKey();

        if (libraryHuntKey > 0) {
            bank.setValue(CustomCurrency.LIBRARY_KEY, libraryHuntKey);
        }

        int petRunKey = response.getPetRunKey();

        if (petRunKey > 0) {
            bank.setValue(CustomCurrency.BARN_KEY, petRunKey);
        }

        int endlessGraveyardKey = response.getEndlessGraveyardKey();
        if (endlessGraveyardKey > 0) {
            bank.setValue(CustomCurrency.GRAVEYARD_KEY, endlessGraveyardKey);
        }


        // idle fight
        LiveFightSaveData liveFightSaveData = playerData.getLiveFightSaveData();
        // The idle-fight position is overwritten unconditionally, including with zeros.
        // migrateTutorials later derives its encounter index from these four fields.
        liveFightSaveData.setLocation(response.getIdleFightLocation());
        liveFightSaveData.setLevel(response.getIdleFightLevel());
        liveFightSaveData.setEncounter(response.getIdleFightEncounter());
        liveFightSaveData.setWave(response.getIdleFightWave());

        // zombie hunt
        playerData.getZombieHuntSaveData().setWinCount(response.getZombieHuntLevel());

        // endless graveyard
        playerData.getEndlessGraveyardSaveData().setWinCount(response.getEndlessGraveyardLevel());

        // library run
        playerData.getLibraryRunSaveData().setWinCount(response.getLibraryRunLevel());

        // pet run
        playerData.getPetRunSaveData().setWinCount(response.getPetRunLevel());

        // military gear
        MilitaryGearSaveData gearSaveData = playerData.getMissionsData().getMilitaryGearSaveData();

        // A single timestamp is taken for every special offer marked in the loop below.
        long migrationTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();

        // Only slots present in the response are touched. Each one replaces the gear in that
        // loadout slot, and slots missing from the response keep their current gear.
        for (ObjectMap.Entries<MilitarySlot, MigratorV23Response.MilitaryGearMigrationData> iterator = response.getMilitaryGears().iterator(); iterator.hasNext; ) {
            ObjectMap.Entry<MilitarySlot, MigratorV23Response.MilitaryGearMigrationData> next = iterator.next();
            MilitarySlot slot = next.key;
            MigratorV23Response.MilitaryGearMigrationData value = next.value;
            SpecialOfferMigrationData specialOfferMigrationData = resolveSpecialOfferMigrationData(slot, value.getSkin());
            MilitaryGear gear = createMigratedMilitaryGear(slot, value, specialOfferMigrationData);

            // The slot enum's ordinal is used as the loadout index, so that index follows the
            // MilitarySlot declaration order.
            gearSaveData.getCurrentLoadout().setSlot(slot.ordinal(), gear);
            markSpecialOfferAsPurchased(playerData, specialOfferMigrationData, migrationTime);
        }
        // skins queue is not migrated
        missions.getSkinsQueue().clear();

        // cleanup currencies
        bank.purgeCurrency(CustomCurrency.PET_BONES);
        // The purges run after the bank writes above and remove these four currencies regardless
        // of what the response contained.
        bank.purgeCurrency(CustomCurrency.PET_MYTHIC_BONES);
        bank.purgeCurrency(CustomCurrency.THREAD);
        bank.purgeCurrency(CustomCurrency.GOLDEN_THREAD);

        // The response is stored on the player data only when it reports a positive number of
        // added diamonds.
        if (response.getDiamondsAdded() > 0) {
            playerData.setShroomgratorResponse(response);
        }


        // Tutorials are set last, after the mission level and live-fight fields have been written,
        // and in their own try so that a failure here still lets the callback reach finish.
        try {
            migrateTutorials();
        } catch (Exception e) {
            nonFatalLog(e);
            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, false);
        }
    }

    /**
     * The special-offer path is tried first. When it matches, the gear comes entirely from the
     * fixed XML, for example level 49 and rarity 5, and the response's level, rarity and stats are
     * ignored. Otherwise the gear is built from the response fields, with the skin renamed through
     * skinReplaceMap, so "raider's-gloves" becomes "raiders-gloves".
     */
    private MilitaryGear createMigratedMilitaryGear(MilitarySlot slot, MigratorV23Response.MilitaryGearMigrationData value, SpecialOfferMigrationData specialOfferMigrationData) {
        MilitaryGear specialOfferGear = tryCreateUpgradedSpecialOfferGear(slot, value, specialOfferMigrationData);
        if (specialOfferGear != null) {
            return specialOfferGear;
        }

        MilitaryGear gear = new MilitaryGear();
        gear.setRarity(MilitaryRarity.fromNumber(value.getRarity()));
        gear.setSlot(slot);
        if (skinReplaceMap.containsKey(value.getSkin())) {
            String newSkin = skinReplaceMap.get(value.getSkin());
            gear.setSkin(newSkin);
        } else {
            gear.setSkin(value.getSkin());
        }
        gear.setLevel(value.getLevel());
        gear.injectStats(value.getStats());
        return gear;
    }

    /**
     * Returns null when the skin has no offer entry or when parsing or building from the XML
     * throws. In the second case it logs the slot and skin, and the caller falls back to normal
     * gear.
     */
    private MilitaryGear tryCreateUpgradedSpecialOfferGear(MilitarySlot slot, MigratorV23Response.MilitaryGearMigrationData value, SpecialOfferMigrationData specialOfferMigrationData) {
        if (specialOfferMigrationData == null) {
            return null;
        }

        try {
            XmlReader.Element gearElement = new XmlReader().parse(specialOfferMigrationData.getPayloadXml());
            return MilitaryGearManager.makeFromPayloadXml(gearElement);
        } catch (Exception e) {
            log.warn("migrator failed to rebuild special offer gear for slot {} and skin {}", slot, value.getSkin(), e);
            return null;
        }
    }

    /**
     * Creates either use map if it is missing, then only fills gaps. A count below 1, such as 0,
     * becomes 1 while an existing 2 stays 2, and a use time is written only when none is recorded.
     */
    private void markSpecialOfferAsPurchased(PlayerData playerData, SpecialOfferMigrationData specialOfferMigrationData, long migrationTime) {
        if (specialOfferMigrationData == null) {
            return;
        }

        if (playerData.offerUseCounts == null) {
            playerData.offerUseCounts = new ObjectIntMap<>();
        }
        if (playerData.offerUseTimes == null) {
            playerData.offerUseTimes = new ObjectMap<>();
        }

        String offerId = specialOfferMigrationData.getOfferId();
        if (playerData.getOfferUseCount(offerId) < 1) {
            playerData.offerUseCounts.put(offerId, 1);
        }
        if (!playerData.offerUseTimes.containsKey(offerId)) {
            playerData.offerUseTimes.put(offerId, migrationTime);
        }
    }

    /**
     * A null slot or skin yields a null key, which means no special offer applies.
     */
    private static SpecialOfferMigrationData resolveSpecialOfferMigrationData(MilitarySlot slot, String skin) {
        String key = buildSpecialOfferGearKey(slot, skin);
        if (key == null) {
            return null;
        }
        return SPECIAL_OFFER_GEAR_DATA.get(key);
    }

    /**
     * Builds the key as the slot's enum name, a colon and the lowercased skin. Locale.US keeps the
     * lowering independent of the device locale, since for example the Turkish locale lowers "I"
     * to a dotless i.
     */
    private static String buildSpecialOfferGearKey(MilitarySlot slot, String skin) {
        if (slot == null || skin == null) {
            return null;
        }
        return slot.name() + ":" + skin.toLowerCase(Locale.US);
    }

    /**
     * Wraps the payload in a SaveDataMigrationRequest and POSTs it to userdata/migrations/utd. A
     * fresh MigratorV23Response instance is passed as the object the reply is read into.
     */
    private void sendMigrateRequest(String payload, APICallback<MigratorV23Response> callback) {

        UserDataClient userDataClient = API.get(UserDataClient.class);
        final UserDataClient.SaveDataMigrationRequest request = new UserDataClient.SaveDataMigrationRequest();
        request.setPayload(payload);
        userDataClient.basicAPIRequest("userdata/migrations/utd", "POST", request, new MigratorV23Response(), callback, true);
    }

    private void finish(Runnable runIfSuccess) {
        if (runIfSuccess != null) {
            runIfSuccess.run();
        }
    }

    /**
     * Every legendary item whose level equals the balance's legendary max level stamps the current
     * time into its slot's entry, overwriting any earlier date. If several items share a slot, the
     * last one in the array sets the value. Items of any other rarity are skipped.
     */
    private void migrateLegendaryMaxedDates() {
        PlayerData playerData = API.get(SaveData.class).get();

        Array<ItemSaveData> itemGroups = playerData.getPeacefulGearSaveData().getItemGroups();

        for (ItemSaveData itemSaveData : itemGroups) {
            PeacefulGearItemData peacefulGearItemData = itemSaveData.getPeacefulGearItemData();
            if (peacefulGearItemData.getRarity() != PeacefulRarity.LEGENDARY) {
                continue;
            }
            PeacefulGearBalance pcb = GameData.get().getPcb();
            if (itemSaveData.getLevel() == pcb.getItemMaxLevel(PeacefulRarity.LEGENDARY)) {
                long currentTimeMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();
                PeacefulGearSlot gearSlot = peacefulGearItemData.getGearSlot();
                ObjectMap<PeacefulGearSlot, Long> legendaryMaxedDates = playerData.getGearUpgradeData().getLegendaryMaxedDates();
                legendaryMaxedDates.put(gearSlot, currentTimeMillis);
            }
        }
    }

    /**
     * Stops quietly at the first missing link: global data, characters JSON or its unlocked set.
     * Otherwise it adds every unlocked character name into the missions data's unlocked
     * characters.
     */
    private void migrateOwnedCharacters() {
        PlayerData playerData = API.get(SaveData.class).get();

        MissionGlobalPlayerData globalPlayerData = playerData.getMissionsData().getMissionGlobalPlayerData();
        if (globalPlayerData == null) {
            return;
        }

        MissionGlobalPlayerData.CharactersJson charactersJson = globalPlayerData.getCharactersJson();
        if (charactersJson == null) {
            return;
        }

        OrderedSet<String> unlockedCharacters = charactersJson.getUnlockedCharacters();
        if (unlockedCharacters == null) {
            return;
        }
        playerData.getMissionsData().getUnlockedCharacters().addAll(unlockedCharacters);
    }

    /**
     * An immutable pairing of an offer id with the XML used to rebuild that offer's gear.
     */
    private static class SpecialOfferMigrationData {
        private final String offerId;
        private final String payloadXml;

        private SpecialOfferMigrationData(String offerId, String payloadXml) {
            this.offerId = offerId;
            this.payloadXml = payloadXml;
        }

        private String getOfferId() {
            return offerId;
        }

        private String getPayloadXml() {
            return payloadXml;
        }
    }

    /**
     * Always creates the counts map when it is missing, even when there are no use times. Every
     * offer with a recorded use time but no count gets a count of 1, and existing counts are left
     * unchanged.
     */
    private void migrateOfferUseCounts(APlayerData apd) {

        if (apd.offerUseCounts == null) {
            apd.offerUseCounts = new ObjectIntMap<>();
        }

        if (apd.offerUseTimes == null) {
            return;
        }

        for (ObjectMap.Entry<String, Long> entry : apd.offerUseTimes) {
            if (!apd.offerUseCounts.containsKey(entry.key)) {
                apd.offerUseCounts.put(entry.key, 1);
            }
        }
    }

    /**
     * Logs at error level and reports with recordNonFatal(e, true). Any exception thrown by the
     * reporting itself is swallowed here.
     */
    private void nonFatalLog(Exception e) {
        log.error("migrator error", e);
        try {
            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Sets tutorial step values from strict thresholds on globalLevel. At level 3, for example, it
     * sets intro 3, trade-upgrade 2, boost 1, travel 3, trade-for-shovel 2, realtime-fight 5,
     * landfill 1, shop 2, back_to_zombie 2 and permanent_perks 2, but skips prison conversations,
     * which need a level above 3. Each put overwrites any earlier value for the same key.
     */
    private void migrateTutorials() {
        PlayerData data = API.get(SaveData.class).get();
        int lvl = data.globalLevel;

        ObjectIntMap<String> tutorialSteps = API.get(ASaveData.class).get().tutorialSteps;

        if (lvl > 0) {
            tutorialSteps.put("intro-tutorial", 3);
        }

        // trade_gear_tutorial is also set to 1 for levels above 4, so either condition leaves the
        // same value.
        if (TradeGearManager.hasTradeGear()) {
            tutorialSteps.put("trade_gear_tutorial", 1);
        }

        if (lvl > 0) {
            tutorialSteps.put("trade-upgrade-tutorial", 2);
        }

        if (lvl > 0) {
            tutorialSteps.put("trade-boost-tutorial", 1);
        }

        if (lvl > 0) {
            tutorialSteps.put("trade_travel_tutorial", 3);
        }

        if (lvl > 1) {
            tutorialSteps.put("trade-for-shovel-tutorial", 2);
        }

        if (lvl > 1) {
            tutorialSteps.put("realtime-fight-tutorial", 5);
        }

        if (lvl > 1) {
            tutorialSteps.put("landfill-shovel-tutorial", 1);
        }

        if (lvl > 1) {
            tutorialSteps.put("shop_tutorial", 2);
        }

        if (lvl > 2) {
            tutorialSteps.put("back_to_zombie_tutorial", 2);
        }

        if (lvl > 2) {
            tutorialSteps.put("permanent_perks_tutorial", 2);
        }

        if (lvl > 3) {
            tutorialSteps.put("prison_conversations_tutorial", 4);
        }

        if (lvl > 3) {
            tutorialSteps.put("asm_events_tutorial", 2);
        }

        if (lvl > 3) {
            tutorialSteps.put("daily_streak_tutorial", 1);
        }

        if (lvl > 4) {
            tutorialSteps.put("trade_gear_tutorial", 1);
        }

        if (lvl > 4) {
            tutorialSteps.put("funds_tutorial", 1);
        }

        if (lvl > 4) {
            tutorialSteps.put("chests_tutorial", 2);
        }

        if (lvl > 4) {
            tutorialSteps.put("rv_park_conversations_tutorial", 4);
        }

        if (lvl > 4) {
            tutorialSteps.put("subscriptions_tutorial", 1);
        }

        if (lvl > 5) {
            tutorialSteps.put("crashsite_conversations_tutorial", 1);
        }

        if (lvl > 5) {
            tutorialSteps.put("spinner_tutorial", 2);
        }

        if (lvl > 4) {
            tutorialSteps.put("zombie_hunt_tutorial", 3);
        }

        if (lvl > 6) {
            tutorialSteps.put("last_stand_conversations_tutorial", 1);
        }

        if (lvl > 6) {
            tutorialSteps.put("global_leaderboards_tutorial", 2);
        }

        if (lvl > 7) {
            tutorialSteps.put("daily_tasks_tutorial", 1);
        }

        if (lvl > 8) {
            tutorialSteps.put("books_tutorial", 2);
        }

        if (lvl > 12) {
            tutorialSteps.put("herbs_tutorial", 3);
        }

        // This check uses the mission level written by applyChanges, not globalLevel.
        if (API.get(SaveData.class).get().getMissionsData().getLevel() >= 99) {
            tutorialSteps.put("specializations_tutorial", 1);
        }


        // At global level 1 or 2, the loot shovel balance is topped up to at least 5. A balance of
        // 3 becomes 5, while 7 stays 7.
        if (lvl == 1 || lvl == 2) {
            if (CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL) < 5) {
                CustomCurrencyBank.setAmount(CustomCurrency.LOOT_SHOVEL, 5);
            }
        }

        // shovel_upgrade_tutorial can be set here from shovel level or below from the encounter
        // index, and both paths write the value 1.
        if (API.get(SaveData.class).get().getMissionsData().getShovelLevel() > 0) {
            tutorialSteps.put("shovel_upgrade_tutorial", 1);
        }

        LiveFightSaveData liveFightSaveData = data.getLiveFightSaveData();
        // Combines the live-fight location, level and encounter written from the response into one
        // global encounter index, which the thresholds below compare against.
        int globalIndex = LiveFightSystem.toGlobalEncounterIndex(liveFightSaveData.getLocation(), liveFightSaveData.getLevel(), liveFightSaveData.getEncounter());

        // The thresholds are strict. An index of 6 sets the boss, walkie-talkie and tactical
        // tutorials, while an index of 5 sets only the tactical one.
        if (globalIndex > 5) {
            tutorialSteps.put("zombie_boss_killed_tutorial", 1);
        }

        if (globalIndex > 5) {
            tutorialSteps.put("walkie_talkie_tutorial", 1);
        }

        if (globalIndex > 4) {
            tutorialSteps.put("tactical_gears_tutorial", 2);
        }

        if (globalIndex > 6) {
            tutorialSteps.put("shovel_upgrade_tutorial", 1);
        }

        if (globalIndex > 8) {
            tutorialSteps.put("pets_tutorial", 3);
        }

        if (globalIndex > 15) {
            tutorialSteps.put("endless_graveyard_tutorial", 1);
        }

        if (globalIndex > 18) {
            tutorialSteps.put("pet_run_tutorial", 1);
        }

        // For an integer level, ">= 2" selects the same levels as "> 1" in the checks above.
        if (data.globalLevel >= 2) {
            tutorialSteps.put("autoloot_tutorial", 2);
        }

        if (globalIndex > 100) {
            tutorialSteps.put("drone_tutorial", 2);
        }

        if (globalIndex > 25) {
            tutorialSteps.put("arena_tutorial", 1);
        }
    }
}
