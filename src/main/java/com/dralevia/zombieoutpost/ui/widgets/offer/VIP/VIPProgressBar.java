/*
 * Draws a VIP progress bar that shows how far the player's total USD purchases have moved from the
 * price of the current VIP level toward the price of the next one. A diamond badge holding the
 * next level number hangs off the bar's right end. The constructor sets up the base bar's fill,
 * background, border, shine and label, and turns off automatic label updates. That leaves
 * setLevels to write the "current/max" text itself through setTextProgress. Once the next level
 * reaches the configured maximum, the badge switches to a bold max text and the bar is drawn full.
 */
package com.dralevia.zombieoutpost.ui.widgets.offer.VIP;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.offers.VIPManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class VIPProgressBar extends UniversalProgressBar {

    /**
     * Badge text: the next level number, or the max key once the cap is reached; it is drawn over
     * the diamond icon.
     */
    private final ILabel rightBoundLabel = Labels.make(GameFont.STROKED_28);

    private final Table rightProgressTable;

    public VIPProgressBar() {
        super(new UniversalProgressBar.Builder(Squircle.SQUIRCLE_35.getRegionName(), Color.valueOf("#b66ffd"))
                .background(Squircle.SQUIRCLE_35.getRegionName(), Color.valueOf("#f4e7de"))
                .border(Squircle.SQUIRCLE_35_BORDER.getRegionName(), Color.valueOf("#3e3224"))
                .label(Labels.make(GameFont.STROKED_20, ColorLibrary.DARK_GRAY.getColor()))
                .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
                .labelPad(0 , 0, 10, 0)
                .updateLabelAutomatically(false));

        rightBoundLabel.setAlignment(Align.center);

        rightProgressTable = makeLevelChangeTable(rightBoundLabel);

        Table table = new Table();
        table.setFillParent(true);
        // The negative right pad pushes the badge 55 units past the bar's right edge, so the
        // diamond overlaps the bar's end.
        table.add(rightProgressTable).expandX().right().padRight(-55);

        addActor(table);
    }



    /**
     * Stacks the label on a 120x120 diamond by adding a fill-parent table as a plain child actor
     * rather than a cell; padBottom(16) lifts the text within the icon.
     */
    private Table makeLevelChangeTable(ILabel levelLabel) {
        Table levelTable = new Table();
        Image diamond = new Image(Resources.getDrawable("ui-shop-vip-diamond-icon"), Scaling.fit);

        // level label is overlaid on top of the diamond icon
        Table labelsTable = new Table();
        labelsTable.setFillParent(true);
        labelsTable.add(levelLabel).padBottom(16f).padRight(0).grow();

        levelTable.add(diamond).size(120, 120);
        levelTable.addActor(labelsTable);
        return levelTable;
    }

    /**
     * currentLevel and nextLevel select the two level prices that bound the bar; the player's
     * total purchase amount sets the fill between them.
     */
    public void setLevels (int currentLevel, int nextLevel) {
        int maxLevel = GameData.get().getVipOfferGameData().getMaxLevel();
        // At or past the max level, no price lookups are made: the badge gets a bold style and the
        // max key, and the bar is set to 1 of 1 so it reads full.
        if(nextLevel >= maxLevel) {
            Resources resources = API.get(Resources.class);
            Label.LabelStyle labelStyle = resources.getLabelStyle(GameFont.BOLD_20.getFontName());
            rightBoundLabel.setStyle(labelStyle);
            rightBoundLabel.setText(I18NKeys.MAX_UPPERCASE.getKey());
            setMaxProgress(1);
            setCurrentProgress(1);
            return;
        }

        rightBoundLabel.setText(nextLevel);
        float totalDepositedAmount = API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getPurchaseAmountUSD();

        float levelMinCost = GameData.get().getVipOfferGameData().getPriceForLevel(currentLevel);
        float levelMaxCost = GameData.get().getVipOfferGameData().getPriceForLevel(nextLevel);

        // The bar range is fixed at 50 units, and the share of the level's price span already paid
        // is scaled into it. Example: level prices 100 and 200 with 150 spent give difference 100,
        // 50 spent within the level, a fraction of 0.5 and a current progress of 25 out of 50.
        float maxProgressAmount = 50;
        float difference = levelMaxCost - levelMinCost;
        float depositsInCurrentLevel = totalDepositedAmount - levelMinCost;
        float percentageProgress = depositsInCurrentLevel / difference;

        setMaxProgress(maxProgressAmount);
        setCurrentProgress(maxProgressAmount * percentageProgress);

        // Decimals are kept unless the total is within 0.1 of the next price. The shown current
        // amount is capped at levelMaxCost, so spending 230 against a 200 target displays 200/200.
        boolean showCurrentProgressDecimal =  Math.abs(totalDepositedAmount - levelMaxCost) > 0.1f;
        String currentCost = UIUtils.USDToLocal(Math.min(totalDepositedAmount, levelMaxCost), VIPManager.RATE, showCurrentProgressDecimal);
        String maxCost = UIUtils.USDToLocal(levelMaxCost, VIPManager.RATE);

        String progressVal = currentCost + VIPManager.CURRENCY_SYMBOL;
        String maxVal = maxCost + VIPManager.CURRENCY_SYMBOL;

        setTextProgress(progressVal, maxVal);
    }

    /**
     * Joins the two strings as "progress/max" and forces the label white, overriding the dark gray
     * given in the builder.
     */
    public void setTextProgress (String progressValTable, String maxVal) {
        getLabel().setText(MiscUtils.append(progressValTable, "/", maxVal));
        getLabel().setColor(ColorLibrary.WHITE.getColor());
    }
}
