/*
 * Builds the upgrade dialog for the trading pass worker, with a level badge, a panel comparing the
 * current and next automation duration, an upgrade button and a wrapped info line. Each time the
 * dialog is shown, setData reads the pass level from the save data and looks up worker stats for
 * that level and the next one. The button cell then shows either the priced upgrade button or a
 * disabled maxed button. A successful purchase calls upgradeTradingPass and then setData again, so
 * the panel, price and level badge move on one step while the dialog stays open.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SubscriptionsSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.subs.TradingSubscriptionData;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.RickLevelWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.ShineWidget;

public class TradingPassWorkerUpgradeDialog extends ADialog {

    /**
     * The only cell in the button table; setData swaps its actor between upgradeButton and
     * maxedButton, which are both built once and reused.
     */
    private Cell<?> upgradeButtonCell;
    private JuicyCostButton upgradeButton;
    private JuicyTextButton maxedButton;
    private IncreaseWidget durationWidget;
    private RickLevelWidget rickWidget;
    /**
     * Assigned only in constructTitleSegment, which holds the shine decoration drawn over the
     * title bar.
     */
    private Table titleDecorationLayer;

    public TradingPassWorkerUpgradeDialog() {
        super();

        initDialogBorder();

        // Needs constructTitleSegment to have run already, or the field is still null; raising it
        // after initDialogBorder keeps the shine above whatever that call adds.
        titleDecorationLayer.toFront();
    }

    @Override
    protected Table initDialogBorder() {
        return initDialogBorder(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.BLACK));
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(ColorLibrary.WHITE.getColor());
    }

    @Override
    protected void constructContent(Table contentTable) {
        rickWidget = new RickLevelWidget();
        Table infoSegment = constructInfoSegment();
        Table buttonSegment = constructButtonSegment();
        Label bottomInfoLabel = Labels.make(GameFont.BOLD_28, I18NKeys.WORKER_UPGRADE_INFO.getKey());
        bottomInfoLabel.setWrap(true);
        bottomInfoLabel.setAlignment(Align.center);

        Image infoBgShadow = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000040")));

        // A fill-parent table added with addActor rather than as a cell, so it covers the whole
        // content area and pins the shadow image to its bottom edge without taking part in the row
        // layout.
        Table bgShadowTable = new Table();
        bgShadowTable.setFillParent(true);
        bgShadowTable.add(infoBgShadow).pad(1f).expand().fillX().bottom();

        contentTable.pad(35, 80, 80, 80);
        contentTable.defaults().spaceTop(35);

        contentTable.add(rickWidget).expand();
        contentTable.row();
        // The info panel has a fixed width of 1000 and takes any spare height through growY.
        contentTable.add(infoSegment).growY().width(1000f);
        contentTable.row();
        contentTable.add(buttonSegment);
        contentTable.row();
        contentTable.add(bottomInfoLabel).growX();

        contentTable.addActor(bgShadowTable);
    }

    private Table constructInfoSegment() {
        durationWidget = new IncreaseWidget(I18NKeys.LIMITED_TIME_EVENT.getKey(), I18NKeys.AUTOMATION_DURATION.getKey());

        Table backgroundTable = new Table();
        backgroundTable.pad(50, 25, 50, 25);
        backgroundTable.defaults().spaceTop(60).grow();
        backgroundTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bfbab7")));

        backgroundTable.add(durationWidget);

        return backgroundTable;
    }

    private Table constructButtonSegment() {
        upgradeButton = new JuicyCostButton.Builder()
                .style(OffsetButton.Style.GREEN_JUICY_50_20)
                .font(GameFont.STROKED_28)
                .additionalFont(GameFont.STROKED_28)
                .text(MiscUtils.keyToUpperCase(I18NKeys.UPGRADE.getKey()))
                .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
                .build();

        maxedButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_28, I18NKeys.MAXED.getKey());

        // Returning early when the worker is already maxed stops a second charge from a stale
        // button that has not been swapped out yet.
        upgradeButton.setOnClick(() -> {
            if (SubscriptionSystem.isTradingPassWorkerMaxed()) return;
            // The callback upgrades the pass and then calls setData, so the price and durations
            // shown are those of the new level and the button turns into the maxed one at the cap.
            API.get(ASaveData.class).performTransaction(upgradeButton.getCost(), "trading_pass_worker_upgrade", "main", () -> {
                API.get(SubscriptionSystem.class).upgradeTradingPass();
                setData();
            });
        });

        Table buttonTable = new Table();
        buttonTable.defaults().minWidth(400f).height(190f);

        upgradeButtonCell = buttonTable.add(upgradeButton);
        return buttonTable;
    }

    @Override
    protected void initTitleSegment() {
        BorderedTable newTitleSegment = new BorderedTable();
        newTitleSegment.setPressedScale(1f);
        newTitleSegment.pad(0);

        newTitleSegment.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#cd3922")));
        newTitleSegment.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER_TOP.getDrawable(Color.valueOf("#440f07")));

        titleSegment = newTitleSegment;
    }

    @Override
    protected String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.UPGRADE.getKey());
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_50;
    }

    @Override
    protected void constructTitleSegment(Table contentTable) {
        Image bgShadow = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000040")));

        Table bgShadowTable = new Table();
        bgShadowTable.setFillParent(true);

        bgShadowTable.add(bgShadow).height(20).expand().fillX().bottom().padBottom(-10);

        ShineWidget shineWidget = new ShineWidget();
        shineWidget.getLeftImage().setDrawable(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#ff614a")));
        shineWidget.getRightImage().setDrawable(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#b3301c")));

        shineWidget.getLeftShineCell().width(140).padLeft(106).padTop(30);
        shineWidget.getRightShineCell().width(260).padRight(74).padBottom(20);

        titleDecorationLayer = new Table();
        titleDecorationLayer.setFillParent(true);

        // The negative top pad lifts the layer's default cells 95 units above the bottom-aligned
        // position inside the 30-unit bottom padding.
        titleDecorationLayer.padBottom(30).defaults().expand().bottom().padTop(-95);

        titleDecorationLayer.addActor(shineWidget);

        // Super builds the normal title content first; the shadow and decoration tables are added
        // after it, so they draw over the title rather than under it.
        super.constructTitleSegment(contentTable);

        contentTable.addActor(bgShadowTable);
        contentTable.addActor(titleDecorationLayer);
    }

    @Override
    public void show() {
        super.show();

        // Refreshing after super.show means every opening shows the level that is in the save data
        // at that moment, including upgrades made elsewhere.
        setData();
    }

    private void setData() {
        SubscriptionsSaveData subsSaveData = API.get(SaveData.class).get().getSubscriptionsSaveData();

        int level = subsSaveData.getTradingPassLevel();

        TradingSubscriptionData tradingSubscriptionData = GameData.get().getSubscriptionsData().getTradingSubscriptionData();

        TradingSubscriptionData.TradingPassWorkerStats currentStats = tradingSubscriptionData.getWorkerStatsForLevel(level);
        TradingSubscriptionData.TradingPassWorkerStats nextStats = tradingSubscriptionData.getWorkerStatsForLevel(level + 1);

        // Stats hold durations in minutes, which are turned into whole seconds before formatting;
        // for example 2.5 minutes becomes 150 seconds, and any fraction of a second left after
        // multiplying by 60 is cut off by the int cast.
        durationWidget.setData(MiscUtils.formatSeconds((int) (currentStats.getAutomationDurationMins() * 60)).toString(),
                MiscUtils.formatSeconds((int) (nextStats.getAutomationDurationMins() * 60)).toString());

        // Clearing first ensures that the cell holds only one of the two buttons after the branch
        // below.
        upgradeButtonCell.clearActor();

        // When maxed, only the current duration is shown and the maxed button is disabled for
        // display. Otherwise the arrow row compares both values and the upgrade button takes the
        // next level's cost.
        if (SubscriptionSystem.isTradingPassWorkerMaxed()) {
            durationWidget.showMaxedInfoRow();
            maxedButton.visuallyDisable();
            upgradeButtonCell.setActor(maxedButton);
        } else {
            durationWidget.showInfoRow();
            upgradeButton.setCost(nextStats.getCost());
            upgradeButtonCell.setActor(upgradeButton);
        }

        // The badge shows the saved level plus one, so a saved level of 0 shows as 1.
        rickWidget.setLevel(subsSaveData.getTradingPassLevel() + 1);
    }

    /**
     * A title row above a two-column row: the description on the left and a swappable value row on
     * the right. The two value labels and the arrow are created once and moved in and out of
     * infoRowTable.
     */
    private static class IncreaseWidget extends Table {

        private final Image arrow;
        private final ILabel initialCostLabel;
        private final ILabel nextCostLabel;
        private final Table infoRowTable;

        public IncreaseWidget(String title, String desc) {
            ILabel titleLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#f4e7de"), title);
            titleLabel.setWrap(true);
            titleLabel.setAlignment(Align.center);

            ILabel descLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#49403d"), desc);
            descLabel.setWrap(true);
            descLabel.setAlignment(Align.right);

            arrow = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);
            initialCostLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e6de"));
            nextCostLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#96f094"));

            infoRowTable = new Table();
            infoRowTable.left().defaults().spaceLeft(25);

            Table infoTable = new Table();
            infoTable.add(descLabel).uniformX().growX();
            // uniformX on both cells gives the description and the value row equal column widths,
            // so the value row starts at the horizontal centre of the widget.
            infoTable.add(infoRowTable).growX().uniformX().left().spaceLeft(55);
            add(titleLabel).growX();
            row();
            add(infoTable).growX().spaceTop(15);
        }

        /**
         * Despite the parameter and label names, the dialog passes formatted durations here, not
         * costs.
         */
        private void setData(CharSequence initialCost, CharSequence nextCost) {
            initialCostLabel.setText(initialCost);
            nextCostLabel.setText(nextCost);
        }

        private void showInfoRow() {
            // clearChildren before re-adding lets setData call these methods on every refresh
            // without stacking duplicate labels.
            infoRowTable.clearChildren();
            infoRowTable.add(initialCostLabel);
            infoRowTable.add(arrow).size(59, 53);
            infoRowTable.add(nextCostLabel);
        }

        private void showMaxedInfoRow() {
            infoRowTable.clearChildren();
            // Only the current value is kept; the left pad shifts it across the space where the
            // arrow row would sit.
            infoRowTable.add(initialCostLabel).padLeft(76);
        }
    }
}
