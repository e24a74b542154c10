/*
 * Defines the built-in mission currencies, each carrying an identifier, icon name, localization
 * key, optional event class, rarity, glossary flag, optional unlock checker and analytics flag. A
 * lazily built static cache keeps a list of every currency, including ones added through inject,
 * and a lookup map keyed by identifier and by enum name. getCurrency resolves strings through that
 * map and creates a placeholder on a miss, while getCustomCurrency scans the list and returns
 * null. Each constant reads its base limit from remote config while it is being constructed. The
 * effective limit comes from MissionsCurrencyManager, and bank amounts give the room left. Flyout
 * targets come from a supplier map, with GameUI as the fallback.
 */
package com.dralevia.zombieoutpost.logic.missions.currency;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.Checker;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.rarity.CurrencyRarity;
import com.dralevia.zombieoutpost.events.othercurrency.BarnKeyEvent;
import com.dralevia.zombieoutpost.events.othercurrency.BlackVoucherEvent;
import com.dralevia.zombieoutpost.events.othercurrency.ClassDiceEvent;
import com.dralevia.zombieoutpost.events.othercurrency.FamePointsEvent;
import com.dralevia.zombieoutpost.events.othercurrency.FightVoucherEvent;
import com.dralevia.zombieoutpost.events.othercurrency.ForwardTicketEvent;
import com.dralevia.zombieoutpost.events.othercurrency.GearWheelEvent;
import com.dralevia.zombieoutpost.events.othercurrency.GoldenThreadEvent;
import com.dralevia.zombieoutpost.events.othercurrency.GoldenToothEvent;
import com.dralevia.zombieoutpost.events.othercurrency.GraveyardKeyEvent;
import com.dralevia.zombieoutpost.events.othercurrency.LibraryKeyEvent;
import com.dralevia.zombieoutpost.events.othercurrency.LibraryTicketEvent;
import com.dralevia.zombieoutpost.events.othercurrency.LootShovelEvent;
import com.dralevia.zombieoutpost.events.othercurrency.PetBonesEvent;
import com.dralevia.zombieoutpost.events.othercurrency.PetVoucherEvent;
import com.dralevia.zombieoutpost.events.othercurrency.RescueSkipCurrencyEvent;
import com.dralevia.zombieoutpost.events.othercurrency.RewindTicketEvent;
import com.dralevia.zombieoutpost.events.othercurrency.RushCoinsEvent;
import com.dralevia.zombieoutpost.events.othercurrency.SeedPackEvent;
import com.dralevia.zombieoutpost.events.othercurrency.TacticalVoucherEvent;
import com.dralevia.zombieoutpost.events.othercurrency.ThreadEvent;
import com.dralevia.zombieoutpost.events.othercurrency.TierCoinEvent;
import com.dralevia.zombieoutpost.events.othercurrency.ToothEvent;
import com.dralevia.zombieoutpost.events.othercurrency.ZombieHuntCurrencyEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.GameUI;

import java.util.Locale;

public enum CustomCurrency implements ICurrency {

    LOOT_SHOVEL("loot_shovels", "ui-loot-shovel-icon", I18NKeys.SHOVELS, LootShovelEvent.class, CurrencyRarity.RARE),
    FIGHT_VOUCHER("blue_voucher", "ui-fight-voucher-icon", I18NKeys.ARENA_KEY, FightVoucherEvent.class, CurrencyRarity.LEGENDARY),

    TACTICAL_VOUCHER("green_voucher", "ui-tactical-voucher-icon", I18NKeys.TACTICAL_TICKET, TacticalVoucherEvent.class, CurrencyRarity.EPIC),

    PET_VOUCHER("pet_voucher", "ui-pet-voucher-icon", I18NKeys.PET_TICKET, PetVoucherEvent.class, CurrencyRarity.EPIC),

    BLACK_VOUCHER("black_voucher", "ui-black-voucher-icon", I18NKeys.BLACK_VOUCHER, BlackVoucherEvent.class, CurrencyRarity.EPIC),

