/*
 * Shows a shop row for a timed double-profit booster that switches between a purchase view and an
 * active view. The constructor loads the perk data for the timer key, builds a cost button priced
 * from the shop item with the matching id, and wires its click to start that item's transaction
 * and then re-check the perk. reEvaluate asks the perk manager whether the perk is currently
 * active and picks the view from that. A finished-timer event with the same key runs the same
 * check, so the row can go back to the purchase view when the boost ends.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.pages.ShopPage;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;

public class TimedBoosterWidget extends SimpleBoosterRowWidget implements EventListener {
    private static final String BOOST_TEXT = "x2";
    private static final String ITEM_ID = "2xProfitBoost";
    private static final String TIMER_KEY = "2x-profit-shop";
    private final TimedPerkData data;
    private final TimedBoostCostButton costButton;
    private final TimerWidget timerWidget;
    private Cell<TimerWidget> timerWidgetCell;

    public TimedBoosterWidget() {
        super();
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        data = GameData.get().getTimedPerk(TIMER_KEY);

        setData(data);

        costButton = new TimedBoostCostButton();
        // Must come after data is assigned, because constructTimerWidget reads the perk's
        // duration.
        timerWidget = constructTimerWidget();

        ShopPage shopPage = GameUI.createOrGetPage(ShopPage.class);
        AShopWidget itemById = shopPage.getItemById(ITEM_ID);
        costButton.setCost(itemById.getCost());
        costButton.setOnClick(() -> {
            itemById.startTransaction();
            // Re-checks the perk right after starting the transaction, so a perk the transaction
            // has already registered shows the active view at once.
            reEvaluate();
        });
    }


    @Override
    protected void constructMiddlePart(Table middlePart) {
        progressBar = BorderedLabeledProgressBar.MAKE_SMALL_GRAY_BLUE();
        // A maximum of 1 makes the bar's progress a fraction from 0 to 1.
        progressBar.setMaxProgress(1f);

        middlePart.add(boosterTitleLabel).expandX().left();
        middlePart.row();
        middlePart.add(boosterDescriptionLabel).expandX().left();
        middlePart.row();

        // The cell is kept so the boosted view can empty it and the purchase view can put the
        // timer back.
        timerWidgetCell = middlePart.add(timerWidget);
        middlePart.row();
        progressBarCell = middlePart.add(progressBar);
    }

    private TimerWidget constructTimerWidget() {
        TimerWidget timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_24, Color.valueOf("#49403d"));
        // The cast drops any fraction, so a duration of 15.9 is shown as "15m".
        timerWidget.getCounterLabel().setText((int) data.getDuration() + "m");
        timerWidget.setTimeLeftLabel(I18NKeys.DURATION_SIMPLE.getKey());
        timerWidget.getTimeLeftLabel().setColor(Color.valueOf("#707070"));

        return timerWidget;
    }

    public void reEvaluate() {
        PerkManager perkManager = API.get(PerkManager.class);
        // The perk counts as active only while its name is a key in the manager's map of current
        // temporary perks.
        if (perkManager.getCurrentTemporaryPerks().containsKey(data.name)) {
            setBoostedView();
        } else {
            setNotBoostedView();
        }
    }

    @EventHandler
    public void onTimerFinished(TimerFinishedEvent event) {
        // Timers with any other key are ignored.
        if (event.key.equals(TIMER_KEY)) {
            reEvaluate();
        }
    }

    @Override
    public void setBoostedView() {
        // libGDX cells keep their sizing when the actor changes, so the cost button's fixed width,
        // height and padding are cleared before the boosted view is placed.
        rightSideCell.pad(0f).size(0f).space(0f);
        rightSideCell.setActor(boostedView).minWidth(262f).growY().padTop(8f).padRight(10f).padBottom(8f);
        increaseLabel.setText(BOOST_TEXT);
        enableProgressBar(true);
        // Setting a null actor empties the cell but keeps it in the table for setNotBoostedView to
        // refill.
        timerWidgetCell.setActor(null);
    }

    @Override
    public void setNotBoostedView() {
        super.setNotBoostedView();
        timerWidgetCell.setActor(timerWidget).expandX().left();
        rightSideCell.setActor(costButton).width(385f).height(177f)
            .padTop(22f).padBottom(22f).padRight(20f);
    }

    /**
     * Cost button with an activation label above a gem icon and price, whose label color follows
     * the button's enabled, unaffordable or disabled state.
     */
    private static class TimedBoostCostButton extends EasyCostButton {
        private ILabel activationLabel;

        public TimedBoostCostButton() {
            super(
                EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_15,
                GameFont.BOLD_32
            );
        }

        @Override
        protected void buildInner(Table inner) {
            // Built here because buildInner fills the button's inner table, and the state
            // overrides below recolor this label.
            activationLabel = Labels.make(GameFont.BOLD_32, I18NKeys.ACTIVATE.getKey());

            Table bottomTable = new Table();
            currencyViewCell = bottomTable.add(gemIcon);
            currencyCountCell = bottomTable.add(countLabel);

            inner.add(activationLabel);
            inner.row();
            inner.add(bottomTable);
        }


        @Override
        public void visuallyEnable() {
            super.visuallyEnable();
            activationLabel.setColor(Color.valueOf("#5e8b4a"));
        }

        @Override
        public void setUnaffordable() {
            super.setUnaffordable();
            activationLabel.setColor(Color.valueOf("#ae2525"));
        }

        @Override
        public void visuallyDisable() {
            super.visuallyDisable();
            activationLabel.setColor(Color.valueOf("#838484"));
        }

        @Override
        public float getIconSize() {
            return 60f;
        }
    }
}
