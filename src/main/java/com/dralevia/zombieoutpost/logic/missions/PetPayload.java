/*
 * Describes a pet reward read from XML: a rarity range, optional per-rarity weights, an optional
 * fixed pet name, a count and a pet type. silentGrant rolls a rarity, picks a pet that matches the
 * rarity and type, or the named pet, records the result and passes it to MissionsManager. The
 * infoWeights array exposes the chance of each rarity for display, and getIcon prefers the rolled
 * pet, then the fixed pet, then the base icon.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MissionGameData;
import com.dralevia.zombieoutpost.data.missions.PetItemData;

public class PetPayload extends ARewardPayload {

    private int minRarity = 0;
    private int maxRarity = 0;

    private String name;
    private int count;
    private PetItemData.PetType petType;

    /**
     * Relative weights parsed from the "weights" attribute; entry i applies to rarity minRarity +
     * i.
     */
    private float[] weights;

    /**
     * Set by silentGrant to the rarity that was actually rolled.
     */
    private int rarity;
    private String result;
    /**
     * Display weights indexed by rarity number itself, not offset from minRarity.
     */
    private float[] infoWeights;

    /**
     * Static scratch list shared by all instances and refilled by filterPetsForDrop on each grant.
     */
    private static Array<PetItemData> tempPickArray = new Array<>();


    public int getMinRarity() {
        return minRarity;
    }

    public int getMaxRarity() {
        return maxRarity;
    }

    public int getRarity() {
        return rarity;
    }

    public void setRarity(int rarity) {
        this.rarity = rarity;
    }

    public float[] getWeights() {
        return weights;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        // A single number such as "3" fixes the rarity, while "2-4" gives the range 2 to 4.
        String rarityFilter = element.getAttribute("rarityFilter");
        String[] s = rarityFilter.split("-");
        int len = s.length;

        switch (len) {
            case 0: {
                throw new GdxRuntimeException("Wrong xml formatting at: " + rarityFilter);
            }
            case 1: {
                minRarity = Integer.parseInt(s[0]);
                maxRarity = Integer.parseInt(s[0]);
                break;
            }
            case 2: {
                minRarity = Integer.parseInt(s[0]);
                maxRarity = Integer.parseInt(s[1]);
                break;
            }
        }

        name = element.get("name", null);
        count = element.getInt("count", 1);
        petType = PetItemData.PetType.valueOf(element.getAttribute("type", "BASIC"));

        String weightsStr = element.getAttribute("weights", null);

        if (weightsStr != null) {
            String[] s1 = weightsStr.split(",");
            weights = new float[s1.length];

            for (int i = 0; i < s1.length; i++) {
                float w = Float.parseFloat(s1[i]);
                weights[i] = w;
            }
        }

        // Sized to twice the number of rarities, so rarity numbers used as indexes must stay below
        // that length.
        infoWeights = new float[Rarity.values().length * 2];

        for (int i = minRarity; i <= maxRarity; i++) {
           if (weights == null || weights.length == 0) {
                // Without weights the chance is split evenly, for example range 1 to 3 gives 100 /
                // 3, about 33.33, to each.
                infoWeights[i] = 100f / (maxRarity - minRarity + 1);
           } else {
               // With weights "50,30,20" and range 2 to 4, infoWeights[2]=50, [3]=30 and [4]=20,
               // so the list needs at least as many entries as rarities in the range.
               infoWeights[i] = weights[i - minRarity];
           }
        }

    }
    @Override
    public void silentGrant() {
        int rarity;
        if (weights == null) {
            rarity = MathUtils.random(minRarity, maxRarity);
        } else {
            // The picked index is an offset into the range, so with minRarity 2 an index of 1
            // yields rarity 3.
            int index = MiscUtils.pickWeighted(weights);
            rarity = minRarity + index;
        }

        PetItemData pid;
        if (name == null) {
            // Random drops choose among pets that match both the rolled rarity and the pet type; a
            // fixed name ignores the type.
            MissionGameData.filterPetsForDrop(tempPickArray, rarity, petType);
            pid = MiscUtils.pickRandom(tempPickArray);
        } else {
            ObjectMap<String, PetItemData> petsMap = GameData.get().getMissionGameData().getPetsMap();
            pid = petsMap.get(name);
        }
        // Stores the chosen pet's name so getIcon can show the actual pet once the reward has been
        // granted.
        result = pid.getName();
        this.rarity = rarity;

        MissionsManager missionsManager = API.get(MissionsManager.class);

        missionsManager.addPet(pid, rarity);

    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Drawable getIcon() {
        ObjectMap<String, PetItemData> petsMap = GameData.get().getMissionGameData().getPetsMap();

        if (result != null) {
            return petsMap.get(result).getIcon();
        } else {
            if (name != null) {
                return petsMap.get(name).getIcon();
            } else {
                return super.getIcon();
            }
        }
    }

    @Override
    public String getMiniText() {
        return null;
    }

    /**
     * Only runs the animation callback; the pet itself is added in silentGrant.
     */
    @Override
    public void grantReward(Runnable animPlayCallback) {
        animPlayCallback.run();
    }

    /**
     * Returns the per-rarity chances built in loadFrom, indexed by rarity number.
     */
    public float[] getRarityWeights() {
        return infoWeights;
    }
}
