/*
 * Binds each debug console key string to a command class by overriding the registry hook
 * registerGameCheats and calling registerCommand once per key. Most classes are nested in
 * DevCommands; ChatMockCommand and FarmTestCommand are referenced as separate classes of this
 * package. Many keys are aliases that bind the same class, so renaming or removing a command means
 * finding every key that points at it, not just one line.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.dralevia.engine.debug.ACommandRegistry;

public class CommandRegistry extends ACommandRegistry {

    /**
     * The base registry calls this hook, and each call passes a Class object rather than an
     * instance, so no command object is built here and adding a key is a single line with no other
     * setup.
     */
    @Override
    protected void registerGameCheats() {
        registerCommand("coins", DevCommands.CoinsCheatCommand.class);
        registerCommand("gems", DevCommands.GemsCheatCommand.class);
        registerCommand("reset", DevCommands.ResetCurrencyCheatCommand.class);
        // Three keys, day pass, simulate day pass and next day, bind the same DayPassCheatCommand;
        // the same alias pattern recurs for mission level and lootlvl, chatmock and chat mock,
        // mission xp and xptable, and the three give-all-currencies spellings.
        registerCommand("day pass", DevCommands.DayPassCheatCommand.class);
        registerCommand("simulate day pass", DevCommands.DayPassCheatCommand.class);
        registerCommand("next day", DevCommands.DayPassCheatCommand.class);
        registerCommand("skip tutorials", DevCommands.SkipTutorialCheatCommand.class);
        registerCommand("unlock all", DevCommands.UnlockAllCheatCommand.class);
        registerCommand("mission level", DevCommands.MissionsLevelCheatCommand.class);
        registerCommand("lootlvl", DevCommands.MissionsLevelCheatCommand.class);
        registerCommand("fake_fights", DevCommands.FakeFightsCommand.class);
        registerCommand("fake_testing", DevCommands.FakeTestingCommand.class);
        // ChatMockCommand is a top-level class here, not a DevCommands member, registered under
        // both a joined and a spaced key.
        registerCommand("chatmock", ChatMockCommand.class);
        registerCommand("chat mock", ChatMockCommand.class);
        registerCommand("disable chat cooldown", DevCommands.DisableChatCooldownCommand.class);
        registerCommand("mission xp", DevCommands.MissionXpBreakdownCheatCommand.class);
        registerCommand("xptable", DevCommands.MissionXpBreakdownCheatCommand.class);
        registerCommand("add mission currencies", DevCommands.AddAllMissionCurrenciesCheatCommand.class);
        registerCommand("give all currencies", DevCommands.GiveAllCurrenciesCheatCommand.class);
        registerCommand("all currencies", DevCommands.GiveAllCurrenciesCheatCommand.class);
        registerCommand("allcurrencies", DevCommands.GiveAllCurrenciesCheatCommand.class);
        registerCommand("unlockavatars", DevCommands.AvatarsCheatCommand.class);
        // Short keys such as tc, wc, eg, pr, lib, cur and vip are the complete strings to type;
        // nothing derives them from the class names, so a key and its class must be kept in step
        // by hand.
        registerCommand("tc", DevCommands.LTECoinsCheatCommand.class);
        registerCommand("data_out", DevCommands.WriteLevelDataCheatCommand.class);
        registerCommand("wc", DevCommands.ZombieHuntWinCountCheatCommand.class);
        registerCommand("eg", DevCommands.EndlessGraveyardWinCountCheatCommand.class);
        registerCommand("pr", DevCommands.PetRunWinCountCheatCommand.class);
        registerCommand("proj", DevCommands.ProjectileCommandTest.class);
        registerCommand("lib", DevCommands.LibraryRunWinCountCheatCommand.class);
        registerCommand("unlockframes", DevCommands.FramesCheatCommand.class);
        registerCommand("unlocktitles", DevCommands.TitlesCheatCommand.class);
        registerCommand("unlockcharacters", DevCommands.CharactersCheatCommand.class);
        registerCommand("fame", DevCommands.FamePointsCheatCommand.class);
        registerCommand("cur", DevCommands.CurrencySetCheatCommand.class);
        registerCommand("ticket", DevCommands.AdTicketCheatCommand.class);
        // A few keys use mixed case (clearPet, arenaLeague, gearTest, skipShovel) while most are
        // lower case; keep the exact spelling when adding aliases, since how case is matched is
        // left to the base registry.
        registerCommand("clearPet", DevCommands.PetCheatCommand.class);
        registerCommand("arenaLeague", DevCommands.ArenaLeagueCommand.class);
        registerCommand("gearTest", DevCommands.PeacefulGearsCheatCommand.class);
        // gear bunch and gearbunch are aliases of one class, while gearTest binds a different gear
        // class.
        registerCommand("gear bunch", DevCommands.PeacefulGearsBunchCheatCommand.class);
        registerCommand("gearbunch", DevCommands.PeacefulGearsBunchCheatCommand.class);
        registerCommand("unlock-skinsets", DevCommands.MilitaryGearSkinSetsCheatCommand.class);
        registerCommand("vip", DevCommands.VipLevelCheatCommand.class);
        registerCommand("pig", DevCommands.PigGemsCheatCommand.class);
        registerCommand("shovel", DevCommands.ShovelDropLevelCheatCommand.class);
        registerCommand("scavenger", DevCommands.ScavengerCheatCommand.class);
        registerCommand("skipShovel", DevCommands.ShovelUpgradeTimeskipCheatCommand.class);
        registerCommand("addshovels", DevCommands.AddShovelsCheatCommand.class);
        registerCommand("lootspeed", DevCommands.LootSpeedCheatCommand.class);
        registerCommand("loot speed", DevCommands.LootSpeedCheatCommand.class);
        // The underscore keys chestlvl, pet_chest_lvl, tactical_chest_lvl, book_chest_lvl and
        // herb_chest_lvl bind LevelCheat classes, whereas the spaced phrases further down, such as
        // pet chest level, bind separate Phrase classes, so the two spellings are not aliases of
        // each other.
        registerCommand("chestlvl", DevCommands.ChestLevelCheatCommand.class);
        registerCommand("pet_chest_lvl", DevCommands.PetChestLevelCheatCommand.class);
        registerCommand("tactical_chest_lvl", DevCommands.TacticalChestLevelCheatCommand.class);
        registerCommand("get_all_tacticals", DevCommands.GetAllTacticalsCommand.class);
        registerCommand("get_all_pets", DevCommands.GetAllPetsCommand.class);
        registerCommand("tactical_draws", DevCommands.TacticalsSetDrawAmountCommand.class);
        registerCommand("book_chest_lvl", DevCommands.BookChestLevelCheatCommand.class);
        registerCommand("herb_chest_lvl", DevCommands.HerbChestLevelCheatCommand.class);
        registerCommand("delete_resources", DevCommands.RemoveRecoursesCheatCommand.class);
        registerCommand("maxout", DevCommands.MaxSlotsCheatCommand.class);
        registerCommand("unlock-skins", DevCommands.MilitaryGearSkinsCheatCommand.class);
        registerCommand("tr", DevCommands.LTEOfferCheatCommand.class);
        registerCommand("show shop offers", DevCommands.ShowShopOffersCheatCommand.class);
        registerCommand("reevaluate shop offers", DevCommands.ReevaluateShopOffersCheatCommand.class);
        registerCommand("density", DevCommands.DensityCheatCommand.class);

        registerCommand("pathdebug", DevCommands.PathingCheatCommand.class);
        registerCommand("aidebug", DevCommands.AiDebugCheatCommand.class);
        registerCommand("poidebug", DevCommands.PoiDebugCheatCommand.class);
        registerCommand("camerafree", DevCommands.CameraCheatCommand.class);
        registerCommand("perf", DevCommands.PerfCheatCommand.class);
        // Frame-by-frame and UI each use one class per direction instead of a single toggle, and
        // each direction has a long key plus the short fbf form.
        registerCommand("enable frame by frame", DevCommands.EnableFrameByFrameCommand.class);
        registerCommand("disable frame by frame", DevCommands.DisableFrameByFrameCommand.class);
        registerCommand("enable fbf", DevCommands.EnableFrameByFrameCommand.class);
        registerCommand("disable fbf", DevCommands.DisableFrameByFrameCommand.class);
        registerCommand("enable UI", DevCommands.EnableUICommand.class);
        registerCommand("disable UI", DevCommands.DisableUICommand.class);
        registerCommand("non_fatal", DevCommands.NonFatalLogCommand.class);
        registerCommand("gc", DevCommands.ForceGcCommand.class);
        registerCommand("guildfight", DevCommands.ClanFightTestCommand.class);
        // shovel, skipShovel, addshovels, shovellvlup and shovellvl each bind a different class,
        // so similar-looking shovel keys are not interchangeable.
        registerCommand("shovellvlup", DevCommands.IncrementShovelLevelCheatCommand.class);
        registerCommand("shovellvl", DevCommands.SetShovelLevelCheatCommand.class);
        registerCommand("spec", DevCommands.SpecializationCheatCommand.class);
        registerCommand("specrandom", DevCommands.SpecializationRandomCheatCommand.class);
        registerCommand("pet chest level", DevCommands.PetChestPhraseCheatCommand.class);
        registerCommand("tactical chest level", DevCommands.TacticalChestPhraseCheatCommand.class);
        registerCommand("book chest level", DevCommands.BookChestPhraseCheatCommand.class);
        // The bare key lf binds FightLevelSetCommand, while lf help, lf next and the other
        // lf-prefixed phrases below bind LFQ2 classes; every one is a distinct full string, so a
        // new lf phrase must not repeat an existing key.
        registerCommand("lf",DevCommands.FightLevelSetCommand.class);
        registerCommand("toggle trade night", DevCommands.TradeNightCheatCommand.class);
        registerCommand("toggle trade day", DevCommands.TradeDayCheatCommand.class);
        registerCommand("trade-log", DevCommands.TradeLogCommand.class);

        registerCommand("toggle base night", DevCommands.BaseNightCheatCommand.class);
        registerCommand("toggle base day", DevCommands.BaseDayCheatCommand.class);
        // setflafk is a transposed spelling that reaches the same SetLfAfkCommand as setlfafk.
        registerCommand("setlfafk", DevCommands.SetLfAfkCommand.class);
        registerCommand("setflafk", DevCommands.SetLfAfkCommand.class);
        registerCommand("showlfafk", DevCommands.ShowLfAfkDialogCommand.class);
        registerCommand("lf help", DevCommands.LFQ2HelpCommand.class);
        registerCommand("lf next", DevCommands.LFQ2NextQuestCommand.class);
        registerCommand("lf campaign start", DevCommands.LFQ2StartCampaignCommand.class);
        registerCommand("lf campaign stop", DevCommands.LFQ2StopCampaignCommand.class);
        registerCommand("lf quest complete", DevCommands.LFQ2CompleteQuestCommand.class);
        registerCommand("lf quest set", DevCommands.LFQ2SetQuestCommand.class);
        registerCommand("lf quest status", DevCommands.LFQ2StatusCommand.class);
        // test lfquests and lf quest selftest both reach LFQ2SelfTestCommand, and the rw snooze
        // self test likewise has two keys.
        registerCommand("test lfquests", DevCommands.LFQ2SelfTestCommand.class);
        registerCommand("lf quest selftest", DevCommands.LFQ2SelfTestCommand.class);
        registerCommand("test rw-snooze", DevCommands.RwSnoozeSelfTestCommand.class);
        registerCommand("rw snooze selftest", DevCommands.RwSnoozeSelfTestCommand.class);
        registerCommand("farmbar", DevCommands.FarmCartRandomDataCheatCommand.class);

        // Farm day and night are separate classes, and each singular tile phrase (finish tile,
        // harvest tile, plant tile) binds a different class from its plural form.
        registerCommand("toggle farm night", DevCommands.FarmNightCheatCommand.class);
        registerCommand("toggle farm day", DevCommands.FarmDayCheatCommand.class);
        registerCommand("farm set time", DevCommands.FarmSetTimeCommand.class);
        registerCommand("farm finish tile", DevCommands.FarmFinishTileCommand.class);
        registerCommand("farm finish tiles", DevCommands.FarmFinishTilesCommand.class);
        registerCommand("farm harvest tile", DevCommands.FarmHarvestTileCommand.class);
        registerCommand("farm harvest tiles", DevCommands.FarmHarvestTilesCommand.class);
        registerCommand("farm plant tile", DevCommands.FarmPlantTileCommand.class);
        registerCommand("farm plant tiles", DevCommands.FarmPlantTilesCommand.class);
        registerCommand("farm set harvest", DevCommands.FarmSetHarvestCommand.class);
        registerCommand("farm unlock tile", DevCommands.FarmUnlockTileCommand.class);
        registerCommand("farm lock tile", DevCommands.FarmLockTileCommand.class);
        registerCommand("farm drag debug", DevCommands.FarmDragDebugCommand.class);
        // farm overview and farm state are aliases; farm test binds the standalone FarmTestCommand
        // while farm test reseed binds a DevCommands class, so the shared prefix does not mean a
        // shared handler.
        registerCommand("farm overview", DevCommands.FarmOverviewCommand.class);
        registerCommand("farm state", DevCommands.FarmOverviewCommand.class);
        registerCommand("farm test", FarmTestCommand.class);
        registerCommand("farm test reseed", DevCommands.FarmAfkReseedScenarioCommand.class);
        registerCommand("reduceDropDelays", DevCommands.ReduceDropDelays.class);
        registerCommand("unlocksuggesttest", DevCommands.UnlockSuggestionTacticalCommand.class);
    }
}
