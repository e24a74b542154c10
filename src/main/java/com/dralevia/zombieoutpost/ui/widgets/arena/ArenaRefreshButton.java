/*
 * A button that refreshes arena opponents for a fixed HC price, with a confirmation dialog
 * attached to the click. After the save data transaction, it tells the arena page to refresh fake
 * users and asks the arena manager to reload from the backend. Its enabled or disabled look
 * follows the player's HC balance, which is checked again on every HC currency event.
 * visuallyEnable and visuallyDisable also swap the background of the currency area. A larger
 * rounded border image is drawn behind the button's own background.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;

public class ArenaRefreshButton extends EasyCostButton {
    /**
     * The only source of the price: it is used both for the Cost and for the balance check in
     * reEvaluateView.
     */
    private static final int HC_COUNT = 10;
    /**
     * Margin by which the border extends past the button on every side.
     */
    private final int borderOffset = 10;
    private final Image border;
    private Table currencyWrapper;

    public ArenaRefreshButton() {
        super(EasyOffsetButton.Style.REFRESH_BUTTON, GameFont.STROKED_28);

        Cost hcCost = new Cost<>(Currency.HC, HC_COUNT);
        // The SKU travels with the cost that performTransaction receives.
        hcCost.setSku("arena-refresh");
        setCost(hcCost);

        setEnabledLabelColor(Color.WHITE);
        setDisabledLabelColor(Color.WHITE);
        setNotAvailableLabelColor(Color.WHITE);

        reEvaluate();


        border = new Image(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("566755")));

        setOnClick(() -> {
            // The refresh steps run inside the callback given to performTransaction with this
            // cost, so they are tied to the transaction rather than to the click itself.
            API.<ASaveData>get(ASaveData.class).performTransaction(getCost(), "arena-page", "arena", () -> {
                GameUI.createOrGetPage(ArenaPage.class).setShouldUpdateFakeUsers(true);
                API.<ArenaManager>get(ArenaManager.class).updateFromBackend(true);
            });
        });

        // Sets the first look from the current balance. visuallyEnable and visuallyDisable use
        // currencyWrapper, which only buildInner assigns, so buildInner must already have run.
        reEvaluateView();

        addConfirmDialog(I18NKeys.ARE_YOU_SURE.getKey(), I18NKeys.REFRESH_OPPONENTS_CONFIRMATION.getKey());
    }

    @Override
    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        // Other currencies are ignored. Example: at 9 HC the button looks disabled, and at 10 it
        // looks enabled.
        if(event.getCurrency() == Currency.HC) {
            reEvaluateView();
        }
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        Color backgroundColor = Color.valueOf("#7E7A77");
        currencyWrapper.setBackground(Squircle.SQUIRCLE_20.getDrawable(backgroundColor));
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        Color backgroundColor = Color.valueOf("568667");
        currencyWrapper.setBackground(Squircle.SQUIRCLE_20.getDrawable(backgroundColor));
    }

    private void reEvaluateView() {
        SaveData saveData = API.get(SaveData.class);
        if(saveData.get().getHc() >= HC_COUNT) {
            visuallyEnable();
        } else {
            visuallyDisable();
        }

    }

    @Override
    protected void buildInner(Table inner) {
        Image refreshIcon = new Image(Resources.getDrawable("ui/icons/ui-arena-refresh-icon"));

        currencyWrapper = new Table();
        currencyWrapper.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("568667")));
        currencyWrapper.pad(3, 12, 3, 12).defaults().space(8);
        // currencyViewCell and currencyCountCell are inherited cells; assigning them here places
        // the inherited gem icon and count label inside currencyWrapper.
        currencyViewCell = currencyWrapper.add(gemIcon).size(30);
        currencyCountCell = currencyWrapper.add(countLabel).padBottom(10);

        inner.pad(8, 16, 8, 13).defaults().space(14);
        inner.add(refreshIcon).size(60, 60);
        inner.add(currencyWrapper).growY();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Example: a 300×100 button gets a 320×120 border.
        border.setSize(getWidth() + borderOffset * 2 , getHeight() + borderOffset * 2);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // Placed at x-10, y-10 so the border surrounds the button evenly, and drawn before the
        // parent background so it sits behind it.
        border.setPosition(x - borderOffset, y - borderOffset);
        border.draw(batch, parentAlpha);
        super.drawBackground(batch, parentAlpha, x, y);
    }


}
