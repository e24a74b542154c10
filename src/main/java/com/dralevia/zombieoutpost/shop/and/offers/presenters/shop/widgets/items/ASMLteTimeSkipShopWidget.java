/*
 * Shop card that sells a time skip in the ASM event. The title shows the skip's hours, and beneath
 * an icon and a coin is the auto-production those hours would yield according to BalanceFormulas.
 * Both the cost button and the info button open a confirm dialog; confirming closes the page and
 * all dialogs, then starts the transaction. When the yield is zero or less, the card turns red and
 * the button is disabled. Otherwise the button is enabled or marked unaffordable depending on
 * SaveData. The yield is recomputed when description data arrives and each time NewAsmShopPage
 * opens.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.shop.ASMSkipPayload;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.asm.NewAsmShopPage;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ConfirmDialog;
import com.dralevia.zombieoutpost.ui.dialogs.TimeSkipConfirmDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ASMLteTimeSkipShopWidget extends ASimpleShopWidget {

    private static final Logger log = LoggerFactory.getLogger(ASMLteTimeSkipShopWidget.class);
    private ILabel titleLabel;

    private Table generatedOutcomeSegment;
    private Table infoButtonWrapper;

    private ILabel scCountLabel;
    private Image coinsImage;
    private Image image;
    private PressableTable infoButton;

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        // This method builds the card itself without calling the superclass handler.
        // initComponentsFromPresenter runs first because costButton is used right after it.
        this.initComponentsFromPresenter(presenterData);

        this.costButton.setOnClick(this::showConfirmDialog);

        this.image = new Image();
        this.image.setScaling(Scaling.fit);

        if (presenterData != null && presenterData.getIcon() != null && !presenterData.getIcon().isEmpty()) {
            this.image.setDrawable(Resources.getDrawable(presenterData.getIcon()));
        }

        this.coinsImage = new Image(Resources.getDrawable("ui-coin-icon"), Scaling.fit);

        this.scCountLabel = Labels.make(GameFont.STROKED_24);
        this.scCountLabel.setColor(ColorLibrary.WHITE.getColor());

        this.titleLabel = Labels.make(GameFont.STROKED_32);
        this.titleLabel.setColor(Color.valueOf("f4e7de"));
        this.titleLabel.setWrap(true);
        this.titleLabel.setAlignment(Align.center);

        // The info button opens the same confirm dialog as the cost button, so both paths lead
        // through confirmation.
        this.infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        this.infoButton.setClickBoxPad(130, 110);
        this.infoButton.setOnClick(this::showConfirmDialog);


        this.generatedOutcomeSegment = new Table();
        {
            this.generatedOutcomeSegment.add(this.coinsImage).size(57f);
            this.generatedOutcomeSegment.add(this.scCountLabel);
        }

        this.infoButtonWrapper = new Table();
        {
            // The wrapper fills its parent and pins the 60-size button to the top-right corner
            // with 30 padding; it is attached in assembleCardLayout.
            this.infoButtonWrapper.setFillParent(true);
            this.infoButtonWrapper.add(this.infoButton).size(60f).expand().right().top().pad(30f);
        }

        // Every actor used here must already exist. The inner layout is built before the card
        // layout, and the card then becomes this widget's only child.
        this.assembleInnerLayout();

        this.card.bringBorderFront();
        this.assembleCardLayout();

        this.clearChildren();
        this.add(this.card).grow();
    }

    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData descriptionData) {
        super.onDescriptionDataSet(descriptionData);

        // This local shadows the payload field from here to the end of the method.
        ASMSkipPayload payload = this.getReward();
        if (payload == null) {
            return;
        }
        this.updateTitle(payload);
        // The title and yield are refreshed only when the first reward is an ASMSkipPayload.
        this.setData(payload);
    }

    /**
     * Follows the same rule as the other shop widgets: only the first reward counts, and a missing
     * payload, an empty list or another type log a warning and return null.
     */
    private ASMSkipPayload getReward() {
        if (this.payload == null || this.payload.getRewards().size == 0) {
            log.warn("Missing ASM skip payload for ASMLteTimeSkipShopWidget.");
            return null;
        }
        ARewardPayload rewardPayload = this.payload.getRewards().first();
        if (!(rewardPayload instanceof ASMSkipPayload asmSkipPayload)) {
            log.warn("Unexpected reward type for ASMLteTimeSkipShopWidget: {}", rewardPayload.getClass().getSimpleName());
            return null;
        }
        return asmSkipPayload;
    }

    private void updateTitle(ASMSkipPayload payload) {
        if (this.titleLabel == null || payload == null) {
            return;
        }
        UIUtils.configureTimeLabelWithHours(this.titleLabel, payload.getHours());
    }

    private void showConfirmDialog() {
        TimeSkipConfirmDialog.show((SimpleOfferDescriptionData) this.descriptionData, new ConfirmDialog.ConfirmHandlerAdapter() {

            @Override
            public void confirm() {
                // The page and all dialogs are closed before the transaction starts.
                PageManager.close();
                DialogManager.closeAll();
                ASMLteTimeSkipShopWidget.this.startTransaction();
            }
        });
    }

    public void setData(ASMSkipPayload reward) {
        if (reward == null || this.scCountLabel == null) {
            return;
        }
        BigNumber bigNumber = BigNumber.pool();
        // Hours are converted to seconds, so a 4-hour skip asks for 14400 seconds of production.
        // The result is written into the pooled BigNumber.
        API.get(BalanceFormulas.class).getASMLteAutoProduction(reward.getHours() * 3600, bigNumber);
        if (bigNumber.compareTo(BigNumber.ZERO) <= 0) {
            visuallyDisable();
        } else {
            visuallyEnable();
        }
        // The text is read before the pooled number is freed, since it must not be used after
        // free.
        this.scCountLabel.setText(bigNumber.getFriendlyString());
        bigNumber.free();
    }

    private void visuallyDisable() {
        this.inner.setColor(Color.RED);
        this.coinsImage.setColor(Color.RED);
        this.image.setColor(Color.RED);
        this.costButton.disable();
    }

    private void visuallyEnable() {
        this.inner.setColor(Color.WHITE);
        this.coinsImage.setColor(Color.WHITE);
        this.image.setColor(Color.WHITE);

        Cost<ICurrency> cost = getCost();
        // A null cost falls through to the unaffordable style, the same as a cost the player
        // cannot pay.
        if (cost != null && API.get(SaveData.class).canAfford(cost)) {
            this.costButton.enable();
        } else {
            this.costButton.setUnaffordable();
        }
    }

    @EventHandler
    public void onPageOpen(PageOpenedEvent event) {
        // Only opening NewAsmShopPage triggers a recompute, so the yield shown reflects the game
        // state at the moment that page opens.
        if (!event.getAClass().equals(NewAsmShopPage.class)) {
            return;
        }
        ASMSkipPayload reward = this.getReward();
        if (reward == null) {
            return;
        }
        this.setData(reward);
    }

    @Override
    protected void assembleInnerLayout() {
        super.assembleInnerLayout();

        // All three rows expand and share the spare height; the image hugs the bottom of its row
        // and the yield segment hugs the top of its row, 10 below the image.
        this.inner.defaults().expand();

        this.inner.add(this.titleLabel).growX();
        this.inner.row();
        this.inner.add(image).size(165f).bottom();
        this.inner.row();
        this.inner.add(this.generatedOutcomeSegment).top().padTop(10f);
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();
        this.card.pad(10f, 10f, 34f, 10f);
        if (this.infoButtonWrapper != null) {
            // The info wrapper is added as a plain actor after the card's other content, so it is
            // drawn on top and ignores the card's cell layout.
            this.card.addActor(this.infoButtonWrapper);
        }
    }

}
