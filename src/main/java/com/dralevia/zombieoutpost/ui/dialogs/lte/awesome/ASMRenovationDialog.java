/*
 * Shows a confirmation dialog for renovating one ASM station. setData binds a station index, fills
 * the level labels and two before/after stat rows from the station's data, then calls
 * updateMissingCurrencyState to decide which action button to show. When cards or upgrade currency
 * are short, the dialog lists the shortfall and swaps in a gem-priced button that buys the
 * difference through SaveData and then renovates. Otherwise the plain button renovates directly.
 * The bound index is shared by every handler, and hide resets it to -1 so clicks after closing do
 * nothing.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteState;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ASMStationData;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.TextIconWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation.ASMBasicRenovationSlotInfoWidget;

public class ASMRenovationDialog extends ADialog {

    private ASMBasicRenovationSlotInfoWidget slotInfoWidget;

    private ILabel currentLevelLabel;
    private ILabel nextLevelLabel;

    private ASMRenovateUpgradeRowWidget coinsUpgradeRow;
    private ASMRenovateUpgradeRowWidget durationUpgradeRow;

    /**
     * Holds the buy-missing segment; it sits in missingCurrencyCell only while something is short,
     * and the cell is emptied otherwise.
     */
    private Table missingCurrencyTable;
    private Cell<?> missingCurrencyCell;

    /**
     * Both renovate buttons share renovateButtonCell: the plain one when owned resources suffice,
     * the cost one when gems must cover a shortfall.
     */
    private TextOffsetButton renovateButton;
    private CostOffsetButton renovateCostButton;

    /**
     * Position of the bound station in the state's station list; -1 means no station is bound,
     * which both click paths check before acting.
     */
    private int index = -1;

    public ASMRenovationDialog() {
        initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#807065")));
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_RENOVATE.getKey();
    }

    @Override
    protected void constructContent(Table contentTable) {
        slotInfoWidget = new ASMBasicRenovationSlotInfoWidget();
        slotInfoWidget.getIconCell().pad(50);

        // Both level labels use the LV_N key and get their number through format in setData.
        currentLevelLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#433837"), I18NKeys.LV_N.getKey());

        Image arrowImage = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);

        nextLevelLabel = Labels.make(GameFont.STROKED_36, Color.valueOf("#99f396"), I18NKeys.LV_N.getKey());

        Table statsTable = new Table();
        statsTable.defaults().space(13f);
        statsTable.add(slotInfoWidget).size(280);
        statsTable.add(currentLevelLabel).expandX();
        statsTable.add(arrowImage);
        statsTable.add(nextLevelLabel).expandX();

        coinsUpgradeRow = new ASMRenovateUpgradeRowWidget(Currency.SC.getDrawable());
        durationUpgradeRow = new ASMRenovateUpgradeRowWidget(Resources.getDrawable("ui-time-icon-big"));

        missingCurrencyTable = constructMissingCurrencySegment();

        Table topPartContainer = new Table();
        topPartContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));

        // These defaults apply to every row added below, so each stat row grows to the container's
        // width with 30 units of spacing.
        topPartContainer.pad(50, 70, 40, 70).defaults().space(30).growX();

        topPartContainer.add(statsTable);
        topPartContainer.row();
        topPartContainer.add(coinsUpgradeRow);
        topPartContainer.row();
        topPartContainer.add(durationUpgradeRow);
        topPartContainer.row();

        // An empty cell reserved below the stat rows; updateMissingCurrencyState puts the
        // missing-currency table here or clears it.
        missingCurrencyCell = topPartContainer.add().growX();


        renovateButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_15, GameFont.BOLD_36, I18NKeys.RENOVATE.getKey());
        renovateButton.setTextColorAsBackground();
        // performRenovation returns early if no station is bound.
        renovateButton.setOnClick(this::performRenovation);

        // Its cost and click handler are set on every updateMissingCurrencyState call, not here.
        renovateCostButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_15, GameFont.BOLD_36);

        TextOffsetButton cancelButton = new TextOffsetButton(OffsetButton.Style.RED_PASTEL_35_15, GameFont.BOLD_36, I18NKeys.NO_WAY.getKey());
        cancelButton.setEnabledLabelColor(Color.valueOf("#a92a2f"));
        cancelButton.setOnClick(this::hide);

        Table buttonsTable = new Table();
        buttonsTable.defaults().space(60).minWidth(350).height(180);
        buttonsTable.add(cancelButton);
        // Left empty here; updateMissingCurrencyState fills it with either the plain or the cost
        // button, so no renovate button shows until setData runs.
        renovateButtonCell = buttonsTable.add();


        contentTable.pad(5, 70, 60, 70);
        contentTable.add(topPartContainer).grow();
        contentTable.row();
        contentTable.add(buttonsTable).growX().spaceTop(60);
    }

    private Cell<?> renovateButtonCell;

    private TextIconWidget cardsWidget;
    private TextIconWidget ucWidget;

    /**
     * Builds the label and container shown for a shortfall, and assigns
     * missingCurrenciesContainer, cardsWidget and ucWidget as a side effect; those fields stay
     * null until this runs.
     */
    private Table constructMissingCurrencySegment() {
        ILabel label = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.BUY_MISSING.getKey());


        missingCurrenciesContainer = new Table();
        missingCurrenciesContainer.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#76706a")));
        missingCurrenciesContainer.padTop(20).padBottom(20)
                .defaults().space(10);

        // Both widgets are created once and re-added to the container as needed, so their values
        // are overwritten on each update.
        cardsWidget = TextIconWidget.MAKE_FOR_COST(GameFont.BOLD_36, ColorLibrary.WHITE.getColor(), 10);
        cardsWidget.setImage(Resources.getDrawable("ui-cards-icon"));



        ucWidget = TextIconWidget.MAKE_FOR_COST(GameFont.BOLD_36, ColorLibrary.WHITE.getColor(), 10);
        ucWidget.setImage(Currency.UC.getDrawable());


        Table table = new Table();
        table.pad(30);
        table.add(label);
        table.row();
        table.add(missingCurrenciesContainer).growX().height(150).spaceTop(20f);

        return table;
    }

    @Override
    public void hide() {
        super.hide();
        // Clearing the index makes any later click on either renovate button a no-op once the
        // dialog has closed.
        index = -1;
    }

    /**
     * Binds the dialog to the station at index and refreshes every view; the index must be valid
     * for the state's station list, and the widgets from constructContent must already exist.
     */
    public void setData(int index) {
        this.index = index;

        ASMStation<?> station = ASMRushController.get().getSaveState().getState().getStations().get(index);
        ASMStationData data = station.getData();

        int currentLevel = station.getLevel();
        int nextLevel = currentLevel + 1;

        // Labels show one above the stored level, so a station at stored level 0 reads 1 for the
        // current level and 2 for the next.
        currentLevelLabel.format(nextLevel);
        nextLevelLabel.format(nextLevel + 1);

        String currentCurrencyCapacity = data.getMulValueText(currentLevel);
        String nextCurrencyCapacity = data.getMulValueText(nextLevel);
        String currentSpeed = getSpeedMul(station, currentLevel);
        String nextSpeed = getSpeedMul(station, nextLevel);

        coinsUpgradeRow.setData(currentCurrencyCapacity, nextCurrencyCapacity);
        durationUpgradeRow.setData(currentSpeed, nextSpeed);

        // A row is hidden when the next level would produce the same text, meaning the level-up
        // does not change that stat.
        coinsUpgradeRow.setVisible(!currentCurrencyCapacity.equals(nextCurrencyCapacity));
        durationUpgradeRow.setVisible(!currentSpeed.equals(nextSpeed));

        slotInfoWidget.setData(station);

        updateMissingCurrencyState();
    }

    /**
     * Compares the station's cards and the shared upgrade currency with what the next level needs,
     * then switches the bottom of the dialog between the buy-missing view and the plain renovate
     * button.
     */
    private void updateMissingCurrencyState() {
        ASMLteState state = ASMRushController.get().getSaveState().getState();
        ASMStation<?> station = state.getStations().get(index);

        int requiredCards = station.getRequiredCardsForLevelUp();
        int requiredCurrency = station.getRequiredCurrencyForLevelUp();

        int currentCards = station.getCards();
        int currentCurrency = ASMRushController.get().getSaveState().getState().getUpgradeCurrency();

        // Shortfalls are clamped at zero, and a surplus of one resource never offsets the other:
        // needing 10 cards while holding 4 gives 6, while holding 15 gives 0.
        int missingCards = Math.max(0, requiredCards - currentCards);
        int missingCurrency = Math.max(0, requiredCurrency - currentCurrency);

        if (missingCards > 0 || missingCurrency > 0) {
            missingCurrencyCell.setActor(missingCurrencyTable).spaceTop(30);
            renovateButtonCell.setActor(renovateCostButton);

            // Cleared first so only the resources that are actually short are listed; with 6 cards
            // missing and enough currency, only cardsWidget is added.
            missingCurrenciesContainer.clearChildren();

            if(missingCards > 0) {
                missingCurrenciesContainer.add(cardsWidget);
                cardsWidget.setValue(missingCards);
            }

            if(missingCurrency > 0) {
                missingCurrenciesContainer.add(ucWidget);
                ucWidget.setValue(missingCurrency);
                ucWidget.setImage(Currency.UC.getDrawable());
            }

            ASMLteBalance lteBalance = ASMRushController.get().getBalance();

            // The gem price is the sum of each shortfall converted by the event balance; a
            // resource with no shortfall still passes through its converter, as ucToGem(0) when
            // only cards are missing.
            int hcCost = lteBalance.ucToGem(missingCurrency) + lteBalance.stationCardToGem(missingCards);

            Cost cost = Cost.make(Currency.HC, hcCost);
            cost.setSku("station-upgrade-with-gems");
            renovateCostButton.setCost(cost);
            // Each call replaces the previous handler, and the lambda captures this call's
            // shortfalls, cost and state object, so it grants exactly the amounts computed here.
            renovateCostButton.setOnClick(() -> {
                if(index < 0) return;

                SaveData saveData = API.get(SaveData.class);

                // The callback credits the missing currency and cards before calling
                // performRenovation, so the renovation sees the requirements covered.
                saveData.performTransaction(cost, "stationMissingCurrency", "asm", () -> {
                   ASMRushController.get().addUpgradeCurrency(missingCurrency, cost.getSku(), "currency");
                   state.getStations().get(index).addCards(cost.getSku(), "currency", missingCards);

                   performRenovation();
                });
            });

        } else {
            // Removing the actor and its top spacing collapses the reserved cell so no gap remains
            // under the stat rows.
            missingCurrencyCell.setActor(null).spaceTop(0);
            renovateButtonCell.setActor(renovateButton);
        }
    }

    /**
     * Asks the renovate system to renovate the bound station and closes the dialog; hide also
     * clears the index.
     */
    private void performRenovation() {
        if(index == -1) return;

        ASMRushController.get().getRenovateSystem().renovateStation(index);
        hide();
    }

    /**
     * Returns the displayed duration for a level: the slot's base duration scaled by the station's
     * current speed multiplier divided by that level's multiplier. At the station's own level the
     * ratio is 1; with base 10, current multiplier 1 and next multiplier 2, the next level shows 5
     * seconds.
     */
    private String getSpeedMul(ASMStation<?> station, int level) {
        ASMStationData data = station.getData();

        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        float duration = balanceFormulas.getSlotDuration(data.getIndex()) * data.getSpeedMulByLevel(station.getLevel()) / data.getSpeedMulByLevel(level);

        // The builder is shared through MiscUtils, so it is reset before writing and its text is
        // returned right away.
        MiscUtils.builder2.setLength(0);

        MiscUtils.builder2.append(MiscUtils.simplifyFloat(duration));
        MiscUtils.builder2.append("s");

        return MiscUtils.builder2.toString();
    }

    /**
     * Assigned by constructMissingCurrencySegment and refilled on each shortfall update.
     */
    private Table missingCurrenciesContainer;

    /**
     * One stat row: a 100-unit icon on the left, a rounded bar behind it holding current and next
     * values, and a rotated arrow badge over the icon's corner.
     */
    private static class ASMRenovateUpgradeRowWidget extends Table {

        private final ILabel currentValueLabel;
        private final ILabel nextValueLabel;

        public ASMRenovateUpgradeRowWidget(Drawable iconDrawable) {
            Image iconImage = new Image(iconDrawable, Scaling.fit);

            Image upgradeArrow = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);
            upgradeArrow.setSize(upgradeArrow.getImageWidth(), upgradeArrow.getImageHeight());
            upgradeArrow.setOrigin(Align.center);
            upgradeArrow.setRotation(-90);
            // Puts the arrow's top-right corner at (100, 100), so it fills the top-right of the
            // 100-by-100 square at the row's origin.
            upgradeArrow.setPosition(100 - upgradeArrow.getImageWidth(), 100 - upgradeArrow.getImageHeight());

            currentValueLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

            Image arrow = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);
            nextValueLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#96f094"));

            Table valueContainer = new Table();
            valueContainer.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#75706b")));
            valueContainer.add(currentValueLabel);
            valueContainer.add(arrow).space(40);
            valueContainer.add(nextValueLabel);

            Table containerWrapper = new Table();
            containerWrapper.setFillParent(true);

            // The bar fills the row and starts 50 units in, so the right half of the 100-unit icon
            // overlaps the bar's start.
            containerWrapper.add(valueContainer).growX().padLeft(50).height(62);

            // Added as a plain actor before the icon cell and the arrow, so it is drawn beneath
            // both.
            addActor(containerWrapper);

            add(iconImage).size(100f).expandX().left();

            // Added last so it draws over the icon.
            addActor(upgradeArrow);
        }

        public void setData(String currentValue, String nextValue) {
            currentValueLabel.setText(currentValue);
            nextValueLabel.setText(nextValue);
        }
    }
}