    @Deprecated THREAD("flag_cloth", "ui-mission-flag-cloth", I18NKeys.FLAG_CURRENCY_THREAD, ThreadEvent.class, CurrencyRarity.EPIC),

    @Deprecated GOLDEN_THREAD("flag_golden_cloth", "ui-mission-flag-golden-cloth", I18NKeys.FLAG_CURRENCY_GOLDEN_THREAD, GoldenThreadEvent.class, CurrencyRarity.LEGENDARY),

    @Deprecated PET_BONES("pet_bones", "ui-white-pixel", I18NKeys.BONES, PetBonesEvent.class, CurrencyRarity.COMMON),
    /**
     * A null event class here, and on the other constants built with null, means getEventClass
     * returns null for them.
     */
    @Deprecated PET_MYTHIC_BONES("pet_mythic_bones", "ui-white-pixel", I18NKeys.PET_MYTHIC_BONES, null, CurrencyRarity.EXOTIC),

    FAME_POINTS("fame_points", "ui-fame-points-icon", I18NKeys.FAME_POINTS, FamePointsEvent.class, CurrencyRarity.RARE, true),

    RUSH_COIN("rush-coin", "ui-rush-coin-icon", I18NKeys.RUSH_COIN, RushCoinsEvent.class, CurrencyRarity.LEGENDARY),

    TIER_COIN("tier_coin", "ui-tier-coin-icon", I18NKeys.TIER_COIN, TierCoinEvent.class, CurrencyRarity.RARE),

    /**
     * Passing the checker () -> true makes isUnlocked always true and skips the bank lookup.
     * Analytics is turned off for this currency.
     */
    BRAVE_COIN("brave_coin", "ui-brave-coin-icon", I18NKeys.BRAVE_COIN, null, CurrencyRarity.RARE, false, () -> true, false),

    TOOTH("tooth", "ui-tooth", I18NKeys.TOOTH, ToothEvent.class, CurrencyRarity.RARE),

    GOLDEN_TOOTH("golden_tooth", "ui-golden-tooth", I18NKeys.GOLDEN_TOOTH, GoldenToothEvent.class, CurrencyRarity.EXOTIC),

    DIAMOND("diamond", "ui-diamond-icon", I18NKeys.DIAMOND, null, CurrencyRarity.LEGENDARY, false, () -> true, false),

    ZOMBIE_HUNT_VOUCHER("zombie_hunt_voucher", "ui-zombie-hunt-voucher-icon", I18NKeys.METRO_KEY, ZombieHuntCurrencyEvent.class, CurrencyRarity.LEGENDARY),

    @Deprecated RESCUE_SKIP_VOUCHER("rescue_skip_voucher", "ui-rescue-skip-voucher", I18NKeys.RESCUE, RescueSkipCurrencyEvent.class, CurrencyRarity.COMMON, true),
    
    GEAR_WHEEL("gearwheel", "ui-gearwheel-icon", I18NKeys.GEARWHEEL, GearWheelEvent.class, CurrencyRarity.EPIC),

    LIBRARY_TICKET("library_ticket", "ui-library-ticket-icon", I18NKeys.LIBRARY_TICKETS, LibraryTicketEvent.class, CurrencyRarity.EPIC),

    GRAVEYARD_KEY("graveyard_key", "ui-graveyard-key-icon", I18NKeys.GRAVEYARD_KEY, GraveyardKeyEvent.class, CurrencyRarity.LEGENDARY),

    BARN_KEY("barn_key", "ui-barn-key-icon", I18NKeys.BARN_KEY, BarnKeyEvent.class, CurrencyRarity.LEGENDARY),

    LIBRARY_KEY("library_key", "ui-library-key-icon", I18NKeys.LIBRARY_KEY, LibraryKeyEvent.class, CurrencyRarity.LEGENDARY),

    CLASS_DICE("class_dice", "ui-class-dice-icon", I18NKeys.CLASS_DICE, ClassDiceEvent.class, CurrencyRarity.OBLIVION),

