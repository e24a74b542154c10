/*
 * Builds one herb's static definition from a JSON node: its id, title, icon path, rarity and drop
 * strategy, plus its boost lists. Every herb gets one owned profit booster that points back at it,
 * and the equipped mission and trade boosts are read from the optional "equipEffects" node. The
 * icon is loaded on first use and cached.
 */
package com.dralevia.zombieoutpost.farm.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.DropStrategy;
import com.dralevia.zombieoutpost.data.HasDropStrategy;
import com.dralevia.zombieoutpost.data.game.MissionBoostsRegistry;
import com.dralevia.zombieoutpost.data.game.TradeBoostsRegistry;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.boosters.newboost.HerbOwnedProfitBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.TradeBoost;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Definition of one herb, built once from herbs.json the way books are built from their config.
 */
public class HerbItemData implements HasDropStrategy {
    private static final Logger log = LoggerFactory.getLogger(HerbItemData.class);

    private final String name;
    private final String title;
    private final String iconPath;
    private final DrawRarity rarity;
    private final DropStrategy dropStrategy;

    /**
     * Null until getIcon first runs; after that it always holds either the icon or the fallback.
     */
    private Drawable drawable;

    private final Array<IMissionBooster> equippedMissionBoosts = new Array<>();
    private final Array<TradeBoost> equippedTradeBoosts = new Array<>();
    private final Array<TradeBoost> ownedTradeBoosts = new Array<>();

    public HerbItemData(JsonValue data) {
        // getString with no default throws when "id" is missing, so every herb entry must have
        // one.
        name = data.getString("id");
        // When "title" is absent, the title falls back to the id.
        title = data.getString("title", name);
        // For example, id "mint" gives "global/items/herbs/ui-herb-mint".
        iconPath = "global/items/herbs/ui-herb-" + name;
        // When "rarity" is absent, 0 is passed to fromNumber.
        rarity = DrawRarity.fromNumber(data.getInt("rarity", 0));
        // Upper-casing with a fixed locale lets "always" match ALWAYS. An unknown name makes
        // valueOf throw IllegalArgumentException, and ALWAYS is used when the key is absent.
        dropStrategy = DropStrategy.valueOf(
                data.getString("dropStrategy", DropStrategy.ALWAYS.name()).toUpperCase(Locale.US));

        // Every herb gives an owned profit boost; its id is stable across runs.
        HerbOwnedProfitBooster ownedProfitBooster = new HerbOwnedProfitBooster();
        ownedProfitBooster.setHerbItemData(this);
        // String.hashCode is fully specified in Java, so the same name always gives the same id;
        // for example, "mint" hashes "mint-owned-profit".
        ownedProfitBooster.setId((name + "-owned-profit").hashCode());
        ownedTradeBoosts.add(ownedProfitBooster);

        final JsonValue equipEffects = data.get("equipEffects");
        // Without "equipEffects", both equipped boost lists stay empty.
        if (equipEffects != null) {
            MissionBoostsRegistry.readGlobalBoosts(equipEffects.get("global"), equippedMissionBoosts);
            TradeBoostsRegistry.readTradeBoosts(equipEffects.get("trade"), equippedTradeBoosts);
        }
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public DrawRarity getRarity() {
        return rarity;
    }

    @Override
    public DropStrategy getDropStrategy() {
        return dropStrategy;
    }

    public Array<TradeBoost> getOwnedTradeBoosts() {
        return ownedTradeBoosts;
    }

    public Array<TradeBoost> getEquippedTradeBoosts() {
        return equippedTradeBoosts;
    }

    public Array<IMissionBooster> getEquippedMissionBoosts() {
        return equippedMissionBoosts;
    }

    public Drawable getIcon() {
        // Loaded once and cached; a missing icon falls back to the white pixel, logged once.
        if (drawable == null) {
            if (Resources.hasDrawable(iconPath)) {
                drawable = Resources.getDrawable(iconPath);
            } else {
                log.error("Missing icon for herb item {}", name);
                // Storing the fallback in drawable stops later calls from checking and logging
                // again.
                drawable = Resources.getDrawable("ui-white-pixel");
            }
        }
        return drawable;
    }
}
