/*
 * Shows a gear item's level out of its maximum and its profit increase now versus at the maximum
 * level. Both setData overloads reduce to a rarity and a level. setProfitInfo reads the maximum
 * level and the profit percents for that rarity from the balance table held by GameData.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class PeacefulGearMaxProfitWidget extends Table {

    private final ILabel levelLabel;
    private final ILabel currentValueLabel;
    private final ILabel maxValueLabel;

    public PeacefulGearMaxProfitWidget () {
        super();

        // Its template is filled in setProfitInfo with a ready-made current/max string.
        levelLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.LEVEL_N.getKey());

        //Header
        Table headerTable = new Table();
        // Rounded only on top so it joins the bottom-rounded general table below it into one card.
        headerTable.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(ColorLibrary.PICTON_BLUE.getColor()));
        headerTable.add(levelLabel).padBottom(5);

        //Maximum profit label
        Image profitIncreaseImage = new Image(Resources.getDrawable("ui-revenue-increase-icon"), Scaling.fit);

        ILabel profitIncreaseLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#96f094"), I18NKeys.PROFIT_INCREASE.getKey());

        Image maxBadgeImage = new Image(Resources.getDrawable("ui-max-badge"), Scaling.fit);

        Table maxProfitWrapper = new Table();
        maxProfitWrapper.defaults().space(10);
        maxProfitWrapper.add(profitIncreaseImage).size(50);
        maxProfitWrapper.add(profitIncreaseLabel).padBottom(8);
        maxProfitWrapper.add(maxBadgeImage);

        //Profit value segment

        Image arrowImage = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);

        currentValueLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());

        maxValueLabel = Labels.make(GameFont.STROKED_36, Color.valueOf("#96f094"));
        Table profitValueTable = new Table();

        profitValueTable.defaults().space(40);
        profitValueTable.add(currentValueLabel).padBottom(8);
        profitValueTable.add(arrowImage);
        profitValueTable.add(maxValueLabel).padBottom(8);

        //General table

        Table generalTable = new Table();
        generalTable.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#a09891")));
        // Horizontal padding of 30 and growX defaults stretch both rows across the card width.
        generalTable.pad(10, 30, 10, 30).defaults().growX();
        generalTable.add(maxProfitWrapper);
        generalTable.row();
        generalTable.add(profitValueTable);

        //widget structure
        defaults().growX();
        add(headerTable).height(85);
        row();
        add(generalTable);

    }

    public void setData (ItemSaveData data) {
        // The level stays a float, so a fractional level reaches the profit lookup unchanged while
        // the level label truncates it.
        float level = data.getLevel();
        setProfitInfo(data.getPeacefulGearItemData().getRarity(), level);
    }

    public void setData (PeacefulGearItemData data, int level) {
        // Here the rarity comes from the passed definition rather than from save data.
        setProfitInfo(data.getRarity(), level);
    }

    private void setProfitInfo (PeacefulRarity rarity, float level) {

        PeacefulGearBalance pcb = API.get(GameData.class).getPcb();

        int maxLevel = pcb.getItemMaxLevel(rarity);
        // Stored levels are zero-based and the expression evaluates left to right, so level 3 with
        // max level 9 gives 4 and then the text 4/10; the parentheses keep max + 1 numeric instead
        // of appending 9 and 1 as 4/91.
        levelLabel.format((int)level + 1 + "/" + (maxLevel + 1));

        // Current profit uses the untruncated level and the maximum uses the top level for the
        // same rarity, so both labels compare the same item.
        float currentValue = pcb.getItemProfitPercent(rarity, level);
        float maxValue = pcb.getItemProfitPercent(rarity, maxLevel);

        currentValueLabel.setText(MiscUtils.getPercentBuilder(currentValue));

        maxValueLabel.setText(MiscUtils.getPercentBuilder(maxValue));
    }
}
