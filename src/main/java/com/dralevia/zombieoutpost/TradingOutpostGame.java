/*
 * Boots and runs the game on top of the engine adapter. The init hook fills the shared API
 * registry with managers, clients and systems in a fixed order, then registers tutorial features
 * and tutorials. Leaving the splash screen waits on three location-data flags plus the base
 * class's own readiness, while loading progress and a "Waiting:" message are derived from the base
 * loading flags. At run time it answers socket commands and engine events (pause and resume,
 * multi-window, protected-value failures). Each tick it also watches the wall clock for jumps:
 * backward or huge jumps lock the save at once, and other forward jumps start a server time check
 * that either unlocks the save or keeps it locked behind the cheater screen.
 */
package com.dralevia.zombieoutpost;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.FrameByFrameTool;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.ads.RewardedAdConfirmationDelegate;
import com.dralevia.engine.ads.RewardedAdRequesterInterface;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.debug.CheatCommandSystem;
import com.dralevia.engine.events.ChatReconnectedEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.GamePauseEvent;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.gameauth.GameAuth;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.payloads.TimeCheckResponse;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.launcher.LauncherWrapper;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.localization.LocalizationConfig;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.quests.QuestManager;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.notifications.PushNotificationsClient;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.protectedint.ProtectedValueValidationFailEvent;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.remoteconfig.RemoteConfigApiClient;
import com.dralevia.engine.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomAlphaAction;
import com.dralevia.engine.scheduler.SchedulerClient;
import com.dralevia.engine.screens.Splash;
import com.dralevia.engine.translation.TranslationServiceClient;
import com.dralevia.engine.userdata.UserDataClient;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ads.AdUnitInitializer;
import com.dralevia.zombieoutpost.clans.ClanClient;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clanwar.ClanWarClient;
import com.dralevia.zombieoutpost.clanwar.ClanWarManager;
import com.dralevia.zombieoutpost.clanwar.ClanWarPointRewardsSystem;
import com.dralevia.zombieoutpost.clanwar.ClanWarQuestManager;
import com.dralevia.zombieoutpost.clanwar.ClanWarSaveManager;
import com.dralevia.zombieoutpost.clanwar.ClanWarTeamBrawlFightManager;
import com.dralevia.zombieoutpost.clanwar.ClanWarTeamBrawlFightSystem;
import com.dralevia.zombieoutpost.communication.activity.GlobalActivityClient;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommListener;
import com.dralevia.zombieoutpost.communication.system.events.SockEventHandler;
import com.dralevia.zombieoutpost.data.GameAccountMetaManager;
import com.dralevia.zombieoutpost.data.GameplayTimeStateManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MiscConfigsData;
import com.dralevia.zombieoutpost.events.MultiWindowModeChangedEvent;
import com.dralevia.zombieoutpost.events.sock.SockCalendarReloadCommand;
import com.dralevia.zombieoutpost.events.sock.SockGameRestartCommand;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.game.ForcedAdSystem;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.CommandRegistry;
import com.dralevia.zombieoutpost.game.gamelogic.CustomCurrencyCommandFieldParser;
import com.dralevia.zombieoutpost.game.gamelogic.EndlessGraveyardSystem;
import com.dralevia.zombieoutpost.game.gamelogic.LibraryRunSystem;
import com.dralevia.zombieoutpost.game.gamelogic.Prefabs;
import com.dralevia.zombieoutpost.game.gamelogic.RescueSystem;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.game.gamelogic.fights.PetRunSystem;
import com.dralevia.zombieoutpost.leaderboard.managers.ClanRealmLeaderboardClient;
import com.dralevia.zombieoutpost.leaderboard.managers.RealmLeaderboardDataClient;
import com.dralevia.zombieoutpost.leaderboard.managers.RealmLeaderboardManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.localization.OutpostLocalizationConfig;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.AuthManager;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.DailyStreakManager;
import com.dralevia.zombieoutpost.logic.DiamondBilling;
import com.dralevia.zombieoutpost.logic.GameStartPopupManager;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.MainGameQuestSystem;
import com.dralevia.zombieoutpost.logic.NetworkMonitor;
import com.dralevia.zombieoutpost.logic.NewsManager;
import com.dralevia.zombieoutpost.logic.NonFatalSystem;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.PopupSystem;
import com.dralevia.zombieoutpost.logic.PreAttDialogManager;
import com.dralevia.zombieoutpost.logic.ServerSwitchSystem;
import com.dralevia.zombieoutpost.logic.SmartPayloadManager;
import com.dralevia.zombieoutpost.logic.SpecialSkinLootManager;
import com.dralevia.zombieoutpost.logic.SubscriptionManager;
import com.dralevia.zombieoutpost.logic.SuggestionsManager;
import com.dralevia.zombieoutpost.logic.SupportManager;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;
import com.dralevia.zombieoutpost.logic.OfflineEarningsManager;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.UnlockSuggestionsManager;
import com.dralevia.zombieoutpost.logic.WebshopManager;
import com.dralevia.zombieoutpost.logic.arena.ArenaClient;
import com.dralevia.zombieoutpost.logic.arena.ArenaFightSystem;
import com.dralevia.zombieoutpost.logic.arena.ArenaShopController;
import com.dralevia.zombieoutpost.logic.arena.FamePointsSystem;
import com.dralevia.zombieoutpost.logic.boosters.util.TradeBoostFactory;
import com.dralevia.zombieoutpost.logic.fightboost.MissionBoostFactory;
import com.dralevia.zombieoutpost.logic.friendlyduel.FriendlyDuelFightSystem;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.gear.GuaranteedDropManager;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.guild.ClanTotalBrawlSystem;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.LTEOfferSystem;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.LootAnalyticsEventManager;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.missions.managers.MilitaryGearManager;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.PushNotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RwNotificationSnoozeManager;
import com.dralevia.zombieoutpost.logic.offers.PiggyBankSystem;
import com.dralevia.zombieoutpost.logic.offers.VIPManager;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.logic.pvpfight.DuelReplayManager;
import com.dralevia.zombieoutpost.logic.pvpfight.FriendlyDuelManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.logic.stat.StatCounterManager;
import com.dralevia.zombieoutpost.logic.timequest.TimeQuestSystem;
import com.dralevia.zombieoutpost.logic.tutorial.features.ASMEventFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.ArenaFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.AutoLootFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.BaseScreenTopPanelUniversalCurrenciesWidgetFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.BooksFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChatFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChatMessagingFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChestsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.ClansFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.CosmeticsButtonFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.DailyStreakFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.DailyTasksFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.DroneFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.EndlessGraveyardFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.FightAfkButtonFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.FightBottomButtonsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.FightFeatureButtonsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.FightSkinSetStartsButtonsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.FightTasksFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.FlagshipEventsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.FundsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.GlobalLeaderboardsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.HerbsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.HomeBaseFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.LFBoostButtonFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.LibraryRunFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.LootingTopPanelUniversalCurrenciesWidgetFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.MissionsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.PermanentPerksFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.PetRunFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.PetsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.RushEventFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.ShopFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.ShovelUpgradeFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.SpecializationsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.SpinnerFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.SubscriptionsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.TacticalGearsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeBoostButtonFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeGearFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeTopPanelUniversalCurrenciesWidgetFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeTravelButtonFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeUpgradeButtonFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.WalkieTalkieFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.ZombieHuntFeature;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.ASMEventTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.ArenaTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.AsmStartTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.AutoLootTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.BooksTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.ChallengeBossReminderTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.ChestsTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.ClansTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.CrashsiteConversationsTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.CrewRunTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.DailyTasksTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.DroneTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.EndlessGraveyardTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.HerbsTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.IntroTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.LFBoostTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.LandfillConversationTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.LandfillShovelTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.LastStandConversationsTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.LootingPageReminderTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.LostBossRetryShovelTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.PermanentPerksTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.PetRunTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.PetsTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.PrisonConversationsTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.RateTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.RealTimeFightTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.RvParkConversationsTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.ShovelLevelThreeLegendaryLootTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.ShovelUpgradeTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.SpecializationsTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.SpinnerTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.TacticalGearTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.TradeBoostTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.TradeGearTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.TradeLevelTwoFightTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.TradeTravelTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.TradeUpgradeTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.WalkieTalkieTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.ZombieHuntTutorial;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.resources.fight.FightResources;
import com.dralevia.zombieoutpost.resources.main.LocationResources;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.RushPopupButtonManager;
import com.dralevia.zombieoutpost.rush.RushShopController;
import com.dralevia.zombieoutpost.rush.api.RushClient;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushUIController;
import com.dralevia.zombieoutpost.screens.OutpostGameScreen;
import com.dralevia.zombieoutpost.shop.and.offers.ExpiredOffersClient;
import com.dralevia.zombieoutpost.shop.and.offers.ExpiredOffersManager;
import com.dralevia.zombieoutpost.shop.and.offers.OfferPresenterRegistrar;
import com.dralevia.zombieoutpost.shop.and.offers.OfferTriggerRegistrar;
import com.dralevia.zombieoutpost.shop.and.offers.TrioOffersManager;
import com.dralevia.zombieoutpost.shop.and.offers.actions.OfferActionRegistrar;
import com.dralevia.zombieoutpost.shop.and.offers.managers.InlineOfferManager;
import com.dralevia.zombieoutpost.shop.and.offers.managers.ShopOfferManager;
import com.dralevia.zombieoutpost.shop.and.offers.managers.TestOfferManager;
import com.dralevia.zombieoutpost.shop.and.offers.managers.hud.HudOfferManager;
import com.dralevia.zombieoutpost.shop.and.offers.managers.popup.PopupOfferManager;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;
import com.dralevia.zombieoutpost.ui.CheaterScreen;
import com.dralevia.zombieoutpost.ui.ClanWarPointsJumpEntityManager;
import com.dralevia.zombieoutpost.ui.ConnectingScreen;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.PowerJumpEntityManager;
import com.dralevia.zombieoutpost.ui.ProfitJumpEntityManager;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.actions.LabelNumberToAction;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.RewardedAdConfirmDialog;
import com.dralevia.zombieoutpost.ui.migration.ShroomsAccountMigrationManager;
import com.dralevia.zombieoutpost.ui.utils.extraActions.BezierMoveToAction;
import com.dralevia.zombieoutpost.ui.utils.extraActions.ScaleSpringAction;
import com.dralevia.zombieoutpost.ui.utils.extraActions.SpringActionManager;
import com.dralevia.zombieoutpost.utils.ProxyCheckerImpl;
import com.dralevia.zombieoutpost.walkie.talkie.ui.notifications.WalkieTalkieNotificationManager;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradingOutpostGame extends EngineGameAdapter implements ISockCommListener {
    private static final Logger log = LoggerFactory.getLogger(TradingOutpostGame.class);
    /**
     * Reused buffer for getLoadingMessage, which clears it on every call instead of allocating a
     * new builder each frame.
     */
    CharArray builder = new CharArray();
    /**
     * Set through the public setter below. Cleared by initLanguageChange, and must be true again
     * before readyToTransition can pass.
     */
    private boolean requiredGlobalLocationDataLoaded;

    /**
     * Second of the three location-data readiness flags. It follows the same set and reset rules
     * as the global flag.
     */
    private boolean requiredLocationDataLoaded;

    /**
     * Third readiness flag, for the fight location. The splash stays up until all three flags are
     * true.
     */
    private boolean fightLocationLoaded;
    /**
     * Latches on the first multi-window entry and is never cleared, so repeated mode-change events
     * open only one warning flow per run.
     */
    private boolean multiWindowGuardTriggered;
    /**
     * Wall-clock time of the last pause. It stays 0 until the first pause, so a resume event with
     * no earlier pause measures from the epoch and always counts as a long absence.
     */
    private long pauseTime = 0;

    /**
     * Wall-clock time seen on the previous tick. The value 0 means no tick has been sampled yet,
     * and the first tick only seeds it.
     */
    private long prevFrameTime = 0;
    /**
     * Running total, in milliseconds, of medium forward clock jumps (over 900 and up to 15000 ms
     * per tick). It only returns to zero when the total passes 300000 and a server check is
     * started.
     */
    private long microForwards = 0;
    /**
     * True while a time check is unresolved or the save has been locked for a clock jump. While it
     * is set, the tick detector only updates prevFrameTime and never reports the pause-check flow
     * as complete.
     */
    private boolean timeCheatCheckPending = false;
    /**
     * Guards initiateSuspishCheckFlow against sending a second request while one is outstanding.
     * Every response path clears it before it retries or gives up.
     */
    private boolean timeCheatCheckRequestInFlight = false;

    static {
        // Runs once when the class is loaded, before any instance exists, so the custom actions
        // can be created by Actions for every screen.
        try {
            // Register custom actions so Actions can create and pool them
            Actions.registerAction(BezierMoveToAction.class, BezierMoveToAction::new);
            Actions.registerAction(LabelNumberToAction.class, LabelNumberToAction::new);
            Actions.registerAction(ScaleSpringAction.class, ScaleSpringAction::new);
            Actions.registerAction(CustomAlphaAction.class, CustomAlphaAction::new);
            // This sits inside the same try as the registrations, so if any registration throws,
            // this flag is not set.
            CustomAlphaAction.isPMA = true;
        } catch (Exception ex) {
            // The failure is only logged, not rethrown, so the class still loads without the
            // custom actions.
            log.error("Failed to register custom actions", ex);
        }
    }

    public TradingOutpostGame(LauncherWrapper launcherWrapper) {
        // All setup work is deferred to create and the init hooks. The constructor only hands the
        // launcher wrapper to the base.
        super(launcherWrapper);
    }

    @Override
    protected void registerLocalizationConfig() {
        // Registered under the LocalizationConfig type, so code that looks up the base type
        // receives the outpost-specific config.
        LocalizationConfig config = new OutpostLocalizationConfig();
        API.Instance().register(LocalizationConfig.class, config);
    }

    /**
     * Passing false only records the state. Passing true also calls the inherited
     * transitionToGameIfReady, so the last of the three loaders to finish can complete the move to
     * the game screen.
     */
    public void requiredGlobalLocationDataLoaded(boolean status) {
        requiredGlobalLocationDataLoaded = status;

        if (requiredGlobalLocationDataLoaded) {
            transitionToGameIfReady();
        }
    }

    /**
     * Same pattern as the global setter: it records the flag and attempts the transition only when
     * the flag is true.
     */
    public void requiredLocationDataLoaded(boolean status) {
        this.requiredLocationDataLoaded = status;

        if (requiredLocationDataLoaded) {
            transitionToGameIfReady();
        }
    }

    /**
     * Same pattern for the fight location flag.
     */
    public void fightLocationLoaded(boolean status) {
        this.fightLocationLoaded = status;

        if (fightLocationLoaded) {
            transitionToGameIfReady();
        }
    }

    @Override
    public void create() {
        // Dumps the build configuration before base initialization runs, so it appears in the log
        // even if later startup steps fail.
        BUILD_CONFIG_DATA.printAll();

        super.create();
    }

    @Override
    public Class<? extends ASaveData<?>> getSaveDataClass() {
        // Tells the engine which concrete save data type to create and load.
        return SaveData.class;
    }


    @Override
    protected Class<? extends Screen> getGameScreenClass() {
        // The screen the engine switches to once readyToTransition passes.
        return OutpostGameScreen.class;
    }

    @Override
    protected Class<? extends Splash> getSplashScreenClass() {
        // The splash screen shown while loading is in progress.
        return OutpostSplashScreen.class;
    }

    @Override
    public Font[] getFonts() {
        // Returns every GameFont except those whose type equals "dynamic". The literal-first
        // equals means a null font type is kept, not skipped. For example, five enum values with
        // two dynamic ones yield an array of three.
        Array<Font> fonts = new Array<>(Font.class);
        for (int i = 0; i < GameFont.values().length; i++) {
            // don't load dynamic fonts
            GameFont gameFont = GameFont.values()[i];
            if ("dynamic".equals(gameFont.getFontType())) {
                continue;
            }
            fonts.add(gameFont);
        }
        return fonts.toArray();
    }

    @Override
    public ShopOffersData.ShopTabProvider[] getShopTabs() {
        // Every ShopTab enum constant is offered as a shop tab, in declaration order.
        return ShopManager.ShopTab.values();
    }

    @Override
    protected void initAPISpecials() {
        new PolygonSpriteBatchMultiTextureMULTIBIND();
        // Runs before the preload loop, which walks whatever AdUnits.getAdUnitMap holds at that
        // moment, so every unit the initializer adds is preloaded.
        AdUnitInitializer.initialize();
        for (ObjectMap.Entry<String, AdUnits.AdUnitData> entry : AdUnits.getAdUnitMap()) {
            API.get(PlatformUtils.class).Ads().preloadAdUnit(entry.value);
        }
        // From here on, services are registered one after another into the shared registry. Later
        // lines in this method look some of them up with API.get (ChatManager for the socket
        // listener), so moving a registration below its first lookup would break startup.
        API.Instance().register(new ServerSwitchSystem());
        API.Instance().register(new ProxyCheckerImpl());
        API.Instance().register(new GameAccountMetaManager());
        API.Instance().register(new ShroomsAccountMigrationManager());
        API.Instance().register(new TransactionManager());
        API.Instance().register(new MVPBus());
        API.Instance().register(new InboxClient());

        API.Instance().register(new MissionBoostFactory());


        API.Instance().register(new GameData());

        API.Instance().register(new BalanceFormulas());
        API.Instance().register(new Navigation());
        API.Instance().register(new GameplayTimeStateManager());
        API.Instance().register(new PerkManager());
        API.Instance().register(new ShopManager());
        // Kept in a local variable so the presenter, trigger and action registrars can populate it
        // before the specific offer managers below are registered.
        OffersManager offersManager = new OffersManager();
        API.Instance().register(offersManager);
        OfferPresenterRegistrar.registerAll(offersManager);
        OfferTriggerRegistrar.registerAll(offersManager);
        OfferActionRegistrar.registerAll(offersManager);
        API.Instance().register(new PopupOfferManager());
        API.Instance().register(new InlineOfferManager());
        API.Instance().register(new ShopOfferManager());
        API.Instance().register(new HudOfferManager());
        API.Instance().register(new TestOfferManager());
        API.Instance().register(new ExpiredOffersClient());
        API.Instance().register(new ExpiredOffersManager());
        API.Instance().register(new TrioOffersManager());

        // Mission, remote save, mission currency and subscription managers are registered ahead of
        // the quest and chat services.
        API.Instance().register(new MissionsManager());
        API.Instance().register(new RemoteSaveDataManager());
        API.Instance().register(new MissionsCurrencyManager());
        API.Instance().register(new SubscriptionManager());

        API.Instance().register(new QuestManager());

        // ChatManager has to be registered before the socket-listener registration near the end of
        // this method, which fetches it from the registry.
        API.Instance().register(new ChatManager());

        API.Instance().register(new TradeBoostFactory());
        API.Instance().register(new LocationResources());
        API.Instance().register(new FightResources());
        API.Instance().register(new FundsManager());
        API.Instance().register(new GlobalRushSystem());
        API.Instance().register(new OfferSystem());
        API.Instance().register(new DailyStreakManager());
        API.Instance().register(new LiveFightSystem());
        API.Instance().register(new MainGameQuestSystem());
        API.Instance().register(new TimeQuestSystem());
        API.Instance().register(new GameLogic());
        API.Instance().register(new SuggestionsManager());
        API.Instance().register(new UnlockSuggestionsManager());
        API.Instance().register(new LootAnalyticsEventManager());
        API.Instance().register(new RwNotificationSnoozeManager());
        API.Instance().register(new NotificationsManager());
        API.Instance().register(new TranslationServiceClient());
        API.Instance().register(new RushClient());
        API.Instance().register(new CalendarManager());
        API.Instance().register(new SchedulerClient());
        API.Instance().register(new RemoteConfigApiClient());
        API.Instance().register(new UserDataClient());
        API.Instance().register(new RealmClient());

        API.Instance().register(new NewsManager());
        API.Instance().register(new GameStartPopupManager());

        API.Instance().register(new ArenaFightSystem());
        API.Instance().register(new FriendlyDuelFightSystem());
        API.Instance().register(new ArenaManager());
        API.Instance().register(new FriendlyDuelManager());
        API.Instance().register(new DuelReplayManager());

        API.Instance().register(new TradeAfkManager());
        API.Instance().register(new OfflineEarningsManager());
        API.Instance().register(new SmartPayloadManager());
        API.Instance().register(new TradeGearManager());
        API.Instance().register(new FamePointsSystem());
        API.Instance().register(new PiggyBankSystem());
        API.Instance().register(new VIPManager());
        API.Instance().register(new LTEOfferSystem());
        API.Instance().register(new URSManager());
        API.Instance().register(new Prefabs());
        API.Instance().register(new RushShopController());
        API.Instance().register(new ArenaClient());
        API.Instance().register(new RealmLeaderboardDataClient());
        API.Instance().register(new ClanRealmLeaderboardClient());
        API.Instance().register(new NetworkMonitor());


        // Authentication, push, activity and the UI managers for dialogs, pages, popups and custom
        // screens come next. The static DialogManager, PageManager and CustomScreenManager calls
        // in the tick handler work with these.
        API.Instance().register(new AuthManager());
        API.Instance().register(new PushNotificationsClient());
        API.Instance().register(new GlobalActivityClient());
        API.Instance().register(new DialogManager());
        API.Instance().register(new PageManager());
        API.Instance().register(new TradePopupManager());
        API.Instance().register(new CustomScreenManager());
        API.Instance().register(new RescueSystem());

        API.Instance().register(new ZombieHuntSystem());
        API.Instance().register(new EndlessGraveyardSystem());
        API.Instance().register(new ClanTotalBrawlSystem());
        API.Instance().register(new PetRunSystem());
        API.Instance().register(new LibraryRunSystem());
        API.Instance().register(new SubscriptionSystem());

        API.Instance().register(new SpecialSkinLootManager());
        API.Instance().register(new ItemOriginInfoDialogAttachmentManager());

        API.Instance().register(new ForcedAdSystem());

        API.Instance().register(new PreAttDialogManager());
        API.Instance().register(new RushPopupButtonManager());
        API.Instance().register(new ArenaShopController());
        API.Instance().register(new WebshopManager());
        API.Instance().register(new DiamondBilling());

        API.Instance().register(new MilitaryGearManager());
        API.Instance().register(new LootingSystem());
        API.Instance().register(new SkinManager());

        // The delegate either calls onConfirmation directly or defers it to the confirm dialog.
        // Since shouldShowRewardedAdConfirmationDialog returns true when game data or misc configs
        // are missing, the dialog is the default until configs load.
        API.get(PlatformUtils.class).Ads().setRewardedAdConfirmationDelegate(new RewardedAdConfirmationDelegate() {
            @Override
            public void confirm(RewardedAdRequesterInterface rewardedAdRequesterInterface, Runnable onConfirmation) {
                if (!shouldShowRewardedAdConfirmationDialog()) {
                    onConfirmation.run();
                    return;
                }
                RewardedAdConfirmDialog.show(rewardedAdRequesterInterface, onConfirmation);
            }
        });

        API.Instance().register(new FightBalanceFormulas());
        API.Instance().register(new TacticalsManager());
        API.Instance().register(new FarmManager());
        API.Instance().register(new BooksManager());

        API.Instance().register(new DronesManager());
        API.Instance().register(new PetsManager());

        API.Instance().register(new SpecializationManager());
        API.Instance().register(new PushNotificationsManager());

        API.Instance().register(new ASMRushUIController());

        API.Instance().register(new StatCounterManager());

        API.Instance().register(new WalkieTalkieSystem());

        API.Instance().register(new SpringActionManager());


        API.Instance().register(new SpringActionManager());

        API.Instance().register(new RealmLeaderboardManager());

        API.Instance().register(new PowerJumpEntityManager());
        API.Instance().register(new ProfitJumpEntityManager());


        API.Instance().register(new WalkieTalkieNotificationManager());

        // NonFatalSystem exists only in debug builds, so release code must not rely on finding it
        // in the registry.
        if (EngineGlobal.isDebugMode()) {
            API.Instance().register(new NonFatalSystem());
        }
        API.Instance().register(new PopupSystem());

        API.Instance().register(new SupportManager());

        API.Instance().register(new GuaranteedDropManager());
        API.Instance().register(new TradeLevelManager());

        API.Instance().register(new ClanClient());
        API.Instance().register(new ClansManager());

        API.Instance().register(new ClanWarClient());
        API.Instance().register(new ClanWarManager());
        API.Instance().register(new ClanWarTeamBrawlFightSystem());
        API.Instance().register(new ClanWarTeamBrawlFightManager());
        API.Instance().register(new ClanWarQuestManager());
        API.Instance().register(new ClanWarSaveManager());
        API.Instance().register(new ClanWarPointRewardsSystem());
        API.Instance().register(new ClanWarPointsJumpEntityManager());

        // Subscribes this object to the chat socket system, which routes restart and
        // calendar-reload commands to the @SockEventHandler methods below.
        API.get(ChatManager.class).getSockCommSystem().register(this);

        // Cheat commands are registered only in debug mode. The custom parser lets commands take
        // ICurrency arguments.
        if (EngineGlobal.isDebugMode()) {
            CommandRegistry commandRegistry = new CommandRegistry();
            CheatCommandSystem cheatCommandSystem = new CheatCommandSystem(commandRegistry);
            API.Instance().register(cheatCommandSystem);

            cheatCommandSystem.registerCommandFieldParser(ICurrency.class, new CustomCurrencyCommandFieldParser());
        }

        // Runs last, after every service above is registered.
        initTutorialsAndFeatures();
    }

    private void initTutorialsAndFeatures() {
        // Features are registered before tutorials, keeping that order within this method.
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);

        tutorialFeatureManager.registerFeature(new TradeUpgradeButtonFeature());
        tutorialFeatureManager.registerFeature(new TradeBoostButtonFeature());
        tutorialFeatureManager.registerFeature(new TradeTravelButtonFeature());
        tutorialFeatureManager.registerFeature(new ShopFeature());
        tutorialFeatureManager.registerFeature(new FightTasksFeature());
        tutorialFeatureManager.registerFeature(new WalkieTalkieFeature());
        tutorialFeatureManager.registerFeature(new FightAfkButtonFeature());
        tutorialFeatureManager.registerFeature(new LFBoostButtonFeature());
        tutorialFeatureManager.registerFeature(new ShovelUpgradeFeature());
        tutorialFeatureManager.registerFeature(new PermanentPerksFeature());
        tutorialFeatureManager.registerFeature(new TradeGearFeature());
        tutorialFeatureManager.registerFeature(new MissionsFeature());
        tutorialFeatureManager.registerFeature(new ChestsFeature());
        tutorialFeatureManager.registerFeature(new ZombieHuntFeature());
        tutorialFeatureManager.registerFeature(new ASMEventFeature());
        tutorialFeatureManager.registerFeature(new ZombieHuntFeature());
        tutorialFeatureManager.registerFeature(new ArenaFeature());
        tutorialFeatureManager.registerFeature(new AutoLootFeature());
        tutorialFeatureManager.registerFeature(new BooksFeature());
        tutorialFeatureManager.registerFeature(new ChatFeature());
        tutorialFeatureManager.registerFeature(new ChatMessagingFeature());
        tutorialFeatureManager.registerFeature(new DailyStreakFeature());
        tutorialFeatureManager.registerFeature(new DroneFeature());
        tutorialFeatureManager.registerFeature(new FlagshipEventsFeature());
        tutorialFeatureManager.registerFeature(new FundsFeature());
        tutorialFeatureManager.registerFeature(new HerbsFeature());
        tutorialFeatureManager.registerFeature(new SpinnerFeature());
        tutorialFeatureManager.registerFeature(new DailyTasksFeature());
        tutorialFeatureManager.registerFeature(new SubscriptionsFeature());
        tutorialFeatureManager.registerFeature(new TacticalGearsFeature());
        tutorialFeatureManager.registerFeature(new RushEventFeature());
        tutorialFeatureManager.registerFeature(new ClansFeature());
        tutorialFeatureManager.registerFeature(new HomeBaseFeature());
        tutorialFeatureManager.registerFeature(new PetsFeature());
        tutorialFeatureManager.registerFeature(new GlobalLeaderboardsFeature());
        tutorialFeatureManager.registerFeature(new EndlessGraveyardFeature());
        tutorialFeatureManager.registerFeature(new PetRunFeature());
        tutorialFeatureManager.registerFeature(new LibraryRunFeature());

        tutorialFeatureManager.registerFeature(new SpecializationsFeature());
        tutorialFeatureManager.registerFeature(new CosmeticsButtonFeature());

        tutorialFeatureManager.registerFeature(new TradeTopPanelUniversalCurrenciesWidgetFeature());
        tutorialFeatureManager.registerFeature(new BaseScreenTopPanelUniversalCurrenciesWidgetFeature());
        tutorialFeatureManager.registerFeature(new LootingTopPanelUniversalCurrenciesWidgetFeature());


        tutorialFeatureManager.registerFeature(new FightFeatureButtonsFeature());
        tutorialFeatureManager.registerFeature(new FightBottomButtonsFeature());
        tutorialFeatureManager.registerFeature(new FightSkinSetStartsButtonsFeature());

        // Tutorials are registered in this listed order, after all features.
        tutorialFeatureManager.registerTutorial(new IntroTutorial());
        tutorialFeatureManager.registerTutorial(new TradeUpgradeTutorial());
        tutorialFeatureManager.registerTutorial(new TradeBoostTutorial());
        tutorialFeatureManager.registerTutorial(new TradeTravelTutorial());
        tutorialFeatureManager.registerTutorial(new CrewRunTutorial());
        tutorialFeatureManager.registerTutorial(new RealTimeFightTutorial());
        tutorialFeatureManager.registerTutorial(new LandfillShovelTutorial());
        tutorialFeatureManager.registerTutorial(new ShovelUpgradeTutorial());
        tutorialFeatureManager.registerTutorial(new ShovelLevelThreeLegendaryLootTutorial());
        tutorialFeatureManager.registerTutorial(new LootingPageReminderTutorial());
        tutorialFeatureManager.registerTutorial(new ChallengeBossReminderTutorial());
        tutorialFeatureManager.registerTutorial(new PermanentPerksTutorial());
        tutorialFeatureManager.registerTutorial(new TradeGearTutorial());
        tutorialFeatureManager.registerTutorial(new PrisonConversationsTutorial());
        tutorialFeatureManager.registerTutorial(new RvParkConversationsTutorial());
        tutorialFeatureManager.registerTutorial(new CrashsiteConversationsTutorial());
        tutorialFeatureManager.registerTutorial(new LastStandConversationsTutorial());
        tutorialFeatureManager.registerTutorial(new ASMEventTutorial());
        tutorialFeatureManager.registerTutorial(new AsmStartTutorial());
        tutorialFeatureManager.registerTutorial(new LandfillConversationTutorial());
        tutorialFeatureManager.registerTutorial(new PetsTutorial());
        tutorialFeatureManager.registerTutorial(new DailyTasksTutorial());
        tutorialFeatureManager.registerTutorial(new TacticalGearTutorial());
        tutorialFeatureManager.registerTutorial(new AutoLootTutorial());
        tutorialFeatureManager.registerTutorial(new LFBoostTutorial());
        tutorialFeatureManager.registerTutorial(new TradeLevelTwoFightTutorial());
        tutorialFeatureManager.registerTutorial(new EndlessGraveyardTutorial());
        tutorialFeatureManager.registerTutorial(new PetRunTutorial());
        tutorialFeatureManager.registerTutorial(new ArenaTutorial());
        tutorialFeatureManager.registerTutorial(new ClansTutorial());
        tutorialFeatureManager.registerTutorial(new SpinnerTutorial());
        tutorialFeatureManager.registerTutorial(new BooksTutorial());
        tutorialFeatureManager.registerTutorial(new DroneTutorial());
        tutorialFeatureManager.registerTutorial(new SpecializationsTutorial());
        tutorialFeatureManager.registerTutorial(new ZombieHuntTutorial());
        tutorialFeatureManager.registerTutorial(new WalkieTalkieTutorial());
        tutorialFeatureManager.registerTutorial(new ChestsTutorial());
        tutorialFeatureManager.registerTutorial(new HerbsTutorial());
        tutorialFeatureManager.registerTutorial(new LostBossRetryShovelTutorial());
        tutorialFeatureManager.registerTutorial(new RateTutorial());
    }

    @Override
    protected boolean readyToTransition() {
        // All three local flags must be true, and the base readiness check is still applied.
        // Because of short-circuit evaluation, the base check runs only once the local flags pass.
        return requiredGlobalLocationDataLoaded && requiredLocationDataLoaded && fightLocationLoaded && super.readyToTransition();
    }

    @Override
    protected float getLoadingProgress() {
        // The base total of five grows to six when the ad SDK is awaited. Each finished step adds
        // one. For example, with no ad wait and only resources and auth done, the result is 2 / 5
        // = 0.4. With the ad wait on, ads still pending and those same two steps done, it is 2 /
        // 6, about 0.33.
        float total = 5;
        float value = 0;
        if (waitForAppLovinInit) {
            total += 1;
            if (appLovinInitStatus) {
                value += 1 * 1;
            }
        }

        if (resourcesLoaded) {
            value += 1;
        }
        if (authed) {
            value += 1;
        }
        if (playerDataLoaded) {
            value += 1 * 1;
        }
        if (isRealmConfigLoaded()) {
            value += 1;
        }

        return value / total;
    }

    @Override
    protected String getLoadingMessage() {
        // Clears what the previous call left in the shared buffer before appending the new text.
        builder.setLength(0);
        builder.append("Waiting: ");
        // Tracks whether a comma is needed. Each missing step after the first is preceded by ",",
        // so missing resources and auth give "Waiting:  Resources, Auth". When nothing is missing,
        // only "Waiting: " is returned.
        boolean firstMissing = true;
        if (waitForAppLovinInit && !appLovinInitStatus) {
            firstMissing = false;
            builder.append(" Ads");
        }
        if (!resourcesLoaded) {
            if (!firstMissing) {
                builder.append(",");
            }
            firstMissing = false;
            builder.append(" Resources");
        }
        if (!authed) {
            if (!firstMissing) {
                builder.append(",");
            }
            firstMissing = false;
            builder.append(" Auth");
        }
        if (!playerDataLoaded) {
            if (!firstMissing) {
                builder.append(",");
            }
            firstMissing = false;
            builder.append(" Player Data");
        }
        if (!isRealmConfigLoaded()) {
            if (!firstMissing) {
                builder.append(",");
            }
            // Realm config is the last item, so firstMissing is not updated after it.
            builder.append(" Realm Config");
        }

        return builder.toString();
    }

    @Override
    protected void initLanguageChange() {
        // After the base language-change work, location resources are reset and all three
        // readiness flags are cleared. The next transition then waits for the reloaded location
        // and fight data.
        super.initLanguageChange();
        LocationResources resources = API.get(LocationResources.class);
        resources.reset();
        requiredGlobalLocationDataLoaded = false;
        requiredLocationDataLoaded = false;
        fightLocationLoaded = false;
    }

    /**
     * A server-pushed restart sends the running application listener back to the splash screen
     * through its language-changed path.
     */
    @SockEventHandler
    public void onSockGameRestartCommand(SockGameRestartCommand cmd) {
        ((EngineGameAdapter) Gdx.app.getApplicationListener()).setToSplashLanguageChanged();
    }

    /**
     * Asks the scheduler to re-evaluate. Its callback then re-evaluates the rush system, so rush
     * state is rebuilt only after the schedule has been refreshed.
     */
    @SockEventHandler
    public void onSockCalendarReloadCommand(SockCalendarReloadCommand cmd) {
        SchedulerClient client = API.get(SchedulerClient.class);
        client.requestReEvaluation((model, saveDataLoaded) -> API.get(GlobalRushSystem.class).requestReEvaluation());
    }

    /**
     * The same scheduler-then-rush chain runs after the chat connection comes back, since commands
     * pushed while it was down may have been missed.
     */
    @EventHandler
    public void onChatReconnectedEvent(ChatReconnectedEvent event) {
        SchedulerClient client = API.get(SchedulerClient.class);
        client.requestReEvaluation((model, saveDataLoaded) -> API.get(GlobalRushSystem.class).requestReEvaluation());
    }

    /**
     * On a protected-value validation failure, the save is locked, the static LOCKED flag is set
     * on the API client, every task on the global Timer is cleared, and the cheater screen is
     * shown. Clearing the Timer stops scheduled work from running after the lock.
     */
    @EventHandler
    public void onVariableProtectionCheating(ProtectedValueValidationFailEvent event) {
        ASaveData saveData = API.get(ASaveData.class);
        saveData.lock();
        ABasicAPIClient.LOCKED = true;
        Timer.instance().clear();
        CheaterScreen.SHOW();
    }

    /**
     * Records the wall-clock pause moment for the resume check below.
     */
    @EventHandler
    public void onGamePauseEvent(GamePauseEvent event) {
        pauseTime = System.currentTimeMillis();
    }

    /**
     * The gap is measured in whole seconds, so up to 10999 ms (10 seconds) does nothing and 11000
     * ms or more triggers a rush re-evaluation.
     */
    @EventHandler
    public void onGameResumedEvent(GameResumedEvent event) {
        long difference = System.currentTimeMillis() - pauseTime;
        int seconds = (int) (difference / 1000);

        if (seconds > 10) {
            // trigger rush board re-eval
            API.get(GlobalRushSystem.class).requestReEvaluation();
        }
    }

    /**
     * Only entering multi-window mode is handled. Leaving it, or entering it again after the latch
     * is set, returns at once.
     */
    @EventHandler
    public void onMultiWindowModeChangedEvent(MultiWindowModeChangedEvent event) {
        if (!event.isInMultiWindowMode()) {
            return;
        }

        if (multiWindowGuardTriggered) {
            return;
        }

        // Latched before any UI is shown, so an event arriving while the dialog is open cannot
        // stack a second one.
        multiWindowGuardTriggered = true;
        log.warn("Detected multi-window mode, triggering fail-closed flow");

        // Accepting the warning exits the application, and every path below passes this same
        // runnable.
        Runnable closeOnAccept = new Runnable() {
            @Override
            public void run() {
                Gdx.app.exit();
            }
        };

        // Only the game screen is paused. The splash screen is left running.
        Screen activeScreen = getScreen();
        if (activeScreen == getGameScreen()) {
            activeScreen.pause();
        }

        // When the game UI is ready, everything open is closed and an in-game dialog is shown.
        // Otherwise the localized texts are passed to the platform's native dialog, since no
        // in-game UI exists yet to host one.
        GameUI gameUI = API.get(GameUI.class);
        if (gameUI != null && gameUI.isInitialized()) {
            gameUI.closeEverything();
            InfoDialog.show(I18NKeys.WARNING.getKey(), I18NKeys.MULTI_WINDOW_MODE_NOT_SUPPORTED.getKey(), I18NKeys.OKAY.getKey(), closeOnAccept);
            return;
        }

        Localization localization = API.get(Localization.class);
        CharSequence title = localization.format(I18NKeys.MULTI_WINDOW_MODE_NOT_SUPPORTED.getKey());
        CharSequence okay = localization.format(I18NKeys.OKAY.getKey());
        API.get(PlatformUtils.class).Misc().showInfoDialog(title.toString(), okay.toString(), closeOnAccept, true);
    }

    /**
     * Registered at the highest priority level so this tick bookkeeping runs ahead of
     * lower-priority tick handlers. It uses wall-clock time because the aim is to notice changes
     * to the system clock itself.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onGameTickEvent(GameTickEvent event) {
        long now = System.currentTimeMillis();
        // The first tick only seeds the previous time, since there is nothing to compare against
        // yet.
        if (prevFrameTime == 0) {
            prevFrameTime = now;
            return;
        }

        // In debug builds, Escape closes the topmost dialog. With no dialog open, it closes the
        // page and all custom screens.
        if (EngineGlobal.isDebugMode() && Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            Array<ADialog> openDialogs = DialogManager.getOpenDialogs();
            if (openDialogs.size > 0) {
                ADialog topDialog = openDialogs.peek();
                DialogManager.close(topDialog);
            } else {
                PageManager.close();
                CustomScreenManager.closeAll();
            }
        }

        // While a check is pending, only the timestamp is advanced, so when the check ends the
        // next comparison covers a single frame instead of the whole wait.
        if (timeCheatCheckPending) {
            prevFrameTime = now;
            return;
        }

        long diff = Math.abs(now - prevFrameTime);
        boolean checkStarted = false;
        // A backward jump of more than 500 ms skips the server check. The save is locked, the
        // cheater screen is shown, and the pending flag stays set, so detection stops for this
        // run.
        if (now < prevFrameTime && diff > 500) {
            timeCheatCheckPending = true;
            timeCheatCheckRequestInFlight = false;
            API.get(OutpostGameScreen.class).setPauseCheckFlowComplete(false);
            SaveData saveData = API.get(SaveData.class);
            saveData.lock();
            CheaterScreen.SHOW("System time off by a lot");
            prevFrameTime = now;
            return;
        } else {
            // Forward jumps over 15000 ms are split by size. Beyond 2,500,000 seconds, the save is
            // locked at once. Anything smaller, for example a 20000 ms gap, asks the server for
            // the time.
            if (diff > 15000) {
                long diffSeconds = diff / 1000;
                if (diffSeconds > 2500000) { // roughly 29 days in one frame
                    timeCheatCheckPending = true;
                    timeCheatCheckRequestInFlight = false;
                    API.get(OutpostGameScreen.class).setPauseCheckFlowComplete(false);
                    SaveData saveData = API.get(SaveData.class);
                    saveData.lock();
                    CheaterScreen.SHOW("System time off by a lot");

                } else {
                    initiateSuspishCheckFlow();
                    checkStarted = true;
                }
            } else if (diff > 900) {
                microForwards += diff;
                if (microForwards > 300000) {
                    microForwards = 0;
                    initiateSuspishCheckFlow();
                    checkStarted = true;
                }
            }
        }


        // The pause-check flow is reported complete only on ticks that neither started a check nor
        // have one pending. The game screen learns it may proceed from this signal.
        prevFrameTime = now;
        if (!checkStarted && !timeCheatCheckPending) {
            API.get(OutpostGameScreen.class).setPauseCheckFlowComplete(true);
        }
    }

    /**
     * Starts one server time check. It sets both flags, marks the pause-check flow incomplete, and
     * locks the save until the answer arrives. All result handling is posted back to the render
     * thread.
     */
    private void initiateSuspishCheckFlow() {
        if (timeCheatCheckRequestInFlight) {
            return;
        }
        timeCheatCheckPending = true;
        timeCheatCheckRequestInFlight = true;
        API.get(OutpostGameScreen.class).setPauseCheckFlowComplete(false);
        RemoteConfigApiClient client = API.get(RemoteConfigApiClient.class);

        // If the remote config client is missing, the check goes ahead. Only an explicit disabled
        // setting skips it.
        if (client != null) {
            if (!client.checkTimeCheatEnabled()) {
                //if we reached this means time cheat checks are disabled, so lets allow the game to proceed and finish completely
                timeCheatCheckPending = false;
                // Both flags are cleared and the flow is marked complete, so a skipped check
                // leaves nothing pending. The save has not been locked yet on this path.
                timeCheatCheckRequestInFlight = false;
                API.get(OutpostGameScreen.class).setPauseCheckFlowComplete(true);
                return;
            }
        }
        // The save is locked before the request goes out, so nothing is saved while the answer is
        // outstanding.
        SaveData saveData = API.get(SaveData.class);
        saveData.lock();

        // The auth client comes from the running application listener's auth state machine, not
        // from the registry.
        GameAuth gameAuth = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGameAuth();

        // The local wall time at send, kept so the server time can be compared with both the send
        // and the receive moments.
        long presumedTimeAtRequest = System.currentTimeMillis();
        // The monotonic clock measures how long the request took, and is not affected by changes
        // to the system clock.
        long cheatRequestStartNanos = System.nanoTime();


        gameAuth.checkTimeCheat(new GameAuthHttpResponseCallback<TimeCheckResponse>() {
            @Override
            public void onResponse(TimeCheckResponse response) {

                // libGDX runs posted runnables on the render thread, so the flags and UI below are
                // only touched there.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        long timeSpentNano = System.nanoTime() - cheatRequestStartNanos;

                        // a stale response (over 20 seconds) is not trusted, ask again
                        if (timeSpentNano / 1_000_000_000L > 20) {
                            // The in-flight flag is cleared before calling again, otherwise the
                            // guard at the top of the method would return without sending.
                            timeCheatCheckRequestInFlight = false;
                            initiateSuspishCheckFlow();
                            return;
                        }
                        // The decrypted text is expected to be a decimal number of milliseconds,
                        // since it is compared with System.currentTimeMillis. Any parse or decrypt
                        // failure lands in the catch below.
                        String timeStr = MiscUtils.decryptFromAES("YOUR_TIME_CHECK_KEY_PREFIX_" + response.getCs_lat(), response.getAuth_handshake_p1());

                        try {
                            long serverUnix = Long.parseLong(timeStr);

                            // The larger of two gaps is used: server time against now, and server
                            // time against the send moment. For example, gaps of 90000 ms and
                            // 85000 ms give 90 seconds, which is over 60, so the cheater screen is
                            // shown.
                            long difference = Math.abs(serverUnix - System.currentTimeMillis());
                            long diffMiller = Math.max(difference / 1000, Math.abs(serverUnix - presumedTimeAtRequest) / 1000);

                            // Narrowed to int only for formatting the message. The comparison
                            // below uses the long value.
                            int diffSeconds = (int) diffMiller;

                            String finalMessage = MiscUtils.append("System time off by ", MiscUtils.formatSeconds(diffSeconds, 2, true)).toString();

                            // The limit is over 60 seconds, so a gap of exactly 60 passes. On
                            // failure, the pending flag and the save lock are left in place, so
                            // play stays blocked.
                            if (diffMiller > 60) {
                                timeCheatCheckRequestInFlight = false;
                                CheaterScreen.SHOW(finalMessage);
                            } else {
                                // The only path in this class that unlocks the save. It clears
                                // both flags and marks the pause-check flow complete.
                                timeCheatCheckPending = false;
                                timeCheatCheckRequestInFlight = false;
                                API.get(OutpostGameScreen.class).setPauseCheckFlowComplete(true);

                                SaveData saveData = API.get(SaveData.class);
                                saveData.unlock();
                            }

                        } catch (Exception e) {
                            // An unreadable answer is treated like a failed check. The pending
                            // flag and the save lock remain.
                            timeCheatCheckRequestInFlight = false;
                            CheaterScreen.SHOW();
                        }
                    }
                });
            }

            // On request failure, a connecting screen is shown whose callback restarts the whole
            // check. The in-flight flag is cleared first so that restart is not blocked.
            @Override
            public void onFail(TimeCheckResponse response, GameAuthErrorCodes errorCode, int retryCount) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        timeCheatCheckRequestInFlight = false;
                        ConnectingScreen.SHOW(() -> initiateSuspishCheckFlow());
                    }
                });
            }

            // A retry notice from the auth client is handled like a failure: the same connecting
            // screen with a fresh check as its callback.
            @Override
            public void onRetry(int retryCount) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        timeCheatCheckRequestInFlight = false;
                        ConnectingScreen.SHOW(() -> initiateSuspishCheckFlow());
                    }
                });
            }
        });
    }

    /**
     * The dialog is shown unless loaded misc configs explicitly disable it. Missing game data or
     * missing configs fall back to showing it.
     */
    private boolean shouldShowRewardedAdConfirmationDialog() {
        GameData gameData = GameData.get();
        if (gameData == null) {
            return true;
        }

        MiscConfigsData miscConfigsData = gameData.getMiscConfigs();
        if (miscConfigsData == null) {
            return true;
        }

        return miscConfigsData.isRewardedAdConfirmationDialogEnabled();
    }


    /**
     * The debug frame-by-frame overlay is drawn after the base render, so it sits on top of the
     * frame. It is skipped when the stroked label style is unavailable.
     */
    @Override
    public void render() {
        super.render();

        if (EngineGlobal.isDebugMode() && FrameByFrameTool.isEnabled()) {
            Label.LabelStyle style = Resources.getLabelStyle(GameFont.STROKED_28);
            if (style != null) {
                FrameByFrameTool.renderOverlay(GameUI.get().getStage(), style.font);
            }
        }
    }

}
