/*
 * Currency payload whose count is computed from save data on each call rather than fixed. After
 * the base payload loads, either loader reads a "scaling" child, picks a CurrencyScaling subclass
 * by its "type" id and lets that subclass read its own parameters. getCount then delegates to the
 * scaling and returns 0 if none was loaded. The formulas are min-max interpolation over global
 * level, a stepped spinner multiplier over global level, mission level times a multiplier rounded
 * up to a multiple of five, and a deprecated fixed zombie hunt amount.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;

public class ScalableCurrencyPayload extends CurrencyPayload {


    /**
     * Null until one of the loadFrom methods has run.
     */
    private CurrencyScaling scaling;

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        XmlReader.Element scalingData = element.getChildByName("scaling");
        scaling = createScaling(scalingData.getAttribute("type"));
        scaling.initFromXml(scalingData);
    }

    @Override
    public void loadFrom(JsonValue data) {
        super.loadFrom(data);

        JsonValue scalingData = data.get("scaling");

        // JSON without a "scaling" object is rejected, and the payload is included in the message.
        if(scalingData == null) {
            throw new IllegalArgumentException("Missing scaling for scalable currency payload: " + data);
        }

        scaling = createScaling(scalingData.getString("type"));
        scaling.initFromJson(scalingData);
    }

    @Override
    public int getCount() {
        if(scaling != null) {
            return scaling.calculateCount();
        }

        return 0;
    }


    /**
     * Compares type against each ScalingFormula id in turn; an unknown or null id throws. The
     * zombie hunt branch casts this.type to CustomCurrency, which relies on loadFrom having called
     * super first so that the type is already set.
     */
    public CurrencyScaling createScaling(String type) {

        if(ScalingFormula.GLOBAL_LEVEL_MIN_MAX.getId().equals(type)) {
            return new MinMaxGlobalLevelFormula();
        }
        else if(ScalingFormula.SPINNER_MULTIPLIER.getId().equals(type)) {
            return new SpinnerMultiplier();
        }
        else if(ScalingFormula.MISSION_LEVEL_MULTIPLIER.getId().equals(type)) {
            return new MissionLevelMultiplierFormula();
        }
        else if(ScalingFormula.ZOMBIE_HUNT_STAGE.getId().equals(type)) {
            ZombieHuntVariableFormula zombieHuntVariableFormula = new ZombieHuntVariableFormula();
            zombieHuntVariableFormula.setCurrency((CustomCurrency)this.type);
            return zombieHuntVariableFormula;
        }

        throw new IllegalArgumentException("Unknown type: " + type);
    }

    /**
     * Each constant's id is the string expected in the scaling "type" field.
     */
    public enum ScalingFormula {
        GLOBAL_LEVEL_MIN_MAX("minMax"),
        @Deprecated ZOMBIE_HUNT_STAGE("zombieHunt"),
        MISSION_LEVEL_MULTIPLIER("missionLevelMultiplier"),
        SPINNER_MULTIPLIER("spinnerMultiplier");

        final String id;

        public String getId() {
            return id;
        }

        ScalingFormula(String id) {
            this.id = id;
        }
    }

    /**
     * The default init methods read nothing, so a subclass overrides only the format it uses.
     */
    public abstract static class CurrencyScaling {

        public void initFromJson(JsonValue data) {
        }

        public void initFromXml(XmlReader.Element data) {

        }

        public abstract int calculateCount();
    }

    public static class MinMaxGlobalLevelFormula extends CurrencyScaling {

        /**
         * Global level bounds for the interpolation; their span, 48 - 3 = 45, is the divisor in
         * calculateCount.
         */
        private static final int MAX_LEVEL = 48, MIN_LEVEL = 3;
        private int min, max;

        @Override
        public void initFromXml(XmlReader.Element data) {
            this.min = Integer.parseInt(data.getAttribute("min"));
            this.max = Integer.parseInt(data.getAttribute("max"));
        }

        @Override
        public void initFromJson(JsonValue data) {
            this.min = data.getInt("min");
            this.max = data.getInt("max");
        }

        /**
         * At global level 3 or below it returns min, and at 48 or above it returns max. For
         * example, with min 10, max 100 and level 18: (18 - 3) / 45 = 0.333, then 10 + 90 * 0.333
         * = 40, which rounds to 40.
         */
        @Override
        public int calculateCount() {
            SaveData saveData = API.get(SaveData.class);
            int globalLevel = saveData.get().globalLevel;

            if(globalLevel <= MIN_LEVEL) {
                return min;
            }

            if(globalLevel >= MAX_LEVEL) {
                return max;
            }

            // global level 3 - 48 will correspond to 0 - 45
            float normalizedValue = (globalLevel - MIN_LEVEL) / 45f;

            return Math.round(Interpolation.linear.apply(min, max, normalizedValue));
        }
    }

    public static class ZombieHuntVariableFormula extends CurrencyScaling {

        private static final int PET_BONES_MUL = 20;
        private static final int PET_BONES_MAX = 320;
        private static final int PET_VOUCHER_MUL = 10;
        private static final int PET_VOUCHERS_MAX = 160;

        private static final int MAX_GROUP = 16;

        private CustomCurrency currency;

        public void setCurrency(CustomCurrency currency) {
            this.currency = currency;
        }

        /**
         * The result does not depend on stage: pet vouchers give 20 and pet bones give 40, both
         * below their caps, and any other currency gives 0.
         */
        @Deprecated
        @Override
        public int calculateCount() {
            switch (currency) {
                case PET_VOUCHER: {
                    return Math.min(20, PET_VOUCHERS_MAX);
                }
                case PET_BONES: {
                    return Math.min(40, PET_BONES_MAX);
                }
                default: {
                    return 0;
                }
            }
        }
    }

    public static class MissionLevelMultiplierFormula extends CurrencyScaling {

        private int multiplier;
        private int max;
        private int min;

        @Override
        public void initFromXml (XmlReader.Element data) {
            this.multiplier = Integer.parseInt(data.getAttribute("multiplier"));
            this.min = data.getInt("min", 0);
            this.max = data.getInt("max", Integer.MAX_VALUE);
        }

        @Override
        public void initFromJson (JsonValue data) {
            this.multiplier = data.getInt("multiplier");
            this.min = data.getInt("min", 0);
            this.max = data.getInt("max", Integer.MAX_VALUE);
        }

        /**
         * The reward is mission level times multiplier. A reward at or below min returns min
         * unrounded. Otherwise it is rounded up to a multiple of 5 and then capped at max, so the
         * result may not be a multiple of 5 when max is not. For example, level 7 with multiplier
         * 3 gives 21, which rounds to 25, or 20 if max is 20.
         */
        @Override
        public int calculateCount () {
            SaveData saveData = API.get(SaveData.class);
            int level = (int)saveData.get().getMissionsData().getLevel();
            int reward = level * multiplier;

            if(reward <= min) {
                return min;
            }

            // round up to the next multiple of 5
            if(reward % 5 != 0) {
                reward = reward + (5 - reward % 5);
            }

            return Math.min(reward, max);
        }
    }

    /**
     * The count is baseAmount * (globalLevel / 10 + 1) using integer division, so it steps up
     * every 10 levels. For example, base 50 at level 27 gives 50 * (2 + 1) = 150, and levels 0 to
     * 9 give base.
     */
    public static class SpinnerMultiplier extends CurrencyScaling {

        private int baseAmount;

        @Override
        public int calculateCount () {
            SaveData saveData = API.get(SaveData.class);
            int level = saveData.get().globalLevel;

            int inc = level / 10;

            return baseAmount * (inc + 1);
        }

        @Override
        public void initFromXml (XmlReader.Element data) {
            super.initFromXml(data);
            this.baseAmount = data.getInt("baseAmount");
        }

        @Override
        public void initFromJson (JsonValue data) {
            super.initFromJson(data);
            this.baseAmount = data.getInt("baseAmount");
        }
    }
}
