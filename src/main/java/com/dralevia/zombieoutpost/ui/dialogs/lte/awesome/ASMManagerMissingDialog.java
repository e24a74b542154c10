/*
 * Asks whether to pay HC for the cards and UC that a manager still lacks for its next level. The
 * static show gets the dialog from DialogManager, fills it through setData and then displays it,
 * so constructContent must already have built every widget that setData writes into. setData shows
 * the manager's rarity frame and icon, its level before and after the upgrade, one widget per
 * missing currency, and an HC price that the rush balance converts from those amounts. The upgrade
 * button forwards to the caller's handler, while the cancel button only hides the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import static com.badlogic.gdx.graphics.Color.valueOf;
import static com.dralevia.zombieoutpost.localization.GameFont.BOLD_36;
import static com.dralevia.zombieoutpost.ui.ColorLibrary.WHITE;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.ConfirmDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.TextIconWidget;

public class ASMManagerMissingDialog extends ADialog {

    /**
     * Both labels use the MISSIONS_LV_N template and are filled by setData with the manager's
     * level plus one and plus two.
     */
    private ILabel currentLevelLabel;
    private ILabel nextLevelLabel;

    private Image managerIcon;
    private BorderedTable managerContainer;
    private CostOffsetButton upgradeButton;
    private TextIconWidget cardsWidget;
    private TextIconWidget ucWidget;
    /**
     * Rebuilt on each setData call, it holds the cards widget, the UC widget, both, or neither.
     */
    private Table missingCurrenciesContainer;

    public ASMManagerMissingDialog() {
        super();

        initDialogBorder();
    }

    @Override
    protected void constructContent(Table table) {
        managerIcon = new Image();

        managerContainer = new BorderedTable();
        managerContainer.add(managerIcon).grow().padTop(16f).padLeft(16f).padRight(16f);

        currentLevelLabel = Labels.make(BOLD_36, valueOf("#433837"), I18NKeys.MISSIONS_LV_N.getKey());

        Image levelArrowIcon = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);

        nextLevelLabel = Labels.make(GameFont.STROKED_36, valueOf("#99f396"), I18NKeys.MISSIONS_LV_N.getKey());

        Table levelDataContainer = new Table();
        levelDataContainer.defaults().space(13f);
        levelDataContainer.add(managerContainer).size(280f);
        levelDataContainer.add(currentLevelLabel).expandX();
        levelDataContainer.add(levelArrowIcon);
        levelDataContainer.add(nextLevelLabel).expandX();

        ILabel missingLabel = Labels.make(GameFont.STROKED_36, WHITE.getColor(), I18NKeys.BUY_MISSING.getKey());

        missingCurrenciesContainer = new Table();
        missingCurrenciesContainer.setBackground(Squircle.SQUIRCLE_25.getDrawable(valueOf("#76706a")));

        missingCurrenciesContainer.padTop(20f).padBottom(20f).defaults().space(20f);

        // The same two currency widgets are created once here and re-added by setData, so their
        // values and images carry over between calls until they are set again.
        cardsWidget = TextIconWidget.MAKE_FOR_COST(BOLD_36, WHITE.getColor(), 10);
        cardsWidget.setImage(Resources.getDrawable("ui-cards-icon"));

        ucWidget = TextIconWidget.MAKE_FOR_COST(BOLD_36, WHITE.getColor(), 10);
        ucWidget.setImage(Currency.UC.getDrawable());

        Table content = new Table();
        content.setBackground(Squircle.SQUIRCLE_35.getDrawable(valueOf("#bfbab7")));
        content.pad(30f);
        content.add(levelDataContainer).growX();
        content.row();
        content.add(missingLabel).spaceTop(20f);
        content.row();
        content.add(missingCurrenciesContainer).growX().height(150f).spaceTop(20f);

        TextOffsetButton cancelButton = new TextOffsetButton(OffsetButton.Style.RED_PASTEL_35_15, BOLD_36, I18NKeys.NO_WAY.getKey());
        cancelButton.setEnabledLabelColor(valueOf("#a92a2f"));
        // Cancelling only hides the dialog and never reaches the confirm handler.
        cancelButton.setOnClick(this::hide);

        // Its cost and click action are left unset here because both depend on the manager passed
        // to setData.
        upgradeButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_15, BOLD_36);

        Table buttonsGroup = new Table();
        buttonsGroup.defaults().space(60f).minWidth(350f).height(180f);
        buttonsGroup.add(cancelButton);
        buttonsGroup.add(upgradeButton);

        table.pad(0f, 80f, 80f, 80f);
        table.add(content).grow();
        table.row();
        table.add(buttonsGroup).spaceTop(65f);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.UPGRADE_QUESTION.getKey();
    }

    /**
     * The handler must not be null: setData builds handler::confirm, and a method reference on a
     * null receiver throws NullPointerException.
     */
    public static void show(Manager<?> manager, int ucAmount, int cardsAmount, ConfirmDialog.ConfirmHandlerAdapter handler) {
        ASMManagerMissingDialog dialog = DialogManager.get(ASMManagerMissingDialog.class);
        dialog.setData(manager, ucAmount, cardsAmount, handler);
        dialog.show();
    }


    private void setData(Manager<?> manager, int ucAmount, int cardsAmount, ConfirmDialog.ConfirmHandlerAdapter handler) {
        RarityStyle style = manager.getRarity().getStyle();
        managerContainer.set(Squircle.SQUIRCLE_50.getDrawable(style.getAccentColor()), Squircle.SQUIRCLE_50_BORDER.getDrawable(style.getBorderColor()));
        managerIcon.setDrawable(manager.getData().getIconDrawable());

        // A manager at level 3 makes the current label format 4 and the next label format 5.
        int currentLevel = manager.getLevel();
        int baseLevel = manager.getLevel();
        currentLevelLabel.format(currentLevel + 1);
        nextLevelLabel.format(baseLevel + 2);

        // Without clearing, widgets added for an earlier manager would stay, and re-adding the
        // same widget would repeat it.
        missingCurrenciesContainer.clearChildren();

        // Cards go before UC, and a currency with an amount of zero or less gets no widget, so the
        // row can be empty.
        if (cardsAmount > 0) {
            missingCurrenciesContainer.add(cardsWidget);
            cardsWidget.setValue(cardsAmount);
        }

        if (ucAmount > 0) {
            missingCurrenciesContainer.add(ucWidget);
            ucWidget.setValue(ucAmount);
        }

        ASMLteBalance balance = ASMRushController.get().getBalance();
        // The price is the sum of two separate conversions, UC at the balance's UC rate and cards
        // at the rate for this manager's name; it is computed even when both amounts are zero.
        int gems = balance.ucToGem(ucAmount) + balance.managerCardToGem(manager.getName(), cardsAmount);

        Cost cost = Cost.make(Currency.HC, gems);
        upgradeButton.setCost(cost);

        // The click action is bound again on each call so that it reaches the handler given for
        // this manager.
        upgradeButton.setOnClick(handler::confirm);
        ucWidget.setImage(Currency.UC.getDrawable());
    }

}
