/*
 * Routes universal-resource-system method names to navigator objects and decides whether a method
 * may be offered in a dialog. After a CoreDataReadyEvent, the manager fills a
 * method-name-to-navigator map and two maps that tie method names and target ids to tutorial
 * feature classes. canShowInDialog combines the navigator's own gate with the mapped feature, and
 * a target mapping wins over a method mapping. The other lookups read item, acquisition and usage
 * data from GameData, return a navigator by id or the id of a given instance, and build title keys
 * and unlock text.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.ArenaNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.ArenaShopNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.BladeUpgradeNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.BooksPageNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.CardNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.CharactersNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.ChestNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.DailyTasksNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.DrawBooksNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.DrawDronesNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.DrawPetsNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.DronePageNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.EndlessGraveyardNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.FarmNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.FlagshipRushNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.ForwardTimeNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.FundNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.HandleUpgradeNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.HarborPassTasksNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.HerbsNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.LibraryQuestNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.LootingNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.LteNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.LuckySpinnerNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.PeacefulGearNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.PetRunNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.PetsPageNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.RewindTimeNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.RushNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.RushShopNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.ShopCurrencyNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.ShopRepeatOffersNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.ShopSpecialOffersNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.ShopTradeTabNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.SpecializationRollNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.SpinnerNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.TacticalDrawNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.TacticalPageNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.TradeNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.UCRushNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.VaultNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.WatchAdNavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators.ZombieHuntPageNavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.BooksFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.DailyTasksFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.DroneFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.EndlessGraveyardFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.FlagshipEventsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.FundsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.HerbsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.LibraryRunFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.PermanentPerksFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.PetRunFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.PetsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.RushEventFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.ShovelUpgradeFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.SpecializationsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.SubscriptionsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeGearFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeTravelButtonFeature;

/**
 * Listens for events through the EventModule; every map below stays empty until onCoreDataReady
 * runs, so lookups made earlier return null or false.
 */
public class URSManager implements EventListener {

    /**
     * Keyed by method name. Several keys share a navigator class, but each put gets its own
     * instance, which getNavigatorId depends on to tell them apart.
     */
    private final ObjectMap<String, ANavigator<?>> navMap = new ObjectMap<>();
    /**
     * Maps a method name to the tutorial feature that must be active before that method is shown;
     * its keys reuse navMap ids.
     */
    private final ObjectMap<String, Class<? extends AbstractFeature>> methodFeatureMap = new ObjectMap<>();
    /**
     * Maps a target id to a required feature. It is consulted before methodFeatureMap and matched
     * either on the whole target or on the part before '('.
     */
    private final ObjectMap<String, Class<? extends AbstractFeature>> targetFeatureMap = new ObjectMap<>();

