/*
 * Describes a reward of mission equipment that is read from an XML element and then granted.
 * loadFrom parses an item name, a fixed or ranged count, a roll probability, and optional rarity
 * and slot filters. silentGrant turns those settings into a name-to-quantity map in result, either
 * using the named item directly or rolling random items through rollItem, which filters the item
 * table by slot and by a chosen rarity. For tactical rewards the counts go into the tactical
 * inventory and the backend and boosters are refreshed, and the save data is written after every
 * grant.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MissionGameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.logic.leaderboard.BackendUtil;
import com.dralevia.zombieoutpost.logic.missions.AMQItem;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;

import java.util.Iterator;
import java.util.Locale;

public class SpecialEquipPayload extends ARewardPayload {

    /**
     * Item name to quantity from the latest silentGrant; it is cleared at the start of each grant,
     * so read it after granting and before the next grant.
     */
    private ObjectIntMap<String> result = new ObjectIntMap<>();
    /**
     * Distinct names granted so far in the current grant, kept in step with result's keys and used
     * as the pool for repeat picks.
     */
    private Array<String> tmp = new Array<>();

    /**
     * Set only for a named item, as an MTacticalItem carrying just that name so it can supply the
     * mini icon; null for rolled rewards.
     */
    private AMQItem item;

    private String itemName;
    private String description;

    private MissionItemData.ItemSlot slotFilter;
    /**
     * -1 means no rarity filter, which makes rollItem use its built-in weights.
     */
    private int rarityFilter;

    /**
     * The lower bound of the count attribute; these items are always granted.
     */
    private int fixedItemCount;

    /**
     * Number of extra rolls, each able to add one item: upper bound minus lower bound for a range
     * count, otherwise 0.
     */
    private int additionalItemCount;

    private float additionalItemsProbability;

    public ObjectIntMap<String> getResult() {
        return result;
    }

    public AMQItem getItem() {
        return item;
    }

    public int getFixedItemCount() {
        return fixedItemCount;
    }

    public void setFixedItemCount(int fixedItemCount) {
        this.fixedItemCount = fixedItemCount;
    }

    public int getAdditionalItemCount() {
        return additionalItemCount;
    }

    public float getAdditionalItemsProbability() {
        return additionalItemsProbability;
    }

    public MissionItemData.ItemSlot getSlotFilter() {
        return slotFilter;
    }

    public void setRarityFilter(int rarityFilter) {
        this.rarityFilter = rarityFilter;
    }

    public int getRarityFilter() {
        return rarityFilter;
    }

    boolean rarityOverriden = false;
    /**
     * Used only while rarityOverriden is true, and then it takes priority over both the default
     * weights and rarityFilter.
     */
    float[] overrideWeights = new float[4];

    public void setRarityOverriden(boolean rarityOverriden) {
        this.rarityOverriden = rarityOverriden;
    }

    public void setOverrideWeights(float[] overrideWeights) {
        this.overrideWeights = overrideWeights;
    }

    @Override
    public String getMiniText() {
        return null;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public Drawable getMiniDrawable() {
        return item == null ? null : item.getIcon();
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        // Null when the element has no text, which selects the random-roll path both below and in
        // silentGrant.
        itemName = element.getText();
        String countString = element.getAttribute("count");
        // Examples: "3" gives fixed 3 and no extra rolls; "2-5" gives fixed 2 and
        // additionalItemCount 3. A missing count attribute makes libGDX getAttribute throw.
        String[] countStrings = countString.split("-");

        fixedItemCount = Integer.parseInt(countStrings[0]);

        if (countStrings.length == 1) {
            // All good nothing needs to be done
            additionalItemCount = 0;
        } else if (countStrings.length == 2) {
            // A range: everything above the minimum becomes an additional roll
            int min = fixedItemCount;
            int max = Integer.parseInt(countStrings[1]);

            additionalItemCount = max - min;
        } else {
            throw new RuntimeException("count attribute of item reward payload needs to be either an integer or string of format 'number-number'");
        }

        // The chance of each additional roll, in percent. When it is absent every roll passes.
        additionalItemsProbability = element.getFloatAttribute("probability", 100f);

        if (element.hasAttribute("desc")) {
            description = element.getAttribute("desc");
        }

        // Reset to "no filter" on every load; only the random path below sets a real value.
        rarityFilter = -1;

        if (itemName != null) {
            // A named item requires its slot
            String itemSlot = element.getAttribute("slot");
            // valueOf throws on any name that is not an ItemSlot constant; upper-casing with the
            // English locale keeps "tactical" mapping to TACTICAL whatever the device locale.
            slotFilter = MissionItemData.ItemSlot.valueOf(itemSlot.toUpperCase(Locale.ENGLISH));

            item = new MTacticalItem();
            item.setName(itemName);
        } else {
            // Otherwise items are rolled using the optional rarity and slot filters
            if (element.hasAttribute("rarity")) {
                rarityFilter = element.getIntAttribute("rarity");
            }

            if (element.hasAttribute("slot")) {
                String itemSlot = element.getAttribute("slot");
                slotFilter = MissionItemData.ItemSlot.valueOf(itemSlot.toUpperCase(Locale.ENGLISH));
            }

        }
    }

    /**
     * Picks one item name: it chooses a rarity category, collects the items whose slot equals
     * itemSlot and whose rarity category matches, and picks one of them at random. The table is
     * chosen from slotFilter while the comparison uses the argument; silentGrant passes slotFilter
     * for both.
     */
    private String rollItem(MissionItemData.ItemSlot itemSlot) {
        MissionGameData missionGameData = GameData.get().getMissionGameData();
        ObjectMap<String, TacticalItemData> items = null;

        if (slotFilter == MissionItemData.ItemSlot.TACTICAL) {
            items = missionGameData.getTacticalsItemMap();
        }

        Array<String> keys = items.keys().toArray();

        int rarity;
        if (rarityFilter == -1) {
            // Select rarity based on weighted list of rarities
            float probabilities[] = new float[]{
                    85.78f,
                    9.75f,
                    2.8f,
                    1.67f,
                    0.4f,
            };

            // The index picked here is used directly as the rarity category number compared below.
            rarity = MiscUtils.pickWeighted(probabilities);
        } else {
            rarity = MRarity.from(rarityFilter).getRarityCategoryNumber();
        }


        // Checked last, so overrideWeights replaces both the default weights and a fixed
        // rarityFilter.
        if (rarityOverriden) {
            rarity = MiscUtils.pickWeighted(overrideWeights);
        }


        Array<MissionItemData> chosenItems = new Array<>();

        for (String key : keys) {
            MissionItemData item = items.get(key);

            // Only TacticalItemData entries carry a rarity here; every other entry is skipped.
            if (item instanceof TacticalItemData) {
                TacticalItemData tacticalItemData = ((TacticalItemData) item);
                int rarityForItem = tacticalItemData.getRarity().getRarityCategoryNumber();

                if (item.getSlot() == itemSlot && rarityForItem == rarity) {
                    chosenItems.add(item);
                }
            }
        }

        MissionItemData missionItemData = MiscUtils.pickRandom(chosenItems);

        return missionItemData.getName();
    }

    @Override
    public void silentGrant() {
        result.clear();
        tmp.clear();

        // Example: fixed 2, additional 3, probability 50 gives three independent 50% rolls, so the
        // total is 2 to 5 items.
        int chosenItemsCount = fixedItemCount;

        for (int i = 0; i < additionalItemCount; i++) {
            if (MathUtils.randomBoolean(additionalItemsProbability / 100f)) {
                chosenItemsCount++;
            }
        }

        if (itemName != null) {
            // We have a static item so just give it N times
            result.put(itemName, chosenItemsCount);
        } else {
            for (int i = 0; i < chosenItemsCount; i++) {
                String chosenName;
                // The first pick always rolls a new item; after that, each pick reuses an already
                // granted name 70% of the time, so rewards cluster on a few items.
                boolean allowRepetition = MathUtils.randomBoolean(0.7f);

                if (result.size > 0 && allowRepetition) {
                    chosenName = tmp.random();
                } else {
                    chosenName = rollItem(slotFilter);
                }

                // A freshly rolled name can match one already granted; it then only raises that
                // count, and the contains check keeps tmp free of duplicates.
                result.getAndIncrement(chosenName, 0, 1);
                if (!tmp.contains(chosenName, false)) {
                    tmp.add(chosenName);
                }
            }
        }

        MissionGameData missionGameData = GameData.get().getMissionGameData();

        // Each granted name is looked up in the tactical table and added with its quantity; the
        // backend copy and the booster simulation are refreshed once, after all additions.
        if (slotFilter == MissionItemData.ItemSlot.TACTICAL) {
            for (ObjectIntMap.Entry<String> entry : result.entries()) {
                TacticalItemData tacticalItemData = missionGameData.getTacticalItemData(entry.key);
                MissionsManager.Tacticals.add(tacticalItemData, entry.value, false);
            }

            BackendUtil.updateUserTacticalInventory();

            API.get(BoosterManager.class).reSimulate();
        }

        // Runs whatever the slot, so every grant ends with a save.
        API.get(SaveData.class).save();

    }

    @Override
    public int getCount() {
        // Returns only the fixed part; the rolled total exists only in result after silentGrant.
        return fixedItemCount;
    }

    @Override
    public void grantReward(Runnable onComplete) {
        // Runs the callback at once without granting anything; the grant itself happens in
        // silentGrant.
        onComplete.run();
    }
}
