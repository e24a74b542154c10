/*
 * Reward payload that rolls a random number of blueprints of one rarity and grants them. loadFrom
 * reads a fixed or ranged count, an optional rarity and a percent probability. silentGrant calls
 * rollRandom to fill the result list with item names, then adds a blueprint for each name through
 * TradeGearManager, fires one gear event per blueprint and saves. The rolled names stay in the
 * result list after granting, and getResult exposes them.
 */
package com.dralevia.zombieoutpost.logic.gear;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.events.GearEvent;

import java.util.Locale;

public class RandomBlueprintPayload extends ARewardPayload {

    private int minCount;
    private int maxCount;
    private PeacefulRarity rarityFilter;
    private float probability;
    /**
     * rollRandom fills this list with one entry per granted blueprint. The same list is reused
     * across rolls and cleared at the start of each one.
     */
    private final Array<String> result = new Array<>();

    public Array<String> getResult() {
        return result;
    }

    public float getProbability() {
        return probability;
    }

    public int getMinCount() {
        return minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public PeacefulRarity getRarityFilter() {
        return rarityFilter;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        //countData syntax will be count from 1-3 or just simply count 3
        String[] countData = element.getAttribute("count").split("-");

        switch (countData.length) {
            case 1 -> {
                minCount = Integer.parseInt(countData[0]);
                maxCount = Integer.parseInt(countData[0]);
            }
            case 2 -> {
                minCount = Integer.parseInt(countData[0]);
                maxCount = Integer.parseInt(countData[1]);
            }
            // Three or more parts, or a range whose minimum exceeds its maximum, is rejected at
            // load time rather than at grant time.
            default -> throw new GdxRuntimeException("wrong xml formatting");
        }

        if (minCount > maxCount) throw new GdxRuntimeException("wrong xml formatting");

        // The rarity is optional and is matched to PeacefulRarity by its upper-cased name using an
        // English locale, so lowercase XML values work. When the attribute is absent the filter
        // stays null, and rollRandom still uses it as the lookup key.
        if (element.hasAttribute("rarity")) {
            String rarityName = element.getAttribute("rarity").toUpperCase(Locale.ENGLISH);
            rarityFilter = PeacefulRarity.valueOf(rarityName);
        }

        // Read as a percentage; rollRandom divides it by 100 before rolling.
        probability = element.getFloatAttribute("probability");
    }

    @Override
    public void silentGrant() {
        rollRandom();

        // A roll of zero grants nothing and skips the save.
        if (result.size < 1) return;

        for (String name : result) {
            BlueprintData data = GameData.get().getPeacefulGearGameData().getBlueprintMap().get(name);

            API.get(TradeGearManager.class).addNewBlueprint(data.getItemToCreate());

            // Fires one event per blueprint with a count of 1, not one event carrying the total.
            GearEvent.fire(data.getItemToCreate(), 1, -1, origin, GearEvent.Action.BLUEPRINT_GET);
        }

        // Saves once, after all blueprints have been added.
        API.get(SaveData.class).save();
    }

    @Override
    public void grantReward(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public String getMiniText() {
        return null;
    }

    private void rollRandom() {
        // minCount blueprints are guaranteed, and each of the maxCount minus minCount extra slots
        // is rolled independently. For example, count 1-3 at probability 50 gives 1 plus two 50
        // percent rolls, so the result is 1, 2 or 3.
        int result = minCount;

        for (int i = minCount; i < maxCount; i++) {
            boolean rolled = MathUtils.randomBoolean(probability / 100f);

            if (rolled) {
                result++;
            }
        }

        // The local count shadows the field. The field list is cleared here so a previous roll
        // never carries over.
        this.result.clear();

        if (result == 0) {
            return;
        }

        //now that we have the count, loop over count amount and each time select new blueprint

        Array<BlueprintData> list = GameData.get().getPeacefulGearGameData().getBlueprintRarityMap().get(rarityFilter);

        // A blueprint is picked from the rarity list separately on each pass, and the list stores
        // its item's name, not the blueprint itself.
        for (int i = 0; i < result; i++) {
            BlueprintData data = MiscUtils.pickRandom(list);

            String itemToCreate = data.getItemToCreate().getName();

            this.result.add(itemToCreate);
        }
    }
}
