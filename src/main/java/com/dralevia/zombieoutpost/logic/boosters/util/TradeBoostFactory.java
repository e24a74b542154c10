/*
 * Maps a boost type string read from JSON to a TradeBoost subclass and builds configured instances
 * of it. The constructor fills a lookup table once; generate then reads the "type" field, picks
 * the class, creates it by reflection, gives it a numeric id and lets it read its own settings
 * from the same JSON node. Reflection failures come back as an unchecked RuntimeException, and so
 * does an unknown type.
 */
package com.dralevia.zombieoutpost.logic.boosters.util;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.zombieoutpost.logic.boosters.newboost.AfkBraveCoinBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.AfkSoftCurrencyBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.CustomerSpeedBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.FertilityTradeBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.InstantChanceBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.PerfectChanceBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.PerkDiscountBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.ProductionSpeedBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.ProfitPerWorkerBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.QuestCoinBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.RescueStatBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.ScavengerCoinBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.TipAmountBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.TradeBoost;
import com.dralevia.zombieoutpost.logic.boosters.newboost.WorkerSpeedBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.ZombieTapProfitBooster;

public class TradeBoostFactory {

    /**
     * Lookup from the JSON "type" string to the class to create. ObjectMap.put replaces an earlier
     * entry, so if a key were registered twice the later class would win.
     */
    private final ObjectMap<String, Class<? extends TradeBoost>> map = new ObjectMap<>();

    public TradeBoostFactory() {
        register("instant_item", InstantChanceBooster.class);
        register("perfect_item", PerfectChanceBooster.class);
        register("worker_speed", WorkerSpeedBooster.class);
        register("customer_speed", CustomerSpeedBooster.class);
        register("tip_amount", TipAmountBooster.class);
        // "tip_amount" and "tips_amount" both lead to TipAmountBooster, so data using either
        // spelling loads the same boost.
        register("tips_amount", TipAmountBooster.class);
        register("perk_discount", PerkDiscountBooster.class);
        register("rescue_stat", RescueStatBooster.class);
        register("zombie_tap", ZombieTapProfitBooster.class);
        register("quest_sc", QuestCoinBooster.class);
        register("profit_per_worker", ProfitPerWorkerBooster.class);
        register("production_speed", ProductionSpeedBooster.class);
        register("afk_sc", AfkSoftCurrencyBooster.class);
        register("afk_bc", AfkBraveCoinBooster.class);
        register("scavenger_coins", ScavengerCoinBooster.class);
        register("fertility", FertilityTradeBooster.class);
    }

    /**
     * Instances are made with ClassReflection.newInstance, so every registered class needs a
     * no-argument constructor that reflection can reach.
     */
    public TradeBoost generate(JsonValue data) {
        try {
            // JsonValue.getString without a default throws IllegalArgumentException when the field
            // is absent; that exception isn't a ReflectionException, so it escapes the catch below
            // unchanged.
            String type = data.getString("type");
            Class<? extends TradeBoost> clazz = map.get(type);
            if (clazz == null) {
                throw new RuntimeException("Unknown trade boost type: " + type);
            }
            TradeBoost boost = ClassReflection.newInstance(clazz);
            // The id is the hashCode of "id", or of the type when "id" is missing. For example,
            // two entries of type "afk_sc" that have no "id" get the same id.
            boost.setId(data.getString("id", type).hashCode());
            // load runs after setId, so the boost already has its id while it reads its settings.
            boost.load(data);
            return boost;
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }
    }

    private void register(String type, Class<? extends TradeBoost> clazz) {
        map.put(type, clazz);
    }
}
