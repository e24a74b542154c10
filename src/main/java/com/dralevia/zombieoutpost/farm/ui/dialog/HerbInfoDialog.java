/*
 * Builds the dialog's widgets once in constructContent and fills them on each setData or
 * setGameData call, both of which store a herb and its definition and then run refresh. refresh
 * takes the owned branch when a Herb is stored, showing level, the bonus from
 * FarmManager.getOwnedBonus and an equip or unequip label. Otherwise it takes the preview branch,
 * which hides level and equip and derives the bonus from the per-rarity profit in the farm config.
 * toggleEquip changes the loadout through the loadout manager and then closes the dialog instead
 * of redrawing it.
 */
package com.dralevia.zombieoutpost.farm.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.RarityBadge;
import com.dralevia.zombieoutpost.ui.widgets.containers.HerbContainer;

/**
 * Shows one herb, either owned (setData with the saved Herb, with its level, owned bonus and an
 * equip toggle) or as a preview (setGameData with the definition only).
 */
public class HerbInfoDialog extends AUniversalDialog {

    private HerbContainer herbContainer;
    private RarityBadge rarityBadge;
    private ILabel levelLabel;
    private ILabel ownedBonusLabel;
    private JuicyTextButton equipButton;

    private Herb herb;
    private HerbItemData gameData;

    @Override
    protected void constructContent(Table contentTable) {
        herbContainer = new HerbContainer();
        rarityBadge = new RarityBadge();
        levelLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#f4e7de"), I18NKeys.LEVEL_N.getKey());
        ILabel ownedTitle = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.OWNED_EFFECT.getKey());
        // The bonus label uses the global-profit-percent key as a template, filled by format in
        // refresh.
        ownedBonusLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#8ceb2f"), I18NKeys.GLOBAL_PROFIT_PERCENT.getKey());
        ownedBonusLabel.setAlignment(Align.center);

        equipButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_20, GameFont.STROKED_36, I18NKeys.EQUIP.getKey());
        // The method reference is bound to this dialog, so the button always acts on whichever
        // herb was stored last.
        equipButton.setOnClick(this::toggleEquip);

        contentTable.pad(60f, 100f, 60f, 100f);
        contentTable.defaults().space(30f);
        contentTable.add(herbContainer).size(265f, 272f);
        contentTable.row();
        contentTable.add(rarityBadge).minWidth(270f).height(91f);
        contentTable.row();
        contentTable.add(levelLabel);
        contentTable.row();
        contentTable.add(ownedTitle);
        contentTable.row();
        contentTable.add(ownedBonusLabel);
        contentTable.row();
        contentTable.add(equipButton).size(320f, 150f);
    }

    /**
     * An owned herb: its definition is looked up by name.
     */
    public void setData(Herb herb) {
        this.herb = herb;
        // A null herb clears both fields; refresh then returns early, so the widgets keep whatever
        // they showed before.
        this.gameData = herb == null ? null : FarmManager.getItemData(herb.getName());
        refresh();
    }

    /**
     * A definition only (herb not owned, or shown from a reward).
     */
    public void setGameData(HerbItemData gameData) {
        // Clearing herb sends refresh into the preview branch and turns toggleEquip into a no-op.
        this.herb = null;
        this.gameData = gameData;
        refresh();
    }

    private void refresh() {
        // Both branches need the definition for the title and rarity badge; without it nothing is
        // updated at all.
        if (gameData == null) return;
        setTitle(gameData.getTitle());
        rarityBadge.setRarityStyle(gameData.getRarity().getStyle());
        if (herb != null) {
            herbContainer.setData(herb);
            // Made visible again because an earlier preview may have hidden it on this reused
            // dialog.
            levelLabel.setVisible(true);
            levelLabel.format(String.valueOf(herb.getLevel()));
            ownedBonusLabel.format(MiscUtils.formatPercent(FarmManager.getOwnedBonus(herb), true, true));
            equipButton.setVisible(true);
            // The label reflects equip state at refresh time; since toggleEquip hides the dialog,
            // the label is rebuilt on the next setData rather than after the toggle.
            equipButton.setText(FarmManager.isEquipped(herb) ? I18NKeys.UNEQUIP.getKey() : I18NKeys.EQUIP.getKey());
        } else {
            herbContainer.setGameData(gameData);
            levelLabel.setVisible(false);
            // Config profits are whole percent numbers divided by 100 before formatting, so a
            // rarity entry of 5 becomes 0.05; a rarity missing from the map falls back to 0.
            ownedBonusLabel.format(MiscUtils.formatPercent(
                    FarmManager.getConfig().getProfitPerRarity().get(gameData.getRarity(), 0f) / 100f, true, true));
            equipButton.setVisible(false);
        }
    }

    private void toggleEquip() {
        // Preview mode holds no owned herb, so there is nothing to equip or unequip.
        if (herb == null) return;
        if (FarmManager.isEquipped(herb)) {
            FarmManager.get().getLoadoutManager().unequip(herb);
        } else {
            FarmManager.get().getLoadoutManager().equip(herb);
        }
        // Closes right after the change so the stale equip label is never shown.
        hide();
    }
}
