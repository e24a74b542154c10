/*
 * Shows a breakdown of profit boosts, with an overall booster state widget at the top and an
 * optional permanent-profit row. Below those come three rows for trade gear, books and herbs, and
 * an ad booster strip sits under all of them. show refreshes every widget through update and only
 * opens the dialog if BoosterManager has an entry for the profit multiplier. The dialog registers
 * itself for events when it is constructed. While shown, a booster multiplier change refreshes
 * just the overall widget, and unlocking the looting feature runs a full update. The
 * permanent-profit row stays in the layout but is collapsed to zero size when the player has not
 * used the matching offer.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.FeatureUnlockedEvent;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChestsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.HerbsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeGearFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.TotalProfitWidget;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ChestInlineOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.JuicyTotalProfitStateWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.TotalProfitAdBoosterWidget;

public class TotalProfitDialog extends AUniversalDialog implements EventListener {

    /**
     * Shared width for the three feature profit rows; the permanent-profit cell uses the same 1160
     * as a literal.
     */
    public static final int PROFIT_WIDGET_WIDTH = 1160;
    public static final int PROFIT_WIDGET_HEIGHT = 229;

    private TotalProfitAdBoosterWidget adBoosterWidget;
    private JuicyTotalProfitStateWidget totalBoosterProfitWidget;
    private TotalProfitWidget peacefulGearWidget;
    private TotalProfitWidget booksProfitWidget;
    private TotalProfitWidget herbsProfitWidget;
    private ChestInlineOfferWidget chestInlineOfferWidget;
    private PermanentProfitWidget permanentProfitWidget;
    /**
     * The cell is kept so the row's size and spacing can be changed after construction, which is
     * how the row is hidden or shown.
     */
    private Cell<PermanentProfitWidget> permanentProfitCell;

    /**
     * Offer id looked up in the player's used offers to decide whether the permanent-profit row is
     * visible.
     */
    private static final String PERMANENT_PROFIT_OFFER_ID = "des.permanent-profit-x2";
    private static final int PERMANENT_PROFIT_WIDGET_HEIGHT = 90;

    public JuicyTotalProfitStateWidget getTotalBoosterProfitWidget() {
        return totalBoosterProfitWidget;
    }

    public TotalProfitDialog() {
        makeTitleFancy();

        EventModule eventModule = API.get(EventModule.class);
        // Registration happens once per instance, so the handler methods below receive events even
        // while the dialog is hidden; each handler decides for itself whether to act.
        eventModule.registerEventListener(this);
    }

    @Override
    protected void constructContent(Table table) {
        // Created before the main content because update() calls reevaluate on it and it is added
        // as the last row under the main table.
        adBoosterWidget = new TotalProfitAdBoosterWidget();

        Table mainContentTable = constructMainContent();

        table.add(mainContentTable).grow();
        table.row();

        table.add(adBoosterWidget).growX().pad(0, 8, 8, 8).height(230f);
    }

    private Table constructMainContent() {
        totalBoosterProfitWidget = new JuicyTotalProfitStateWidget();
        peacefulGearWidget = new TotalProfitWidget();
        booksProfitWidget = new TotalProfitWidget();
        herbsProfitWidget = new TotalProfitWidget();
        permanentProfitWidget = new PermanentProfitWidget();

        Table table = new Table();
        // The default spacing of 30 applies between every row of the main content, including the
        // permanent-profit row unless that row's own spacing is cleared.
        table.pad(45, 60, 47, 60).defaults().space(30);
        table.add(totalBoosterProfitWidget).size(990, 220);
        table.row();
        permanentProfitCell = table.add(permanentProfitWidget).size(1160, PERMANENT_PROFIT_WIDGET_HEIGHT);
        table.row();
        table.add(peacefulGearWidget).size(PROFIT_WIDGET_WIDTH, PROFIT_WIDGET_HEIGHT);
        table.row();
        table.add(booksProfitWidget).size(PROFIT_WIDGET_WIDTH, PROFIT_WIDGET_HEIGHT);
        table.row();
        table.add(herbsProfitWidget).size(PROFIT_WIDGET_WIDTH, PROFIT_WIDGET_HEIGHT);

        // Called only after the widget and its cell are both assigned, because the method returns
        // early if either is still null.
        updatePermanentProfitVisibility();

        return table;
    }

    /**
     * Returns false and refreshes nothing when the detailed booster map has no array for the
     * profit multiplier key. Otherwise each feature row gets its data and colour, and setLocked is
     * applied afterwards when the matching tutorial feature is still locked.
     */
    public boolean update() {
        BoosterManager boosterManager = API.get(BoosterManager.class);
        Array<?> uiBoosterItemDataArray = boosterManager.getDetailedMap()
                .get(GameParams.PROFIT_MUL.get());
        // show depends on this false result to stay closed when no profit multiplier data exists.
        if (uiBoosterItemDataArray == null) {
            return false;
        }

        adBoosterWidget.reevaluate();
        totalBoosterProfitWidget.update();
        updatePermanentProfitVisibility();
        peacefulGearWidget.setData(TradeGearManager.getProfitIncreaseInfoData(), Color.valueOf("#c57d42"));
        // The lock check runs after setData, so a locked row still receives fresh data before it
        // is switched to its locked look.
        if (API.get(TutorialFeatureManager.class).getFeature(TradeGearFeature.class).getState() == TutorialFeatureManager.FeatureState.LOCKED) {
            peacefulGearWidget.setLocked();
        }
        booksProfitWidget.setData(BooksManager.getProfitIncreaseInfoData(), Color.valueOf("#7d563b"));
        if (API.get(TutorialFeatureManager.class).getFeature(TradeGearFeature.class).getState() == TutorialFeatureManager.FeatureState.LOCKED) {
            booksProfitWidget.setLocked();
        }
        herbsProfitWidget.setData(FarmManager.getProfitIncreaseInfoData(), Color.valueOf("#a4931e"));
        if (API.get(TutorialFeatureManager.class).getFeature(HerbsFeature.class).getState() == TutorialFeatureManager.FeatureState.LOCKED) {
            herbsProfitWidget.setLocked();
        }

        return true;
    }

    private void updatePermanentProfitVisibility() {
        // Guards calls made before constructMainContent has created the widget and cell.
        if (permanentProfitWidget == null || permanentProfitCell == null) {
            return;
        }
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        boolean hasPermanentProfit = playerData.hasUsedOffer(PERMANENT_PROFIT_OFFER_ID);
        
        permanentProfitWidget.setVisible(hasPermanentProfit);
        
        // Hiding the widget alone would still leave its cell's 90 height plus the 30 spacing.
        // Zeroing both size and space closes the gap completely, and the visible branch restores
        // them.
        if (hasPermanentProfit) {
            permanentProfitCell.size(1160, PERMANENT_PROFIT_WIDGET_HEIGHT).space(30);
        } else {
            permanentProfitCell.size(0, 0).space(0);
        }
    }

    @Override
    public void show() {
        // When update returns false the dialog is not shown at all, and no other feedback is given
        // here.
        if (update()) {
            super.show();
        }
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.TOTAL_PROFIT.getKey();
    }

    @Override
    protected ExtraContentWidget getExtraContent() {
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        // No extra content is offered while the Chests feature is locked. After it unlocks, the
        // widget is created on the first call and the same instance is returned afterwards.
        if (tutorialFeatureManager.getFeature(ChestsFeature.class).getState() == TutorialFeatureManager.FeatureState.LOCKED) {
            return null;
        }

        if (chestInlineOfferWidget == null) {
            chestInlineOfferWidget = new ChestInlineOfferWidget("legendary");
        }

        return chestInlineOfferWidget;
    }

    @EventHandler
    public void onBoosterPurchased(BoosterMultipliersUpdated event) {
        // Only the overall booster widget is refreshed, and only while the dialog is on screen;
        // the other rows wait for the next update().
        if (isShown()) {
            totalBoosterProfitWidget.update();
        }
    }

    @EventHandler
    public void onFeatureUnlockedEvent(FeatureUnlockedEvent event) {
        // Other unlocked features are ignored. A looting unlock runs the full update, which
        // refreshes the data without opening the dialog.
        if (event.getFeature().equals(UnlockFeaturePayload.Feature.LOOTING)) {
            update();
        }
    }

    public static class PermanentProfitWidget extends Table {
        public PermanentProfitWidget() {
            SpineActor spineActor = new SpineActor();
            spineActor.setFromAssetRepository("ui-power-icon");
            spineActor.playAnimation("offer-2x");
            spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            spineActor.setSpineScale(1f, 100f, 23);

            ILabel line1 = Labels.make(GameFont.STROKED_24, I18NKeys.PERMANENT_X_PROFIT.getKey());
            // The value 2 is filled into the localized permanent-profit text.
            line1.format(2);

            ILabel activeLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#8dec2f"),
                    I18NKeys.ACTIVE.getKey());

            Table activeWidget = new Table();
            activeWidget.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#00000040")));
            activeWidget.add(activeLabel);

            Table backgroundDecorationLayer = constructBackgroundDecorationLayer();

            setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#f5b441")));
            // The decoration is added as a free child rather than a cell, so it ignores the table
            // layout and uses its own absolute positions. It is added before the cells below, so
            // it is drawn behind them.
            addActor(backgroundDecorationLayer);

            // expandX on every cell spreads the icon, text and active badge across the full row
            // width.
            defaults().expandX();
            add(spineActor).size(139f, 142f).left();
            add(line1).padLeft(35);
            add(activeWidget).width(262).right().pad(15, 0, 15, 45);
        }

        /**
         * Builds six 90 by 45 half-coin images in one colour on a plain table. Coins 1, 3 and 5
         * sit at y 45, and 2, 4 and 6 sit at y 8 and are mirrored vertically. The x positions step
         * by 144 from 225 to 801, and the last coin is at 900.
         */
        private Table constructBackgroundDecorationLayer() {
            Image coin1 = new Image(Resources.getDrawable("ui-trade-sweep-pattern-coin-half",
                    Color.valueOf("#e9ab3e")));
            Image coin2 = new Image(Resources.getDrawable("ui-trade-sweep-pattern-coin-half",
                    Color.valueOf("#e9ab3e")));
            Image coin3 = new Image(Resources.getDrawable("ui-trade-sweep-pattern-coin-half",
                    Color.valueOf("#e9ab3e")));
            Image coin4 = new Image(Resources.getDrawable("ui-trade-sweep-pattern-coin-half",
                    Color.valueOf("#e9ab3e")));
            Image coin5 = new Image(Resources.getDrawable("ui-trade-sweep-pattern-coin-half",
                    Color.valueOf("#e9ab3e")));
            Image coin6 = new Image(Resources.getDrawable("ui-trade-sweep-pattern-coin-half",
                    Color.valueOf("#e9ab3e")));

            coin1.setScaling(Scaling.fit);
            coin2.setScaling(Scaling.fit);
            coin3.setScaling(Scaling.fit);
            coin4.setScaling(Scaling.fit);
            coin5.setScaling(Scaling.fit);
            coin6.setScaling(Scaling.fit);

            // The origin is set to the centre so that the vertical mirror by scaleY of -1 pivots
            // about the middle, not the bottom-left corner.
            coin2.setOrigin(Align.center);
            coin2.setScaleY(-1);
            coin4.setOrigin(Align.center);
            coin4.setScaleY(-1);
            coin6.setOrigin(Align.center);
            coin6.setScaleY(-1);

            coin1.setSize(90, 45);
            coin2.setSize(90, 45);
            coin3.setSize(90, 45);
            coin4.setSize(90, 45);
            coin5.setSize(90, 45);
            coin6.setSize(90, 45);

            coin1.setPosition(225, 45);
            coin2.setPosition(369, 8);
            coin3.setPosition(513, 45);
            coin4.setPosition(657, 8);
            coin5.setPosition(801, 45);
            coin6.setPosition(900, 8);

            Table pattern = new Table();
            pattern.addActor(coin1);
            pattern.addActor(coin2);
            pattern.addActor(coin3);
            pattern.addActor(coin4);
            pattern.addActor(coin5);
            pattern.addActor(coin6);

            return pattern;
        }
    }
}
