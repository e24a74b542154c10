/*
 * Builds military gear from XML payloads, forwards equip and loadout calls to a loadout manager,
 * reacts to skin changes and turns salvaged gear into brave coins and mission XP. A payload item
 * first gets HP, ATK and DEF from the fight balance formula, and then any stats written in the
 * payload overwrite those values. Most methods are static and reach the single instance through
 * get(), so that instance must be registered with API before they run. Salvage adds up the rewards
 * for a whole batch, grants them once, fires the XP, level-up, dismissal and drop events, and then
 * saves.
 */
package com.dralevia.zombieoutpost.logic.missions.managers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.fight.FightBalance;
import com.dralevia.zombieoutpost.data.fight.MilitaryItemDropConfig;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.missions.save.MilitaryGearSaveData;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.events.MilitaryGearItemDismissedEvent;
import com.dralevia.zombieoutpost.events.MissionXpGainedEvent;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.events.loot.MilitaryGearDroppedEvent;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.MilitaryGearsLoadoutManager;

import java.util.Iterator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MilitaryGearManager {

    /**
     * Placement and origin labels sent with every brave coin grant made by salvage.
     */
    private static final String SALVAGE_ORIGIN = "military_gear_drop";
    private static final String SALVAGE_PLACEMENT = "looting";
    private static final Logger log = LoggerFactory.getLogger(MilitaryGearManager.class);
    /**
     * Scratch array that lets salvage pass one item to salvageAll; it is cleared at the start of
     * each salvage call.
     */
    private final Array<MilitaryGear> temp = new Array<>();
    /**
     * Owned by the registered instance; every loadout and equip static delegates to it.
     */
    private final MilitaryGearsLoadoutManager loadoutManager = new MilitaryGearsLoadoutManager();

    public static MilitaryGearManager get() {
        return API.get(MilitaryGearManager.class);
    }

    /**
     * A missing level or rarity attribute becomes 0, and a missing slot becomes WEAPON. The slot
     * text is upper-cased before MilitarySlot.valueOf, which throws IllegalArgumentException for a
     * name that matches no slot.
     */
    public static MilitaryGear makeFromPayloadXml(XmlReader.Element element) {
        MilitaryGear militaryGear = new MilitaryGear();

        int level = element.getIntAttribute("level", 0);

        int intAttribute = element.getIntAttribute("rarity", 0);
        MilitaryRarity rarity = MilitaryRarity.fromNumber(intAttribute);

        // Locale.ENGLISH keeps upper-casing the same on every device, so slot names still match
        // under locales with special casing rules.
        String slot = element.getAttribute("slot", MilitarySlot.WEAPON.name()).toUpperCase(Locale.ENGLISH);
        MilitarySlot valueOf = MilitarySlot.valueOf(slot);

        String skin = element.getAttribute("skin", null);

        militaryGear.setSlot(valueOf);
        militaryGear.setSkin(skin);
        militaryGear.setLevel(level);
        militaryGear.setRarity(rarity);

        // Order matters: defaults are written first so that any stat given in the payload replaces
        // the generated value.
        generateDefaultMainStats(militaryGear, level, rarity.getRarityNumber());
        readPayloadStats(element, militaryGear);

        return militaryGear;
    }

    /**
     * With no drop config, no main stats are set. A stat missing from the config gets a base of 0
     * and an offset of 1.
     */
    private static void generateDefaultMainStats(MilitaryGear gear, int level, int rarityNumber) {
        MilitaryItemDropConfig config = GameData.get().getFightBalance().getMilitaryItemDropConfig();
        if (config == null) return;

        ObjectFloatMap<MStat> statBases = config.getStatBases();
        ObjectIntMap<MStat> offsetBases = config.getOffsetBases();

        applyMainStat(gear, config, rarityNumber, level, MStat.HP, statBases.get(MStat.HP, 0f), offsetBases.get(MStat.HP, 1));
        applyMainStat(gear, config, rarityNumber, level, MStat.ATK, statBases.get(MStat.ATK, 0f), offsetBases.get(MStat.ATK, 1));
        applyMainStat(gear, config, rarityNumber, level, MStat.DEF, statBases.get(MStat.DEF, 0f), offsetBases.get(MStat.DEF, 1));
    }

    /**
     * The config holds one shared Formula, so all four variables are set again right before each
     * evaluation. The result is cut toward zero by the int cast and then kept at 0 or above: 12.7
     * gives 12, and -3.4 gives -3 and then 0.
     */
    private static void applyMainStat(MilitaryGear gear,
                                      MilitaryItemDropConfig config,
                                      int rarityNumber,
                                      int level,
                                      MStat stat,
                                      float statBase,
                                      float offset) {
        Formula formula = config.getMainStatGenFormula();
        formula.setVariable("rarity", rarityNumber);
        formula.setVariable("statBase", statBase);
        formula.setVariable("lvl", level);
        formula.setVariable("offset", offset);
        float value = formula.evaluateToFloat();
        gear.setStat(stat, Math.max(0f, (int) value));
    }

    /**
     * Stats are read first from the element's own attributes, then from its children in document
     * order, so a later source wins for the same stat. Attributes such as level or slot reach
     * applyStat too, but they are dropped unless they resolve to an MStat.
     */
    private static void readPayloadStats(XmlReader.Element element, MilitaryGear gear) {
        ObjectMap<String, String> attributes = element.getAttributes();
        if (attributes != null) {
            for (ObjectMap.Entry<String, String> entry : attributes) {
                applyStat(gear, entry.key, entry.value);
            }
        }

        int childCount = element.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            XmlReader.Element child = element.getChild(i);
            String name = child.getName();
            // A stats child is a container that is walked one level deep.
            if ("stats".equalsIgnoreCase(name)) {
                readStatsContainer(child, gear);
                continue;
            }
            if ("stat".equalsIgnoreCase(name)) {
                readStatEntry(child, gear);
                continue;
            }

            // Any other child is read as a stat whose tag name is the stat and whose text is the
            // value.
            applyStat(gear, name, child.getText());
        }
    }

    /**
     * Inside the container, stat children use the name or id and val form; every other child uses
     * its tag name and its text.
     */
    private static void readStatsContainer(XmlReader.Element statsElement, MilitaryGear gear) {
        int childCount = statsElement.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            XmlReader.Element child = statsElement.getChild(i);
            if ("stat".equalsIgnoreCase(child.getName())) {
                readStatEntry(child, gear);
            } else {
                applyStat(gear, child.getName(), child.getText());
            }
        }
    }

    private static void readStatEntry(XmlReader.Element statElement, MilitaryGear gear) {
        // The name attribute is used first and id is the fallback. An entry with neither is
        // skipped.
        String statId = statElement.getAttribute("name", statElement.getAttribute("id", null));
        if (statId == null) return;
        // The val attribute wins over the element's text.
        String value = statElement.getAttribute("val", statElement.getText());
        applyStat(gear, statId, value);
    }

    /**
     * A null id or value, an id that matches no MStat, or text that is not a number is ignored,
     * with a logged warning for a bad number. Surrounding whitespace is trimmed before parsing.
     */
    private static void applyStat(MilitaryGear gear, String statId, String statValue) {
        if (statId == null || statValue == null) {
            return;
        }
        MStat stat = resolveStat(statId);
        if (stat == null) {
            return;
        }
        float value;
        try {
            value = Float.parseFloat(statValue.trim());
        } catch (NumberFormatException e) {
            log.warn("Invalid military gear stat value for stat {}: {}", statId, statValue);
            return;
        }
        value = normalizeStatValue(stat, value);
        gear.setStat(stat, value);
    }

    /**
     * Walks MStat.cache in order and returns the first match. It compares the enum name, then the
     * id, and then, for input with hyphens, the id with hyphens read as underscores, so "a-b"
     * matches id "a_b". All comparisons ignore case.
     */
    private static MStat resolveStat(String statId) {
        if (statId == null) {
            return null;
        }

        for (MStat stat : MStat.cache) {
            if (stat.name().equalsIgnoreCase(statId)) {
                return stat;
            }
            String id = stat.getId();
            if (id.equalsIgnoreCase(statId)) {
                return stat;
            }
            // accept hyphenated ids as aliases of underscored ones
            if (statId.indexOf('-') != -1 && id.equalsIgnoreCase(statId.replace('-', '_'))) {
                return stat;
            }
        }
        return null;
    }

    /**
     * Percentage stats are written as whole percents and kept as fractions: 25 becomes 0.25.
     */
    private static float normalizeStatValue(MStat stat, float value) {
        return stat.isPercentageStat() ? value / 100f : value;
    }

    public static ItemLoadoutCollectionSaveData<MilitaryGear> getLoadouts() {
        return get().loadoutManager.getLoadouts();
    }

    public static void setCurrentLoadout(ItemLoadoutSaveData<MilitaryGear> loadout) {
        get().loadoutManager.setCurrentLoadout(loadout);
    }

    public static void setLoadoutTitle(int index, String title) {
        get().loadoutManager.setLoadoutTitle(index, title);
    }

    /**
     * The slot index is the slot's ordinal. This overload has no null check on the item.
     */
    public static void equip(MilitaryGear item, MilitarySlot slot) {
        get().loadoutManager.equip(item, slot.ordinal());
    }

    public static void equip(MilitaryGear item) {
        equip(item, true);
    }

    /**
     * A null item is ignored. The target slot comes from the item's own slot.
     */
    public static void equip(MilitaryGear item, boolean canNotify) {
        if (item == null) return;
        get().loadoutManager.equip(item, item.getSlot().ordinal(), canNotify);
    }

    /**
     * Does nothing for slots that have no skins. The hide-skin flag moves from the old item to the
     * new one, so swapping gear keeps that choice. The event fires only when the new item has a
     * skin that differs from the old one; a null old item counts as having no skin. newItem must
     * not be null.
     */
    public static void checkSkinChange(MilitaryGear oldItem, MilitaryGear newItem) {
        if (!newItem.getSlot().hasSkin()) return;

        if (oldItem != null) {
            newItem.setHideSkin(oldItem.isHideSkin());
        }

        String oldSkin = oldItem != null ? oldItem.getSkin() : null;
        String newSkin = newItem.getSkin();
        if (newSkin == null || newSkin.equals(oldSkin)) {
            return;
        }

        MilitaryGearSkinEquippedEvent.fire(newSkin);
    }

    /**
     * Reward amounts come from the fight balance, looked up by rarity number.
     */
    private static int getBraveCoinsFromDrop(MilitaryRarity rarity) {
        return GameData.get().getFightBalance().getBcDropByRarity(rarity.getRarityNumber());
    }

    private static void grantBraveCoinsFromDrop(MilitaryRarity rarity) {
        grantBraveCoinsFromDrop(getBraveCoinsFromDrop(rarity));
    }

    /**
     * Zero or negative totals grant nothing.
     */
    private static void grantBraveCoinsFromDrop(int amount) {
        if (amount <= 0) return;
        MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
        currencyManager.addCurrency(CustomCurrency.BRAVE_COIN, amount, SALVAGE_PLACEMENT, SALVAGE_ORIGIN);
    }

    private static int getXpFromDrop(MilitaryRarity rarity) {
        return GameData.get().getFightBalance().getXpDropByRarity(rarity.getRarityNumber());
    }

    private static void grantXpFromDrop(MilitaryRarity rarity) {
        grantXpFromDrop(getXpFromDrop(rarity));
    }

    /**
     * The level is worked out from total XP before and after the grant. The XP event fires after
     * the new total is stored.
     */
    private static void grantXpFromDrop(int amount) {
        if (amount <= 0) return;

        MissionsSaveData data = API.get(SaveData.class).get().getMissionsData();
        float previousXp = data.getXp();
        int previousLevel = FightBalanceFormulas.getLevelFromTotalXp(previousXp);
        float newXp = previousXp + amount;
        data.setXp(newXp);
        MissionXpGainedEvent.fire(previousXp, newXp);
        int newLevel = FightBalanceFormulas.getLevelFromTotalXp(newXp);
        if (newLevel > previousLevel) {
            // The pre-increment fires one event for each level gained: going from level 3 to 5
            // fires 4 and then 5. The remote level update runs once, after the loop.
            while (++previousLevel <= newLevel) {
                MissionsLevelUpEvent.fire(previousLevel);
            }
            RemoteSaveDataManager.updateMissionLevel();
        }
    }

    /**
     * Reuses the shared temp array instead of allocating a new one.
     */
    public static void salvage(MilitaryGear gear) {
        MilitaryGearManager manager = API.get(MilitaryGearManager.class);
        Array<MilitaryGear> arr = manager.temp;
        arr.clear();
        arr.add(gear);
        salvageAll(arr);
    }

    /**
     * Rewards are added up first and granted once. For example, items worth 10 and 25 coins grant
     * 35 in one call, and XP level-ups are worked out on the combined total. Null entries add
     * nothing.
     */
    public static void salvageAll(Array<MilitaryGear> gears) {
        if (gears == null || gears.isEmpty()) return;

        int totalBraveCoins = 0;
        int totalXp = 0;
        int salvagedCount = 0;

        for (MilitaryGear gear : gears) {
            if (gear == null) continue;
            MilitaryRarity rarity = gear.getRarity();
            int bc = getBraveCoinsFromDrop(rarity);
            int xp = getXpFromDrop(rarity);
            totalBraveCoins += bc;
            totalXp += xp;
            salvagedCount++;
        }

        // An array holding only nulls returns here, with no events and no save.
        if (salvagedCount == 0) return;

        grantBraveCoinsFromDrop(totalBraveCoins);
        grantXpFromDrop(totalXp);
        MilitaryGearItemDismissedEvent.fire(gears.size);

        // The drop event fires after the dismissal event, and the save that follows stores the new
        // currency and XP.
        API.get(EventModule.class).quickFire(MilitaryGearDroppedEvent.class);

        API.get(SaveData.class).save();
    }

    public static MilitaryGearSaveData getSaveData() {
        return API.get(SaveData.class).get().getMissionsData().getMilitaryGearSaveData();
    }

    /**
     * Falls back to 5 loadouts when no fight balance is loaded.
     */
    public static int getMaxLoadoutsCount() {
        FightBalance fightBalance = GameData.get().getFightBalance();
        if (fightBalance == null) return 5;
        return fightBalance.getMaxLoadouts();
    }

    /**
     * Stops without changes for a null or unknown skin id, a slot with no equipped gear, or a skin
     * that is already equipped. Otherwise it sets the skin on the equipped item, fires the equip
     * event and pushes the gear to the remote save.
     */
    public void equipSkin(String skinId) {
        if (skinId == null) return;
        MilitaryGearSkinData skinData = GameData.get().getSkin(skinId);
        if (skinData == null) return;
        MilitarySlot slot = skinData.getMilitarySlot();

        MilitaryGearSaveData militaryGearSaveData = getSaveData();
        MilitaryGear equippedGear = militaryGearSaveData.getEquippedGear(slot);
        if (equippedGear == null) return;

        String currentSkinId = equippedGear.getSkin();
        if (skinId.equals(currentSkinId)) return;

        equippedGear.setSkin(skinId);
        MilitaryGearSkinEquippedEvent.fire(skinId);

        RemoteSaveDataManager.updateUserMilitaryGears();
    }

}
