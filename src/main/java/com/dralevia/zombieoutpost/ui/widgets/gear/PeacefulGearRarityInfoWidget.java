/*
 * Shows one peaceful-gear rarity as a row with an icon, a drop chance and an item count. The row
 * is filled either directly through setRarity or from an undecided shop payload through setData.
 * setData works out the chance and count from the payload's fixed and additional item figures,
 * then passes them to the base widget's setters. Clicking the row opens the trade-gear rarity info
 * dialog for the current rarity.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.gears.TradeGearsRarityInfoDialog;

import java.util.Locale;

public class PeacefulGearRarityInfoWidget extends AGearRarityInfoWidget {

    public PeacefulGearRarityInfoWidget(GameFont font, GameFont secondFont) {
        super(font, secondFont);
        setOnClick(() -> {
            // The click can arrive before any rarity has been set, so the handler does nothing
            // until setRarity or setData has run.
            if (rarity == null) return;

            DialogManager.show(TradeGearsRarityInfoDialog.class).setData(rarity);
        });
        icon.setY(-7);
    }

    @Override
    public void setRarity(PeacefulRarity rarity) {
        super.setRarity(rarity);
        // The card drawable name comes from the enum name lowercased with a fixed English locale,
        // so device locale rules cannot change the letters.
        icon.setDrawable(Resources.getDrawable("ui-shop-gear-item-card-" + rarity.name().toLowerCase(Locale.ENGLISH)));
        // Resizing to the new drawable's preferred size keeps the icon from holding on to the
        // previous card's dimensions.
        icon.setSize(icon.getPrefWidth(), icon.getPrefHeight());
    }

    @Override
    protected String getChanceKey() {
        return I18NKeys.CHANCE_OF_RARITY_GEAR.getKey();
    }

    @Override
    protected String getNameKey() {
        return I18NKeys.N_RARITY_GEARS.getKey();
    }

    public void setData(UndecidedItemPayload undecidedItemPayload) {
        String exactItemFilter = undecidedItemPayload.getExactItemFilter();
        // A payload that names one exact consumable item stops here and leaves the widget's
        // earlier contents unchanged.
        if (undecidedItemPayload.getExactItemFilter() != null) {
            PeacefulGearItemData peacefulGearItemData =
                    GameData.get().getItemMap().get(exactItemFilter);
            if (peacefulGearItemData.isConsumable()) {
                // what info i can extract here ?
                return;
            }
        }

        setRarity(undecidedItemPayload.getRarityFilter());

        float chance;
        // With no guaranteed items, the chance is the probability times the extra-item count,
        // capped at 100. A probability of 0.3 with 2 extras gives 60; with 5 extras it gives 150,
        // which becomes 100.
        if (undecidedItemPayload.getFixedItemCount() < 1) {
            float additionalItemsProbability = undecidedItemPayload.getAdditionalItemsProbability();
            chance = 100 * additionalItemsProbability * undecidedItemPayload.getAdditionalItemCount();
            if (chance > 100) chance = 100;
        } else {
            chance = 100;
        }
        setDropChance(chance);

        // A payload filtered to an exact item shows its fixed count alone. Otherwise the count
        // shows a range from count to count plus extras, so count 2 with 3 extras shows 2 to 5.
        if (exactItemFilter == null) {
            setCount(undecidedItemPayload.getCount(), undecidedItemPayload.getCount() + undecidedItemPayload.getAdditionalItemCount());
        } else {
            setCount(undecidedItemPayload.getFixedItemCount());
        }


    }
}
