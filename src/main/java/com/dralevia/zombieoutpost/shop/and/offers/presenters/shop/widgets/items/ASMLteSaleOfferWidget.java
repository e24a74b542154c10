/*
 * Sale offer card with a title strip above a content segment. The content segment holds the reward
 * widgets, a purchase button and a clipped animated spine background. onPresenterDataSet creates
 * the components once, guarded by null checks, and rebuilds the two-row layout.
 * onDescriptionDataSet pushes the cost to the button, rebuilds the reward widgets from the payload
 * and reloads the spine using the current rush map name. Reward widgets come from
 * ASMSaleRewardWidget.MAKE and are released with Pools.free each time the rewards are rebuilt.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.AShopOfferWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.reward.asm.ASMSaleRewardWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ASMLteSaleOfferWidget extends AShopOfferWidget<SimpleShopItemPresenterData> {

    private static final Logger log = LoggerFactory.getLogger(ASMLteSaleOfferWidget.class);
    private static final String ASM_SALE_SPINE_NAME = "asm-shop-offer-bg";
    private static final String ASM_SALE_SPINE_ANIMATION = "animation";

    private Table titleSegment;
    private Table contentSegment;
    private Table itemsContainer;

    private CostOffsetButton purchaseButton;
    private ILabel saleLabel;
    private SpineActor spineActor;

    /**
     * Tracks the reward widgets currently shown so the next populateRewards call can detach them
     * and return them to their pools.
     */
    private final Array<ASMSaleRewardWidget<?>> rewardWidgets = new Array<>();

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        // initComponents is idempotent, so a repeated call keeps the same actors and click handler
        // and only redoes the layout.
        this.initComponents();
        this.assembleLayout();
    }

    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData descriptionData) {
        Cost<ICurrency> cost = this.getCost();
        // With a null cost or no button yet, the button keeps whatever cost it had before.
        if (this.purchaseButton != null && cost != null) {
            this.purchaseButton.setCost(cost);
        }
        this.populateRewards();
        this.refreshSpine();
    }

    private void initComponents() {
        if (this.saleLabel == null) {
            this.saleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(),
                    I18NKeys.EVENT_SALE_UPPERCASE.getKey());
        }

        if (this.purchaseButton == null) {
            this.purchaseButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36);
            this.purchaseButton.setOnClick(this::startTransaction);
        }

        if (this.itemsContainer == null) {
            this.itemsContainer = new Table();
            // Each reward cell defaults to a 215 by 215 square with 40 spacing between neighbours.
            this.itemsContainer.defaults()
                    .size(215f)
                    .space(40f);
        }

        if (this.spineActor == null) {
            this.spineActor = new SpineActor();
            this.spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            this.spineActor.setSpineScale(.4f, 500f, 150f);
        }

        if (this.titleSegment == null) {
            this.titleSegment = new Table();
            // The title strip has top-rounded corners and the content segment bottom-rounded ones,
            // so stacked together they form one rounded card.
            this.titleSegment.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#866f98")));
            this.titleSegment.add(this.saleLabel).padBottom(10f);
        }

        // The spine layer is added with addActor rather than as a cell, so it takes no part in
        // cell layout and fills the whole segment. As the first child, it draws before the items and
        // the button.
        if (this.contentSegment == null) {
            Table segmentClip = new Table();
            {
                // Clipping keeps the spine animation from drawing past the segment's bounds.
                segmentClip.setClip(true);
                segmentClip.add(this.spineActor).grow();
            }

            Table segmentClipInner = new Table();
            {
                segmentClipInner.setFillParent(true);
                // Insets the clipped area by 8 from the left, right and bottom edges, flush with
                // the top, so it stays inside the rounded background.
                segmentClipInner.add(segmentClip).grow().pad(0f, 8f, 8f, 8f);
            }

            this.contentSegment = new Table();
            this.contentSegment.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#9f86ae")));
            this.contentSegment.pad(50f);

            this.contentSegment.add(this.itemsContainer).grow();
            // Items take the remaining width, and the button sits at a fixed 300 by 164 to their
            // right in the same row.
            this.contentSegment.add(this.purchaseButton).width(300f).height(164f);
            this.contentSegment.addActorAt(0, segmentClipInner);
        }
    }

    private void assembleLayout() {
        // Clearing first stops repeated presenter data from stacking duplicate rows.
        this.clearChildren();

        this.add(this.titleSegment).growX().height(110f);
        this.row();
        this.add(this.contentSegment).growX().minHeight(305f);
    }

    private void populateRewards() {
        // Old widgets are freed before the container is cleared. A null payload leaves the
        // container empty.
        this.freeRewardWidgets();
        this.itemsContainer.clearChildren();

        if (this.payload == null) {
            return;
        }

        // Null rewards and rewards that MAKE fails on are skipped; the remaining rewards are still
        // shown in order.
        for (ARewardPayload rewardPayload : this.payload.getRewards()) {
            if (rewardPayload == null) {
                continue;
            }

            ASMSaleRewardWidget<?> rewardWidget = this.createRewardWidget(rewardPayload);
            if (rewardWidget == null) {
                continue;
            }

            this.rewardWidgets.add(rewardWidget);
            this.itemsContainer.add(rewardWidget);
        }
    }

    private ASMSaleRewardWidget<?> createRewardWidget(ARewardPayload rewardPayload) {
        try {
            // Any exception is caught so a single unsupported reward does not abort building the
            // whole card.
            return ASMSaleRewardWidget.MAKE(rewardPayload);
        } catch (Exception exception) {
            log.warn("Failed to create ASM sale reward widget for payload: {}",
                    rewardPayload.getClass().getSimpleName(), exception);
            return null;
        }
    }

    private void freeRewardWidgets() {
        for (ASMSaleRewardWidget<?> rewardWidget : this.rewardWidgets) {
            if (rewardWidget == null) {
                continue;
            }

            // Each widget is detached from the container before going back to its pool. The array
            // is cleared afterwards so the next call does not free the same widgets again.
            rewardWidget.remove();
            Pools.free(rewardWidget);
        }
        this.rewardWidgets.clear();
    }

    private void refreshSpine() {
        if (this.spineActor == null) {
            return;
        }

        ASMRushController rushController = ASMRushController.get();
        // The map name is null when there is no controller or model; an empty name is treated the
        // same way and loads the default spine variant.
        String mapName = rushController != null && rushController.getModel() != null
                ? rushController.getModel().getMapName()
                : null;

        try {
            if (mapName != null && !mapName.isEmpty()) {
                this.spineActor.setFromAssetRepository(ASM_SALE_SPINE_NAME, mapName);
            } else {
                this.spineActor.setFromAssetRepository(ASM_SALE_SPINE_NAME);
            }
            // A failure while loading or playing the spine is only logged, and the rest of the
            // card still works.
            this.spineActor.playAnimation(ASM_SALE_SPINE_ANIMATION);
        } catch (Exception exception) {
            log.warn("Failed to load ASM sale spine actor.", exception);
        }
    }

    @Override
    public Table getClickButton() {
        // Before initComponents has run, the superclass's click button is returned instead.
        if (this.purchaseButton != null) {
            return this.purchaseButton;
        }
        return super.getClickButton();
    }
}