    COMMON_MARBLE("common_marble", "ui-common-marble", I18NKeys.COMMON_MARBLE, null, CurrencyRarity.COMMON, false, () -> true, false),
    RARE_MARBLE("rare_marble", "ui-rare-marble", I18NKeys.RARE_MARBLE, null, CurrencyRarity.RARE, false, () -> true, false),
    EPIC_MARBLE("epic_marble", "ui-epic-marble", I18NKeys.EPIC_MARBLE, null, CurrencyRarity.EPIC, false, () -> true, false),
    LEGENDARY_MARBLE("legendary_marble", "ui-legendary-marble", I18NKeys.LEGENDARY_MARBLE, null, CurrencyRarity.LEGENDARY, false, () -> true, false),

    SEED("seed", "ui-seed-icon", I18NKeys.SEED, SeedPackEvent.class, CurrencyRarity.LEGENDARY),

    REWIND_TICKET("rewind_ticket", "ui-rewind-ticket-icon", I18NKeys.REWIND_TICKET, RewindTicketEvent.class, CurrencyRarity.EXOTIC),
    FORWARD_TICKET("forward_ticket", "ui-forward-ticket-icon", I18NKeys.FORWARD_TICKET, ForwardTicketEvent.class, CurrencyRarity.EPIC),

    WAR_TICKET("war_ticket", "ui-clan-voucher-icon", I18NKeys.WAR_TICKET, null, CurrencyRarity.LEGENDARY);

    /**
     * Stays null until getCache runs, so every method that reads it must call getCache first.
     */
    private static ObjectMap<String, ICurrency> currencyObjectMap;
    private static Array<ICurrency> valueCache;

    /**
     * Keyed by the exact identifier string. Static fields are initialized in text order after the
     * constants, so this map has to stay declared above the static block that fills it.
     */
    private static final ObjectMap<String, Supplier<Actor>> currencySupplierObjectMap = new ObjectMap<>();

    private final String identifier;
    private final String iconPath;
    private final I18NKeys key;
    private final Class<? extends OtherCurrencyEvent> eventClass;

    /**
     * Read once per constant during class initialization from the remote-config key identifier +
     * "_limit", for example "tooth_limit".
     */
    private final int baselimit;

    private final CurrencyRarity rarity;

    private final boolean excludeFromGlossary;

    /**
     * Null for constants built with the shorter constructors. In that case isUnlocked falls back
     * to checking whether the bank holds this currency.
     */
    private final Checker isUnlocked;

    private final boolean analyticsEnabled;


    /**
     * Builds once, on the first call. Each constant is stored under its identifier and under its
     * name in lower and upper case. LOOT_SHOVEL, for example, is stored under "loot_shovels",
     * "loot_shovel" and "LOOT_SHOVEL". Later puts overwrite earlier ones with the same key.
     */
    public static Array<ICurrency> getCache () {
        if (valueCache == null) {
            valueCache = new Array<>();
            currencyObjectMap = new ObjectMap<>();

            for (CustomCurrency currency : values()) {
                valueCache.add(currency);
                currencyObjectMap.put(currency.getIdentifier(), currency);

                // getCurrency lowercases its input before the lookup, so it depends on the
                // lowercase name entry.
                currencyObjectMap.put(currency.name().toLowerCase(Locale.US), currency);
                currencyObjectMap.put(currency.name().toUpperCase(Locale.US), currency);
            }

            // Extra identifier that also resolves to the metro key voucher
            currencyObjectMap.put("zombie_hunt_key", ZOMBIE_HUNT_VOUCHER);
        }

        return valueCache;
    }

    static {
        registerMissionCurrencyFlyoutActor(LOOT_SHOVEL);
        registerMissionCurrencyFlyoutActor(TACTICAL_VOUCHER);
        registerMissionCurrencyFlyoutActor(PET_BONES);
        registerMissionCurrencyFlyoutActor(PET_VOUCHER);
    }

    public boolean isExcludeFromGlossary() {
        return excludeFromGlossary;
    }

    public String getIconPath() {
        return iconPath;
    }

