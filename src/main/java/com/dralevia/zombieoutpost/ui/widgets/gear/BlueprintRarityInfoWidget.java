/*
 * Shows the odds and count range for one blueprint rarity in a shop offer, with an icon per rarity
 * and a click that opens the rarity info dialog. setRarity swaps the icon. setData reads a random
 * blueprint payload and passes the drop chance and the min/max count to the inherited display. An
 * optional max panel, added by addMaxDisplayInfo, shows the profit of a max-level item. setData
 * refreshes that panel only when it exists, which keeps xNLabel from being used while it is still
 * null.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.RandomBlueprintPayload;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.gears.BlueprintsRarityInfoDialog;

import java.util.Locale;

public class BlueprintRarityInfoWidget extends AGearRarityInfoWidget {

    /**
     * Set only by addMaxDisplayInfo and never cleared.
     */
    protected boolean maxEnabled;

    /**
     * Null until addMaxDisplayInfo runs.
     */
    protected ILabel xNLabel;


    public boolean isMaxEnabled() {
        return maxEnabled;
    }

    public BlueprintRarityInfoWidget(GameFont titleSize, GameFont labelsSize) {
        super(titleSize, labelsSize);
        // The icon is placed by absolute position, 25 px left of the widget's origin and 30 px up.
        icon. setPosition(-25, 30);

        setOnClick(() -> {
            // Clicks before any rarity has been set do nothing, so the dialog never opens without
            // data.
            if(rarity == null) {
                return;
            }
            DialogManager.show(BlueprintsRarityInfoDialog.class).setData(rarity);
        });
    }

    /**
     * Call once, because each call builds another max panel and appends it to content. It also
     * moves infoButton into a full-size overlay at the panel's top-right corner, 20 px past the
     * right edge.
     */
    public void addMaxDisplayInfo() {
        maxEnabled = true;

        Table overlay = new Table();
        overlay.setFillParent(true);

        overlay.add(infoButton).expand().top().right().padTop(10f).padRight(-20f);

        // Placeholder text only; setMaxProfit replaces it.
        xNLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#96f094"), "x1000");
        xNLabel.setAlignment(Align.center);
        ILabel blueColumnLabel1 = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.PROFIT_ON.getKey());
        blueColumnLabel1.setAlignment(Align.center);
        blueColumnLabel1.setEllipsis(true);
        ILabel blueColumnLabel2 = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.LVL_N.getKey());
        // The level key is formatted with an empty string, so only the key's fixed text shows
        // beside the max badge.
        blueColumnLabel2.format("");

        Image maxImage = new Image(Resources.getDrawable("ui-max-badge"), Scaling.fit);

        Table patternColumn = new Table();
        // A column of eight identical pattern images runs down the left side of the panel.
        for (int i = 0; i < 8; i++) {
            patternColumn.add(new Image(Resources.getDrawable("ui-shop-gear-chest-pattern"), Scaling.fit)).row();
        }

        Table blueColumn = new Table();
        blueColumn.top().padTop(20f).defaults().expandX();
        blueColumn.add(xNLabel).colspan(2);
        blueColumn.row();
        blueColumn.add(blueColumnLabel1).width(300).colspan(2);
        blueColumn.row();
        blueColumn.add(maxImage).size(129, 66).right();
        blueColumn.add(blueColumnLabel2).left().spaceLeft(5f);

        Table blueprintMaxInfoTable = new Table();
        blueprintMaxInfoTable.add(patternColumn);
        blueprintMaxInfoTable.add(blueColumn).grow();
        blueprintMaxInfoTable.addActor(overlay);


        content.add(blueprintMaxInfoTable).width(330).padRight(30f);

    }

    /**
     * profitPct is a fraction, so 0.5 reaches getPercentBuilder as 50. addMaxDisplayInfo must have
     * run first, since xNLabel is null before that.
     */
    public void setMaxProfit(float profitPct) {
        xNLabel.setText(MiscUtils.getPercentBuilder(profitPct * 100f));
    }

    @Override
    public void setRarity(PeacefulRarity rarity) {
        super.setRarity(rarity);

        // Lower-casing with Locale.ENGLISH keeps the region name independent of the device locale;
        // EXOTIC maps to "ui-shop-blueprint-icon-exotic".
        Drawable drawable = Resources.getDrawable("ui-shop-blueprint-icon-" + rarity.name().toLowerCase(Locale.ENGLISH));
        icon.setDrawable(drawable);

        // Resizes the icon to the new drawable's preferred size, so icons of different sizes each
        // show at their natural size.
        icon.setSize(icon.getPrefWidth(), icon.getPrefHeight());
    }

    @Override
    protected String getChanceKey() {
        return I18NKeys.CHANCE_OF_RARITY_BLUEPRINT.getKey();
    }

    @Override
    protected String getNameKey() {
        return I18NKeys.N_RARITY_BLUEPRINTS.getKey();
    }

    public void setData(RandomBlueprintPayload gearBoosterShopItem) {

        int min = gearBoosterShopItem.getMinCount();
        int max = gearBoosterShopItem.getMaxCount();

        if(maxEnabled) {
            // Reads the inherited rarity field, so the profit shown is for the rarity set before
            // this call.
            setMaxProfit(API.get(GameData.class).getPcb().getMaxLevelItemProfit(rarity));
        }

        // chance of at least one drop over max rolls, in percent rounded to two decimals
        float totalChance = min >= 1 ? 100f : Math.round((float) ((1 - Math.pow(1 - gearBoosterShopItem.getProbability() / 100f, max)) * 100) * 100f) / 100f;

        // With min >= 1 a drop is certain, so the chance is 100. Otherwise, for probability 5 and
        // max 3: 1 - 0.95^3 = 0.142625, times 100 is 14.2625, and rounding to hundredths gives
        // 14.26.
        setDropChance(totalChance);

        setCount(min, max);
    }
}
