/*
 * A HUD button that shows a Spine animation inside an offset button, with an optional countdown to
 * a campaign's end. A presenter passes its data to initialize, which sets the spine, skin and
 * animation and then binds the timer. A click runs the data's action through the
 * OfferActionManager service. The timer's target lives in timerCampaignId: configureTimerBinding
 * sets it from the action data, subclasses may override that or change it through
 * setTimerCampaignId, and refreshTimerFromBinding turns it into a shown or hidden timer.
 */
package com.dralevia.zombieoutpost.shop.and.offers.managers.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.shop.and.offers.actions.IOfferActionData;
import com.dralevia.zombieoutpost.shop.and.offers.actions.OfferActionManager;
import com.dralevia.zombieoutpost.shop.and.offers.actions.ShowPopupCampaignActionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.hud.HudSpineOfferPresenterData;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainLayoutButtonWithTimer;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public class HudSpineOfferButton extends MainLayoutButtonWithTimer<HudSpineOfferButton.HudSpineButton> implements IOfferPresenter<HudSpineOfferPresenterData> {
    /**
     * The last data passed to initialize. It is null before that or after initialize(null), and
     * clicks then do nothing.
     */
    private HudSpineOfferPresenterData presenterData;
    /**
     * The campaign whose end time drives the countdown. A null or empty value hides the timer.
     */
    private String timerCampaignId;

    public HudSpineOfferButton() {
        super(new HudSpineButton(), 154, 156);

        // The handler reads presenterData at click time, not at construction, so it always uses
        // the latest data. A missing OfferActionManager service also turns the click into a no-op.
        getButtonWrapper().setOnClick(() -> {
            if (presenterData == null) {
                return;
            }
            OfferActionManager offerActionManager = API.get(OfferActionManager.class);
            if (offerActionManager == null) {
                return;
            }
            offerActionManager.execute(presenterData.getActionData());
        });

        // The timer stays hidden until initialize binds a campaign; pack then sizes the button to
        // its content.
        enableTimer(false);
        pack();
    }

    @Override
    public void initialize(HudSpineOfferPresenterData data) {
        this.presenterData = data;
        HudSpineButton spineButton = getButtonWrapper();
        // Null data clears all visuals and the timer binding, so a reused button shows nothing
        // stale.
        if (data == null) {
            spineButton.clearAnimation();
            spineButton.clearSkin();
            spineButton.clearSpine();
            timerCampaignId = null;
            enableTimer(false);
            return;
        }

        String spineName = data.getSpineName();
        float spineOffsetX = data.getSpineOffsetX();
        float spineOffsetY = data.getSpineOffsetY();
        String skinName = data.getSkinName();
        String animationName = data.getAnimationName();

        // Each part is set or cleared separately, so data without a skin or animation also removes
        // one left by earlier data. The spine is loaded first because setSkin and setAnimation do
        // nothing while the actor has no skeleton or animation state.
        if (spineName == null) {
            spineButton.clearSpine();
        } else {
            spineButton.setSpine(spineName, spineOffsetX, spineOffsetY);
        }

        if (skinName == null) {
            spineButton.clearSkin();
        } else {
            spineButton.setSkin(skinName);
        }

        if (animationName == null) {
            spineButton.clearAnimation();
        } else {
            spineButton.setAnimation(animationName);
        }

        // The binding is configured before the refresh, so the timer reflects this data's action.
        // A subclass override of configureTimerBinding has its campaign id applied here too.
        configureTimerBinding(data.getActionData());
        refreshTimerFromBinding();
    }

    protected void configureTimerBinding(IOfferActionData offerActionData) {
        // The id is cleared first, so any action other than a popup-campaign action leaves the
        // timer hidden.
        this.timerCampaignId = null;
        if (offerActionData instanceof ShowPopupCampaignActionData) {
            ShowPopupCampaignActionData popupActionData = (ShowPopupCampaignActionData) offerActionData;
            this.timerCampaignId = popupActionData.getCampaignId();
        }
    }

    protected void refreshTimerFromBinding() {
        applyCampaignTimer(this.timerCampaignId);
    }

    /**
     * Shows a countdown only when the campaign's resolved end time is positive and still in the
     * future. Example: with the clock at 1000 ms, an end of 61000 counts down about 60 seconds,
     * while an end of 0 or 500 hides the timer.
     */
    protected void applyCampaignTimer(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) {
            enableTimer(false);
            return;
        }

        long endTimestamp = OffersManager.resolveEndTimestampMillisForCampaign(campaignId);
        if (endTimestamp <= 0L || endTimestamp <= System.currentTimeMillis()) {
            enableTimer(false);
            return;
        }

        setUntilTimestamp(endTimestamp);
        enableTimer(true);
    }

    @Override
    protected void constructTimerTable(Table timerTable) {
        // Translucent black rounded background; the label grows to the table's width with 16 px
        // side padding.
        timerTable.setBackground(Squircle.SQUIRCLE_16.getDrawable(Color.valueOf("#00000099")));
        timerTable.add(timerLabel).pad(2, 16, 2, 16).growX();
    }

    protected void setTimerCampaignId(String campaignId) {
        this.timerCampaignId = campaignId;
    }

    @Override
    public void enableTimer(boolean enable) {
        super.enableTimer(enable);
        // Reapplies the preferred size after each toggle, so the bounds match the layout with or
        // without the timer.
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public Actor getActor() {
        // The button itself is the actor that presenter code places on screen.
        return this;
    }

    @Override
    public void setData(AOfferDescriptionData offerDescriptionData) {
        // Not used for HUD rendering.
    }

    /**
     * The inner button: a SpineActor in the inner table, with a shadow drawn beneath the
     * background.
     */
    static class HudSpineButton extends OffsetButton {
        private static final float SPINE_SCALE = 1f;

        private final Shadow shadow;
        private final SpineActor spineActor;

        HudSpineButton() {
            this.shadow = new Shadow(this, 100f, 8f);
            this.spineActor = new SpineActor();
            // Draws through the shared skeleton renderer from GameUI.
            this.spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

            build(Style.MAIN_UI_WHITE_BLUE);
            // The shadow uses the style's background image tinted black, read after build is given
            // the style.
            this.shadow.setShadowDrawable(Resources.getDrawable(style.getBackgroundPath(), Color.BLACK));
        }

        public Shadow getShadow() {
            return this.shadow;
        }

        @Override
        protected void buildInner(Table inner) {
            super.buildInner(inner);

            // growY makes the spine fill the inner table's height.
            inner.add(spineActor).growY();
        }

        public void setSpine(String spineName, float offsetX, float offsetY) {
            // A null or empty name leaves the current spine unchanged. Otherwise the actor is made
            // visible again after any clearSpine, and loaded at scale 1 with the given offsets.
            if (spineName == null || spineName.isEmpty()) {
                return;
            }

            spineActor.setVisible(true);
            spineActor.setFromAssetRepository(spineName);
            spineActor.setSpineScale(SPINE_SCALE, offsetX, offsetY);
        }

        public void setSkin(String skin) {
            if (skin == null || skin.isEmpty()) {
                return;
            }
            if (spineActor.getSkeleton() == null || spineActor.getSkeleton().getData() == null) {
                return;
            }
            // An unknown skin name leaves the current skin. After a change, slots go back to the
            // setup pose so the new skin's attachments appear.
            Skin newSkin = spineActor.getSkeleton().getData().findSkin(skin);
            if (newSkin == null) {
                return;
            }

            spineActor.getSkeleton().setSkin(newSkin);
            spineActor.getSkeleton().setSlotsToSetupPose();
        }

        public void setAnimation(String animation) {
            if (animation == null || animation.isEmpty()) {
                return;
            }

            if (spineActor.getState() == null) {
                return;
            }

            spineActor.playAnimation(animation, true);
        }

        public void clearSpine() {
            // Only hides the actor. The loaded skeleton is kept, and a later setSpine makes it
            // visible again.
            spineActor.setVisible(false);
        }

        public void clearSkin() {
            if (spineActor.getSkeleton() == null) {
                return;
            }

            // The cast picks the Skin overload of setSkin, since a bare null would match more than
            // one overload.
            spineActor.getSkeleton().setSkin((Skin) null);
            spineActor.getSkeleton().setSlotsToSetupPose();
        }

        public void clearAnimation() {
            if (spineActor.getState() == null) {
                return;
            }

            // Removes every animation track, which stops all playing animations.
            spineActor.getState().clearTracks();
        }

        @Override
        protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
            // The shadow is drawn first, so the background covers it.
            shadow.drawShadow(batch, parentAlpha, x, y);
            super.drawBackground(batch, parentAlpha, x, y);
        }

    }

}