    public I18NKeys getKey() {
        return key;
    }

    public CurrencyRarity getRarity() {
        return rarity;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * Defaults: shown in the glossary, no unlock checker (so the bank decides), analytics enabled.
     */
    CustomCurrency(String identifier, String iconPath, I18NKeys key, Class<? extends OtherCurrencyEvent> eventClass, CurrencyRarity rarity) {
        this(identifier, iconPath, key, eventClass, rarity, false, null, true);
    }

    CustomCurrency(String identifier, String iconPath, I18NKeys key, Class<? extends OtherCurrencyEvent> eventClass, CurrencyRarity rarity, boolean excludeFromGlossary) {
        this(identifier, iconPath, key, eventClass, rarity, excludeFromGlossary, null, true);
    }

    CustomCurrency(String identifier, String iconPath, I18NKeys key, Class<? extends OtherCurrencyEvent> eventClass, CurrencyRarity rarity, boolean excludeFromGlossary, Checker isUnlocked, boolean analyticsEnabled) {
        this.identifier = identifier;
        this.iconPath = iconPath;
        this.key = key;
        this.eventClass = eventClass;

        // Runs inside every constant's construction, so API must already provide PlatformUtils
        // when the enum class is first loaded.
        this.baselimit = API.get(PlatformUtils.class).Firebase().getRCInt(identifier + "_limit");

        this.rarity = rarity;

        this.excludeFromGlossary = excludeFromGlossary;

        this.isUnlocked = isUnlocked;

        this.analyticsEnabled = analyticsEnabled;
    }

    @Override
    public int getLimit() {
        // The effective limit is decided by the manager and may differ from getBaseLimit.
        return API.get(MissionsCurrencyManager.class).getLimit(this);
    }

    public int getBaseLimit() {
        return baselimit;
    }

    public static boolean isLimited(ICurrency currency) {
        // A limit of 0 means unlimited.
        return currency.getLimit() != 0;
    }

    public static boolean limitReached(ICurrency currency) {
        return getLeftAmountToReachLimit(currency) <= 0;
    }

    /**
     * With a limit of 10 and 7 held, this gives 3. With 12 held, Math.max clamps it to 0. An
     * unlimited currency gives Integer.MAX_VALUE, so limitReached is false for it.
     */
    public static int getLeftAmountToReachLimit(ICurrency currency) {
        if (!isLimited(currency)) return Integer.MAX_VALUE;
        int amount = CustomCurrencyBank.getAmount(currency);
        return Math.max(currency.getLimit() - amount, 0);
    }

    /**
     * The currency is added only when its identifier is not already a key, and the check is
     * case-sensitive. An identifier such as "TOOTH" collides with the stored uppercase name, but
     * "Tooth" does not. The injected currency is registered under its identifier only, not under
     * its name.
     */
    public static void inject(ICurrency currency) {
        Array<ICurrency> cache = getCache();


        if (!currencyObjectMap.containsKey(currency.getIdentifier())) {
            cache.add(currency);
            currencyObjectMap.put(currency.getIdentifier(), currency);
        }
    }

    @Override
    public Class<? extends OtherCurrencyEvent> getEventClass() {
        return eventClass;
    }

    @Override
    public ICurrency getCurrencyForIdentifier(String identifier) {
        return getCustomCurrency(identifier);
    }

    /**
     * Scans the list in order: enum constants in declaration order, then injected currencies. It
     * returns the first whose identifier or name matches, ignoring case. Unlike getCurrency it
     * does not use the map, so the "zombie_hunt_key" alias and placeholders are not found, and a
     * miss returns null. A null identifier throws once the first entry fails to match.
     */
    public static ICurrency getCustomCurrency(String identifier) {
        for (ICurrency currency : getCache()) {
            if (currency.getIdentifier().equalsIgnoreCase(identifier)) {
                return currency;
            }

            if (currency.name().equalsIgnoreCase(identifier)) {
                return currency;
            }

            String lowerIdentifier = identifier.toLowerCase(Locale.ENGLISH);

            if (currency.getIdentifier().toLowerCase(Locale.ENGLISH).equalsIgnoreCase(lowerIdentifier)) {
                return currency;
            }

            if (currency.name().toLowerCase(Locale.ENGLISH).equalsIgnoreCase(lowerIdentifier)) {
                return currency;
            }

        }

        return null;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public Drawable getDrawable() {
        // The drawable is looked up by icon name on every call.
        return Resources.getDrawable(iconPath);
    }

    @Override
    public String getTitle() {
        return key.getKey();
    }

    /**
     * Reads the same field as isExcludeFromGlossary; this is the ICurrency override.
     */
    @Override
    public boolean isExcludedFromGlossary () {
        return excludeFromGlossary;
    }

    /**
     * The input is lowercased with the English locale and then looked up in the map. For example,
     * "ZOMBIE_HUNT_KEY" becomes "zombie_hunt_key" and resolves to ZOMBIE_HUNT_VOUCHER, and
     * "Rush_Coin" resolves to RUSH_COIN through its lowercase name. The result is never null.
     */
    public static ICurrency getCurrency(String identifier) {
        String curedIdentifier = identifier.toLowerCase(Locale.ENGLISH);

        // Called only so that currencyObjectMap is built before it is read.
        getCache();

        if (!currencyObjectMap.containsKey(curedIdentifier)) {
            // On a miss, a placeholder is stored under the lowercased key, so repeated lookups of
            // the same unknown identifier return the same object. It goes into the map only, not
            // into the list that getCache returns.
            currencyObjectMap.put(curedIdentifier, new ICurrency() {
                @Override
                public Drawable getDrawable() {
                    return Resources.getDrawable("ui-white-pixel");
                }

                @Override
                public String getIdentifier() {
                    return curedIdentifier;
                }

                public CurrencyRarity getRarity() {
                    return CurrencyRarity.COMMON;
                }

                @Override
                public String getTitle() {
                    return "title not found: " + curedIdentifier;
                }

                @Override
                public String name() {
                    return curedIdentifier;
                }

                @Override
                public Class<? extends OtherCurrencyEvent> getEventClass() {
                    return OtherCurrencyEvent.class;
                }

                @Override
                public ICurrency getCurrencyForIdentifier(String identifier) {
                    // Routes back through the same lowercasing map lookup.
                    return CustomCurrency.getCurrency(identifier);
                }
            });
        }

        return currencyObjectMap.get(curedIdentifier);
    }

    public static Drawable getDrawable(ICurrency currency) {
        return currency.getDrawable();
    }

    /**
     * A registered supplier is matched on the exact identifier and is evaluated on each call.
     * Otherwise GameUI picks the target for the resolved currency, which is a placeholder for
     * unknown identifiers.
     */
    public static Actor getFlyoutActor(String identifier) {
        if (currencySupplierObjectMap.containsKey(identifier)) {
            return currencySupplierObjectMap.get(identifier).get();
        }

        return GameUI.getCurrencyFlyoutDestination(getCurrency(identifier));
    }

    public static void registerFlyoutActor(String identifier, Supplier<Actor> supplier) {
        currencySupplierObjectMap.put(identifier, supplier);
    }

    /**
     * The layout is checked each time the supplier runs, not when it is registered. In the base
     * layout the fight button is the target.
     */
    public static void registerMissionCurrencyFlyoutActor(CustomCurrency currency) {
        currencySupplierObjectMap.put(currency.getIdentifier(), () -> {
            if (GameUI.get().isBaseLayout()) {
                return GameUI.get().getBaseUILayout().getMainLayout().getFightButton();
            }
            return GameUI.getCurrencyFlyoutDestination(currency);
        });
    }

    /**
     * A set checker decides the result. Otherwise the currency counts as unlocked once the saved
     * missions bank contains it.
     */
    public boolean isUnlocked () {
        if(isUnlocked != null) {
            return isUnlocked.check();
        }

        return API.get(SaveData.class).get().getMissionsData().getBank().contains(this);
    }
}
