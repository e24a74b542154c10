/*
 * Lays out a static piggy bank help screen made of an info text, two sample upgrade rows, a
 * caption, and a gems pile → arrow → piggy bank diagram. constructContent stacks the sections
 * built by three private helpers from top to bottom. Nothing is refreshed after construction. The
 * sample rows only display a fixed 70 SC cost and do not react to touch.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class PiggyBankExplanationDialog extends APiggyBankDialog {
    @Override
    protected void constructContent(Table table) {
        // The label wraps within the 800 px width given to its cell below.
        ILabel infoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#45515d"), I18NKeys.PIGGY_BANK_INFO.getKey());
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);

        Table exampleTables = constructExampleUpgradesTable();

        ILabel upgradeLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#45515d"), I18NKeys.BUY_UPGRADES.getKey());

        Table gemsTable = constructGemsExplanationTable();
        Image arrowImage = new Image(Resources.getDrawable("ui-gear-arrow-icon"), Scaling.fit);
        arrowImage.setOrigin(Align.center);
        Table piggybankTable = constructPiggyBankTable();

        Table explanationTable = new Table();
        // expandX on every cell spreads the three columns across the row. The two side tables are
        // bottom-aligned, so their labels line up even though their images differ in height (165
        // vs 209).
        explanationTable.defaults().expandX();
        explanationTable.add(gemsTable).expandY().bottom();
        // The middle arrow keeps its unrotated orientation, unlike the one in the gems table.
        explanationTable.add(arrowImage);
        explanationTable.add(piggybankTable).expandY().bottom();

        table.padBottom(60f).padTop(30f);
        table.add(infoLabel).width(800f);
        table.row();
        table.add(exampleTables).spaceTop(40f);
        table.row();
        table.add(upgradeLabel);
        table.row();
        table.add(explanationTable).grow().spaceTop(60f);
    }

    /**
     * Two fixed sample rows, each 670 px wide, on a bordered squircle background.
     */
    private Table constructExampleUpgradesTable() {

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#45515d")));

        ExampleUpgradeWidget firstUpgrade = new ExampleUpgradeWidget();
        // The text strings are passed as they stand to the label's setText.
        firstUpgrade.set(Resources.getDrawable("global/profile/avatars/ui-chmini-nurse"), "@1_SURVIVOR");

        ExampleUpgradeWidget secondUpgrade = new ExampleUpgradeWidget();
        secondUpgrade.set(Resources.getDrawable("ui-shop-2x-booster-icon"), "@MORE_PROFIT");

        table.pad(20f);
        table.defaults().width(670f).growY().spaceTop(15f);
        table.add(firstUpgrade);
        table.row();
        table.add(secondUpgrade);

        return table;
    }

    /**
     * Stacks a gem pile over a wrapped caption. An arrow rotated -135° sits on a fill-parent
     * overlay table at the top right, and its negative top pad lifts it above the table's top.
     */
    private Table constructGemsExplanationTable() {
        Table table = new Table();

        Image image = new Image(Resources.getDrawable("ui-gems-pile"), Scaling.fit);
        Image arrowImage = new Image(Resources.getDrawable("ui-gear-arrow-icon"), Scaling.fit);
        // Setting the origin to the centre makes the rotation below turn the image in place
        // instead of around its corner.
        arrowImage.setOrigin(Align.center);
        arrowImage.setRotation(-135);

        Table arrowTable = new Table();
        arrowTable.setFillParent(true);
        arrowTable.add(arrowImage).expand().right().top().padRight(45f).padTop(-60f);

        ILabel label = Labels.make(GameFont.BOLD_24, Color.valueOf("#45515d"), I18NKeys.GET_GEMS.getKey());
        label.setAlignment(Align.center);
        label.setWrap(true);

        table.add(image).size(195f, 165f);
        table.row();
        table.add(label).width(500f);

        table.addActor(arrowTable);

        return table;
    }

    /**
     * Stacks the piggy bank icon at 350×209 over a wrapped caption 500 px wide.
     */
    private Table constructPiggyBankTable() {
        Table table = new Table();

        Image image = new Image(Resources.getDrawable("ui-piggy-bank-mini-icon"), Scaling.fit);

        ILabel label = Labels.make(GameFont.BOLD_24, Color.valueOf("#45515d"), I18NKeys.BREAK_PIGGY_BANK.getKey());
        label.setAlignment(Align.center);
        label.setWrap(true);

        table.add(image).size(350f, 209f);
        table.row();
        table.add(label).width(500f);

        return table;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.HOW_TO_USE_UPPER.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    /**
     * Builds one sample row with an icon, a text and a green cost button fixed at 70 SC. The whole
     * table is made untouchable, so neither it nor its button reacts to input. set() fills the
     * icon and text after construction.
     */
    private static class ExampleUpgradeWidget extends Table {

        Image icon;
        ILabel upgradeInfo;

        ExampleUpgradeWidget() {
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#ddd1c7")));

            icon = new Image();
            icon.setScaling(Scaling.fit);

            upgradeInfo = Labels.make(GameFont.BOLD_24, Color.valueOf("#342e2b"));

            CostOffsetButton upgradeButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_28);
            upgradeButton.setCost(Cost.make(Currency.SC, 70));

            // Shrinks the currency icon, offset and count padding so the cost fits the 152×110
            // button.
            upgradeButton.getCurrencyViewCell().size(40f);
            upgradeButton.setIconHeight(40f);
            upgradeButton.setOffset(15f);
            upgradeButton.getCurrencyCountCell().padTop(0f).padBottom(0f);

            left();
            add(icon).size(80f).padLeft(5f);
            add(upgradeInfo).expandY().spaceLeft(30f);
            add(upgradeButton).expandX().right().padRight(15f).size(152f, 110f).padTop(10f).padBottom(10f);

            setTouchable(Touchable.disabled);
        }

        void set(Drawable drawable, String info) {
            icon.setDrawable(drawable);
            upgradeInfo.setText(info);
        }

    }
}
