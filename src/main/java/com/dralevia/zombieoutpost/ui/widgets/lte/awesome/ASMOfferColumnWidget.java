/*
 * Lays out one column of a last-hour offer: a scrollable stack of reward widgets over a tinted
 * gradient, a bottom strip for the purchase button, and overlays for a tilted value badge, a "best
 * value" badge and a dimmed claimed layer. setOffer points one shared IAP cost at the offer's SKU,
 * picks which badge to show and refills the rewards with pooled widgets. The bottom strip starts
 * empty, so setAvailable must be called to show either the button or the claimed state.
 * setShowBestValueWidget takes effect only on the next setOffer call.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.OfferData;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.offers.ASMOfferItemWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.offers.ASMOfferManagerWidget;
import com.dralevia.zombieoutpost.ui.widgets.offer.ShopOfferValueWidget;

public class ASMOfferColumnWidget extends Table {

    private final Table rewardsContainer = new Table();
    /**
     * A single IAP cost created with amount 0; each setOffer changes its SKUs and hands this same
     * object to the button.
     */
    private final Cost<ICurrency> cost;

    private final CustomScrollPane rewardsScrollPane;
    private final CostOffsetButton costButton;
    private final Image border;

    private final Table bottomSegment;
    private final Table valueWidgetOverlay;
    private final Table claimedLayer;
    private final Table mainContainer;
    private Table bestValueWidgetWrapper;
    private ShopOfferValueWidget valueWidget;
    /**
     * Read only in setOffer, where it takes precedence over the discount badge.
     */
    private boolean showBestValueWidget;

    public Table getRewardsContainer() {
        return rewardsContainer;
    }

    public void setShowBestValueWidget(boolean showBestValueWidget) {
        this.showBestValueWidget = showBestValueWidget;
    }

    public CostOffsetButton getCostButton() {
        return costButton;
    }

    {
        rewardsContainer.bottom().padLeft(35).padRight(35).padTop(40).padBottom(30);
        // Every reward row is 280 wide and bottom-aligned, with 70 between rows.
        rewardsContainer.defaults().width(280).bottom().spaceTop(70);
        cost = Cost.make(Currency.IAP, 0);

        rewardsScrollPane = WidgetLibrary.SCROLL_PANE(rewardsContainer);

        costButton = CostOffsetButton.makeAboveDiscountText(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36, GameFont.BOLD_36, 0);

        costButton.setOnClick(() -> {
            // A click passes the button's current cost to SaveData's transaction under a fixed tag
            // string.
            SaveData saveData = API.get(SaveData.class);
            saveData.performTransaction(costButton.getCost(), "asm-lte-last-hour-offer", () -> {
            });
        });

        border = new Image(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#dcaf5c")));
        border.setTouchable(Touchable.disabled);
        border.setFillParent(true);
        bottomSegment = new Table();

        valueWidgetOverlay = constructValueWidgetOverlay();

        claimedLayer = constructClaimedLayer();

        // This is the same table as the field, because the construct method assigns the field
        // before returning it.
        Table bestValueWidgetWrapper = constructBestValueWidgetWrapper();

        mainContainer = new Table();
        mainContainer.add(rewardsScrollPane).padTop(10).grow();
        add(mainContainer).grow();

        row();
        add(bottomSegment).height(290).growX();

        // The border and the two badge overlays are added after the cells, so they draw above the
        // rewards and the bottom strip.
        addActor(border);


        addActor(valueWidgetOverlay);
        addActor(bestValueWidgetWrapper);

    }

    private Table constructClaimedLayer() {
        Table bottomSegmentClaimedView = constructBottomSegmentClaimedView();

        Table claimedLayer = new Table();
        claimedLayer.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#403f3480")));
        // Disabling touch lets touches pass through this full-size dim layer to the actors beneath
        // it.
        claimedLayer.setTouchable(Touchable.disabled);
        claimedLayer.setFillParent(true);
        claimedLayer.padBottom(57);
        claimedLayer.add(bottomSegmentClaimedView).expand().bottom();
        return claimedLayer;
    }

    private Table constructValueWidgetOverlay() {
        valueWidget = new ShopOfferValueWidget();

        Table valueWidgetWrapper = new Table();
        valueWidgetWrapper.setTouchable(Touchable.disabled);
        valueWidgetWrapper.setFillParent(true);

        // The 197-pixel badge is shifted 100 left and 75 up so it hangs over the column's top-left
        // corner.
        valueWidgetWrapper.add(valueWidget).size(197).expand().top().left().padLeft(-100).padTop(-75);

        // Transform must be on for the 15-degree rotation to be drawn.
        valueWidget.setTransform(true);
        valueWidget.setRotation(15);
        return valueWidgetWrapper;
    }

    private Table constructBottomSegmentClaimedView() {
        Table container = new Table();

        Image claimedImage = new Image(Resources.getDrawable("ui-daily-bonus-mark"), Scaling.fit);
        ILabel claimedLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#59dc6f"), I18NKeys.CLAIMED.getKey());

        container.add(claimedImage).size(127, 97);
        container.row();
        container.add(claimedLabel);

        return container;
    }

    private Table constructBestValueWidgetWrapper() {
        bestValueWidgetWrapper = new Table();
        bestValueWidgetWrapper.setFillParent(true);
        bestValueWidgetWrapper.setTouchable(Touchable.disabled);

        ILabel bestValueLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), MiscUtils.keyToUpperCase(I18NKeys.BEST_VALUE.getKey()));
        bestValueLabel.setAlignment(Align.top);

        Table bestValueWidget = new Table();
        bestValueWidget.setBackground(Resources.getDrawable("ui-last-hour-offer-badge"));
        // The text is pushed down by 21% of the badge image's height.
        bestValueWidget.add(bestValueLabel).growY().padTop(Value.percentHeight(.21f, bestValueWidget));
        // The badge extends 87 past each side and 100 above the top of the column.
        bestValueWidgetWrapper.add(bestValueWidget).expand().top().growX().padTop(-100).padLeft(-87).padRight(-87);

        return bestValueWidgetWrapper;
    }

    public void setOffer(OfferData offer) {
        // The previous reward widgets go back to their pools before clearChildren, which would
        // otherwise empty the list being iterated.
        for (Actor actor : rewardsContainer.getChildren()) {
            Pools.free(actor);
        }
        rewardsContainer.clearChildren();

        //gather data
        int offerValue = offer.getOfferValue();
        String sku = offer.getSku();
        // The shared cost is changed in place, so the button already holds the updated object.
        cost.setSku(sku);
        cost.setCustomPayloadSKU(offer.getCustomPayloadSKU());
        costButton.setCost(cost);

        costButton.setIapDiscountPercent(offerValue);
        valueWidget.setVisible(true);

        // Only a value above 100 counts as a discount: 150 gives the button a discount of 150 and,
        // unless the best-value badge is on, the value badge shows 150, while 100 gives a discount
        // of 0 and no value badge.
        boolean isDiscounted = offerValue > 100;

        if(isDiscounted) {
            costButton.setIapDiscountPercent(offerValue);
        } else {
            costButton.setIapDiscountPercent(0);
        }

        // Both badges are hidden first and then at most one is shown; the best-value badge wins
        // over the value badge.
        bestValueWidgetWrapper.setVisible(false);
        valueWidget.setVisible(false);

        if (showBestValueWidget) {
            bestValueWidgetWrapper.setVisible(true);
        } else if (isDiscounted) {
            valueWidget.setValue(offerValue);
            valueWidget.setVisible(true);
        }


        Array<ARewardPayload> rewards = offer.getReward().getRewards();
        for (int i = 0; i < rewards.size; i++) {
            ARewardPayload reward = rewards.get(i);
            // Manager cards get a manager widget and every other payload gets an item widget, each
            // on its own row.
            if(reward instanceof ManagerCardPayload managerCardPayload) {
                LastHourOfferManagerWidget managerWidget = Pools.obtain(LastHourOfferManagerWidget.class);
                managerWidget.setReward(managerCardPayload);
                rewardsContainer.add(managerWidget);
                rewardsContainer.row();
            } else {
                LastHourOfferItemWidget itemWidget = Pools.obtain(LastHourOfferItemWidget.class);
                itemWidget.setReward(reward);
                rewardsContainer.add(itemWidget);
                rewardsContainer.row();
            }
        }

        float scrollAmount = 0;

        // With three or more rewards the list starts scrolled 276 pixels; with fewer it starts at
        // 0.
        if (rewards.size >= 3) {
            scrollAmount = 276;
        }

        float finalScrollAmount = scrollAmount;
        // The scroll is deferred to a later frame because ScrollPane clamps scrollY to its current
        // maximum, which is only correct after the new rows are laid out.
        Gdx.app.postRunnable(() -> {
            rewardsScrollPane.setScrollY(finalScrollAmount);
        });
    }

    public void setRewardBackgroundColor(Color color) {
        // The colour tints both the bottom strip and the gradient behind the rewards.
        bottomSegment.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(color));
        mainContainer.setBackground(Resources.getDrawable("ui-offer-gradient", color));
    }

    private void setBottomSegmentAvailableView() {
        bottomSegment.clearChildren();
        bottomSegment.add(costButton).size(288, 197);

    }

    public void setAvailable(boolean isAvailable) {
        if (isAvailable) {
            setAvailableView();
        } else {
            setClaimedView();
        }
    }

    private void setClaimedView() {
        // The button is removed, the dim layer is added, and the border and both badges are
        // brought back above that layer.
        bottomSegment.clearChildren();
        addActor(claimedLayer);
        border.toFront();
        valueWidgetOverlay.toFront();
        bestValueWidgetWrapper.toFront();
    }

    private void setAvailableView() {
        // Removing a layer that was never attached does nothing, so this is also correct for the
        // first call.
        claimedLayer.remove();
        setBottomSegmentAvailableView();
    }


    /**
     * Wraps an ASMOfferItemWidget in a fixed 280×456 card with a 150-pixel icon, for pooled use in
     * the rewards list.
     */
    public static class LastHourOfferItemWidget<T extends ARewardPayload> extends Table {

        private final ASMOfferItemWidget<T> itemWidget = new ASMOfferItemWidget<>() {

            @Override
            protected void constructInnerContent(Table container) {
                // The item area is 288 high and the amount label sits at the bottom of the
                // remaining space.
                container.add(itemContainer).height(288).pad(23, 21, 0, 21).growX();
                container.row();
                container.add(amountLabel).padBottom(20).expandY().bottom().spaceTop(10);
            }
        };

        public LastHourOfferItemWidget () {
            itemWidget.getMainContainerCell().size(280, 456);
            add(itemWidget).grow();
            itemWidget.getIconCell().size(150);
        }

        /**
         * Casting to the raw type lets any payload through, whatever T is.
         */
        public void setReward(ARewardPayload payload) {
            ((ASMOfferItemWidget) itemWidget).setReward(payload);
        }

    }


    /**
     * Wraps an ASMOfferManagerWidget with a column-specific layout, for pooled use in the rewards
     * list.
     */
    public static class LastHourOfferManagerWidget extends Table {

        private final ASMOfferManagerWidget managerWidget = new ASMOfferManagerWidget() {
            @Override
            protected void constructInnerContent(Table container) {
                container.add(cardWidget).height(350).pad(23, 21, 0, 21).growX();
                container.row();
                container.add(mulRow).growX().height(48).spaceTop(10);
                container.row();
                container.add(levelLabel);
                container.row();
                container.add(levelRow).growX().height(54).expandY().bottom().padBottom(1);

                // The descriptor icon is pinned to the top-left, 40 to the left of and 10 above
                // its wrapper.
                descriptorWrap.add(descriptorIcon).expand().top().left().size(110, 98).padLeft(-40).padTop(-10);

                // Added as a free actor rather than a cell so it overlays the card instead of
                // taking a row.
                container.addActor(descriptorWrap);
            }

            @Override
            protected void assembleMain() {
                add(container).grow();
                row();
                // The amount sits below the card, 30 below it and inset 18 from the right.
                add(amountWrapper).spaceTop(30).padRight(18);
            }

            @Override
            protected void setupMulRow(BigNumber mul1, BigNumber mul2, int level, ManagerData managerData) {
                // Shows only the manager data's value text for futureLevel; the two multipliers
                // and the level passed in are not used.
                mulRow.set(managerData.getValueTextWithX(futureLevel).toString());
            }
        };

        public LastHourOfferManagerWidget () {
            add(managerWidget).grow();
        }

        public void setReward(ManagerCardPayload payload) {
            managerWidget.setReward(payload);
        }

    }
}
