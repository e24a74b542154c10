/*
 * Renders a real-money diamond pack card that can also grant a one-time bonus of HC gems. When
 * presenter data arrives, the bonus badge is built if bonus gems are configured, and the reward
 * image is enlarged. When description data arrives, setupPayloads captures the diamond reward and
 * builds a bonus HC reward. update then rebuilds the reward list, shows or hides the badge, and
 * fills the count label from SKU data. After each purchase, customIAPProcess bumps the pack's
 * purchase count and reruns update, so both the badge and the bonus drop away once the pack has
 * been bought. A GameDataLoadedEvent refreshes the count once SKU data becomes available.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.platform.Sku;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.GameDataLoadedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.DiamondBilling;
import com.dralevia.zombieoutpost.logic.WebshopManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.dialogs.RechargeMethodDialog;

public class ShopDiamondWidget extends ASpecialCurrencyShopWidget {

    /**
     * Stays null when there are no bonus gems, and updateGemRewardContainer then does nothing.
     */
    private Table gemRewardBadgeOverlay;
    /**
     * Taken from the first reward once; updatePayload rebuilds the reward list around it.
     */
    private CurrencyPayload diamondsPayload;
    /**
     * The bonus reward, which is put into the payload only while the conditions in updatePayload
     * hold.
     */
    private HCPayload hcPayload;

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        super.onPresenterDataSet(presenterData);
        // The badge is only built here. updateGemRewardContainer decides whether it is attached to
        // the inner table.
        setupGemRewardBadge();
        rewardImage.setScale(2f);
        // Setting a center origin makes the 2x scale grow around the image's middle rather than
        // from its lower-left corner.
        rewardImage.setOrigin(Align.center);
    }

    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData offerDescriptionData) {
        super.onDescriptionDataSet(offerDescriptionData);

        // Payloads must be set up before update, because updatePayload returns early while
        // diamondsPayload is null.
        setupPayloads();
        update();
    }

    @Override
    protected Actor constructRewardImageWrapper() {
        PressableTable wrapper = new PressableTable();
        wrapper.add(rewardImage).padBottom(23).grow();
        wrapper.setOnClick(() -> {
                    // Tapping the diamonds shows a toast anchored to the reward image.
                    ToastSystem.getInstance().showToast(rewardImage, I18NKeys.USE_DIAMONDS_FOR_REAL_MONEY.getKey(), 500, GameFont.BOLD_24, Color.valueOf("#454545"));
                }
        );
        return wrapper;
    }

    @Override
    protected String getTitle() {
        return presenterData != null ? presenterData.getTitle() : "";
    }

    @Override
    protected Drawable getCurrencyIcon() {
        return Resources.getDrawable(CustomCurrency.DIAMOND.getIconPath());
    }

    @Override
    protected void assembleInnerLayout() {
        super.assembleInnerLayout();

        Table starOverlay = constructStarOverlay();
        if(rewardImageWrapperCell != null) {
            // fill(false, false) keeps the image at its own size instead of stretching it to the
            // cell, and pad(0) clears the padding.
            rewardImageWrapperCell.fill(false, false).pad(0);
        }

        // Added as a raw child rather than a cell, so its fill-parent overlay covers the inner
        // table without affecting the layout.
        inner.addActor(starOverlay);
    }

    @Override
    protected String getCountLabelText() {
        // Starts empty; setDiamondRewardCount writes the real count later.
        return "";
    }

    private Table constructStarOverlay() {

        AnimatedStarWidget topLeft = AnimatedStarWidget.make(0.64f, 0.6f, 65);
        AnimatedStarWidget bottomRight = AnimatedStarWidget.make(0.75f, 0.67f, 37);

        Table overlay = new Table();
        overlay.setFillParent(true);

        overlay.addActor(topLeft);
        overlay.addActor(bottomRight);

        return overlay;
    }

    private void setupGemRewardBadge() {
        if(presenterData != null && presenterData.getBonusGems() > 0) {
            ILabel rewardLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
            rewardLabel.setText("+" + presenterData.getBonusGems());

            Image hcIconImage = new Image(Currency.HC.getDrawable());
            hcIconImage.setScaling(Scaling.fit);

            Table bonusBadge = new Table();
            // These defaults apply to both the icon cell and the label cell added below.
            bonusBadge.defaults().padBottom(50).space(5);
            bonusBadge.setBackground(Resources.getDrawable("ui_shop_diamonds_pack_bonus_bg"));
            bonusBadge.add(hcIconImage).size(50).padLeft(40);
            bonusBadge.add(rewardLabel).padRight(30);

            gemRewardBadgeOverlay = new Table();
            gemRewardBadgeOverlay.setFillParent(true);
            // The negative left pad pushes the badge 53 past the left edge of the inner area.
            gemRewardBadgeOverlay.add(bonusBadge).expand().top().left().padLeft(-53).padTop(90).minWidth(225).height(135);
        }
    }

    private void setupPayloads() {
        if(payload == null || payload.getRewards().size == 0) {
            return;
        }
        // Assumes the first reward is a CurrencyPayload; any other type there throws a
        // ClassCastException.
        diamondsPayload = (CurrencyPayload) payload.getRewards().first();

        hcPayload = new HCPayload();
        // Without presenter data, the bonus reward carries 0 gems.
        hcPayload.setHcCount(presenterData != null ? presenterData.getBonusGems() : 0);
        hcPayload.setOrigin("iap");
        hcPayload.setOriginType("diamod_pack");
        hcPayload.setSourceActor(this);
    }

    private void update() {
        // Payload, badge and count label are refreshed together so they stay in agreement after
        // each purchase.
        updatePayload();
        updateGemRewardContainer();
        setDiamondRewardCount();
    }

    private void updatePayload() {
        Cost<ICurrency> cost = getCost();
        if(payload == null || diamondsPayload == null) {
            return;
        }
        // Clearing and re-adding keeps repeated updates from stacking rewards. For example, with
        // 50 bonus gems and no prior purchase the list becomes [diamonds, hc], and after one
        // purchase it becomes [diamonds].
        payload.getRewards().clear();
        payload.getRewards().add(diamondsPayload);

        // the bonus gems are only granted until this pack has been bought once
        if (!DiamondBilling.diamondsPurchased(cost.getSku()) && presenterData != null && presenterData.getBonusGems() > 0) {
            payload.getRewards().add(hcPayload);
        }
    }

    private void updateGemRewardContainer() {
        Cost<ICurrency> cost = getCost();
        if(gemRewardBadgeOverlay == null) {
            return;
        }
        // Uses the same purchase check as updatePayload, so the badge is shown exactly when the
        // bonus is in the payload.
        if (DiamondBilling.diamondsPurchased(cost.getSku())) {
            gemRewardBadgeOverlay.remove();
        } else {
            inner.addActor(gemRewardBadgeOverlay);
        }
    }

    private void setDiamondRewardCount() {
        Cost cost = getCost();
        // Only IAP costs get a count; for any other currency, the label is left as it is.
        if(countLabel == null || cost == null || cost.getCurrency() != Currency.IAP) {
            return;
        }
        // Looks up the cost's SKU key in the loaded game data map.
        Sku sku = GameData.get().getSkuMap().get(cost.getSku());
        if (sku == null) {
            // sku data is not loaded yet, show a loading animation until it is
            countLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(0.35f), Actions.run(() -> {
                countLabel.setText(".");
            }), Actions.delay(0.35f), Actions.run(() -> {
                countLabel.setText("..");

            }), Actions.delay(0.35f), Actions.run(() -> {
                countLabel.setText("...");
            }))));
        } else {
            // Stops the dot animation before writing the real count.
            countLabel.clearActions();
            countLabel.setText("x" + DiamondBilling.getDisplayedDiamondsForSku(sku.getName()));
        }
    }

    @EventHandler
    public void onGameDataLoaded(GameDataLoadedEvent e) {
        setDiamondRewardCount();
    }

    @Override
    protected void customIAPProcess() {
        // The count is incremented after the base processing, and update runs last, so the badge
        // and bonus are removed for the next purchase.
        super.customIAPProcess();
        Cost<ICurrency> cost = getCost();
        if (cost != null) {
            DiamondBilling.incrementDiamondOfferPurchaseCount(cost.getSku());
        }
        update();
    }

    @Override
    public void startTransaction() {
        // While webshop navigation is active, the base purchase runs only when
        // RechargeMethodDialog invokes the callback.
        if (API.get(WebshopManager.class).isWebshopNavigationActive()) {
            RechargeMethodDialog m = DialogManager.get(RechargeMethodDialog.class);
            m.setData(() -> {
                super.startTransaction();
            });
            DialogManager.show(m);
        } else {
            super.startTransaction();
        }
    }
}