    /**
     * Registration happens at construction, so this instance must exist before CoreDataReadyEvent
     * fires, or the maps are never filled.
     */
    public URSManager() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }


    /**
     * If the event arrives again, put replaces navMap entries key by key, while the feature maps
     * are cleared and rebuilt.
     */
    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        this.constructNavMap();
        this.constructFeatureMap();
    }


    /**
     * These ids are the method names that getNavigator and canShowInDialog receive; registering an
     * id twice would keep only the later navigator.
     */
    private void constructNavMap() {
        this.registerNavigator("spinner", new SpinnerNavigator());
        // ShopCurrencyNavigator is reused for several ids, each built with its own string
        // argument, which is passed through as given.
        this.registerNavigator("shop_gems", new ShopCurrencyNavigator("com.shopHCWidget2"));
        this.registerNavigator("shop_ad_tickets", new ShopCurrencyNavigator("com.adTicket90"));
        this.registerNavigator("shop_repeat_offers", new ShopRepeatOffersNavigator());
        this.registerNavigator("shop_special_offers", new ShopSpecialOffersNavigator());
        // fame_points, arena and tooth each get a separate ArenaNavigator, so getNavigatorId maps
        // each instance back to its own key.
        this.registerNavigator("fame_points", new ArenaNavigator());
        this.registerNavigator("arena", new ArenaNavigator());
        this.registerNavigator("trade", new TradeNavigator());
        this.registerNavigator("lte", new LteNavigator());
        this.registerNavigator("lte_leaderboard", new LteNavigator());
        this.registerNavigator("shop_chest", new ChestNavigator());
        this.registerNavigator("looting", new LootingNavigator());
        // Same class as looting but constructed with false, under its own id.
        this.registerNavigator("looting-no-highlight", new LootingNavigator(false));
        this.registerNavigator("rush", new RushNavigator());
        this.registerNavigator("rush_shop", new RushShopNavigator());
        this.registerNavigator("draw_tacticals", new TacticalDrawNavigator());
        this.registerNavigator("burning_skins", new LootingNavigator());
        this.registerNavigator("shop_pet_vouchers", new ShopCurrencyNavigator("com.petpack"));
        this.registerNavigator("shop_pet_bones", new ShopCurrencyNavigator("com.trade.bonePack"));
        this.registerNavigator("shop_shovels", new ShopCurrencyNavigator("com.trade.quickShovels"));
        this.registerNavigator("zombie_hunt", new ZombieHuntPageNavigator());
        this.registerNavigator("fund_navigator", new FundNavigator());
        this.registerNavigator("card_navigator", new CardNavigator());
        this.registerNavigator("tooth", new ArenaNavigator());
        this.registerNavigator("flagship_events", new FlagshipRushNavigator());
        this.registerNavigator("shop_diamonds", new ShopCurrencyNavigator("com.shopDiamondWidget2"));
        this.registerNavigator("arena_shop", new ArenaShopNavigator());
        this.registerNavigator("shovel_blade", new BladeUpgradeNavigator());
        this.registerNavigator("draw_books", new DrawBooksNavigator());
        this.registerNavigator("characters", new CharactersNavigator());
        this.registerNavigator("daily_tasks", new DailyTasksNavigator());
        this.registerNavigator("draw_drones", new DrawDronesNavigator());
        this.registerNavigator("endless_graveyard", new EndlessGraveyardNavigator());
        this.registerNavigator("farm", new FarmNavigator());
        this.registerNavigator("shovel_handle", new HandleUpgradeNavigator());
        this.registerNavigator("library_quest", new LibraryQuestNavigator());
        this.registerNavigator("lucky_spinner", new LuckySpinnerNavigator());
        this.registerNavigator("peaceful_gear", new PeacefulGearNavigator());
        this.registerNavigator("pet_run", new PetRunNavigator());
        this.registerNavigator("specialization_roll", new SpecializationRollNavigator());
        this.registerNavigator("uc_rush", new UCRushNavigator());
        this.registerNavigator("vault", new VaultNavigator());
        this.registerNavigator("draw_pets", new DrawPetsNavigator());
        this.registerNavigator("books_page", new BooksPageNavigator());
        this.registerNavigator("pets_page", new PetsPageNavigator());
        this.registerNavigator("drones_page", new DronePageNavigator());
        this.registerNavigator("forward_time", new ForwardTimeNavigator());
        this.registerNavigator("rewind_time", new RewindTimeNavigator());
        this.registerNavigator("herbs", new HerbsNavigator());
        this.registerNavigator("harbor_pass_tasks", new HarborPassTasksNavigator());
        this.registerNavigator("shop_trade", new ShopTradeTabNavigator());
        this.registerNavigator("tactical_page", new TacticalPageNavigator());
        this.registerNavigator("watch_ads", new WatchAdNavigator());
    }

    private void registerNavigator(String id, ANavigator<?> nav) {
        navMap.put(id, nav);
    }

    private void constructFeatureMap() {
        // Clearing first keeps stale entries out when CoreDataReadyEvent arrives more than once.
        methodFeatureMap.clear();
        targetFeatureMap.clear();

        registerMethodFeature("daily_tasks", DailyTasksFeature.class);
        registerMethodFeature("draw_books", BooksFeature.class);
        registerMethodFeature("draw_drones", DroneFeature.class);
        registerMethodFeature("draw_pets", PetsFeature.class);
        registerMethodFeature("endless_graveyard", EndlessGraveyardFeature.class);
        registerMethodFeature("farm", HerbsFeature.class);
        registerMethodFeature("library_quest", LibraryRunFeature.class);
        registerMethodFeature("lucky_spinner", RushEventFeature.class);
        registerMethodFeature("peaceful_gear", TradeGearFeature.class);
        registerMethodFeature("pet_run", PetRunFeature.class);
        // Both shovel ids require the same feature, so one feature state gates two methods.
        registerMethodFeature("shovel_blade", ShovelUpgradeFeature.class);
        registerMethodFeature("shovel_handle", ShovelUpgradeFeature.class);
        registerMethodFeature("specialization_roll", SpecializationsFeature.class);
        registerMethodFeature("trade", TradeTravelButtonFeature.class);
        registerMethodFeature("vault", PermanentPerksFeature.class);

        // Only these three targets carry their own feature; any other target falls back to the
        // method's mapping.
        registerTargetFeature("card_navigator", SubscriptionsFeature.class);
        registerTargetFeature("flagship_events", FlagshipEventsFeature.class);
        registerTargetFeature("fund_navigator", FundsFeature.class);
    }

    private void registerMethodFeature(String method, Class<? extends AbstractFeature> featureClass) {
        methodFeatureMap.put(method, featureClass);
    }

    private void registerTargetFeature(String targetId, Class<? extends AbstractFeature> featureClass) {
        targetFeatureMap.put(targetId, featureClass);
    }

    /**
     * Returns true only when the method is non-null, has a registered navigator whose canNavigate
     * passes, and the feature resolved from target or method is active or absent. Example: method
     * trade with a target not in targetFeatureMap resolves to TradeTravelButtonFeature, so any
     * state of that feature other than ACTIVE yields false.
     */
    public boolean canShowInDialog(URSData.Method method) {
        if (method == null) {
            return false;
        }

        // A null name makes getNavigator return null, so it takes the same false branch as an
        // unknown method.
        ANavigator<?> navigator = this.getNavigator(method.getName());
        if (navigator == null || !navigator.canNavigate()) {
            return false;
        }

        // This is a second gate beside the navigator's own attached feature, and both must pass.
        Class<? extends AbstractFeature> requiredFeature = resolveMappedFeatureClass(method.getName(), method.getTarget());
        return this.isFeatureActiveOrMissing(requiredFeature);
    }

    /**
     * The target mapping takes priority. With target fund_navigator and method vault, FundsFeature
     * is returned and PermanentPerksFeature is ignored. Null means no extra feature is required.
     */
    private Class<? extends AbstractFeature> resolveMappedFeatureClass(String methodName, String target) {
        Class<? extends AbstractFeature> targetFeature = resolveTargetFeatureClass(target);
        if (targetFeature != null) {
            return targetFeature;
        }

        // A null name has no mapping, so null is returned directly instead of looking it up.
        if (methodName == null) {
            return null;
        }

        return methodFeatureMap.get(methodName, null);
    }

    /**
     * A null or empty target yields null; otherwise the exact key is tried first, then the prefix
     * before the first '('.
     */
    private Class<? extends AbstractFeature> resolveTargetFeatureClass(String target) {
        if (target == null || target.isEmpty()) {
            return null;
        }

        Class<? extends AbstractFeature> directMatch = targetFeatureMap.get(target, null);
        if (directMatch != null) {
            return directMatch;
        }

        // Targets may carry arguments, e.g. "name(...)"; fall back to the bare name
        int parenIndex = target.indexOf('(');
        // Both -1 (no parenthesis) and 0 (the target starts with '(') leave no usable name.
        if (parenIndex <= 0) {
            return null;
        }

        // Example: in flagship_events(3) the '(' sits at index 15, so the prefix is
        // flagship_events and FlagshipEventsFeature is returned.
        String targetName = target.substring(0, parenIndex);
        return targetFeatureMap.get(targetName, null);
    }

    /**
     * Treats absence at every level as permission. A null class, no TutorialFeatureManager from
     * API, or no feature instance for the class each return true; only a feature that is found
     * must be ACTIVE.
     */
    private boolean isFeatureActiveOrMissing(Class<? extends AbstractFeature> featureClass) {
        if (featureClass == null) {
            return true;
        }

        TutorialFeatureManager featureManager = API.get(TutorialFeatureManager.class);
        if (featureManager == null) {
            return true;
        }

        AbstractFeature feature = featureManager.getFeature(featureClass);
        if (feature == null) {
            return true;
        }

        return feature.getState() == TutorialFeatureManager.FeatureState.ACTIVE;
    }

    /**
     * Static lookup of the acquisition entry for the given type key in GameData's universal
     * resource system. Unlike getItemData, it passes type straight to the map.
     */
    public static URSData.AcquisitionData getAcquisitionTypeClassMap(String type) {
        GameData gameData = API.get(GameData.class);
        return gameData.getUniversalResourceSystem().getAcquisitionDataMap().get(type);
    }

    /**
     * A null id returns null before GameData is touched; otherwise the result is the item entry
     * keyed by the id.
     */
    public URSData.ItemData getItemData(String itemId) {
        if (itemId == null) {
            return null;
        }

        GameData gameData = API.get(GameData.class);
        return gameData.getUniversalResourceSystem().getItemDataMap().get(itemId);
    }

    /**
     * The cast is unchecked: the caller chooses T, and it is not verified against the stored
     * navigator, whose setTargetDataInstance then accepts that T. An unknown or null method gives
     * null.
     */
    public <T extends URSData.ATargetDataInstance> ANavigator<T> getNavigator(String method) {
        if (method == null) {
            return null;
        }

        return (ANavigator<T>) this.navMap.get(method, null);
    }

    /**
     * Reverse lookup by identity (==) that scans every entry. Because each id holds its own
     * instance, two ArenaNavigator objects resolve to different ids, and a navigator that was
     * never registered returns null.
     */
    public String getNavigatorId(ANavigator<?> navigator) {
        if (navigator == null) {
            return null;
        }

        for (ObjectMap.Entry<String, ANavigator<?>> entry : navMap.entries()) {
            if (entry.value == navigator) {
                return entry.key;
            }
        }
        return null;
    }

    /**
     * Acquisition data is checked before usage data, so a key present in both yields the
     * acquisition title. The blank check trims, but both lookups use target unchanged.
     */
    public String resolveNavigatorTitleKey(String target) {
        if (target == null || target.trim().isEmpty()) {
            return null;
        }

        URSData ursData = GameData.get().getUniversalResourceSystem();
        URSData.AcquisitionData acquisitionData = ursData.getAcquisitionDataMap().get(target);
        if (acquisitionData != null) {
            return acquisitionData.getTitle();
        }

        URSData.UsageData usageData = ursData.getUsageDataMap().get(target);
        if (usageData != null) {
            return usageData.getTitle();
        }

        return null;
    }

    /**
     * Returns null for a null or blank id. An unknown id reaches the overload with a null
     * navigator and returns "", so callers can tell the two cases apart.
     */
    public String buildUnlockCriteriaText(String navigatorId) {
        if (navigatorId == null || navigatorId.trim().isEmpty()) {
            return null;
        }

        ANavigator<?> navigator = getNavigator(navigatorId);
        return buildUnlockCriteriaText(navigator);
    }

    /**
     * Returns an empty string when there is no navigator or it has no attached feature; otherwise
     * it returns that feature's unlock description. It relies on getAttachedFeature giving the
     * same answer on both calls.
     */
    public String buildUnlockCriteriaText(ANavigator<?> navigator) {
        if (navigator == null || navigator.getAttachedFeature() == null) {
            return "";
        }

        return navigator.getAttachedFeature().getUnlockDescription();
    }
}
