/*
 * Builds a power-up offer dialog whose background is a Spine animation with a bone that holds
 * either an animated pet or a static reward icon. constructContent lays out a title header, a
 * bordered rewards panel with a banner, decoration and value badge, the cost button and the timer,
 * and puts the background spine behind them. It must run before bindSpecialReward,
 * onClearSpecialReward or the intro animation, since those use the actors it creates.
 * currentSpecialAttachment records which actor sits on the bone, so binding the same actor again
 * does nothing and switching actors detaches the old one first.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.powerup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.PetPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

import java.util.Locale;

public class PowerUpPetTacticalOfferDialog extends APowerUpOfferDialog {

    // UI
    
    private SpineActor backgroundSpine;

    // Data

    private Actor currentSpecialAttachment;
    /**
     * Built once and reused for every pet payload; a rebind changes only its skin and restarts its
     * animation.
     */
    private SpineActor specialAttachmentPetSpine;
    private Image specialAttachmentImage;
    /**
     * The wrapper, not the image, is what goes on the bone, so the icon keeps its fixed 500-unit
     * box.
     */
    private Table specialAttachmentImageWrapper;

    @Override
    protected void constructContent(Table contentTable) {
        // Title
        
        titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), "");
        titleLabel.setDynamic(true);
        titleLabel.setFitMode(DynamicLabelController.FitMode.BOTH);
        titleLabel.setAlignment(Align.center);

        Table titleTable = new Table();
        titleTable.setBackground(Resources.getDrawable("ui-offer-power-header-panel-red-2"));
        // The negative bottom pad lets the label reach 20 units below the header background's
        // bottom edge.
        titleTable.add(titleLabel).size(530f, 92f).padLeft(35f).padRight(35f).padBottom(-20f);
        
        // Cost button
        
        costButton = createCostButton();

        // Timer widget

        timerWidget = createTimerWidget();
        
        // Rewards
        
        BorderedTable rewardsTable = constructRewardsContainer();
        
        // Content
        
        contentTable.addActor(constructBackgroundSpineSegment());
        // The background segment is added as a loose actor that fills the table, not as a cell, so
        // it is drawn behind the rows laid out here.
        contentTable.add(titleTable).height(175f);
        contentTable.row();
        contentTable.add(rewardsTable).spaceTop(620f).height(635f);
        contentTable.row();
        contentTable.add(costButton).size(522f, 236f).spaceTop(40f);
        contentTable.row();
        contentTable.add(timerWidget).spaceTop(60f);
    }

    private Table constructBackgroundSpineSegment() {
        specialAttachmentImage = new Image();
        specialAttachmentImage.setScaling(Scaling.fit);
        specialAttachmentImageWrapper = new Table();
        specialAttachmentImageWrapper.add(specialAttachmentImage).size(500f).padBottom(-30f);

        specialAttachmentPetSpine = new SpineActor();
        specialAttachmentPetSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        specialAttachmentPetSpine.setFromAssetRepository("character-pets");
        // The origin is centered before the -1 X scale, so the mirror flips the pet in place
        // instead of around its left edge.
        specialAttachmentPetSpine.setOrigin(Align.center);
        specialAttachmentPetSpine.setScaleX(-1f);
        specialAttachmentPetSpine.setSpineScale(350f, 0f, -260);
        specialAttachmentPetSpine.playAnimation("idle", true);
        // Slows the idle loop to 40% speed. Later clearTracks calls keep this time scale because
        // it belongs to the animation state, not to a track.
        specialAttachmentPetSpine.getState().setTimeScale(0.4f);

        backgroundSpine = createOfferPowerSpine(
            "bundle-2",
            "roll-oblivion-intro",
            "roll-oblivion-idle",
            65f
        );
        // Bone lookup needs the skeleton, so this runs after backgroundSpine is assigned. Labels
        // are attached once here and are not rebuilt on rebind.
        attachAllDrawRarityLabels();

        Table table = new Table();
        table.setFillParent(true);
        table.add(backgroundSpine).padBottom(100f);
        return table;
    }

    private BorderedTable constructRewardsContainer() {
        rewardsContainer = new WidgetsContainer<>(246, 253, 4, 29);
        
        Table bannerSegment = constructBannerSegment();

        Table decorationLayer = constructDecorationLayer();

        Table badgeLayer = constructBadgeLayer();
        
        BorderedTable rewardsTable = new BorderedTable();
        rewardsTable.setPressedScale(1f);
        rewardsTable.setBackground(Squircle.SQUIRCLE_60_100.getDrawable(Color.valueOf("#ffebda")));
        rewardsTable.setBorderDrawable(Resources.getDrawable("ui-offer-power-bg-stroke"));
        // Layer order: the decoration actors are added before the cells and are drawn under them,
        // the border is raised above the cells, and the badge is added last so it sits above the
        // border.
        rewardsTable.addActor(decorationLayer);
        rewardsTable.add(bannerSegment).colspan(2);
        rewardsTable.row();
        rewardsTable.add(rewardsContainer).padBottom(40f).expand().center().padBottom(40f);
        rewardsTable.bringBorderFront();
        rewardsTable.addActor(badgeLayer);
        
        return rewardsTable;
    }

    private Table constructBannerSegment() {
        powerUpLabel = Labels.make(GameFont.STROKED_36, I18NKeys.POWER_INCREASE_X.getKey());

        Table bannerTrianglesSegment = constructBannerTrianglesSegment();

        Table bannerInnerTable = new Table();
        bannerInnerTable.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#d02f42")));
        bannerInnerTable.add(powerUpLabel).expandX().padTop(25f);

        Table bannerTable = new Table();
        bannerTable.add(bannerInnerTable).height(100f).growX();
        bannerTable.row();
        bannerTable.add(bannerTrianglesSegment);
        return bannerTable;
    }

    private Table constructBannerTrianglesSegment() {
        Table table = new Table();
        table.defaults().size(115f, 72f);

        // Ten full triangles at 115 wide plus one half triangle at 85 wide give a strip 1150 + 85
        // = 1235 units wide.
        for(int i = 0; i < 10; i++) {
            table.add(new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-full", Color.valueOf("#d02f42"))));
        }
        table.add(new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-half", Color.valueOf("#d02f42")))).size(115f - 30f, 72f);
        return table;
    }

    private Table constructDecorationLayer() {
        Image star1 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-5", Color.valueOf("#e1c1ad")));
        star1.setScaling(Scaling.fit);
        Image star2 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-4", Color.valueOf("#e1c1ad")));
        star2.setScaling(Scaling.fit);

        Image smoke1 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-7", Color.valueOf("#d9c09c")));
        smoke1.setScaling(Scaling.fit);
        Image smoke2 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-6", Color.valueOf("#d9c09c")));
        smoke2.setScaling(Scaling.fit);

        star1.setSize(51f, 60f);
        star2.setSize(33f, 55f);
        smoke1.setSize(140f, 145f);
        smoke2.setSize(140f, 145f);

        // These positions are absolute within a table that fills the rewards panel, so they are
        // measured from the panel's bottom-left corner and ignore the cell layout.
        star1.setPosition(100f, 380f);
        star2.setPosition(1000f, 70f);

        smoke1.setPosition(2f, 3f);
        smoke2.setPosition(1130f, 9f);

        Table table = new Table();
        table.setFillParent(true);
        table.addActor(star1);
        table.addActor(star2);
        table.addActor(smoke1);
        table.addActor(smoke2);
        return table;
    }

    private Table constructBadgeLayer() {
        valueMulLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#8ceb2f"));
        ILabel valueLabel = Labels.make(GameFont.STROKED_20, I18NKeys.VALUE.getKey());

        Table table = new Table();
        table.setBackground(Resources.getDrawable("ui-hero-pack-badge"));
        table.add(valueMulLabel);
        table.row();
        table.add(valueLabel).padBottom(10f);

        Table containerTable = new Table();
        containerTable.setFillParent(true);
        // The 242-unit badge is pinned to the top-right corner. The negative pads push it 90 units
        // above the panel and 5 units past its right edge.
        containerTable.add(table).size(242f).expand().top().right().padTop(-90f).padRight(-5f);
        return containerTable;
    }

    /**
     * A null argument clears the bone. The same actor as the current one returns early, so a pet
     * whose skin was just changed stays attached without being detached and attached again.
     */
    private void attachSpecialAttachment(Actor specialAttachment) {
        if (specialAttachment == null) {
            clearSpecialAttachment();
            return;
        }

        if (currentSpecialAttachment == specialAttachment) {
            return;
        }

        clearSpecialAttachment();
        // The old actor is cleared first because clearing works by bone name; clearing after the
        // attach would remove the actor that was just added.
        backgroundSpine.attachActorToBone("power-offer-item", specialAttachment);
        currentSpecialAttachment = specialAttachment;
    }

    /**
     * Returns early when nothing is attached, so callers can invoke it repeatedly without touching
     * the bone.
     */
    private void clearSpecialAttachment() {
        if (currentSpecialAttachment == null) {
            return;
        }

        backgroundSpine.detachActorFromBone("power-offer-item");
        currentSpecialAttachment = null;
    }

    @Override
    protected void bindSpecialReward(ARewardPayload payload) {
        if (payload instanceof PetPayload petPayload) {
            // Clearing the tracks makes the idle call below start the animation from its
            // beginning. Setting the skin to null before the pet's skin, then resetting slots to
            // setup pose, leaves only the new skin's attachments shown, with none kept from the
            // previous pet.
            specialAttachmentPetSpine.getState().clearTracks();
            specialAttachmentPetSpine.getSkeleton().setSkin((Skin) null);
            specialAttachmentPetSpine.getSkeleton().setSkin(petPayload.getName());
            specialAttachmentPetSpine.getSkeleton().setSlotsToSetupPose();
            specialAttachmentPetSpine.playAnimation("idle", true);
            attachSpecialAttachment(specialAttachmentPetSpine);
        } else {
            // Any payload that is not a pet falls back to its icon shown in the wrapped image.
            specialAttachmentImage.setDrawable(payload.getIcon());
            attachSpecialAttachment(specialAttachmentImageWrapper);
        }
    }

    @Override
    protected void onClearSpecialReward() {
        clearSpecialAttachment();
    }

    @Override
    protected void playOfferIntroAnimation() {
        // Returns early if constructContent has not built the spine yet.
        if (backgroundSpine == null) {
            return;
        }
        // Plays the intro once on track 1, without looping.
        backgroundSpine.playAnimation(1, "roll-oblivion-intro", false);
    }

    private void attachAllDrawRarityLabels() {
        if (backgroundSpine == null || backgroundSpine.getSkeleton() == null) {
            return;
        }

        for (DrawRarity drawRarity : DrawRarity.CACHE) {
            // Locale.ENGLISH keeps the lowercase bone name the same whatever the device locale, so
            // an enum name such as EPIC always maps to text-epic. Rarities with no matching bone
            // are skipped.
            String boneName = "text-" + drawRarity.name().toLowerCase(Locale.ENGLISH);
            if (backgroundSpine.getSkeleton().findBone(boneName) == null) {
                continue;
            }
            CharSequence rarityName = API.get(Localization.class).getTranslatedKey(drawRarity.getTitle());
            attachDropRarityLabel(backgroundSpine, boneName, rarityName);
        }
    }

    /**
     * The rarity labels attached during construction stay on the spine for the dialog's lifetime.
     */
    @Override
    protected void clearDropRarityLabelAttachment() {
        // No-op.
    }

    @Override
    protected String getOfferLogName() {
        return "Power up tact/pet";
    }
}
