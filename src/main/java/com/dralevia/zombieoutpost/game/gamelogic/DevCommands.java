/*
 * Provides developer console commands that change save data, toggle debug views and drive test
 * scenarios, each one a nested ACheatCommand subclass whose execute() does the work and whose
 * annotated fields (CheatFieldDescription, FieldOrder) describe its arguments. Many data commands
 * read the save through API.get(SaveData.class), change it, fire the matching game event so
 * listeners can refresh, and then save. The private static helpers carry the larger flows:
 * unlock-all steps wrapped so that one failure does not stop the rest, shop offer evaluation,
 * peaceful gear grants, and farm tooling that parses time and duration text, simulates offline
 * catch-up and writes text reports. DevCommands itself holds no state besides the logger.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.FrameByFrameTool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.debug.ACheatCommand;
import com.dralevia.engine.debug.CheatFieldDescription;
import com.dralevia.engine.debug.FieldOrder;
import com.dralevia.engine.debug.console.Console;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OfferCampaignManager;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.engine.offers.campaigns.placements.OfferPlacementType;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.engine.utils.StringCompatUtils;
import com.dralevia.zombieoutpost.data.AvatarData;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.FrameData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotState;
import com.dralevia.zombieoutpost.data.TitleData;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.books.BooksSaveData;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.data.drones.DronesSaveData;
import com.dralevia.zombieoutpost.data.fight.FightBalance;
import com.dralevia.zombieoutpost.data.fight.GunsRepository;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.events.MissionXpGainedEvent;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookAddedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartFoundEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetAddedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbAddedEvent;
import com.dralevia.zombieoutpost.farm.data.FarmGameData;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.farm.data.FarmTileSaveData;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.farm.logic.FarmTileManager;
import com.dralevia.zombieoutpost.farm.logic.FarmTimeManager;
import com.dralevia.zombieoutpost.farm.logic.input.FarmDragController;
import com.dralevia.zombieoutpost.farm.ui.FarmMainLayout;
import com.dralevia.zombieoutpost.farm.ui.widget.farm.cart.FarmCartProgressWidget;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.Pathing;
import com.dralevia.zombieoutpost.game.render.CameraController;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.NonFatalListDialog;
import com.dralevia.zombieoutpost.logic.UnlockSuggestionsManager;
import com.dralevia.zombieoutpost.logic.arena.ArenaFightBackgroundSim;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.gear.GuaranteedDropManager;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.guild.ClanTotalBrawlSystem;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.afk.LFAfkManager;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestManager;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestsTestSuite;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.LTEOfferSystem;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.ChestLevelTracker;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.missions.managers.ShovelUpgradeManager;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RwNotificationSnoozeSelfTestSuite;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeGearFeature;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.screens.OutpostGameScreen;
import com.dralevia.zombieoutpost.specialization.data.SpecializationSaveData;
import com.dralevia.zombieoutpost.specialization.data.SpecsGameData;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;
import com.dralevia.zombieoutpost.specialization.ui.dialogs.ChooseSpecializationDialog;
import com.dralevia.zombieoutpost.specialization.ui.dialogs.SpecializationDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.dialogs.AFKRewardsDialog;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseUILayout;
import com.dralevia.zombieoutpost.ui.main.layouts.TradeUILayout;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.BaseBottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.TradeBottomPanel;
import com.dralevia.zombieoutpost.ui.pages.FundsPage;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevCommands {

    /**
     * One slf4j logger shared by the nested commands and the static helpers of DevCommands.
     */
    private static final Logger log = LoggerFactory.getLogger(DevCommands.class);

    /**
     * Unlocks the slots of the current level through unlockAllSlots, the same step that
     * UnlockAllCheatCommand runs.
     */
    public static class MaxSlotsCheatCommand extends ACheatCommand {
        @Override
        public void execute() {
            unlockAllSlots();
        }
    }

    public static class RemoveRecoursesCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            // Gdx.files.local resolves against the app's local storage, and deleteDirectory
            // removes the folder together with all of its contents; nothing is saved or refreshed
            // afterwards.
            FileHandle resourcesDownloads = Gdx.files.local("resourcesDownloads");
            resourcesDownloads.deleteDirectory();
        }
    }

    public static class MissionXpBreakdownCheatCommand extends ACheatCommand {
        /**
         * Comma-separated display levels to report; the default mixes the first few levels with a
         * spread of high ones.
         */
        @CheatFieldDescription("levels csv (example: 1,2,3,10,125,150,175,200)")
        private String levels = "1,2,3,10,125,150,175,200";

        @Override
        public void execute() {
            // Without the balance config nothing can be computed, so the command prints the
            // problem and stops instead of throwing.
            FightBalance fightBalance = GameData.get().getFightBalance();
            if (fightBalance == null) {
                printLine("Mission XP breakdown failed: FightBalance is null.");
                return;
            }

            printLine("Mission XP breakdown (display levels are 1-based)");
            // The header prints the level cap and the level gap range so that the rows below can
            // be read against them.
            printLine(String.format(
                Locale.US,
                "levelCap=%d, lvlGapStart=%d, lvlGapEnd=%d",
                fightBalance.getLevelCap(),
                fightBalance.getLvlGapStart(),
                fightBalance.getLvlGapEnd()
            ));
            printLine("columns: display_level | internal_level | xp_to_next | total_xp_at_level_start | total_xp_to_reach_next_level");

            // Each token is trimmed. Empty tokens, from input such as "1,,2" or a trailing comma,
            // are skipped silently, and non-numeric ones are reported and skipped, so one bad
            // entry never aborts the rest.
            String[] levelTokens = levels.split(",");
            for (String token : levelTokens) {
                String trimmedToken = token.trim();
                if (trimmedToken.isEmpty()) {
                    continue;
                }

                int parsedLevel;
                try {
                    parsedLevel = Integer.parseInt(trimmedToken);
                } catch (NumberFormatException e) {
                    printLine("Skipping invalid level token: " + trimmedToken);
                    continue;
                }

                // Display levels are 1-based and clamped to 1..levelCap+1, then shifted to the
                // 0-based internal level that FightBalance takes. With levelCap 200, an input of
                // 500 becomes display 201 (internal 200) and an input of 0 becomes display 1
                // (internal 0).
                int level = MathUtils.clamp(parsedLevel, 1, fightBalance.getLevelCap() + 1);
                int internalLevel = level - 1;
                int xpToNext = fightBalance.getXpRequiredForLevelUp(internalLevel);
                // The total at the start of the level uses the internal index, while the total to
                // reach the next level passes the display level, which equals internal + 1. For
                // display 10 these are the totals for internal levels 9 and 10.
                long totalXpToReachCurrentLevel = fightBalance.getTotalXpRequiredToReachLevel(internalLevel);
                long totalXpToReachNextLevel = fightBalance.getTotalXpRequiredToReachLevel(level);

                printLine(String.format(
                    Locale.US,
                    "L%-4d | %3d | %10d | %22d | %26d",
                    level,
                    internalLevel,
                    xpToNext,
                    totalXpToReachCurrentLevel,
                    totalXpToReachNextLevel
                ));
            }
        }

        /**
         * Echoes each line to stdout unconditionally and to the libGDX log only when Gdx.app
         * exists, so the breakdown still prints where no application is running.
         */
        private void printLine(String line) {
            System.out.println(line);
            if (Gdx.app != null) {
                Gdx.app.log("MissionXpBreakdown", line);
            }
        }
    }

    public static class MissionsLevelCheatCommand extends ACheatCommand {
        /**
         * Target missions level, default 98; execute() raises negative values to 0.
         */
        @CheatFieldDescription("level <int>")
        private int level = 98;

        @Override
        public void execute() {
            // XP is overwritten with the cumulative total for the target level rather than added
            // to, so choosing a level below the current one lowers XP, and the XP event then
            // carries a from value larger than its to value. The save runs before the events fire,
            // the level-up event carries the level that the save derives from the new XP, and the
            // remote mission level is pushed last.
            MissionsSaveData data = API.get(SaveData.class).get().getMissionsData();
            float safeLevel = Math.max(0, level);
            float from = data.getXp();
            float to = FightBalanceFormulas.getTotalXpRequiredToReachLevel(safeLevel);
            data.setXp(to);
            API.get(SaveData.class).save();
            MissionXpGainedEvent.fire(from, to);
            MissionsLevelUpEvent.fire((int) data.getLevel());
            RemoteSaveDataManager.updateMissionLevel();
        }
    }

    public static class LootSpeedCheatCommand extends ACheatCommand {
        /**
         * Speed multiplier for looting; execute() also falls back to 4 when the field is null.
         */
        @CheatFieldDescription("speed multiplier <float> (optional, defaults to 4)")
        @FieldOrder(1)
        private Float multiplier = 4f;

        @Override
        public void execute() {
            LootingSystem lootingSystem = API.get(LootingSystem.class);
            // A missing LootingSystem is raised as IllegalStateException instead of being ignored
            // the way some other commands ignore missing systems.
            if (lootingSystem == null) {
                throw new IllegalStateException("LootingSystem is unavailable.");
            }
            lootingSystem.setCheatLootSpeedMultiplier(multiplier == null ? 4f : multiplier);
            // Logs the value read back from the system rather than the argument, so the message
            // shows what the system holds.
            log.info("Loot speed multiplier set to x{}", lootingSystem.getCheatLootSpeedMultiplier());
        }
    }


    public static class AddShovelsCheatCommand extends ACheatCommand {
        /**
         * Number of loot shovels to grant, default 100, added through MissionsCurrencyManager with
         * the source tag "cheat".
         */
        private Integer count = 100;

        @Override
        public void execute() {
            MissionsCurrencyManager mi = API.get(MissionsCurrencyManager.class);
            mi.addCurrency(CustomCurrency.LOOT_SHOVEL, count, "cheat");
        }
    }

    public static class ShovelUpgradeTimeskipCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            TimerManager timerManager = API.get(TimerManager.class);
            // Acts only while the "shupd2" timer reports time remaining: the timer is removed and
            // the shovel level is raised by one. With no time remaining nothing changes.
            if (timerManager.getSecondsRemaining("shupd2") > 0f) {
                timerManager.removeTimer("shupd2");
                MissionsSaveData data = API.get(SaveData.class).get().getMissionsData();
                data.setShovelLevel(data.getShovelLevel() + 1);
            }
        }
    }

    public static class SetShovelLevelCheatCommand extends ACheatCommand {
        /**
         * Shovel level written straight into the missions save data, with no range check and no
         * save call in execute().
         */
        @CheatFieldDescription("level <int>")
        Integer lvl;
        @Override
        public void execute() {
            MissionsSaveData data = API.get(SaveData.class).get().getMissionsData();
            data.setShovelLevel(lvl);
        }
    }

    public static class IncrementShovelLevelCheatCommand extends ACheatCommand {
        @Override
        public void execute() {
            // Raises the shovel level by exactly one with no timer or cost involved.
            MissionsSaveData data = API.get(SaveData.class).get().getMissionsData();
            data.setShovelLevel(data.getShovelLevel() + 1);
        }
    }


    public static class ScavengerCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            // The scavenger manager returns the active scheduler or null; with no scheduler there
            // is nothing to spawn and the command does nothing.
            AScavengerScheduler scheduler = API.get(GameLogic.class).getScavengerManager().getCurrentSchedulerOrNull();
            if (scheduler != null) {
                scheduler.spawn();
            }
        }
    }

    public static class ShovelDropLevelCheatCommand extends ACheatCommand {
        private Integer level;
        @Override
        public void execute() {
            ShovelUpgradeManager shovelUpgradeManager = API.get(ShovelUpgradeManager.class);
            // The console level is 1-based while upgradeShovelBlade takes a 0-based value: level 3
            // is passed as 2.
            ShovelUpgradeManager.upgradeShovelBlade(level - 1);
        }
    }

    public static class PigGemsCheatCommand extends ACheatCommand {
        private Integer amount;
        @Override
        public void execute() {
            // Overwrites the piggy bank gem count with the given amount and saves at once.
            API.get(SaveData.class).get().setPiggyBankGems(amount);
            API.get(SaveData.class).save();
        }
    }

    public static class VipLevelCheatCommand extends ACheatCommand {
        private Integer level;
        @Override
        public void execute() {
            // Sets the VIP level on the universal account's purchase info; this command makes no
            // save call.
            API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().setVipLevel(level);
        }
    }

    public static class PeacefulGearsBunchCheatCommand extends ACheatCommand {
        /**
         * Count per non-consumable peaceful gear item; each blueprint gets a quarter of it, at
         * least one.
         */
        @CheatFieldDescription("amount per peaceful gear item <int>")
        private Integer amount = 20;

        @Override
        public void execute() {
            // Amount 20 gives 20 per item and 5 per blueprint; amount 3 gives 3 per item and 1 per
            // blueprint, because 3 / 4 truncates to 0 and is raised to 1. Null falls back to 20,
            // and zero or negative becomes 1.
            int perItemAmount = sanitizePositiveAmount(amount, 20);
            int blueprintAmount = Math.max(1, perItemAmount / 4);
            grantPeacefulGearSet(perItemAmount, blueprintAmount);
        }
    }

    public static class PeacefulGearsCheatCommand extends ACheatCommand {
        @Override
        public void execute() {
            // Grants one of each non-consumable peaceful gear item and one copy of each blueprint.
            grantPeacefulGearSet(1, 1);
        }
    }

    public static class ArenaLeagueCommand extends ACheatCommand {
        private Integer index;
        @Override
        public void execute() {
            // Writes the league index into the global mission player data as given, with no bounds
            // check and no save.
            API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().setCurrentLeague(index);
        }
    }

    public static class PetCheatCommand extends ACheatCommand {
        @Override
        public void execute() {
            SaveData sd = API.get(SaveData.class);
            // Clears all pet loadouts and saves; owned pets are not touched here.
            sd.get().getMissionsData().getPetsSaveData().getLoadouts().clearAll();
            sd.save();
        }
    }

    public static class AdTicketCheatCommand extends ACheatCommand {
        private Integer amountToSet;
        @Override
        public void execute() {
            SaveData sd = API.get(SaveData.class);
            // The ad ticket count is replaced rather than increased, saved, and then
            // TicketsCountUpdatedEvent fires so that ticket listeners see the stored value.
            sd.get().adTickets = amountToSet;
            sd.save();

            API.get(EventModule.class).quickFire(TicketsCountUpdatedEvent.class);
        }
    }

    public static class CurrencySetCheatCommand extends ACheatCommand {
        /**
         * The currency comes first and the amount second (FieldOrder); the amount defaults to
         * three billion.
         */
        @FieldOrder(1) private ICurrency customCurrency;
        @FieldOrder(2) private BigNumber amount = BigNumber.make("3000000000");

        @Override
        public void execute() {
            // Both arguments are required; a missing one throws before any save data is touched.
            if (customCurrency == null) {
                throw new IllegalArgumentException("customCurrency is required");
            }
            if (amount == null) {
                throw new IllegalArgumentException("amount is required");
            }

            SaveData sd = API.get(SaveData.class);
            MissionsSaveData missionsData = sd.get().getMissionsData();
            // setValue replaces the bank balance for that currency rather than adding to it.
            missionsData.getBank().setValue(customCurrency, amount);

            // The total is read back from the bank into a fresh BigNumber, so the event reports
            // the stored balance instead of the raw argument.
            BigNumber total = BigNumber.make(0);
            CustomCurrencyBank.getAmount(customCurrency, total);
            MissionCurrencyChangedEvent.fire(total, customCurrency);
            sd.save();
        }
    }

    public static class FamePointsCheatCommand extends ACheatCommand {
        private Integer amount;
        @Override
        public void execute() {
            // Fame points are added through MissionsCurrencyManager with the source tag "cheat",
            // the same path the shovel grant uses.
            MissionsCurrencyManager mi = API.get(MissionsCurrencyManager.class);
            mi.addCurrency(CustomCurrency.FAME_POINTS, amount, "cheat");
        }
    }

    public static class CharactersCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            // Character ids are copied into a separate Array first, so each unlockCharacter call
            // runs after iteration over the game data map has ended. The title, frame and avatar
            // commands below follow the same pattern.
            OrderedMap<String, CharacterData> characterMap = GameData.get().getMissionCharacterMap();
            Array<String> allCharacters = new Array<>();
            for (ObjectMap.Entry<String, CharacterData> next : characterMap) {
                allCharacters.add(next.key);
            }

            for (String allCharacter : allCharacters) {
                API.get(MissionsManager.class).unlockCharacter(allCharacter);
            }
        }
    }

    public static class TitlesCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            // Title ids are collected first, then each one is passed to unlockTitle.
            OrderedMap<String, TitleData> titleMap = GameData.get().getTitleMap();
            Array<String> allTitles = new Array<>();
            for (ObjectMap.Entry<String, TitleData> next : titleMap) {
                allTitles.add(next.key);
            }

            for (String allTitle : allTitles) {
                API.get(MissionsManager.class).unlockTitle(allTitle);
            }
        }
    }

    public static class FramesCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            // Frame ids are collected first, then each one is passed to unlockFrame.
            OrderedMap<String, FrameData> frameMap = GameData.get().getFrameMap();
            Array<String> allFrames = new Array<>();
            for (ObjectMap.Entry<String, FrameData> next : frameMap) {
                allFrames.add(next.key);
            }

            for (String allFrame : allFrames) {
                API.get(MissionsManager.class).unlockFrame(allFrame);
            }
        }
    }

    public static class AvatarsCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            // Avatar ids are collected first, then each one is passed to unlockAvatar.
            OrderedMap<String, AvatarData> avatarMap = GameData.get().getAvatarMap();
            Array<String> allAvatars = new Array<>();
            for (ObjectMap.Entry<String, AvatarData> next : avatarMap) {
                allAvatars.add(next.key);
            }

            for (String allAvatar : allAvatars) {
                API.get(MissionsManager.class).unlockAvatar(allAvatar);
            }
        }
    }

    public static class ProjectileCommandTest extends ACheatCommand {
        /**
         * Gun id stored into the static GunsRepository.defaultGunId; it stays in effect for every
         * reader of that field until it is changed again.
         */
        private String name;

        @Override
        public void execute() {
            GunsRepository.defaultGunId = name;
        }
    }

    public static class PetRunWinCountCheatCommand extends ACheatCommand {
        @CheatFieldDescription("count <int>")
        private Integer count;
        @Override
        public void execute() {
            // Replaces the win count in the pet run save data and saves at once; the three
            // commands below do the same for the endless graveyard, library run and zombie hunt
            // data.
            SaveData sd = API.get(SaveData.class);
            sd.get().getPetRunSaveData().setWinCount(count);
            sd.save();
        }
    }

    public static class EndlessGraveyardWinCountCheatCommand extends ACheatCommand {
        @CheatFieldDescription("<Win count: int>")
        private Integer count;
        @Override
        public void execute() {
            SaveData sd = API.get(SaveData.class);
            sd.get().getEndlessGraveyardSaveData().setWinCount(count);
            sd.save();
        }
    }

    public static class LibraryRunWinCountCheatCommand extends ACheatCommand {
        @CheatFieldDescription("<Win count: int>")
        private Integer count;
        @Override
        public void execute() {
            SaveData sd = API.get(SaveData.class);
            sd.get().getLibraryRunSaveData().setWinCount(count);
            sd.save();
        }
    }

    public static class ZombieHuntWinCountCheatCommand extends ACheatCommand {
        @CheatFieldDescription("<Win count: int>")
        private Integer count;
        @Override
        public void execute() {
            SaveData sd = API.get(SaveData.class);
            sd.get().getZombieHuntSaveData().setWinCount(count);
            sd.save();
        }
    }

    public static class GiveAllCurrenciesCheatCommand extends ACheatCommand {
        @CheatFieldDescription("amount <int>")
        private int amount = 100000;

        @Override
        public void execute() {
            // Negative amounts become 0. Soft currency, hard currency (tagged "cheat") and ad
            // tickets are added, one save covers all three, and the ticket event fires after it;
            // custom currencies then go through MissionsCurrencyManager, one call per cached
            // currency.
            int safeAmount = Math.max(0, amount);
            SaveData saveData = API.get(SaveData.class);
            MissionsCurrencyManager missionsCurrencyManager = API.get(MissionsCurrencyManager.class);

            saveData.addSC(BigNumber.make(safeAmount));
            saveData.addHC("cheat", "cheat", safeAmount);
            saveData.get().adTickets += safeAmount;
            saveData.save();

            EventModule eventModule = API.get(EventModule.class);
            eventModule.quickFire(TicketsCountUpdatedEvent.class);

            // CustomCurrency.getCache() supplies the custom currencies for this loop; each
            // receives the same clamped amount.
            for (ICurrency currency : CustomCurrency.getCache()) {
                missionsCurrencyManager.addCurrency(currency, safeAmount, "cheat", "cheat");
            }
        }
    }

    public static class AddAllMissionCurrenciesCheatCommand extends ACheatCommand {
        @CheatFieldDescription("amount <int>")
        private int amount = 1000;

        @Override
        public void execute() {
            // Same per-currency loop as GiveAllCurrenciesCheatCommand, but it adds no soft or hard
            // currency or tickets and passes the amount without clamping.
            MissionsCurrencyManager missionsCurrencyManager = API.get(MissionsCurrencyManager.class);

            for (ICurrency currency : CustomCurrency.getCache()) {
                missionsCurrencyManager.addCurrency(currency, amount, "cheat", "cheat");
            }
        }
    }

    public static class UnlockAllCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            // The steps run in a fixed order, each inside runUnlockStep, so an exception is logged
            // under the step's name and the remaining steps still run. Feature quests and features
            // come before slots and collections, and the trade gear step comes last.
            runUnlockStep("feature quests", DevCommands::unlockAllFeatureQuests);
            runUnlockStep("features", DevCommands::unlockAllFeatures);
            runUnlockStep("fund tabs", DevCommands::forceUnlockFundsTabs);
            runUnlockStep("slots", DevCommands::unlockAllSlots);
            runUnlockStep("tacticals", DevCommands::unlockAllTacticals);
            runUnlockStep("pets", DevCommands::unlockAllPets);
            runUnlockStep("books", DevCommands::unlockAllBooks);
            runUnlockStep("herbs", DevCommands::unlockAllHerbs);
            runUnlockStep("drone parts", DevCommands::unlockAllDroneParts);
            runUnlockStep("trade gear buttons", DevCommands::forceUnlockTradeGearButtons);
            // When an application exists, the trade gear step runs once more through postRunnable,
            // on the render thread during a later frame; without Gdx.app only the first pass
            // happens.
            if (Gdx.app != null) {
                Gdx.app.postRunnable(() -> runUnlockStep("trade gear buttons retry", DevCommands::forceUnlockTradeGearButtons));
            }
        }
    }

    public static class SkipTutorialCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            // Tutorials are marked complete before the features are activated.
            completeAllTutorials();
            unlockAllFeatures();
        }
    }

    public static class DayPassCheatCommand extends ACheatCommand {
        @CheatFieldDescription("days <int> (optional, default 1)")
        private Integer days = 1;

        @Override
        public void execute() {
            SaveData saveData = API.get(SaveData.class);
            PlayerData playerData = saveData.get();
            // With no loaded player data there is nothing to reset.
            if (playerData == null) return;

            // Null, zero and negative values all mean one day; days 3 runs the daily reset three
            // times.
            int countToPass = Math.max(1, days == null ? 1 : days);
            for (int i = 0; i < countToPass; i++) {
                // Each pass resets only the timer for the daily reset type and then runs the
                // player's daily reset handler, so each simulated day triggers one reset.
                playerData.getTimeBasedResets().resetTimeOnly(TimeBasedResetType.DAILY_RESET);
                playerData.onTimeBasedReset(TimeBasedResetType.DAILY_RESET);
            }
            // forceSave runs once after the loop rather than once per day.
            saveData.forceSave();
        }
    }

    public static class ResetCurrencyCheatCommand extends ACheatCommand {
        @CheatFieldDescription("currency name <gems|mission_currency_id>")
        @FieldOrder(1)
        private String currencyName;

        @Override
        public void execute() {
            SaveData saveData = API.get(SaveData.class);
            // Null becomes an empty string and is rejected; the name is trimmed before matching.
            String normalizedName = currencyName == null ? "" : currencyName.trim();
            if (normalizedName.isEmpty()) {
                throw new IllegalArgumentException("Currency name is required.");
            }

            // "gems" in any case zeroes hard currency and fires CurrencyUpdated with zero; any
            // other name must match a custom currency id, or the command throws.
            if ("gems".equalsIgnoreCase(normalizedName)) {
                saveData.get().setHc(0);
                CurrencyUpdated.fire(Currency.HC, BigNumber.ZERO);
                saveData.save();
                return;
            }

            ICurrency customCurrency = CustomCurrency.getCustomCurrency(normalizedName);
            if (customCurrency == null) {
                throw new IllegalArgumentException("Unsupported currency: " + normalizedName);
            }

            // The bank amount is reset and MissionCurrencyChangedEvent fires with zero before the
            // save.
            saveData.get().getMissionsData().getBank().resetAmount(customCurrency);
            MissionCurrencyChangedEvent.fire(BigNumber.ZERO, customCurrency);
            saveData.save();
        }
    }

    public static class FakeTestingCommand extends ACheatCommand {
        @Override
        public void execute() {
            // Flips a static flag, so running the command twice restores the previous state.
            ArenaFightBackgroundSim.arenaFakeTestingEnabled = !ArenaFightBackgroundSim.arenaFakeTestingEnabled;
            log.info("fake_testing {} (press V to start arena fake fight from clipboard)",
                ArenaFightBackgroundSim.arenaFakeTestingEnabled ? "enabled" : "disabled");
        }
    }

    public static class FakeFightsCommand extends ACheatCommand {
        private Integer amount;

        @Override
        public void execute() {
            SaveData sd = API.get(SaveData.class);
            // Stores the completed fake fight count and then has ArenaManager update its fake
            // users; this command makes no save call.
            sd.get().setCompletedFakeArenaFights(amount);
            API.get(ArenaManager.class).updateFakeUsers();
        }
    }
    
    public static class GemsCheatCommand extends ACheatCommand {

        private BigNumber amount = BigNumber.make("100");

        @Override
        public void execute() {
            SaveData sd = API.get(SaveData.class);
            // The BigNumber is converted with toNativeInt because addHC takes an int count.
            sd.addHC("cheat", "cheat", amount.toNativeInt());
        }
    }

    public static class CoinsCheatCommand extends ACheatCommand {

        private BigNumber amount = BigNumber.make("10vv");

        @Override
        public void execute() {
            SaveData sd = API.get(SaveData.class);
            // The grant is the base earnings multiplied by amount, so the coins added scale with
            // the current base earnings rather than being a fixed sum.
            BigNumber earning = BigNumber.make();
            API.get(BalanceFormulas.class).getBaseEarnings(earning);
            earning.multiply(amount);
            sd.addSC(earning);
        }
    }

    public static class ClanFightTestCommand extends ACheatCommand {
        private String seed;
        @Override
        public void execute() {
            // Starts a debug clan brawl from the given seed string.
            API.get(ClanTotalBrawlSystem.class).startDebugFight(seed);
        }
    }

    public static class DisableChatCooldownCommand extends ACheatCommand {
        @Override
        public void execute() {
            // Cooldowns are turned off and a confirmation is posted to the console.
            API.get(ChatManager.class).getCooldownManager().disableCooldowns();
            Console.addMessage("chat cooldown disabled");
        }
    }

    public static class ForceGcCommand extends ACheatCommand {

        @Override
        public void execute() {
            // Only a request to the JVM; whether and when a collection runs is up to the runtime.
            System.gc();
        }
    }

    public static class AiDebugCheatCommand extends ACheatCommand {
        @Override
        public void execute() {
            PeopleSystem peopleSystem = API.get(World.class).getPeopleSystem();
            // Each run flips the AI debug flag on the people system.
            peopleSystem.setAiDebug(!peopleSystem.isAiDebug());
        }
    }

    public static class PathingCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            World world = API.get(World.class);

            Pathing pathing = world.getPathing();
            // Flips path debug on the world's Pathing, then prints whether the world still returns
            // the same Pathing instance.
            pathing.setPathDebug(!pathing.isPathDebug());
            System.out.println("pathing: " + (world.getPathing() == pathing));
        }
    }

    public static class DensityCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            // A static flag on the sprite batch class, so the change is visible to every reader of
            // it.
            PolygonSpriteBatchMultiTextureMULTIBIND.DEBUG_DENSITY = !PolygonSpriteBatchMultiTextureMULTIBIND.DEBUG_DENSITY;
        }
    }

    public static class PoiDebugCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            World world = API.get(World.class);

            // Each run flips the world's point-of-interest debug flag.
            world.setPoiDebug(!world.isPoiDebug());
        }
    }

    public static class NonFatalLogCommand extends ACheatCommand {
        @Override
        public void execute() {
            DialogManager.show(NonFatalListDialog.class);
        }
    }

    public static class CameraCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            World world = API.get(World.class);

            CameraController cameraController = world.getCameraController();
            // Each run switches the camera controller between free and normal mode.
            cameraController.setFree(!cameraController.isFree());
        }
    }

    public static class PerfCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            World world = API.get(World.class);

            // Turning perf on creates and enables a fresh GLProfiler, so its counters start from
            // zero; turning it off disables the profiler stored on the world.
            world.setPerf(!world.isPerf());

            if(world.isPerf()) {
                world.setGlProfiler(new GLProfiler(Gdx.graphics));
                world.getGlProfiler().enable();
            }
            else {
                world.getGlProfiler().disable();
            }
        }
    }

    public static class DisableFrameByFrameCommand extends ACheatCommand {
        @Override
        public void execute() {
            FrameByFrameTool.disable();
        }
    }

    public static class EnableFrameByFrameCommand extends ACheatCommand {
        @Override
        public void execute() {
            FrameByFrameTool.enable();
        }
    }

    public static class DisableUICommand extends ACheatCommand {
        @Override
        public void execute() {
            // Both UI commands go through setUIVisibility, which logs and returns when GameUI is
            // not built yet.
            setUIVisibility(false);
        }
    }

    public static class EnableUICommand extends ACheatCommand {
        @Override
        public void execute() {
            setUIVisibility(true);
        }
    }

    public static class PetChestLevelCheatCommand extends ACheatCommand {
        @CheatFieldDescription("level <int>")
        private Integer level;

        @Override
        public void execute() {
            // Null becomes 0 and the value is passed on unchanged, unlike ChestLevelCheatCommand,
            // which subtracts one; the tactical, book and herb variants below behave the same way.
            PetsManager.setChestLevel(level == null ? 0 : level);
        }
    }

    public static class TacticalChestLevelCheatCommand extends ACheatCommand {
        @CheatFieldDescription("level <int>")
        private Integer level;

        @Override
        public void execute() {
            TacticalsManager.setChestLevel(level == null ? 0 : level);
        }
    }

    public static class BookChestLevelCheatCommand extends ACheatCommand {
        @CheatFieldDescription("level <int>")
        private Integer level;

        @Override
        public void execute() {
            BooksManager.setChestLevel(level == null ? 0 : level);
        }
    }

    public static class ChestLevelCheatCommand extends ACheatCommand {
        @CheatFieldDescription("pet|tactical|book|herb")
        @FieldOrder(1)
        private String type;

        @CheatFieldDescription("level <int>")
        @FieldOrder(2)
        private Integer level;

        @Override
        public void execute() {
            // The type is trimmed and lowercased with an English locale, so case doesn't matter
            // and the result does not depend on the device locale; each chest accepts a few
            // aliases.
            String normalizedType = type == null ? "" : type.trim().toLowerCase(Locale.ENGLISH);
            // The level is 1-based here: 1 maps to 0 and 5 to 4. A null level gives 0, and an
            // explicit 0 gives -1, which is passed on as is.
            int chestLevel = level == null ? 0 : level - 1;
            switch (normalizedType) {
                case "pet":
                case "pets":
                    PetsManager.setChestLevel(chestLevel);
                    break;
                case "tactical":
                case "tacticals":
                case "tac":
                    TacticalsManager.setChestLevel(chestLevel);
                    break;
                case "book":
                case "books":
                    BooksManager.setChestLevel(chestLevel);
                    break;
                case "herb":
                case "herbs":
                case "farm":
                    FarmManager.setFarmhouseLevel(chestLevel);
                    break;
                // Unknown or missing types throw, quoting the raw input.
                default:
                    throw new IllegalArgumentException("Unknown chest type: " + type);
            }
        }
    }

    public static class HerbChestLevelCheatCommand extends ACheatCommand {
        @CheatFieldDescription("level <int>")
        private Integer level;

        @Override
        public void execute() {
            FarmManager.setFarmhouseLevel(level == null ? 0 : level);
        }
    }

    public static class FightLevelSetCommand extends ACheatCommand {

        @CheatFieldDescription("loc <int>")
        @FieldOrder(1)
        private Integer loc;

        @CheatFieldDescription("lvl <int>")
        @FieldOrder(2)
        private Integer lvl;

        @CheatFieldDescription("enc <int>")
        @FieldOrder(3)
        private Integer enc;

        @CheatFieldDescription("wave <int>")
        @FieldOrder(4)
        private Integer wave;

        @Override
        public void execute() {
            // All four values are 1-based and shifted down by one; each must be provided, since
            // the Integer fields are unboxed for the subtraction.
            LiveFightSystem.setLocation(loc - 1);
            LiveFightSystem.setLevel(lvl - 1);
            LiveFightSystem.setEncounter(enc - 1);
            LiveFightSystem.setWave(wave - 1);
            // The max wave seen is cleared to -1 before the state machine is told that the
            // location changed.
            LiveFightSystem.getSave().setMaxWaveSeenInCurrentEncounter(-1);
            LiveFightSystem.get().getStateMachine().triggerLocationChange();
        }
    }

    public static class BookChestPhraseCheatCommand extends ACheatCommand {
        @CheatFieldDescription("level <int>")
        @FieldOrder(1)
        private Integer level;

        @Override
        public void execute() {
            // A missing level leaves the chest untouched instead of defaulting to 0; a given level
            // is passed through unchanged.
            if (level == null) return;
            BooksManager.setChestLevel(level);
        }
    }

    public static class TacticalChestPhraseCheatCommand extends ACheatCommand {
        @CheatFieldDescription("level <int>")
        @FieldOrder(1)
        private Integer level;

        @Override
        public void execute() {
            if (level == null) return;
            TacticalsManager.setChestLevel(level);
        }
    }

    public static class PetChestPhraseCheatCommand extends ACheatCommand {
        @CheatFieldDescription("level <int>")
        @FieldOrder(1)
        private Integer level;

        @Override
        public void execute() {
            if (level == null) return;
            PetsManager.setChestLevel(level);
        }
    }

    public static class GetAllPetsCommand extends ACheatCommand {

        @Override
        public void execute() {
            // Calls addItem once for each pet in the config.
            for (PetItemData pet : PetsManager.getConfig().getItemMap().values()) {
                PetsManager.addItem(pet);
            }
        }
    }

    public static class GetAllTacticalsCommand extends ACheatCommand {

        @Override
        public void execute() {
            // Calls addItem once for each tactical in the config.
            for (TacticalItemData tactical : TacticalsManager.getConfig().getItemMap().values()) {
                TacticalsManager.addItem(tactical);
            }
        }
    }

    public static class TacticalsSetDrawAmountCommand extends ACheatCommand {
        @CheatFieldDescription("draw amount <int>")
        private Integer amount;

        @Override
        public void execute() {
            // Overwrites the draw amount in the tactical save data, with no save call.
            TacticalsManager.getSaveData().setDrawAmount(amount);
        }
    }

    public static class SpecializationCheatCommand extends ACheatCommand {
        @CheatFieldDescription("<spec id: string>")
        @FieldOrder(1)
        private String specId;

        @CheatFieldDescription("force switch (optional)")
        @FieldOrder(2)
        private boolean force;

        @Override
        public void execute() {
            // A null, blank or unknown spec id ends the command silently, before anything changes.
            if (specId == null) return;
            String requested = specId.trim();
            if (requested.isEmpty()) return;

            SpecializationManager specializationManager = API.get(SpecializationManager.class);
            SpecsGameData specsGameData = SpecializationManager.getConfig();
            if (specsGameData.getSpec(requested) == null) return;

            MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
            float minLevel = specsGameData.getUnlockLevel();
            // The missions level is raised to the spec unlock level when it is lower; a higher
            // level is left as is.
            if (missionsData.getLevel() < minLevel) {
                missionsData.setLevel(minLevel);
            }

            SpecializationSaveData save = SpecializationManager.getSave();
            // With force, an existing different spec is cleared together with roll points,
            // rerolls, spent tickets, boosts and the roll buffer before selecting. Choosing the
            // current spec, or running without force, skips this and leaves the outcome to
            // selectSpecialization.
            if (force && save.getSpecName() != null && !requested.equals(save.getSpecName())) {
                save.setSpecName(null);
                save.setRollPoints(0);
                save.setRerolls(0);
                save.setTicketsSpent(0);
                save.getBoosts().clear();
                save.getRollBuffer().clear();
            }

            specializationManager.selectSpecialization(requested);
        }
    }

    public static class SpecializationRandomCheatCommand extends ACheatCommand {
        @CheatFieldDescription("spec id (optional, keeps current if empty)")
        @FieldOrder(1)
        private String specId = "";

        @CheatFieldDescription("roll points (optional)")
        @FieldOrder(2)
        private int rollPoints = -1;

        @CheatFieldDescription("rolls to simulate (optional, defaults to roll points)")
        @FieldOrder(3)
        private int rollCount = -1;

        @Override
        public void execute() {
            SpecializationManager specializationManager = API.get(SpecializationManager.class);
            SpecsGameData specsGameData = SpecializationManager.getConfig();


            if (specId == null || specId.isEmpty()) {
                // An empty id picks a random spec from the config map; the chosen id is written
                // back into the field.
                specId = specsGameData.getSpecMap().values().toArray().random().getId();
            } else {
                specId = specId.trim();
            }

            SpecializationSaveData save = SpecializationManager.getSave();
            // -1 means random roll points between 0 and the current cap, both bounds inclusive
            // with MathUtils.random(int, int).
            if (rollPoints == -1) {
                rollPoints = MathUtils.random(0, SpecializationManager.getCurrentRollPointCap());
            }
            // The roll count defaults to the roll points and is at least 1: roll points 0 with no
            // roll count still gives one roll.
            int rolls = rollCount < 0 ? rollPoints : rollCount;
            rolls = Math.max(1, rolls);

            // The build is reset and the spec selected before the roll points are stored and the
            // rolls run.
            specializationManager.resetBuild();
            specializationManager.selectSpecialization(specId);
            save.setRollPoints(rollPoints);

            // Rerolls are random in 0..max(1, rolls), both inclusive; five rolls give 0..5.
            int rerolls = MathUtils.random(0, Math.max(1, rolls));

            save.setRerolls(rerolls);
            // Reroll tickets are rerolls × rerollAllCost, and tickets spent are (rollPoints +
            // rolls) × acceptCost; 5 points and 5 rolls at an accept cost of 10 give 100.
            save.setRerollTicketsSpent(rerolls * specsGameData.getRerollAllCost());
            save.setTicketsSpent(rollPoints * specsGameData.getAcceptCost() + rolls * +specsGameData.getAcceptCost());

            // acceptAndRoll runs once per roll, and a single save follows all of them.
            for (int i = 0; i < rolls; i++) {
                specializationManager.acceptAndRoll();
            }

            SaveData sd = API.get(SaveData.class);
            sd.save();

            // The chooser dialog is hidden and the specialization dialog shown so the resulting
            // build is on screen.
            DialogManager.get(ChooseSpecializationDialog.class).hide();
            DialogManager.show(SpecializationDialog.class);
        }
    }

    public static class ReevaluateShopOffersCheatCommand extends ACheatCommand {
        @Override
        public void execute() {
            // Passes false, so shop campaigns go through the campaign manager's normal evaluate.
            evaluateShopOffers(false);
        }
    }

    public static class ShowShopOffersCheatCommand extends ACheatCommand {
        @Override
        public void execute() {
            // Passes true, so shop requirements are ignored and inactive shop campaigns are
            // activated and placed.
            evaluateShopOffers(true);
        }
    }

    public static class LTEOfferCheatCommand extends ACheatCommand {
        private Integer trackIndex;
        @Override
        public void execute() {
            LTEOfferSystem lteOfferSystem = API.get(LTEOfferSystem.class);
            // Forwards the LTE offer track at the given index.
            lteOfferSystem.forwardTrack(trackIndex);
        }
    }

    public static class WriteLevelDataCheatCommand extends ACheatCommand {
        private Integer level;
        private String location;

        @Override
        public void execute() {
            // BalanceFormulas writes the balance numbers for the given location and level.
            API.get(BalanceFormulas.class).outputLevelBalanceNumbers(location, level);
        }
    }

    public static class LTECoinsCheatCommand extends ACheatCommand {

        @CheatFieldDescription("<sc count: BigNumber>")
        private BigNumber amount;

        @Override
        public void execute() throws IllegalArgumentException {
            ASMRushController controller = ASMRushController.get();
            // Adds the amount to the ASM rush controller's total soft currency.
            controller.addToTotalSC(amount);
        }
    }

    public static class MilitaryGearSkinSetsCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            for (ObjectMap.Entry<String, ?> next : GameData.get().getMilitaryGearSkinsMap()) {
                String skinId = next.key;
                // Skins that belong to no skin group are skipped, unlike
                // MilitaryGearSkinsCheatCommand below, which unlocks each skin id in the map.
                if(GameData.get().getMilitaryGearSkinGroupBySkin(skinId) == null) continue;
                API.get(SaveData.class).get().getMissionsData().addUnlockedMilitaryGearSkins(skinId);
            }
        }
    }


    public static class MilitaryGearSkinsCheatCommand extends ACheatCommand {

        @Override
        public void execute() {
            for (ObjectMap.Entry<String, ?> next : GameData.get().getMilitaryGearSkinsMap()) {
                String skinId = next.key;
                API.get(SaveData.class).get().getMissionsData().addUnlockedMilitaryGearSkins(skinId);
            }
        }
    }

    /**
     * The ignore-requirements flag is set before any null check, so true (show) or false
     * (re-evaluate) stays in effect even when a manager is missing and the method returns early.
     */
    private static void evaluateShopOffers(boolean show) {
        OffersManager.setIgnoreShopRequirements(show);
        OffersManager offersManager = OffersManager.get();
        if (offersManager == null) {
            log.warn("Show/Hide shop offers failed: OffersManager not available.");
            return;
        }

        OfferCampaignManager campaignManager = offersManager.getCampaignManager();
        if (campaignManager == null) {
            log.warn("Show/Hide shop offers failed: OfferCampaignManager not available.");
            return;
        }

        for (ObjectMap.Entry<String, OfferCampaignData> next : campaignManager.getCampaigns()) {
            OfferCampaignData offerCampaignData = next.value;

            // Only campaigns whose placement type is SHOP are handled; campaigns with a missing
            // placement, presenter or description are skipped.
            AOfferPlacementData placementData = OffersManager.getPlacementData(offerCampaignData.getPlacementId());
            if (placementData == null || !OfferPlacementType.SHOP.equals(placementData.getPlacementType())) {
                continue;
            }

            AOfferPresenterData presenterData = OffersManager.getPresenterData(offerCampaignData.getPresenterId());
            AOfferDescriptionData descriptionData = OffersManager.getDescriptionData(offerCampaignData.getOfferId());

            if (presenterData == null || descriptionData == null) {
                continue;
            }

            // Each campaign is handled inside its own try, so a failing campaign is logged with
            // its id and the loop moves on.
            try {
                // Show activates and places each campaign that is not activated yet; re-evaluate
                // hands every shop campaign to the manager's evaluate.
                if (show) {
                    if (!campaignManager.isActivated(offerCampaignData)) {
                        campaignManager.activate(offerCampaignData);
                        campaignManager.place(offerCampaignData);
                    }
                } else {
                    campaignManager.evaluate(offerCampaignData);
                }
            } catch (Exception e) {
                log.warn("Failed to update shop offer campaign '{}'.", offerCampaignData.getId(), e);
            }
        }
    }

    /**
     * Runs one step and logs its name with any exception, so UnlockAllCheatCommand can continue
     * with the next step.
     */
    private static void runUnlockStep(String stepName, Runnable step) {
        try {
            step.run();
        } catch (Exception e) {
            log.error("Unlock-all step '{}' failed.", stepName, e);
        }
    }

    /**
     * Null returns the fallback; any other value is raised to at least 1, so -5 becomes 1 and 7
     * stays 7.
     */
    private static int sanitizePositiveAmount(Integer amount, int fallback) {
        if (amount == null) {
            return fallback;
        }
        return Math.max(1, amount);
    }

    private static void grantPeacefulGearSet(int amountPerItem, int blueprintAmount) {
        TradeGearManager tradeGearManager = API.get(TradeGearManager.class);
        for (PeacefulGearItemData item : GameData.get().getItemMap().values()) {
            // Null entries and consumable items get no copies.
            if (item == null || item.isConsumable()) {
                continue;
            }
            tradeGearManager.addNewPeacefulGear(item, amountPerItem);
        }

        for (ObjectMap.Entry<String, BlueprintData> entry : GameData.get().getPeacefulGearGameData().getBlueprintMap()) {
            BlueprintData blueprint = entry.value;
            if (blueprint == null) {
                continue;
            }
            // addNewBlueprint is called once per copy, so a blueprintAmount of 5 means five calls
            // per blueprint.
            for (int i = 0; i < blueprintAmount; i++) {
                tradeGearManager.addNewBlueprint(blueprint.getItemToCreate());
            }
        }
    }

    private static void unlockAllFeatureQuests() {
        // Without live fight save data there is nowhere to record claims, so the step does
        // nothing.
        LiveFightSaveData save = LiveFightSystem.getSave();
        if (save == null) {
            return;
        }
        String[] featureQuests = new String[]{
            "shovel_upgrade_unlock",
            "pets_unlock",
            "endless_graveyard_unlock",
            "tacticals_unlock",
            "petrun_unlock",
            "autoloot_unlock",
            "drone_unlock",
            "arena_unlock"
        };
        boolean changed = false;
        for (String questId : featureQuests) {
            if (questId == null || questId.trim().isEmpty()) {
                continue;
            }
            // add reports whether the id was newly claimed; OR-ing the results means the save runs
            // only when at least one id was new.
            changed |= save.getClaimedQuestIds().add(questId);
        }
        if (changed) {
            API.get(SaveData.class).save();
        }
    }

    private static void forceUnlockTradeGearButtons() {
        // The trade gear feature is activated first; if activation throws, the error is logged and
        // the feature's state is set to ACTIVE directly.
        TutorialFeatureManager manager = API.get(TutorialFeatureManager.class);
        if (manager != null) {
            AbstractFeature tradeGearFeature = manager.getFeature(TradeGearFeature.class);
            if (tradeGearFeature != null) {
                try {
                    tradeGearFeature.activate();
                } catch (Exception e) {
                    log.error("Failed to activate TradeGearFeature directly.", e);
                    tradeGearFeature.setState(TutorialFeatureManager.FeatureState.ACTIVE);
                }
            }
        }

        GameUI gameUI = GameUI.get();
        // Without GameUI only the feature state changes, since the button updates below need the
        // built layouts.
        if (gameUI == null) {
            return;
        }

        TradeUILayout tradeUILayout = gameUI.getTradeUILayout();
        if (tradeUILayout != null) {
            TradeBottomPanel tradeBottomPanel = tradeUILayout.getBottomPanel();
            if (tradeBottomPanel != null) {
                // On the trade bottom panel the gear slot is marked non-empty and the profit modes
                // button unlocked; the base panel only unlocks its profit modes button. Each layer
                // is null-checked, so a partly built UI is tolerated.
                tradeBottomPanel.setGearButtonSlotEmpty(false);
                if (tradeBottomPanel.getProfitModesPageButton() != null) {
                    tradeBottomPanel.getProfitModesPageButton().unlock();
                }
            }
        }

        BaseUILayout baseUILayout = gameUI.getBaseUILayout();
        if (baseUILayout != null) {
            BaseBottomPanel baseBottomPanel = baseUILayout.getBottomPanel();
            if (baseBottomPanel != null && baseBottomPanel.getProfitModesPageButton() != null) {
                baseBottomPanel.getProfitModesPageButton().unlock();
            }
        }
    }

    private static void forceUnlockFundsTabs() {
        // Funds are unlocked for the current session first; the page is checked for existence
        // before PageManager.get and refreshed only while it is shown.
        FundsManager.forceUnlockAllFundsForSession();

        if (!PageManager.pageExists(FundsPage.class)) {
            return;
        }

        FundsPage fundsPage = PageManager.get(FundsPage.class);
        if (!fundsPage.isShown()) {
            return;
        }

        fundsPage.refreshForSessionUnlockOverride();
    }

    /**
     * Used by SkipTutorialCheatCommand and, through runUnlockStep, by UnlockAllCheatCommand.
     */
    public static void unlockAllFeatures() {
        TutorialFeatureManager manager = API.get(TutorialFeatureManager.class);
        for (AbstractFeature feature : manager.getFeatures()) {
            if (feature == null) {
                continue;
            }

            try {
                // A feature whose activate succeeds is done. One that throws is forced to ACTIVE
                // and then activated again on a later frame through postRunnable, each failure
                // logged with the feature's class name.
                feature.activate();
                continue;
            } catch (Exception e) {
                log.error("Failed to activate feature '{}', forcing ACTIVE state.", feature.getClass().getSimpleName(), e);
            }

            try {
                feature.setState(TutorialFeatureManager.FeatureState.ACTIVE);
            } catch (Exception e) {
                log.error("Failed to force ACTIVE state for feature '{}'.", feature.getClass().getSimpleName(), e);
            }

            if (Gdx.app != null) {
                Gdx.app.postRunnable(() -> {
                    try {
                        feature.activate();
                    } catch (Exception e) {
                        log.error("Retry activation failed for feature '{}'.", feature.getClass().getSimpleName(), e);
                    }
                });
            }
        }
    }

    public static void completeAllTutorials() {
        TutorialFeatureManager manager = API.get(TutorialFeatureManager.class);
        // Null and already completed tutorials are skipped, so complete() runs only on open ones.
        for (AbstractTutorial tutorial : manager.getTutorials()) {
            if (tutorial == null || tutorial.isCompleted()) {
                continue;
            }
            tutorial.complete();
        }
    }

    private static void unlockAllSlots() {
        SaveData saveData = API.get(SaveData.class);
        GameData gameData = API.get(GameData.class);
        World gameLogic = API.get(World.class);

        // Station unlock visuals are shown only when the World and its scene parser exist;
        // otherwise only save data changes.
        boolean interactivelyUnlock = gameLogic != null && gameLogic.getSceneParser() != null;

        // The top slot level is 0-based: a max level of 5 yields 4.
        int maxLevel = GameData.get().getCurrentLevelData().getMaxLevel() - 1;

        // Every slot of the current level is first reset to level 0 with a new SlotState holding
        // only station 0, replacing the state it had.
        for (String s : gameData.getCurrentLevelData().getSlotList()) {
            saveData.getSlotLevels().put(s, 0);
            SlotState slotState = new SlotState();
            slotState.getUnlockedStations().add(0);
            saveData.getSlotStateMap().put(s, slotState);
        }

        for (String s : gameData.getCurrentLevelData().getSlotList()) {
            // Reads back the 0 just stored and adds the difference, so each slot ends at maxLevel;
            // with maxLevel 4 the increment is 4.
            int slotLevel = saveData.getSlotLevels().get(s, 0);
            int destroyedSlots = maxLevel - slotLevel;
            saveData.getSlotLevels().getAndIncrement(s, 0, destroyedSlots);

            if (interactivelyUnlock) {
                // Slots missing from the scene parser, or without stations, skip the visual part
                // but keep their save changes.
                SlotData slotData = gameLogic.getSceneParser().getSlotNameMap().get(s);
                if (slotData == null) continue;
                if (slotData.getStations() == null) continue;

                // all stations
                for (int i = 0; i < slotData.getStations().size; i++) {
                    StationData station = slotData.getStations().get(i);
                    gameLogic.showStationCrateUnlock(station);
                    gameLogic.showStationCrateUnlock(station);

                    slotData.getMainLocationGameObject().active = true;
                    // The next unlocked station index is the working count plus the unlocked
                    // count: with no working stations and only station 0 unlocked, the first index
                    // added is 1, then 2, and so on.
                    SlotState slotState = saveData.getSlotStateMap().get(s);

                    // mark the station as unlocked
                    slotState.getUnlockedStations().add(slotState.getWorkingStations().size + slotState.getUnlockedStations().size);
                }
            }
        }

        // Slot actions are rechecked after all slot changes, then coins are added and everything
        // is saved once.
        GameLogic gl = API.get(GameLogic.class);
        gl.checkSlotActions();
        saveData.addSC(BigNumber.make("10vv"));
        saveData.save();
    }

    private static void unlockAllTacticals() {
        // A missing config or item map ends the step without saving.
        if (TacticalsManager.getConfig() == null || TacticalsManager.getConfig().getItemMap() == null) {
            return;
        }

        for (TacticalItemData item : TacticalsManager.getConfig().getItemMap().values()) {
            TacticalsManager.addItem(item);
        }

        // The chest level is derived from the largest slot unlock value and the chest thresholds
        // through ChestLevelTracker; with no positive unlock value or no thresholds, only a save
        // is made. Pets, books and herbs follow the same pattern.
        int maxUnlock = getMaxUnlock(TacticalsManager.getConfig().getSlotUnlocks());
        if (maxUnlock > 0) {
            int[] thresholds = TacticalsManager.getConfig().getChestLevels();
            if (thresholds != null && thresholds.length > 0) {
                int level = ChestLevelTracker.calculateLevel(maxUnlock, thresholds);
                TacticalsManager.setChestLevel(level);
            } else {
                API.get(SaveData.class).save();
            }
        } else {
            API.get(SaveData.class).save();
        }

        // The remote copy of the user's tacticals is updated after the local changes.
        RemoteSaveDataManager.updateUserTacticals();
    }

    private static void unlockAllPets() {
        if (PetsManager.getConfig() == null || PetsManager.getConfig().getItemMap() == null) {
            return;
        }

        PetsSaveData saveData = PetsManager.getSaveData();
        for (PetItemData item : PetsManager.getConfig().getItemMap().values()) {
            // Each pet gets a save entry, and its quantity is raised to 1 only when it is below 1,
            // firing PetAddedEvent with 1; pets already owned keep their count.
            Pet pet = saveData.getOrCreateItemSaveData(item.getName());
            if (pet.getQuantity() < 1) {
                pet.setQuantity(1);
                PetAddedEvent.fire(pet, 1);
            }
        }

        int maxUnlock = getMaxUnlock(PetsManager.getConfig().getSlotUnlocks());
        if (maxUnlock > 0) {
            int[] thresholds = PetsManager.getConfig().getChestLevels();
            if (thresholds != null && thresholds.length > 0) {
                int level = ChestLevelTracker.calculateLevel(maxUnlock, thresholds);
                PetsManager.setChestLevel(level);
            } else {
                API.get(SaveData.class).save();
            }
        } else {
            API.get(SaveData.class).save();
        }

        RemoteSaveDataManager.updateUserPets();
    }

    private static void unlockAllBooks() {
        // Books are granted only when BooksManager is registered with the API.
        BooksManager booksManager = API.get(BooksManager.class);
        if (booksManager == null) {
            return;
        }

        BooksSaveData saveData = BooksManager.getSaveData();
        for (BookItemData item : BooksManager.getConfig().getItemMap().values()) {
            Book book = saveData.getOrCreateItemSaveData(item.getName());
            // As with pets, only books below quantity 1 are raised to 1 and announced with
            // BookAddedEvent.
            if (book.getQuantity() < 1) {
                book.setQuantity(1);
                BookAddedEvent.fire(book, 1);
            }
        }

        int maxUnlock = getMaxUnlock(BooksManager.getConfig().getSlotUnlocks());
        if (maxUnlock > 0) {
            int[] thresholds = BooksManager.getConfig().getChestLevels();
            if (thresholds != null && thresholds.length > 0) {
                int level = ChestLevelTracker.calculateLevel(maxUnlock, thresholds);
                BooksManager.setChestLevel(level);
            } else {
                API.get(SaveData.class).save();
            }
        } else {
            API.get(SaveData.class).save();
        }

        RemoteSaveDataManager.updateUserBooks();
    }

    private static void unlockAllHerbs() {
        FarmManager farmManager = API.get(FarmManager.class);
        if (farmManager == null) {
            return;
        }

        FarmSaveData saveData = FarmManager.getSaveData();
        // Herbs are granted like pets and books, but the level set afterwards is the farmhouse
        // level, computed from getFarmhouseLevelUnlockReqs.
        for (HerbItemData item : FarmManager.getConfig().getItemMap().values()) {
            Herb herb = saveData.getOrCreateItemSaveData(item.getName());
            if (herb.getQuantity() < 1) {
                herb.setQuantity(1);
                HerbAddedEvent.fire(herb, 1);
            }
        }

        int maxUnlock = getMaxUnlock(FarmManager.getConfig().getSlotUnlocks());
        if (maxUnlock > 0) {
            int[] thresholds = FarmManager.getConfig().getFarmhouseLevelUnlockReqs();
            if (thresholds != null && thresholds.length > 0) {
                int level = ChestLevelTracker.calculateLevel(maxUnlock, thresholds);
                FarmManager.setFarmhouseLevel(level);
            } else {
                API.get(SaveData.class).save();
            }
        } else {
            API.get(SaveData.class).save();
        }

        RemoteSaveDataManager.updateUserHerbs();
    }

    private static void unlockAllDroneParts() {
        DronesManager dronesManager = API.get(DronesManager.class);
        if (dronesManager == null) {
            return;
        }

        DronesSaveData saveData = DronesManager.getSaveData();
        ObjectMap<String, DronePartData> parts = DronesManager.getConfig().getPartMap();
        // An empty or missing part map returns before the save and the remote update.
        if (parts == null || parts.isEmpty()) {
            return;
        }

        for (ObjectMap.Entry<String, DronePartData> entry : parts) {
            String itemId = entry.key;
            // Null ids and parts already owned are skipped, so existing parts are not added again.
            if (itemId == null || saveData.hasItem(itemId)) {
                continue;
            }
            saveData.addDronePart(itemId);
            DronePart part = saveData.getItem(itemId);
            // The found event fires only when the part can be read back after adding it.
            if (part != null) {
                DronePartFoundEvent.fire(part);
            }
        }

        // The save, the part search cost refresh and the remote update run once after the loop.
        API.get(SaveData.class).save();
        DronesManager.updatePartSearchCost();
        RemoteSaveDataManager.updateUserDrones();
    }

    /**
     * Returns 0 for null or empty input, otherwise the largest value with 0 as floor: {3, 7, 5}
     * gives 7 and {-2} gives 0.
     */
    private static int getMaxUnlock(int[] unlocks) {
        if (unlocks == null || unlocks.length == 0) {
            return 0;
        }
        int maxUnlock = 0;
        for (int value : unlocks) {
            if (value > maxUnlock) {
                maxUnlock = value;
            }
        }
        return maxUnlock;
    }

    private static void setUIVisibility(boolean visible) {
        GameUI gameUI = GameUI.get();
        if (gameUI == null) {
            // Logs a warning instead of throwing, so the UI toggle commands are harmless before
            // the UI exists.
            log.warn("Cannot {} UI because GameUI is not initialized.", visible ? "enable" : "disable");
            return;
        }

        gameUI.getRootUI().setVisible(visible);
        log.info("UI {}", visible ? "enabled" : "disabled");
    }

    /**
     * Rebuilds the farm cart widget from the harvested herbs; claiming is enabled when the pending
     * count reaches the minimum, so 10 pending with a minimum of 10 can claim. Each UI layer is
     * null-checked.
     */
    private static void refreshCartUI() {
        GameUI gameUI = GameUI.get();
        if (gameUI == null || gameUI.getFarmUILayout() == null) {
            return;
        }
        FarmMainLayout mainLayout = gameUI.getFarmUILayout().getMainLayout();
        if (mainLayout == null) {
            return;
        }
        FarmCartProgressWidget widget = mainLayout.getFarmCartProgressWidget();
        if (widget == null) {
            return;
        }
        boolean canClaim = FarmManager.getCartPendingCount() >= FarmManager.getCartMinItemsToClaim();
        widget.setHerbs(FarmManager.getSaveData().getHarvestedHerbs(), canClaim);
    }

    public static class LFQ2HelpCommand extends ACheatCommand {

        @Override
        public void execute() {
            // The help text lists the console syntax of the LF commands, one per line.
            String help = StringCompatUtils.join("\n",
                "LF commands:",
                "lf help",
                "lf next [next|gen]",
                "lf campaign start <campaignId>",
                "lf campaign stop [campaignId]",
                "lf quest complete",
                "lf quest set <json-or-base64 payload>",
                "lf quest status",
                "lf quest selftest"
            );
            log.info(help);
        }
    }

    public static class LFQ2StatusCommand extends ACheatCommand {

        @Override
        public void execute() {
            log.info("LFQ2 status: {}", LFQuestManager.getDebugStatus());
        }
    }

    public static class LFQ2SelfTestCommand extends ACheatCommand {

        @Override
        public void execute() {
            // Runs the suite, which writes its own log, and logs the step counts; a failing run
            // also throws, carrying the log path in the message.
            LFQuestsTestSuite.Result result = LFQuestsTestSuite.runAndWriteLog();
            log.info(
                "LFQ2 self-test: {} (passed {}, failed {}), log: {}",
                result.isSuccess() ? "PASSED" : "FAILED",
                result.getPassedSteps(),
                result.getFailedSteps(),
                result.getLogPath()
            );
            if (!result.isSuccess()) {
                throw new IllegalStateException("LFQ2 self-test failed. See: " + result.getLogPath());
            }
        }
    }

    public static class LFQ2SetQuestCommand extends ACheatCommand {
        /**
         * JSON quest payload, or the base64 of it behind a "base64:" or "b64:" prefix when the
         * JSON contains whitespace.
         */
        @CheatFieldDescription("json-or-base64 payload; use base64:<payload> for whitespace JSON")
        private String payload;

        @Override
        public void execute() {
            String trimmed = payload == null ? null : payload.trim();
            if (trimmed == null || trimmed.isEmpty()) {
                throw new IllegalArgumentException("payload is required.");
            }
            // Prefix matching is case-sensitive; text without either prefix is passed on as raw
            // JSON.
            if (trimmed.startsWith("base64:")) {
                trimmed = decodeBase64(trimmed.substring("base64:".length()));
            } else if (trimmed.startsWith("b64:")) {
                trimmed = decodeBase64(trimmed.substring("b64:".length()));
            }

            // A false result from forceSetQuestFromJson is turned into an exception so the failure
            // is reported.
            boolean applied = LFQuestManager.forceSetQuestFromJson(trimmed);
            if (!applied) {
                throw new IllegalArgumentException("Failed to force set LFQ2 quest from payload.");
            }
            log.info("LFQ2 force-set quest succeeded.");
        }

        /**
         * Decodes with the standard base64 alphabet and reads the bytes as UTF-8; any decoder
         * error is rethrown as IllegalArgumentException with the cause attached.
         */
        private String decodeBase64(String encoded) {
            try {
                byte[] bytes = Base64.getDecoder().decode(encoded);
                return new String(bytes, StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid base64 payload.", e);
            }
        }
    }

    public static class LFQ2CompleteQuestCommand extends ACheatCommand {

        @Override
        public void execute() {
            LFQuestManager.completeCurrentQuestForDebug();
            log.info("LFQ2 current quest marked complete.");
        }
    }

    public static class LFQ2NextQuestCommand extends ACheatCommand {
        @CheatFieldDescription("mode <next|gen> (optional)")
        @FieldOrder(1)
        private LFQ2NextMode mode = LFQ2NextMode.NEXT;

        @Override
        public void execute() {
            // GEN limits the switch to generated quests, while NEXT allows the next campaign or
            // generator quest; a failed switch throws.
            boolean generatedOnly = mode == LFQ2NextMode.GEN;
            boolean switched = LFQuestManager.switchToNextQuestForDebug(generatedOnly);
            if (!switched) {
                throw new IllegalStateException("LFQ2 failed to switch to next " + (generatedOnly ? "generated" : "campaign/generator") + " quest.");
            }
            log.info("LFQ2 switched to next {} quest. {}", generatedOnly ? "generated" : "campaign/generator", LFQuestManager.getDebugStatus());
        }
    }

    public static class LFQ2StartCampaignCommand extends ACheatCommand {
        @CheatFieldDescription("campaignId <string>")
        private String campaignId;

        @Override
        public void execute() {
            // A blank id is rejected; a failed start is only logged as FAILED, not thrown.
            String id = campaignId == null ? null : campaignId.trim();
            if (id == null || id.isEmpty()) {
                throw new IllegalArgumentException("campaignId is required.");
            }

            boolean success = LFQuestManager.startCampaign(id);
            log.info("LFQ2 start campaign '{}': {}", id, success ? "OK" : "FAILED");
        }
    }

    public static class LFQ2StopCampaignCommand extends ACheatCommand {
        @CheatFieldDescription("campaignId <string> (optional; empty stops active)")
        private String campaignId;

        @Override
        public void execute() {
            String id = campaignId == null ? null : campaignId.trim();
            // A given id stops that campaign; a blank or missing id stops the active campaign.
            if (id != null && !id.isEmpty()) {
                LFQuestManager.stopCampaign(id);
                log.info("LFQ2 stop campaign '{}': requested.", id);
            } else {
                LFQuestManager.stopActiveCampaign();
                log.info("LFQ2 stopped active campaign.");
            }
        }
    }

    public static class SetLfAfkCommand extends ACheatCommand {
        private Float hours;
        @Override
        public void execute() {
            // Backdates the last AFK collection by the given hours, computed in milliseconds: 2
            // hours puts it 7,200,000 ms before now.
            LFAfkManager.setLastCollectedTimestamp((long) (API.get(PlatformUtils.class).Misc().currentTimeMillis() - hours * 60f * 60f * 1000f));
        }
    }

    public static class ShowLfAfkDialogCommand extends ACheatCommand {
        @CheatFieldDescription("hours <float> (optional, defaults to 4)")
        private Float hours = 4f;

        @Override
        public void execute() {
            // Null means 4 hours and negative means 0; 4 hours gives 14,400 seconds.
            float actualHours = hours == null ? 4f : Math.max(0f, hours);
            int seconds = (int) (actualHours * 60f * 60f);

            LiveFightSystem liveFightSystem = LiveFightSystem.get();
            LFAfkManager afkManager = liveFightSystem.getAfkManager();
            RewardPayload payload = afkManager.constructPayload(seconds);

            AFKRewardsDialog dialog = DialogManager.get(AFKRewardsDialog.class);
            // When the real payload has no rewards, a mock with fixed soft currency and brave coin
            // amounts is shown instead, so the dialog has content to display.
            if (payload.getRewards().size == 0) {
                dialog.setData(buildMockAfkPayload());
            } else {
                dialog.setData(payload);
            }

            DialogManager.show(AFKRewardsDialog.class);
        }

        private RewardPayload buildMockAfkPayload() {
            RewardPayload mockPayload = new RewardPayload();

            CurrencyPayload scPayload = new CurrencyPayload();
            scPayload.setType(Currency.SC);
            scPayload.setCurrencyAmount(123456);
            mockPayload.getRewards().add(scPayload);

            CurrencyPayload braveCoinsPayload = new CurrencyPayload();
            braveCoinsPayload.setType(CustomCurrency.BRAVE_COIN);
            braveCoinsPayload.setCurrencyAmount(789);
            mockPayload.getRewards().add(braveCoinsPayload);

            return mockPayload;
        }
    }

    /**
     * Modes for LFQ2NextQuestCommand: NEXT takes the next campaign or generator quest, GEN only a
     * generated one.
     */
    private enum LFQ2NextMode {
        NEXT, GEN
    }

    public static class FarmSetTimeCommand extends ACheatCommand {
        /**
         * Time of day to jump the farm clock to, in any of the formats listed.
         */
        @CheatFieldDescription("time (13.5 | 13:50 | 1:50PM | 1:50 PM)")
        @FieldOrder(1)
        private String time = "";

        @Override
        public void execute() {
            // Null from the parser means unparsable input; an empty string is valid and means
            // midnight.
            Long timeMs = parseTimeOfDayMs();
            if (timeMs == null) {
                throw new IllegalArgumentException("Invalid time format. Examples: 13.5 | 13:50 | 1:50PM | 1:50 PM");
            }
            long currentFarmTime = FarmManager.getCurrentFarmTimeMs();
            long currentOfDay = FarmManager.get().getTimeManager().getTimeOfDayMs(currentFarmTime);
            // The farm clock moves by the difference between the target and the current time of
            // day, within the same day: current 15:00 and target 13:30 give a delta of -5,400,000
            // ms, so the clock can move backward.
            long delta = timeMs - currentOfDay;
            long targetFarmTime = currentFarmTime + delta;
            FarmManager.get().getTimeManager().setCurrentFarmTimeMs(targetFarmTime);
            // Day and night state is refreshed after the new time is set.
            FarmManager.updateFarmDayNight();
        }

        private Long parseTimeOfDayMs() {
            // Empty input yields midnight (0) rather than null, unlike parseFarmTimeOfDayMs
            // further down.
            if (time == null || time.trim().isEmpty()) {
                return normalizeTimeOfDayMs(0L);
            }
            String normalized = time.trim().toUpperCase(Locale.ENGLISH);
            boolean isAm = false;
            boolean isPm = false;
            // The AM or PM suffix is stripped after uppercasing, so "1:50pm" and "1:50 PM" parse
            // alike.
            if (normalized.endsWith("AM")) {
                isAm = true;
                normalized = normalized.substring(0, normalized.length() - 2).trim();
            } else if (normalized.endsWith("PM")) {
                isPm = true;
                normalized = normalized.substring(0, normalized.length() - 2).trim();
            }
            // Colon form: hour and minute, with any part after a second colon ignored. "1:50 PM"
            // gives hour 13 and (13 × 60 + 50) × 60,000 = 49,800,000 ms; minutes are not
            // range-checked, but the result is wrapped into one day.
            if (normalized.contains(":")) {
                String[] parts = normalized.split(":");
                if (parts.length < 2) return null;
                try {
                    int hour = Integer.parseInt(parts[0].trim());
                    int minute = Integer.parseInt(parts[1].trim());
                    hour = adjustHourForMeridiem(hour, isAm, isPm);
                    long ms = ((long) hour * 60L + minute) * 60_000L;
                    return normalizeTimeOfDayMs(ms);
                } catch (NumberFormatException ignored) {
                    return null;
                }
            } else {
                try {
                    // Decimal hours: "13.5" gives 48,600,000 ms. With a suffix the whole hour is
                    // adjusted and the fraction kept, so "1.5PM" becomes 13.5.
                    float hoursFloat = Float.parseFloat(normalized);
                    int hour = (int) Math.floor(hoursFloat);
                    float minutesFloat = hoursFloat;
                    if (isAm || isPm) {
                        hour = adjustHourForMeridiem(hour, isAm, isPm);
                        minutesFloat = hoursFloat - (int) Math.floor(hoursFloat) + hour;
                    }
                    long ms = (long) (minutesFloat * 60f * 60f * 1000f);
                    return normalizeTimeOfDayMs(ms);
                } catch (NumberFormatException ignored) {
                    return null;
                }
            }
        }

        /**
         * Brings the hour into 0..23, then PM adds 12 to hours below 12 and 12 AM becomes 0: 12 PM
         * stays 12 and 25 becomes 1.
         */
        private int adjustHourForMeridiem(int hour, boolean isAm, boolean isPm) {
            int cleanHour = hour % 24;
            if (cleanHour < 0) {
                cleanHour += 24;
            }
            if (isPm && cleanHour < 12) {
                cleanHour += 12;
            } else if (isAm && cleanHour == 12) {
                cleanHour = 0;
            }
            return cleanHour;
        }

        /**
         * Wraps into 0..86,399,999, negative input included: -1 becomes 86,399,999.
         */
        private long normalizeTimeOfDayMs(long timeMs) {
            long normalized = timeMs % 86400000L;
            if (normalized < 0) {
                normalized += 86400000L;
            }
            return normalized;
        }
    }

    public static class FarmDayCheatCommand extends ACheatCommand {
        @CheatFieldDescription("delay seconds (optional)")
        private Float seconds = 0f;

        @Override
        public void execute() {
            // The farm commands set the mode first and then queue the transition with the given
            // delay; the base and trade commands below queue first and then set the mode.
            FarmManager.setDay();
            OutpostGameScreen.queueNightTransition(seconds);
        }
    }

    public static class FarmNightCheatCommand extends ACheatCommand {
        @CheatFieldDescription("delay seconds (optional)")
        private Float seconds = 0f;

        @Override
        public void execute() {
            FarmManager.setNight();
            OutpostGameScreen.queueNightTransition(seconds);
        }
    }

    public static class BaseDayCheatCommand extends ACheatCommand {
        @CheatFieldDescription("delay seconds (optional)")
        private Float seconds = 0f;

        @Override
        public void execute() {
            OutpostGameScreen.queueNightTransition(seconds);
            OutpostGameScreen.setHomeNightMode(false);
        }
    }

    public static class BaseNightCheatCommand extends ACheatCommand {
        @CheatFieldDescription("delay seconds (optional)")
        private Float seconds = 0f;

        @Override
        public void execute() {
            OutpostGameScreen.queueNightTransition(seconds);
            OutpostGameScreen.setHomeNightMode(true);
        }
    }

    public static class TradeLogCommand extends ACheatCommand {
        @CheatFieldDescription("<location_name>")
        @FieldOrder(1)
        private String location;

        @CheatFieldDescription("<1-based_index>")
        @FieldOrder(2)
        private Integer level;

        @CheatFieldDescription("<absolute_file_path>")
        @FieldOrder(3)
        private String logFilePath;

        @Override
        public void execute() {
            // Starts a TradeLogSession with the location, 1-based level and output path exactly as
            // given.
            TradeLogSession.start(location, level, logFilePath);
        }
    }

    public static class TradeDayCheatCommand extends ACheatCommand {
        @CheatFieldDescription("delay seconds (optional)")
        private Float seconds = 0f;

        @Override
        public void execute() {
            OutpostGameScreen.queueNightTransition(seconds);
            OutpostGameScreen.setTradeNightMode(false);
        }
    }

    public static class TradeNightCheatCommand extends ACheatCommand {
        @CheatFieldDescription("delay seconds (optional)")
        private Float seconds = 0f;

        @Override
        public void execute() {
            OutpostGameScreen.queueNightTransition(seconds);
            OutpostGameScreen.setTradeNightMode(true);
        }
    }

    public static class FarmPlantTileCommand extends ACheatCommand {
        @CheatFieldDescription("tile index (1-9)")
        private Integer tile;

        @Override
        public void execute() {
            // Converts the 1-based tile to 0-based; null and values below 1 both select tile 0.
            // The harvest and finish commands below do the same.
            int tileIndex = tile == null ? 0 : Math.max(0, tile - 1);
            FarmManager.plant(tileIndex);
        }
    }

    public static class FarmHarvestTileCommand extends ACheatCommand {
        @CheatFieldDescription("tile index (1-9)")
        private Integer tile;

        @Override
        public void execute() {
            int tileIndex = tile == null ? 0 : Math.max(0, tile - 1);
            FarmManager.harvest(tileIndex);
        }
    }

    public static class FarmFinishTileCommand extends ACheatCommand {
        @CheatFieldDescription("tile index (1-9)")
        private Integer tile;

        @Override
        public void execute() {
            int tileIndex = tile == null ? 0 : Math.max(0, tile - 1);
            // Growth of the chosen tile is finished, then all tile visuals are refreshed.
            API.get(FarmManager.class).getTileManager().finishTileGrowth(tileIndex);
            API.get(FarmManager.class).getTileManager().updateTilesVisualStates();
        }
    }

    public static class FarmPlantTilesCommand extends ACheatCommand {
        @Override
        public void execute() {
            // A fixed nine tiles, indices 0..8, independent of the save data.
            for (int i = 0; i < 9; ++i) {
                FarmManager.plant(i);
            }
        }
    }

    public static class FarmHarvestTilesCommand extends ACheatCommand {
        @Override
        public void execute() {
            for (int i = 0; i < 9; ++i) {
                FarmManager.harvest(i);
            }
        }
    }

    public static class FarmFinishTilesCommand extends ACheatCommand {
        @Override
        public void execute() {
            FarmTileManager farmTileManager = API.get(FarmManager.class).getTileManager();
            // Growth is finished on all nine tiles before a single visual update.
            for (int i = 0; i < 9; ++i) {
                farmTileManager.finishTileGrowth(i);
            }
            farmTileManager.updateTilesVisualStates();
        }
    }

    public static class FarmCartRandomDataCheatCommand extends ACheatCommand {
        @CheatFieldDescription("total herbs to simulate (default 100)")
        @FieldOrder(1)
        private Integer total = 100;

        @Override
        public void execute() {
            // Only the cart widget is filled; save data is not changed. A missing farm UI or
            // widget ends the command.
            GameUI gameUI = GameUI.get();
            if (gameUI == null || gameUI.getFarmUILayout() == null) {
                return;
            }
            FarmCartProgressWidget widget = gameUI.getFarmUILayout().getMainLayout().getFarmCartProgressWidget();
            if (widget == null) {
                return;
            }

            FarmGameData config = FarmManager.getConfig();
            // Null means 100 and negative means 0.
            int totalHerbs = Math.max(0, total == null ? 100 : total);
            Array<Herb> herbs = new Array<>(totalHerbs);

            // Herb ids from the config are grouped by rarity so each rarity can be sampled
            // separately.
            ObjectMap<DrawRarity, Array<String>> herbsByRarity = new ObjectMap<>();
            for (ObjectMap.Entry<String, HerbItemData> entry : config.getItemMap()) {
                HerbItemData data = entry.value;
                DrawRarity rarity = data.getRarity();
                if (!herbsByRarity.containsKey(rarity)) {
                    herbsByRarity.put(rarity, new Array<>());
                }
                herbsByRarity.get(rarity).add(entry.key);
            }

            int remaining = totalHerbs;
            // Rarities are walked in DrawRarity.CACHE order. Each one except the last gets max(1,
            // total / (i + 3)) capped by what remains, and the last gets the rest: with four
            // rarities that all have herbs and a total of 100, the counts are 33, 25, 20 and then
            // 22. A rarity with no herbs is skipped and its share stays in the remainder.
            for (int i = 0; i < DrawRarity.CACHE.length; ++i) {
                if (remaining <= 0) {
                    break;
                }
                DrawRarity rarity = DrawRarity.CACHE[i];
                Array<String> list = herbsByRarity.get(rarity);
                if (list == null || list.size == 0) {
                    continue;
                }

                int count;
                if (i < DrawRarity.CACHE.length - 1) {
                    int denom = i + 3;
                    count = Math.max(1, totalHerbs / denom);
                    count = Math.max(0, Math.min(remaining, count));
                } else {
                    count = remaining;
                }

                for (int j = 0; j < count; ++j) {
                    // Herbs are picked at random within the rarity, so repeats are possible.
                    String id = list.random();
                    herbs.add(new Herb(id));
                }
                remaining -= count;
            }

            widget.setHerbs(herbs);
        }
    }

    public static class FarmDragDebugCommand extends ACheatCommand {
        @CheatFieldDescription("true to show drag radius circle, false to hide")
        private Boolean enabled = true;

        @Override
        public void execute() {
            // Only an explicit true enables the drag radius; null counts as false.
            boolean value = Boolean.TRUE.equals(enabled);
            FarmDragController.setDebugEnabled(value);
            Gdx.app.log("DevCommands", "Farm drag debug: " + value);
        }
    }

    public static class FarmUnlockTileCommand extends ACheatCommand {
        @CheatFieldDescription("tile index (1-based)")
        private Integer tile;

        @Override
        public void execute() {
            int tileIndex = tile == null ? 0 : Math.max(0, tile - 1);
            FarmGameData config = FarmManager.getConfig();

            int[] thresholds = config.getTileUnlockHarvestThresholds();
            // A missing threshold table, or a tile beyond it, ends the command silently.
            if (thresholds == null || tileIndex < 0 || tileIndex >= thresholds.length) {
                return;
            }

            int threshold = Math.max(0, thresholds[tileIndex]);
            FarmSaveData saveData = FarmManager.getSaveData();
            // Both the harvest amount and the cart claimed amount are raised to at least the
            // tile's threshold and never lowered: current 40 with threshold 25 stays 40, while
            // current 10 becomes 25.
            int current = Math.max(saveData.getHarvestAmount(), saveData.getCartClaimedAmount());
            int final_ = Math.max(current, threshold);
            saveData.setHarvestAmount(final_);
            saveData.setCartClaimedAmount(final_);
            API.get(SaveData.class).save();
            FarmManager.get().getTileManager().updateTilesVisualStates();
        }
    }

    public static class FarmLockTileCommand extends ACheatCommand {
        @CheatFieldDescription("tile index (1-based)")
        private Integer tile;

        @Override
        public void execute() {
            int tileIndex = tile == null ? 0 : Math.max(0, tile - 1);
            FarmGameData config = FarmManager.getConfig();

            int[] thresholds = config.getTileUnlockHarvestThresholds();
            if (thresholds == null || tileIndex < 0 || tileIndex >= thresholds.length) {
                return;
            }

            // Progress is set just below the tile's threshold, but not below 0: threshold 30 gives
            // 29. That tile and every tile after it are then reset.
            int target = Math.max(0, thresholds[tileIndex] - 1);
            FarmSaveData saveData = FarmManager.getSaveData();
            saveData.setHarvestAmount(target);
            saveData.setCartClaimedAmount(target);

            Array<FarmTileSaveData> tiles = saveData.getTileSaveData();
            for (int i = tileIndex; i < tiles.size; ++i) {
                tiles.get(i).reset();
            }

            // Save, tile visuals and cart progress are refreshed after the reset.
            API.get(SaveData.class).save();
            FarmManager.get().getTileManager().updateTilesVisualStates();
            FarmManager.updateCartProgress();
        }
    }

    public static class FarmSetHarvestCommand extends ACheatCommand {
        @CheatFieldDescription("total harvest count")
        private Integer amount;

        @Override
        public void execute() {
            // Null and negative both mean 0.
            int target = Math.max(0, amount == null ? 0 : amount);
            FarmSaveData saveData = FarmManager.getSaveData();
            // Previous progress is the larger of the two counters; it decides below whether tiles
            // must be locked again.
            int previous = Math.max(saveData.getHarvestAmount(), saveData.getCartClaimedAmount());

            saveData.setHarvestAmount(target);
            saveData.setCartClaimedAmount(target);

            // Tiles are reset only when progress went down.
            lockTilesAboveProgress(saveData, target, previous);

            API.get(SaveData.class).save();
            FarmManager.updateCartProgress();
            FarmManager.get().getTileManager().updateTilesVisualStates();
        }

        /**
         * Finds the first tile whose unlock threshold exceeds the new target and resets it and
         * every later tile. Thresholds {0, 10, 25, 50} with target 12 reset tiles 2 and 3
         * (0-based); a target that meets every threshold resets nothing. The scan covers
         * min(thresholds, tiles), while the reset runs to the last tile.
         */
        private void lockTilesAboveProgress(FarmSaveData saveData, int target, int previous) {
            if (saveData == null) {
                return;
            }
            if (target >= previous) {
                return;
            }

            FarmGameData config = FarmManager.getConfig();
            int[] thresholds = config.getTileUnlockHarvestThresholds();
            if (thresholds == null) {
                return;
            }

            Array<FarmTileSaveData> tiles = saveData.getTileSaveData();
            if (tiles == null || tiles.isEmpty()) {
                return;
            }

            int maxTiles = Math.min(thresholds.length, tiles.size);
            int startLock = -1;
            for (int i = 0; i < maxTiles; i++) {
                if (target < thresholds[i]) {
                    startLock = i;
                    break;
                }
            }
            if (startLock < 0) {
                return;
            }

            for (int i = startLock; i < tiles.size; i++) {
                tiles.get(i).reset();
            }
        }
    }

    public static class FarmOverviewCommand extends ACheatCommand {
        @Override
        public void execute() {
            // The report goes to the log as one block and, when a Console is registered, to it
            // line by line.
            String report = buildFarmOverviewReport();
            log.info(report);

            Console console = API.get(Console.class);
            if (console == null) {
                return;
            }

            String[] lines = report.split("\\n");
            for (int i = 0; i < lines.length; i++) {
                console.addMessageToLog(lines[i]);
            }
        }
    }

    public static class FarmAfkReseedScenarioCommand extends ACheatCommand {
        /**
         * Each of the three text fields carries its own label, and execute() looks them up by
         * label, so they can be given in any order.
         */
        @CheatFieldDescription("[current 3:34pm] (optional)")
        @FieldOrder(1)
        private String current = "";

        @CheatFieldDescription("[offset -3h 14m] or [offset 3h 14m]")
        @FieldOrder(2)
        private String offset = "offset 0h 0m";

        @CheatFieldDescription("[skip 34h 13m]")
        @FieldOrder(3)
        private String skip = "skip 24h 0m";

        @CheatFieldDescription("ignore farming pass gate (default true)")
        private Boolean ignoreSubscription = true;

        @CheatFieldDescription("prepare currently unlocked tiles first (default true)")
        private Boolean prepareTiles = true;

        @CheatFieldDescription("clear cart before simulation (default true)")
        private Boolean clearCart = true;

        @Override
        public void execute() {
            FarmSaveData saveData = FarmManager.getSaveData();
            if (saveData == null) {
                throw new IllegalStateException("Farm save data is unavailable.");
            }

            // pickByLabel finds each argument by its label in any of the three fields, so "[skip
            // 10h]" typed into the first field is still used as skip. A missing label yields null,
            // and the defaults below apply.
            String currentArg = pickByLabel("current", current, offset, skip);
            String offsetArg = pickByLabel("offset", current, offset, skip);
            String skipArg = pickByLabel("skip", current, offset, skip);

            // The offset may be negative and the skip may not; either parse failure throws before
            // any farm data changes.
            Long offsetMs = parseDurationArg(offsetArg == null ? "offset 0h 0m" : offsetArg, "offset", true);
            if (offsetMs == null) {
                throw new IllegalArgumentException("Invalid offset. Use [offset -3h 14m] or [offset 3h 14m].");
            }
            Long skipMs = parseDurationArg(skipArg == null ? "skip 24h 0m" : skipArg, "skip", false);
            if (skipMs == null) {
                throw new IllegalArgumentException("Invalid skip. Use [skip 34h 13m].");
            }

            // Null booleans count as true, matching the field defaults.
            boolean ignoreSub = ignoreSubscription == null || ignoreSubscription;
            boolean prepareBeforeRun = prepareTiles == null || prepareTiles;
            boolean clearBeforeRun = clearCart == null || clearCart;

            if (prepareBeforeRun) {
                // Tiles are prepared and the cart cleared before the clock moves.
                prepareUnlockedTilesForSimulation(saveData);
            }

            if (clearBeforeRun) {
                saveData.clearHarvestedHerbs();
            }

            FarmTimeManager timeManager = FarmManager.get().getTimeManager();
            long baseTime = timeManager.getCurrentFarmTimeMs();
            long baseOfDay = timeManager.getTimeOfDayMs(baseTime);
            // The current time comes from the argument or from the farm's own time of day; an
            // argument that is given but unparsable throws, after tiles and cart have already been
            // reset.
            Long parsedCurrentOfDay = parseCurrentTimeArg(currentArg);
            if (currentArg != null && parsedCurrentOfDay == null) {
                throw new IllegalArgumentException("Invalid current. Use [current 3:34pm] or [current 23:34].");
            }
            long currentOfDay = parsedCurrentOfDay == null ? baseOfDay : parsedCurrentOfDay;
            long deltaOfDay = currentOfDay - baseOfDay;

            // lastSync = now − skip, so "skip 24h 0m" puts it 86,400,000 ms in the past. The farm
            // time tied to that sync moment is the base time shifted to the requested time of day,
            // plus the offset.
            long currentRealTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
            long lastSync = currentRealTime - skipMs;
            long targetFarmTime = baseTime + deltaOfDay;

            timeManager.setFarmTimeForRealTime(lastSync, targetFarmTime + offsetMs);
            saveData.setLastFarmStateSyncTimeMs(lastSync);
            FarmManager.updateFarmDayNight();
            // The time changes are saved before the subscription check, so they persist even when
            // that check throws.
            API.get(SaveData.class).save();

            if (!ignoreSub && !SubscriptionSystem.isActive(Subscription.FARMING_PASS)) {
                throw new IllegalStateException("Farming pass is not active; set ignoreSubscription=true or activate pass.");
            }

            // Runs the offline catch-up without the subscription gate and returns its report text,
            // which is logged as is.
            String report = FarmManager.get().getAfkManager().debugRunOfflineCatchUpNowIgnoringSubscriptionWithReport();
            log.info(report);

            int pending = FarmManager.getCartPendingCount();
            int max = FarmManager.getCartMaxItems();
            int harvest = saveData.getHarvestAmount();

            String summary = StringCompatUtils.join(
                " ",
                "farm-reseed-scenario:",
                "current=\"" + (currentArg == null ? "current farm time (auto)" : currentArg) + "\",",
                "offset=\"" + (offsetArg == null ? "offset 0h 0m" : offsetArg) + "\",",
                "skip=\"" + (skipArg == null ? "skip 24h 0m" : skipArg) + "\",",
                "pending=" + pending + "/" + max + ",",
                "harvestProgress=" + harvest
            );
            log.info(summary);

            Console console = API.get(Console.class);
            // The report and summary are written to a file; the path or the failure is logged, and
            // the console gets a notice, the path when there is one, and the summary.
            String reportPath = writeFarmReseedReportToFile(report, summary);
            if (reportPath != null) {
                log.info("farm-reseed-report file: {}", reportPath);
            } else {
                log.error("farm-reseed-report file write failed");
            }
            if (console != null) {
                console.addMessageToLog("farm-reseed-report generated (see runtime log)");
                if (reportPath != null) {
                    console.addMessageToLog("farm-reseed-report file: " + reportPath);
                }
                console.addMessageToLog(summary);
            }
        }
    }

    /**
     * For every non-null tile, the added flag mirrors whether the tile is unlocked, and the seed,
     * growth and yield counters are cleared, so unlocked tiles start empty and locked ones are
     * marked not added.
     */
    private static void prepareUnlockedTilesForSimulation(FarmSaveData saveData) {
        FarmTileManager tileManager = FarmManager.get().getTileManager();
        Array<FarmTileSaveData> tiles = saveData.getTileSaveData();
        for (int i = 0; i < tiles.size; i++) {
            FarmTileSaveData tileData = tiles.get(i);
            if (tileData == null) {
                continue;
            }
            boolean unlocked = !tileManager.isLocked(i);
            tileData.setAdded(unlocked);
            tileData.setHasSeed(false);
            tileData.setGrowthSeconds(0f);
            tileData.setHarvestedCount(0);
            tileData.setTotalYield(0);
        }
    }

    /**
     * Blank input returns null so the caller uses the current farm time; otherwise optional
     * brackets and the "current" label are stripped before parsing text such as "3:34pm" or
     * "23:34".
     */
    private static Long parseCurrentTimeArg(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String normalized = stripBracketedLabelPrefix(value, "current");
        return parseFarmTimeOfDayMs(normalized);
    }

    /**
     * Returns the original string of the first argument whose trimmed, unbracketed text starts
     * with the label, ignoring case, or null when none does. Fields are checked in order, so an
     * earlier field wins when two share a label.
     */
    private static String pickByLabel(String label, String arg1, String arg2, String arg3) {
        if (arg1 != null && startsWithInsensitive(stripOuterBrackets(arg1.trim()), label)) {
            return arg1;
        }
        if (arg2 != null && startsWithInsensitive(stripOuterBrackets(arg2.trim()), label)) {
            return arg2;
        }
        if (arg3 != null && startsWithInsensitive(stripOuterBrackets(arg3.trim()), label)) {
            return arg3;
        }
        return null;
    }

    private static Long parseDurationArg(String value, String requiredLabel, boolean allowNegative) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }

        // Brackets and the label are removed first: "[offset -3h 14m]" becomes "-3h 14m".
        String normalized = stripBracketedLabelPrefix(value, requiredLabel);

        String compact = normalized.toLowerCase(Locale.ENGLISH).trim();
        if (compact.isEmpty()) {
            return null;
        }

        // All spaces are removed before matching sign, hours and optional minutes: "-3h14m" is -(3
        // × 60 + 14) minutes = -11,640,000 ms. Minutes alone, such as "14m", match neither this
        // nor the decimal form and give null.
        String stripped = compact.replace(" ", "");
        Pattern pattern = Pattern.compile("^([+-]?)(\\d+)h(?:(\\d+)m)?$");
        Matcher matcher = pattern.matcher(stripped);
        if (matcher.matches()) {
            String sign = matcher.group(1);
            long hours = Long.parseLong(matcher.group(2));
            String minutesText = matcher.group(3);
            long minutes = minutesText == null ? 0L : Long.parseLong(minutesText);

            // A minus sign is refused when negatives are not allowed, so a negative skip fails.
            if (!allowNegative && "-".equals(sign)) {
                return null;
            }

            long totalMinutes = hours * 60L + minutes;
            long ms = totalMinutes * 60L * 1000L;
            return "-".equals(sign) ? -ms : ms;
        }

        // Fallback for plain decimal hours: "1.5" gives 5,400,000 ms, and a negative value is
        // refused when negatives are not allowed.
        try {
            float hours = Float.parseFloat(compact);
            if (!allowNegative && hours < 0f) {
                return null;
            }
            return (long) (hours * 60f * 60f * 1000f);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * The label match ignores case and removes label.length() characters: "[Skip 24h 0m]" becomes
     * "24h 0m". Text without the label is returned unbracketed but otherwise unchanged.
     */
    private static String stripBracketedLabelPrefix(String value, String label) {
        String unbracketed = stripOuterBrackets(value);
        String normalizedLabel = label.toLowerCase(Locale.ENGLISH);
        if (unbracketed.toLowerCase(Locale.ENGLISH).startsWith(normalizedLabel)) {
            return unbracketed.substring(label.length()).trim();
        }
        return unbracketed;
    }

    /**
     * Null becomes an empty string; brackets are removed only when both ends match, and a lone "["
     * is left as is.
     */
    private static String stripOuterBrackets(String value) {
        if (value == null) {
            return "";
        }
        String trimmed = value.trim();
        if (trimmed.startsWith("[") && trimmed.endsWith("]") && trimmed.length() > 1) {
            return trimmed.substring(1, trimmed.length() - 1).trim();
        }
        return trimmed;
    }

    /**
     * Both sides are lowercased with an English locale, so the comparison does not depend on the
     * device locale.
     */
    private static boolean startsWithInsensitive(String value, String prefix) {
        return value.toLowerCase(Locale.ENGLISH).startsWith(prefix.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Same rules as the FarmSetTimeCommand parser, but blank input returns null so the caller can
     * fall back to the current farm time; "3:34pm" gives 15:34, which is 56,040,000 ms.
     */
    private static Long parseFarmTimeOfDayMs(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String normalized = value.trim().toUpperCase(Locale.ENGLISH);
        boolean isAm = false;
        boolean isPm = false;
        if (normalized.endsWith("AM")) {
            isAm = true;
            normalized = normalized.substring(0, normalized.length() - 2).trim();
        } else if (normalized.endsWith("PM")) {
            isPm = true;
            normalized = normalized.substring(0, normalized.length() - 2).trim();
        }
        if (normalized.contains(":")) {
            String[] parts = normalized.split(":");
            if (parts.length < 2) return null;
            try {
                int hour = Integer.parseInt(parts[0].trim());
                int minute = Integer.parseInt(parts[1].trim());
                hour = adjustHourForMeridiem(hour, isAm, isPm);
                long ms = ((long) hour * 60L + minute) * 60_000L;
                return normalizeTimeOfDayMs(ms);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        try {
            float hoursFloat = Float.parseFloat(normalized);
            float hoursOfDay = hoursFloat;
            // With a suffix the whole hour is adjusted and the fraction kept: "1.5PM" gives hour
            // 1, adjusted to 13, plus 0.5, which is 13.5.
            if (isAm || isPm) {
                int hour = (int) Math.floor(hoursFloat);
                hoursOfDay = hoursFloat - hour + adjustHourForMeridiem(hour, isAm, isPm);
            }
            long ms = (long) (hoursOfDay * 60f * 60f * 1000f);
            return normalizeTimeOfDayMs(ms);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Static copy used by the farm scenario parsing; it gives the same results as the
     * FarmSetTimeCommand method.
     */
    private static int adjustHourForMeridiem(int hour, boolean isAm, boolean isPm) {
        int cleanHour = hour % 24;
        if (cleanHour < 0) {
            cleanHour += 24;
        }
        if (isPm && cleanHour < 12) {
            cleanHour += 12;
        } else if (isAm && cleanHour == 12) {
            cleanHour = 0;
        }
        return cleanHour;
    }

    /**
     * Static copy of the day wrap used by parseFarmTimeOfDayMs.
     */
    private static long normalizeTimeOfDayMs(long timeMs) {
        long normalized = timeMs % 86400000L;
        if (normalized < 0) {
            normalized += 86400000L;
        }
        return normalized;
    }

    /**
     * Builds a multi-line report in four sections, Clock, AFK/Reset, Resources and Tiles; without
     * farm save data it returns a short two-line report instead.
     */
    private static String buildFarmOverviewReport() {
        FarmSaveData saveData = FarmManager.getSaveData();
        if (saveData == null) {
            return "Farm Overview\n- save data unavailable";
        }

        FarmGameData config = FarmManager.getConfig();
        FarmTileManager tileManager = FarmManager.get().getTileManager();
        FarmTimeManager timeManager = FarmManager.get().getTimeManager();

        long nowRealMs = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        long currentFarmTimeMs = timeManager.getCurrentFarmTimeMs();
        long dayStartMs = getCurrentFarmDayStartRealTimeMs(nowRealMs, config.getDayStartHour());
        long dayEndMs = dayStartMs + getActiveFarmDurationMs();
        long overridePreviewMs = saveData.getFarmTimeOffsetMs();
        long overridePreviewDayStart = saveData.getFarmTimeOffsetDayStartMs();
        // The stored offset counts only when its day anchor equals the computed current day start;
        // from another day it is still printed but applied as 0.
        boolean overridePreviewActive = overridePreviewDayStart == dayStartMs;
        long previewAppliedMs = overridePreviewActive ? overridePreviewMs : 0L;
        // Farm time is rebuilt from real now plus the applied offset and clamped into the window
        // from dayStartMs to dayStartMs + getActiveFarmDurationMs(); the report prints it next to
        // the farm clock's own value.
        long clampedFarmTimeMs = clampFarmTimeToWindow(nowRealMs + previewAppliedMs, dayStartMs, dayEndMs);
        long lastSyncRealMs = saveData.getLastFarmStateSyncTimeMs();
        // Ages are -1 when no timestamp has been recorded, which formatAge prints as "n/a".
        long syncAgeMs = lastSyncRealMs <= 0L ? -1L : Math.max(0L, nowRealMs - lastSyncRealMs);
        long lastAfkCollectMs = saveData.getLastHerbAfkCollectedTime();
        long afkAgeMs = lastAfkCollectMs <= 0L ? -1L : Math.max(0L, nowRealMs - lastAfkCollectMs);

        float cycleSeconds = tileManager.getGrowthCycleSeconds();
        Array<FarmTileSaveData> tiles = saveData.getTileSaveData();
        int unlockedTiles = 0;
        int seededTiles = 0;
        int readyTiles = 0;
        int addedTiles = 0;
        // Unlocked counts come from the tile manager, added and seeded from the save data, and
        // ready is counted only among seeded tiles.
        for (int i = 0; i < tiles.size; i++) {
            FarmTileSaveData tile = tiles.get(i);
            boolean locked = tileManager.isLocked(i);
            if (!locked) {
                unlockedTiles++;
            }
            if (tile != null && tile.isAdded()) {
                addedTiles++;
            }
            if (tile != null && tile.isHasSeed()) {
                seededTiles++;
                if (tileManager.isReadyToHarvest(i)) {
                    readyTiles++;
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        appendReportLine(builder, "Farm Overview");
        appendReportLine(builder, "Clock");
        appendReportLine(builder, "- real now: " + formatTimestamp(nowRealMs));
        appendReportLine(builder, "- farm now: " + formatTimestamp(currentFarmTimeMs) + " (" + formatFarmClockTime(currentFarmTimeMs) + ")");
        appendReportLine(builder, "- farm open: " + !FarmManager.isNightTime() + ", night: " + FarmManager.isNightTime());
        appendReportLine(builder, "- current farm day start: " + formatTimestamp(dayStartMs));
        appendReportLine(builder, "- current farm day end: " + formatTimestamp(dayEndMs));
        appendReportLine(builder, "- stored offset: " + formatSignedDuration(overridePreviewMs));
        appendReportLine(builder, "- stored offset day anchor: " + formatTimestamp(overridePreviewDayStart));
        appendReportLine(builder, "- stored offset active today: " + (overridePreviewActive ? "yes" : "no"));
        appendReportLine(builder, "- active offset applied now: " + formatSignedDuration(previewAppliedMs));
        appendReportLine(builder, "- raw farm time before clamp: " + formatTimestamp(nowRealMs + previewAppliedMs) + " (" + formatFarmClockTime(nowRealMs + previewAppliedMs) + ")");
        appendReportLine(builder, "- clamped farm time from ingredients: " + formatTimestamp(clampedFarmTimeMs) + " (" + formatFarmClockTime(clampedFarmTimeMs) + ")");
        appendReportLine(builder, "- last farm state sync: " + formatTimestamp(lastSyncRealMs));
        appendReportLine(builder, "- real time since last sync: " + formatAge(syncAgeMs));

        appendReportLine(builder, "AFK/Reset");
        appendReportLine(builder, "- farming pass active: " + SubscriptionSystem.isActive(Subscription.FARMING_PASS));
        appendReportLine(builder, "- last herb AFK collect: " + formatTimestamp(lastAfkCollectMs));
        appendReportLine(builder, "- real time since AFK collect: " + formatAge(afkAgeMs));
        appendReportLine(builder, "- herb AFK seed fraction: " + saveData.getHerbAfkSeedFraction());
        appendReportLine(builder, "- herb AFK forward fraction: " + saveData.getHerbAfkForwardTicketFraction());
        appendReportLine(builder, "- should show reset dialog: " + saveData.isShouldShowResetDialog());
        appendReportLine(builder, "- seeds to grant: " + saveData.getSeedsToGrant());
        appendReportLine(builder, "- forward tickets to grant: " + saveData.getForwardTicketsToGrant());
        appendReportLine(builder, "- rewind tickets to refund: " + saveData.getRewindTicketsToRefund());
        appendReportLine(builder, "- spoiled seeds recorded: " + saveData.getSeedsCleared());

        appendReportLine(builder, "Resources");
        appendReportLine(builder, "- seeds: " + CustomCurrencyBank.getAmount(CustomCurrency.SEED));
        appendReportLine(builder, "- forward tickets: " + CustomCurrencyBank.getAmount(CustomCurrency.FORWARD_TICKET));
        appendReportLine(builder, "- rewind tickets: " + CustomCurrencyBank.getAmount(CustomCurrency.REWIND_TICKET));
        appendReportLine(builder, "- harvest progress: " + saveData.getHarvestAmount());
        appendReportLine(builder, "- cart claimed amount: " + saveData.getCartClaimedAmount());
        appendReportLine(builder, "- cart pending: " + FarmManager.getCartPendingCount() + "/" + FarmManager.getCartMaxItems());
        appendReportLine(builder, "- harvested herbs pending entries: " + saveData.getHarvestedHerbs().size);
        appendReportLine(builder, "- inventory entries: " + saveData.getInventory().size);

        appendReportLine(builder, "Tiles");
        appendReportLine(builder, "- unlocked: " + unlockedTiles + ", added: " + addedTiles + ", seeded: " + seededTiles + ", ready: " + readyTiles);
        appendTileOverviewLines(builder, tiles, tileManager, cycleSeconds);

        return builder.toString();
    }

    /**
     * One line per tile, numbered from 1; null entries get a "missing save data" line. Progress is
     * growth over the cycle length clamped to 0..1 and shown as a percentage, and stays 0 when the
     * cycle length is not positive.
     */
    private static void appendTileOverviewLines(StringBuilder builder, Array<FarmTileSaveData> tiles, FarmTileManager tileManager, float cycleSeconds) {
        if (tiles == null || tiles.size == 0) {
            appendReportLine(builder, "- no tiles");
            return;
        }

        for (int i = 0; i < tiles.size; i++) {
            FarmTileSaveData tile = tiles.get(i);
            if (tile == null) {
                appendReportLine(builder, "- tile #" + (i + 1) + ": missing save data");
                continue;
            }

            boolean locked = tileManager.isLocked(i);
            boolean ready = tile.isHasSeed() && tileManager.isReadyToHarvest(i);
            int harvestable = computeHarvestableAmount(tile, cycleSeconds);
            float progress = 0f;
            if (cycleSeconds > 0f) {
                progress = MathUtils.clamp(tile.getGrowthSeconds() / cycleSeconds, 0f, 1f);
            }

            String line = StringCompatUtils.join(
                " ",
                "- tile #" + (i + 1) + ":",
                "locked=" + locked + ",",
                "added=" + tile.isAdded() + ",",
                "seeded=" + tile.isHasSeed() + ",",
                "ready=" + ready + ",",
                "growth=" + tile.getGrowthSeconds() + "s",
                "(" + Math.round(progress * 100f) + "%),",
                "yield=" + tile.getHarvestedCount() + "/" + tile.getTotalYield() + ",",
                "harvestable=" + harvestable + ",",
                "bonusYield=" + tile.getBonusYield()
            );
            appendReportLine(builder, line);
        }
    }

    /**
     * Harvestable is the units grown so far minus those already harvested. A total yield of 6 with
     * 30 s of growth in a 60 s cycle gives progress 0.5 and 3 grown units, so 1 harvested leaves
     * 2. Unseeded tiles and zero yield give 0; a cycle of 0 or less gives everything not yet
     * harvested.
     */
    private static int computeHarvestableAmount(FarmTileSaveData tileData, float cycleSeconds) {
        if (tileData == null || !tileData.isHasSeed()) {
            return 0;
        }

        int totalYield = Math.max(0, tileData.getTotalYield());
        if (totalYield <= 0) {
            return 0;
        }

        int harvested = MathUtils.clamp(tileData.getHarvestedCount(), 0, totalYield);
        if (cycleSeconds <= 0f) {
            return Math.max(0, totalYield - harvested);
        }

        float progress = MathUtils.clamp(tileData.getGrowthSeconds() / cycleSeconds, 0f, 1f);
        int grownTotal = Math.max(0, Math.min(totalYield, (int) Math.floor(progress * totalYield)));
        return Math.max(0, grownTotal - harvested);
    }

    /**
     * A newline goes before every line except the first, so the report has no trailing newline;
     * null is written as an empty line.
     */
    private static void appendReportLine(StringBuilder builder, String line) {
        if (builder.length() > 0) {
            builder.append('\n');
        }
        builder.append(line == null ? "" : line);
    }

    /**
     * Takes local midnight of today plus dayStartHour, and if that is still ahead of now, uses the
     * same hour on the previous day: with a day start of 6 at 03:00, the result is yesterday at
     * 06:00. Calendar.getInstance() uses the default time zone.
     */
    private static long getCurrentFarmDayStartRealTimeMs(long nowRealMs, int dayStartHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowRealMs);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, dayStartHour);
        long todayStart = calendar.getTimeInMillis();
        if (todayStart > nowRealMs) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            return calendar.getTimeInMillis();
        }
        return todayStart;
    }

    // 16 hours
    private static long getActiveFarmDurationMs() {
        return 57600000L;
    }

    /**
     * Values outside the window snap to the nearer bound; values on or between the bounds pass
     * through.
     */
    private static long clampFarmTimeToWindow(long farmTimeMs, long dayStartMs, long dayEndMs) {
        if (farmTimeMs < dayStartMs) {
            return dayStartMs;
        }
        if (farmTimeMs > dayEndMs) {
            return dayEndMs;
        }
        return farmTimeMs;
    }

    /**
     * Values of 0 or less print "n/a" so unset timestamps stand out; others show local date and
     * time in the default time zone, followed by the raw milliseconds. A new formatter is built on
     * each call.
     */
    private static String formatTimestamp(long realTimeMs) {
        if (realTimeMs <= 0L) {
            return "n/a";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return formatter.format(new Date(realTimeMs)) + " (" + realTimeMs + " ms)";
    }

    private static String formatAge(long ageMs) {
        if (ageMs < 0L) {
            return "n/a";
        }
        return formatDuration(ageMs);
    }

    /**
     * Zero prints "0s (0 ms)"; any other value gets a sign and its magnitude: -5,400,000 gives
     * "-1h 30m 0s (5400000 ms)".
     */
    private static String formatSignedDuration(long ms) {
        if (ms == 0L) {
            return "0s (0 ms)";
        }
        return (ms < 0L ? "-" : "+") + formatDuration(Math.abs(ms));
    }

    /**
     * Hours appear only when non-zero, and minutes when minutes or hours are non-zero: 3,600,000
     * gives "1h 0m 0s (3600000 ms)" and 500 gives "0s (500 ms)". The raw milliseconds are always
     * appended.
     */
    private static String formatDuration(long ms) {
        if (ms <= 0L) {
            return "0s (0 ms)";
        }
        long totalSeconds = ms / 1000L;
        long seconds = totalSeconds % 60L;
        long totalMinutes = totalSeconds / 60L;
        long minutes = totalMinutes % 60L;
        long hours = totalMinutes / 60L;
        StringBuilder builder = new StringBuilder();
        if (hours > 0L) {
            builder.append(hours).append("h ");
        }
        if (minutes > 0L || hours > 0L) {
            builder.append(minutes).append("m ");
        }
        builder.append(seconds).append("s (").append(ms).append(" ms)");
        return builder.toString();
    }

    /**
     * Takes the time of day from the farm time manager and prints it on a 12-hour clock: 0 ms
     * gives "12:00 AM" and 13:05 gives "01:05 PM".
     */
    private static String formatFarmClockTime(long farmTimeMs) {
        FarmTimeManager timeManager = FarmManager.get().getTimeManager();
        long ms = timeManager.getTimeOfDayMs(farmTimeMs);
        long totalMinutes = ms / 60000L;
        long hours24 = totalMinutes / 60L;
        long minutes = totalMinutes % 60L;
        long displayHour = hours24 % 12L;
        if (displayHour == 0L) {
            displayHour = 12L;
        }
        String meridiem = hours24 >= 12L ? "PM" : "AM";
        return String.format(Locale.ENGLISH, "%02d:%02d %s", (int) displayHour, minutes, meridiem);
    }

    /**
     * An empty report writes nothing and returns null. Otherwise the file goes under
     * debug/farm-reseed-reports in local storage, named by the current milliseconds, holding a
     * timestamp line, the summary, a blank line and the report; it is overwritten rather than
     * appended, the path is returned, and any exception is logged and returns null.
     */
    private static String writeFarmReseedReportToFile(String report, String summary) {
        if (report == null || report.isEmpty()) {
            return null;
        }

        try {
            long nowRealMs = API.get(PlatformUtils.class).Misc().currentTimeMillis();
            FileHandle dir = Gdx.files.local("debug/farm-reseed-reports");
            dir.mkdirs();
            FileHandle file = dir.child("farm-reseed-report-" + nowRealMs + ".txt");
            String body = StringCompatUtils.join(
                "\n",
                "generatedAtMs=" + nowRealMs,
                summary == null ? "" : summary,
                "",
                report
            );
            file.writeString(body, false);
            return file.path();
        } catch (Exception e) {
            log.error("Failed writing farm reseed report file.", e);
            return null;
        }
    }

    public static class RwSnoozeSelfTestCommand extends ACheatCommand {
        @Override
        public void execute() {
            // stdout gets a line such as "rw-snooze PASS 3/3" plus any details, while the console
            // gets only the summary such as "PASS 3/3".
            RwNotificationSnoozeSelfTestSuite.Result result = RwNotificationSnoozeSelfTestSuite.run();
            String status = result.isSuccess() ? "PASS" : "FAIL";
            String summary = StringCompatUtils.join(" ", status, result.getPassed() + "/" + result.getTotal());
            String message = StringCompatUtils.join(" ", "rw-snooze", summary);
            System.out.println(message);

            String details = result.getDetails();
            if (details != null && !details.isEmpty()) {
                System.out.println(details);
            }
            Console console = API.get(Console.class);
            if (console != null) {
                console.addMessageToLog(summary);
            }
        }
    }

    public static class UnlockSuggestionTacticalCommand extends ACheatCommand {
        @CheatFieldDescription("delay seconds (optional)")
        private Float delaySeconds;

        @Override
        public void execute() {
            // Null means a 5 second delay and negative means 0; the suggestion targets the
            // tacticals button of the looting page.
            float delay = delaySeconds == null ? 5f : Math.max(0f, delaySeconds);
            UnlockSuggestionsManager manager = API.get(UnlockSuggestionsManager.class);
            manager.suggest(LootingPage.class, PageManager.get(LootingPage.class).getFeatureButtons().getTacticalsButton(), delay);
            log.info("Queued tactical unlock suggestion with {}s delay.", delay);
        }
    }

    public static class ReduceDropDelays extends ACheatCommand {
        @CheatFieldDescription("delay seconds")
        private Integer seconds;

        @Override
        public void execute() {
            // The same delay is written into the static drop delay map for every peaceful gear
            // slot in CACHED, replacing earlier values.
            for (PeacefulGearSlot cached : PeacefulGearSlot.CACHED) {
                GuaranteedDropManager.dropDelayMapSeconds.put(cached, seconds.longValue());
            }
        }
    }
}
