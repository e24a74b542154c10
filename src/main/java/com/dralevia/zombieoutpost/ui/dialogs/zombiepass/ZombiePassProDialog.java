/*
 * Supplies the pro variant of the zombie pass purchase dialog. Overrides give the base
 * ZombiePassTypeDialog the pro ticket, the pro title and reward keys, the pro reward type, colours
 * and backgrounds. The purchase button is tied to the pro in-app product. A purchase click hands
 * the cost to ZombiePassSystem, closes the dialog and reloads the zombie pass page when that page
 * is visible.
 */
package com.dralevia.zombieoutpost.ui.dialogs.zombiepass;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.pages.ZombiePassPage;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassTicket;

public class ZombiePassProDialog extends ZombiePassTypeDialog {

    public ZombiePassProDialog(){
        // xValueBannerWidget is used here in the constructor, so the superclass constructor must
        // already have created it.
        xValueBannerWidget.setValue(5);
    }

    @Override
    protected ZombiePassTicket constructTicket() {
        return ZombiePassTicket.PRO();
    }

    @Override
    protected Table getContentBackground() {
        Table table = new Table();
        table.setBackground(Resources.getDrawable("ui/ui-white-squircle-bottom-50", Color.valueOf("9e9076")));
        return table;
    }

    @Override
    protected String getContentTitleKey() {
        return I18NKeys.GET_ACCESS_TO_PRO_PASS_REWARDS.getKey();
    }

    @Override
    protected Color getContnetTopColor() {
        return ColorLibrary.DEEP_SAFFRON.getColor();
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.DEEP_SAFFRON.getColor());
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.PRO_PASS.getKey();
    }

    @Override
    protected String getPassRewardsKey() {
        return I18NKeys.PRO_PASS_REWARDS.getKey();
    }

    @Override
    protected Color getTopPatternColor() {
        return Color.valueOf("#f49321");
    }

    @Override
    protected ZombiePassGameData.RewardType getType() {
        return ZombiePassGameData.RewardType.PRO;
    }

    @Override
    protected void initCloseButton() {
        super.initCloseButton();
        // Keeps the base close button setup and only changes its style.
        closeButton.setStyle(EasyOffsetButton.Style.YELLOW_BIG);
    }

    @Override
    protected void initPurchaseButton() {
        ZombiePassSystem system = API.get(ZombiePassSystem.class);
        // The numeric amount is 0, and the IAP cost carries the pro SKU taken from
        // ZombiePassSystem. The same Cost object is shown on the button and later passed to
        // onProButtonClicked.
        Cost cost = Cost.make(Currency.IAP, 0);
        cost.setSku(system.getProSku());

        purchaseButton.setCost(cost);

        // On click, the system receives the cost and the dialog hides. The zombie pass page is
        // then fetched or created through GameUI and reloaded only if it is currently shown.
        purchaseButton.setOnClick(()->{
            system.onProButtonClicked(cost);
            hide();

            ZombiePassPage page = GameUI.createOrGetPage(ZombiePassPage.class);

            if(page.isShown()) {
                page.loadPage();
            }
        });
    }
}
