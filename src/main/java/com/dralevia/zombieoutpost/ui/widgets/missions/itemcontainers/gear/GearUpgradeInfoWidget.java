/*
 * Builds a two-row panel that previews a gear item's upgrade. The top row shows the rarity name
 * and the level before and after the upgrade. The bottom row shows the profit percent before and
 * after, with the gain beside it. The constructor builds both rows and keeps the changing labels
 * in fields, so any setter works only after construction. setFromItem fills every label from saved
 * item data and the balance held by GameData, while setRarity can also be called on its own.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;

public class GearUpgradeInfoWidget extends Table {
    private ILabel rarityLabel;
    private ILabel beforeUpgradeLevelLabel;
    private ILabel afterUpgradeLevelLabel;
    private ILabel beforeUpgradeProfitLabel;
    private ILabel afterUpgradeProfitLabel;
    private ILabel plusFromCurrentLabel;

    public GearUpgradeInfoWidget() {
        setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#75706b")));

        Table topRow = constructTopRow();
        Table bottomRow = constructBottomRow();

        padLeft(23);
        // Each row fills its cell and hugs the left edge, so the two separately laid-out rows
        // start at the same x.
        defaults().expand().left();

        add(topRow);
        row();
        add(bottomRow);
    }

    private Table constructTopRow() {
        Table table = new Table();

        ILabel levelLabel = makeLabel(GameFont.STROKED_28, I18NKeys.LEVEL_CAMEL.getKey());
        rarityLabel = makeLabel(GameFont.STROKED_28, null);
        beforeUpgradeLevelLabel = makeLabel(GameFont.STROKED_28, null);
        afterUpgradeLevelLabel = makeLabel(GameFont.STROKED_28, null);

        Image arrow = new Image(Resources.getDrawable("ui/icons/ui-stat-up-arrow"));

        // The bottom row's first cell has the same 175 minimum width; because the rows are
        // separate tables, this is what keeps their columns lined up.
        table.add(rarityLabel).minWidth(175f);
        table.add(levelLabel);
        table.add(beforeUpgradeLevelLabel);
        table.add(arrow).padTop(12).spaceLeft(10).size(60, 51);
        table.add(afterUpgradeLevelLabel).spaceLeft(10);

        return table;
    }

    private Table constructBottomRow() {
        Table table = new Table();

        Image arrow = new Image(Resources.getDrawable("ui/icons/ui-stat-up-arrow"));

        plusFromCurrentLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#95ef93"));
        // Starts with the localized template; setProfitPercents formats the current value into it,
        // while the after label gets plain text.
        beforeUpgradeProfitLabel = makeLabel(GameFont.STROKED_24, I18NKeys.ALL_PROFIT_N_PERCENT.getKey());
        afterUpgradeProfitLabel = makeLabel(GameFont.STROKED_24, null);

        table.add(plusFromCurrentLabel).minWidth(175f);
        table.add(beforeUpgradeProfitLabel);
        table.add(arrow).padTop(8).spaceLeft(10).size(60, 51);
        table.add(afterUpgradeProfitLabel).spaceLeft(10);

        return table;
    }

    private ILabel makeLabel(GameFont gameFont, String text) {
        return Labels.make(gameFont, ColorLibrary.WHITE.getColor(), text);
    }

    public void setRarity(Rarity rarity) {
        rarityLabel.setColor(ColorLibrary.RarityStyle.getTextColor(rarity));
        rarityLabel.setText(MRarity.getTitle(rarity));
    }

    public void setFromItem(ItemSaveData itemData) {
        Rarity rarity = itemData.getPeacefulGearItemData().getRarity();
        // The stored level is a float and is truncated by the casts below, so 2.7 is treated as
        // level 2.
        float level = itemData.getLevel();

        setRarity(rarity);
        setStartingLevel((int) level);
        PeacefulGearBalance pcb = GameData.get().getPcb();
        // Profit is looked up for the current level and for the next one, e.g. level 2 gives the
        // percents for levels 2 and 3.
        setProfitPercents(pcb.getItemProfitPercent(rarity, (int) level), pcb.getItemProfitPercent(rarity, (int) level + 1));
    }

    /**
     * Stored levels are shown one higher, so level 2 displays "3" before the arrow and "4" after
     * it.
     */
    private void setStartingLevel(int level) {
        beforeUpgradeLevelLabel.setText(level + 1);
        afterUpgradeLevelLabel.setText(level + 2);
    }

    private void setProfitPercents(int currentProfit, int possibleProfit) {
        beforeUpgradeProfitLabel.format(currentProfit);
        afterUpgradeProfitLabel.setText(MiscUtils.append(possibleProfit, "%"));
        // The gain is the difference of the two lookups: current 10 and possible 15 give "+5%".
        plusFromCurrentLabel.setText(MiscUtils.append("+", (possibleProfit - currentProfit), "%"));
    }
}
