/*
 * Describes one kind of book in the catalogue and is built from a single JSON object. The
 * constructor reads the book's identity, rarity, drop strategy and fertility flag, and builds the
 * icon path from the id. It then fills the boost lists: first the boosts granted just for owning
 * the book, then the equip effects read through the mission and trade boost registries. The icon
 * loads on the first getIcon call and is cached after that. The getters return the live Arrays, so
 * a caller that changes one changes this shared entry.
 */
package com.dralevia.zombieoutpost.data.books;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.DropStrategy;
import com.dralevia.zombieoutpost.data.HasDropStrategy;
import com.dralevia.zombieoutpost.data.game.MissionBoostsRegistry;
import com.dralevia.zombieoutpost.data.game.TradeBoostsRegistry;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.boosters.newboost.BookOwnedFertilityBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.BookOwnedProfitBooster;
import com.dralevia.zombieoutpost.logic.boosters.newboost.TradeBoost;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BookItemData implements HasDropStrategy {
    private static final Logger log = LoggerFactory.getLogger(BookItemData.class);

    private final String name;
    private final String title;
    private final String author;
    private final String iconPath;
    private final DrawRarity rarity;
    private final DropStrategy dropStrategy;
    private final boolean fertilityBooster;

    /**
     * Null until the first getIcon call, then cached; the fallback pixel is cached the same way.
     */
    private Drawable drawable;

    private final Array<IMissionBooster> equippedMissionBoosts;
    private final Array<TradeBoost> equippedTradeBoosts;
    /**
     * Boosts that apply just for owning the book, unlike the two equipped lists, which come from
     * the entry's equipEffects.
     */
    private final Array<TradeBoost> ownedTradeBoosts;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public DropStrategy getDropStrategy() {
        return dropStrategy;
    }

    public DrawRarity getRarity() {
        return rarity;
    }

    public boolean isFertilityBooster() {
        return fertilityBooster;
    }

    public Array<TradeBoost> getOwnedTradeBoosts() {
        // Returns the internal Array itself, not a copy.
        return ownedTradeBoosts;
    }

    public Array<TradeBoost> getEquippedTradeBoosts() {
        return equippedTradeBoosts;
    }

    public Array<IMissionBooster> getEquippedMissionBoosts() {
        return equippedMissionBoosts;
    }

    public BookItemData(JsonValue data) {

        // getString without a default throws if "id" is missing, so every book entry must have
        // one.
        name = data.getString("id");
        // Title and author are optional; a missing title falls back to the id.
        title = data.getString("title", name);
        author = data.getString("author", "Mira");
        // The path is built from the id, so id "fire" gives "global/items/books/ui-book-fire".
        iconPath = "global/items/books/ui-book-" + name;
        rarity = DrawRarity.fromNumber(data.getInt("rarity", 0));
        // A missing value gives ALWAYS. A given value is upper-cased with Locale.US so "always"
        // matches ALWAYS under any default locale, and a name that is not a DropStrategy constant
        // makes valueOf throw IllegalArgumentException.
        dropStrategy = DropStrategy.valueOf(
                data.getString("dropStrategy", DropStrategy.ALWAYS.name())
                        .toUpperCase(Locale.US));
        fertilityBooster = data.getBoolean("fertility", false);

        equippedMissionBoosts = new Array<>();
        equippedTradeBoosts = new Array<>();
        ownedTradeBoosts = new Array<>();

        // Owned boosts are added before the equip effects are parsed; parseEquipEffects clears
        // only the two equipped lists, so the owned boosts survive it.
        addDefaultBoosts();

        final JsonValue equipEffects = data.get("equipEffects");
        if (equipEffects != null) {
            parseEquipEffects(equipEffects);
        }
    }

    private void addDefaultBoosts() {
        if (isFertilityBooster()) {
            BookOwnedFertilityBooster ownedFertilityBooster = new BookOwnedFertilityBooster();
            ownedFertilityBooster.setBookItemData(this);
            // String.hashCode is defined by the language, so the same book name always gives the
            // same booster id across runs.
            ownedFertilityBooster.setId((name + "-owned-fertility").hashCode());
            ownedTradeBoosts.add(ownedFertilityBooster);
        }
        // Every book gets a profit booster, and flagged books also get a fertility booster, which
        // sits first in ownedTradeBoosts.
        BookOwnedProfitBooster ownedProfitBooster = new BookOwnedProfitBooster();
        ownedProfitBooster.setBookItemData(this);
        ownedProfitBooster.setId((name + "-owned-profit").hashCode());
        ownedTradeBoosts.add(ownedProfitBooster);
    }

    private void parseEquipEffects(JsonValue equip) {
        equippedMissionBoosts.clear();
        equippedTradeBoosts.clear();

        // Mission boosts come from the "global" sub-object and trade boosts from "trade".
        MissionBoostsRegistry.readGlobalBoosts(equip.get("global"), equippedMissionBoosts);
        TradeBoostsRegistry.readTradeBoosts(equip.get("trade"), equippedTradeBoosts);
    }

    public Drawable getIcon() {
        if (drawable == null) {
            // If the derived path has no drawable, an error is logged and the "ui-white-pixel"
            // drawable is cached. Since the result is stored, the error is logged once per entry,
            // not on every call.
            if (Resources.hasDrawable(iconPath)) {
                drawable = Resources.getDrawable(iconPath);
            } else {
                log.error("Missing icon for book item {}, post probably books is not uploaded", name);
                drawable = Resources.getDrawable("ui-white-pixel");
            }

        }
        return drawable;
    }

}
