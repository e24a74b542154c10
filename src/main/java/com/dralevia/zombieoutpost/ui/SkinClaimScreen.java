/*
 * Shows a modal overlay announcing a claimed gear skin: a dimmed backdrop, a Spine drop animation,
 * a tier icon pinned to a Spine bone, and a content panel that pops in on top. showDrop checks
 * that the skin exists and then calls show. show rebuilds the panel rows for either the new-skin
 * or the duplicate layout, binds the skin data and starts the Spine tracks. When the Spine
 * animation fires its "dialog-switch" event, initAnimation pops the panel in, plays a shine sweep,
 * holds for one second and hides, running the close callback. hide empties the panel so the next
 * show starts from no rows.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.entities.FlyOutData;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.entities.ImageEntity;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearSkinContainer;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.MilitaryGearsLoadoutWidget;

public class SkinClaimScreen extends ACustomScreen {

    private final BorderedTable content;
    private final ILabel titleLabel;
    private final ILabel duplicateXpLabel;
    private final ILabel skinNameLabel;
    private final MilitaryGearSkinContainer militaryGearSkinContainer;
    private final SpineActor spineActor;
    /**
     * Plays the drop animation and supplies the "tire-slot" bone that act uses to place tierIcon
     * each frame.
     */
    private final Bone tierIconBone;
    private final Table duplicateFoundTitleSegment;
    private final Table skinContentSegment;
    private final Table duplicateSegment;
    private final Image tierIcon;
    private final Image shineImage;
    /**
     * Header banner that sits above the panel's top edge in the new-skin layout; the duplicate
     * layout uses duplicateFoundTitleSegment instead.
     */
    private final Table fancyTitleLayer;

    /**
     * Gates the tap-to-close listener; show resets it to false and hideWithRunnable clears it
     * again.
     */
    private boolean allowManualHide;
    private String skinName;
    private boolean isDuplicate;
    /**
     * Callback from the caller, run after the screen hides; may be null.
     */
    private Runnable closeRunnable;
    private final Image skinTypeIcon;

    public SkinClaimScreen() {

        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000b3")));

        content = constructContent();
        // Panel starts fully transparent and stays so until initAnimation fades it in.
        content.getColor().a = 0f;

        spineActor = initSpineActor();
        tierIconBone = spineActor.getSkeleton().findBone("tire-slot");

        tierIcon = new Image();
        tierIcon.setScaling(Scaling.fit);

        shineImage = new Image(Resources.getDrawable("ui-shine-line"));
        shineImage.setSize(280, 290);
        shineImage.setVisible(false);

        militaryGearSkinContainer = new MilitaryGearSkinContainer();
        militaryGearSkinContainer.setPressedScale(1f);
        militaryGearSkinContainer.addActor(shineImage);
        titleLabel = Labels.make(GameFont.STROKED_24, Color.WHITE, I18NKeys.NEW_SKIN_UNLOCKED.getKey());
        titleLabel.setEllipsis(true);
        titleLabel.setDynamic(true);

        duplicateXpLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#89e42e"), "123");

        skinNameLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#6b5c52"), I18NKeys.SKIN_X.getKey());
        skinNameLabel.setEllipsis(true);
        skinNameLabel.setDynamic(true);

        skinTypeIcon = new Image();

        duplicateFoundTitleSegment = constructDuplicateTitleSegment();
        skinContentSegment = constructSkinContentSegment();
        duplicateSegment = constructDuplicateSegment();
        fancyTitleLayer = constructFancyTitleLayer();

        Table contentTable = new Table();
        contentTable.setFillParent(true);
        contentTable.add(content).expand();

        Table spineTable = new Table();
        spineTable.setFillParent(true);
        spineTable.add(spineActor).expand();

        setTouchable(Touchable.enabled);

        // A tap anywhere on the overlay closes it only while allowManualHide is true, and then
        // also stops the panel's pending pop-in and auto-hide sequence.
        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if(allowManualHide) {
                    hideWithRunnable();
                    content.clearActions();
                }
            }
        });

        // Add order sets draw order: Spine animation at the back, tier icon over it, panel in
        // front.
        addActor(spineTable);
        addActor(tierIcon);
        addActor(contentTable);

    }

    private Table constructDuplicateSegment() {

        Table segment = new Table();

        Table coinFrame = new Table();

        Table coinLabelTable = new Table();

        ILabel label = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"), I18NKeys.DUPLICATE_GIVES.getKey());
        Image coinIcon = new Image(Resources.getDrawable("ui-skin-coin-icon"));

        coinFrame.left();
        coinFrame.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#bdada2")));
        coinFrame.add(coinIcon).size(77);

        // The fill-parent table overlays the salvage label across the whole coin frame, so the
        // number is centred over the frame while the icon stays at the left; padTop(-10) lifts it
        // slightly.
        coinLabelTable.setFillParent(true);
        coinLabelTable.add(duplicateXpLabel).padTop(-10);
        coinFrame.addActor(coinLabelTable);

        segment.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("dccbc1")));
        segment.pad(39);
        segment.add(label);
        segment.row();

        segment.add(coinFrame).size(301, 80).spaceTop(39);
        segment.row();

        return segment;
    }

    private BorderedTable constructContent() {
        BorderedTable table = new BorderedTable();
        table.setBorderDrawable(Squircle.SQUIRCLE_90_BORDER.getDrawable(Color.valueOf("2d1d1a")));
        table.setBackground(Squircle.SQUIRCLE_90.getDrawable(Color.valueOf("f4e7de")));
        return table;
    }

    private Table constructSkinContentSegment() {
        skinTypeIcon.setScaling(Scaling.fit);


        Table iconFrame = new Table();
        iconFrame.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#e7d6cc")));
        iconFrame.add(skinTypeIcon).pad(16);

        Table iconHolder = new Table();
        iconHolder.setFillParent(true);
        iconHolder.top().right().padRight(21).padTop(56);
        iconHolder.add(iconFrame).size(103, 100);

        Table skinSegment = new Table();
        skinSegment.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("dccbc1")));
        skinSegment.padTop(37.7f).padBottom(30).padLeft(20).padRight(20);
        skinSegment.add(militaryGearSkinContainer).width(316).height(317.8f);

        skinSegment.row();

        skinSegment.add(skinNameLabel).spaceTop(13).height(75).expandX().center();

        skinSegment.row();

        skinSegment.addActor(iconHolder);
        return skinSegment;
    }

    private Table constructDuplicateTitleSegment() {
        ILabel label = Labels.make(GameFont.STROKED_32, Color.valueOf("#f4e7de"), I18NKeys.DUPLICATE_FOUND.getKey());
        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_90_TOP.getDrawable(Color.valueOf("bdada2")));
        table.add(label);

        return table;
    }

    /**
     * Entry point: if the name is null or GameData has no skin for it, the callback runs at once
     * and nothing is shown.
     */
    public static void showDrop(String skinName, boolean duplicate, Runnable closeRunnable) {

        if (skinName == null || GameData.get().getSkin(skinName) == null) {
            if (closeRunnable != null) closeRunnable.run();
            return;
        }

        SkinClaimScreen screen = CustomScreenManager.get(SkinClaimScreen.class);
        screen.show(skinName, duplicate, closeRunnable);
    }

    private void show(String skinName, boolean isDuplicate, Runnable closeRunnable) {

        allowManualHide = false;

        this.isDuplicate = isDuplicate;
        this.skinName = skinName;
        this.closeRunnable = closeRunnable;

        if (skinName == null) {
            closeRunnable.run();
            return;
        }

        // Rows are appended to content here, so this relies on hide having cleared the previous
        // rows; otherwise segments would stack up.
        content.padBottom(48);
        content.defaults().padLeft(43).padRight(43);

        if (isDuplicate) {
            // pad(0) overrides the 43-unit side defaults so the title strip spans the full panel
            // width.
            content.add(duplicateFoundTitleSegment).growX().height(135).pad(0);
            content.row();
            titleLabel.setText(I18NKeys.DUPLICATE_FOUND.getKey());
        } else {
            // Empty 72-high spacer keeps room at the top for the floating header added next as a
            // free actor.
            content.add().growX().height(72).pad(0);
            content.row();

            content.addActor(fancyTitleLayer);
            titleLabel.setText(I18NKeys.NEW_SKIN_UNLOCKED.getKey());
        }

        content.add(skinContentSegment).size(637, 488).spaceTop(44);
        content.row();
        if (isDuplicate) {
            content.add(duplicateSegment).size(637, 238).spaceTop(36);
            content.row();
        }

        // Border goes above the segments, then the header goes above the border so the banner
        // overlaps the frame.
        content.bringBorderFront();
        fancyTitleLayer.toFront();

        super.show();

        MilitaryGearSkinData militaryGearSkinData = GameData.get().getMilitaryGearSkinsMap().get(skinName);

        // A missing entry is reported as a non-fatal error that includes the loot queue size.
        if (militaryGearSkinData == null) {
            Array<?> lootQueue = API.get(LootingSystem.class).getLootQueue();
            API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("Military gear skin data not found for skin: " + skinName + lootQueue.size + " items in loot queue"), true);
        }

        bindSkinData(militaryGearSkinData);

        // Track 0 plays the shared drop animation and track 1 the tier-specific one, both once;
        // the 1.25 time scale runs them 25% faster.
        spineActor.playAnimation(0, "animation-tier-drop", false);
        spineActor.playAnimation(1, getAnimationNameForRarity(militaryGearSkinData), false);
        spineActor.getState().setTimeScale(1.25f);

        AudioManager.controller().postGlobalEvent(705008435L);


    }

    private void bindSkinData(MilitaryGearSkinData data) {
        Localization localization = API.get(Localization.class);
        CharSequence translatedKey = localization.getTranslatedKey(data.getTitle());
        militaryGearSkinContainer.setData(data);

        // Fills the SKIN_X template with the translated skin title.
        skinNameLabel.format(translatedKey);
        // Shows the tier's salvage points, the reward a duplicate gives.
        duplicateXpLabel.setText(data.getTier().getSalvagePoints());

        skinTypeIcon.setDrawable(data.getMilitarySlot().getIcon(Color.valueOf("6b5c52")));

        setupTierIcon(data.getTier().getIcon());

    }

    /**
     * Fixes the icon height at 100 and keeps the drawable's aspect ratio, e.g. a 150x100 drawable
     * gives ratio 1.5 and a 150x100 icon; the centre origin makes the per-frame scaling in act
     * grow around the middle.
     */
    private void setupTierIcon(Drawable drawable) {
        float ratio = drawable.getMinWidth() / drawable.getMinHeight();
        tierIcon.setDrawable(drawable);
        tierIcon.setWidth(MathUtils.round(ratio * 100f));
        tierIcon.setHeight(MathUtils.round(100f));
        tierIcon.setOrigin(Align.center);
    }

    private Table constructFancyTitleLayer() {
        Table table = new Table();

        Table titleBackground = new Table();
        titleBackground.setBackground(Resources.getDrawable("ui-header-panel"));

        titleLabel.setAlignment(Align.center);
        titleBackground.add(titleLabel).growX().pad(20, 60 , 0, 60).height(40);

        table.setFillParent(true);
        // The negative top pad raises the banner 90 units above the panel's top edge.
        table.add(titleBackground).expand().top().padTop(-90);

        return table;
    }

    private SpineActor initSpineActor() {
        SpineActor actor = new SpineActor();
        actor.setFromAssetRepository("level-up-skin-drop");
        actor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        actor.setSpineScale(2, 0f, 0f);
        // The "dialog-switch" event inside the Spine animation is what reveals the panel, so the
        // panel's timing follows the animation's keyframes.
        actor.getState().addListener(new AnimationState.AnimationStateAdapter(){
            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                super.event(entry, event);
                if("dialog-switch".equals(event.getData().getName())){
                    onDialogSwitchEvent();
                }
            }
        });
        return actor;
    }

    private void onDialogSwitchEvent() {
        // Defers the panel setup to a runnable on the application thread instead of doing it
        // inside the Spine event dispatch.
        Gdx.app.postRunnable(this::initAnimation);
    }

    private void initAnimation() {
        // Resets any earlier run and blocks input on the panel while it animates.
        content.clearActions();
        content.getColor().a = 0f;
        content.setTouchable(Touchable.disabled);

        // Packing and sizing to the preferred size first means the centre origin below is computed
        // from the final layout size.
        content.pack();
        content.setSize(content.getPrefWidth(), content.getPrefHeight());

        // Transform must be on for the scale actions to affect the panel's children.
        content.setTransform(true);
        content.setOrigin(Align.center);
        content.setScale(0f);
        ParallelAction fadeScaleAction = Actions.parallel(
                CustomActions.fadeIn(0.08f),
                Actions.scaleTo(1.14f, 1.14f, 0.08f, Interpolation.swingOut)
        );

        ScaleToAction fadeScaleEndAction = Actions.scaleTo(1f, 1f, 0.08f);
        // Timeline after the event: 0.08s fade in while overshooting to 1.14 scale, 0.08s settle
        // to 1, shine starts, then a 1s hold before auto-hide, about 1.16s in total.
        content.addAction(Actions.sequence(
                fadeScaleAction,
                fadeScaleEndAction,
                Actions.run(this::showShine),

                //duration to hold after tier drop
                Actions.delay(1f),
                Actions.run(this::hideWithRunnable)
        ));
    }

    /**
     * Resets the shine every time so each reveal replays from the start: it appears after 0.05s at
     * (50, -50) inside the skin container and slides to (0, 100) while fading out over 0.46s.
     */
    private void showShine() {
        shineImage.setVisible(false);
        shineImage.clearActions();
        shineImage.setPosition(50, -50);
        shineImage.getColor().a = 1f;

        ParallelAction anim = Actions.parallel(
                Actions.moveBy(-50f, 150f, 0.46f),
                CustomActions.fadeOut(0.46f)
        );
        shineImage.addAction(Actions.sequence(
                Actions.delay(0.05f),
                Actions.visible(true),
                anim
        ));
    }

    /**
     * Hides before running the callback, so the callback sees the screen already closed.
     */
    private void hideWithRunnable() {
        hide();

        if(closeRunnable != null) {
            closeRunnable.run();
        }
        allowManualHide = false;
    }

    @Override
    public void hide() {
        super.hide();
        content.getColor().a = 0f;
        // Removes every panel row, including the header banner, so the next show rebuilds from
        // scratch.
        content.clearChildren();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // keep the tier icon attached to the spine bone
        tierIcon.setOrigin(Align.center);
        // Centres the icon 18 units below the bone's world position and scales it to half the
        // bone's world scale, so it follows the bone's motion each frame.
        tierIcon.setPosition(tierIconBone.getWorldX(), tierIconBone.getWorldY() - 18,
                Align.center);
        tierIcon.setScale(tierIconBone.getWorldScaleX() / 2f, tierIconBone.getWorldScaleY() / 2f);
    }


    /**
     * Maps the skin tier to a Spine animation name; TIER_D, TIER_C and TIER_B have their own, A
     * tiers and S tiers share one each (e.g. TIER_SS gives "tier-s-ss-sss"), and any other tier
     * falls back to "tier-e".
     */
    private String getAnimationNameForRarity(MilitaryGearSkinData msd){
        String animationName = "tier-e";
        switch (msd.getTier()) {
            case TIER_D -> animationName = "tier-d";
            case TIER_C -> animationName = "tier-c";
            case TIER_B -> animationName = "tier-b";
            case TIER_A, TIER_AA, TIER_AAA -> animationName = "tier-a-aa-aaa";
            case TIER_S, TIER_SS, TIER_SSS -> animationName = "tier-s-ss-sss";
        }

        return animationName;
    }

    private void flyout() {
        MilitaryGearSkinData data = GameData.get().getMilitaryGearSkinsMap().get(skinName);
        Drawable icon = GameData.get().getMilitaryGearSkinsMap().get(skinName).getIcon();
        FlyOutData flyOut = FlyOutSystem.make()
                .sourceActor(militaryGearSkinContainer)
                .entityGenerator(() -> ImageEntity.make(icon, 210));

        // The close callback runs when the fly-out finishes.
        flyOut.onComplete(closeRunnable);

        if(isDuplicate) {
            // Coin count equals the salvage points but is capped at 15, e.g. 40 points fly 15
            // coins and 6 points fly 6.
            flyOut.count(Math.min(15, data.getTier().getSalvagePoints()));
            boolean isOpen = PageManager.isOpen(LootingPage.class);
            Drawable drawable = Resources.getDrawable("ui-skin-coin-icon");
            flyOut.entityGenerator(() -> ImageEntity.make(drawable, 100f));
            // The coins aim at the currency destination only while the looting page is open.
            if(isOpen) {
                flyOut.targetActor(GameUI.getCurrencyFlyoutDestination(CustomCurrency.TIER_COIN));
            }
        } else {
            // A new skin flies one icon to its gear slot on the looting page when that page is
            // open, otherwise to the fight button.
            if(PageManager.isOpen(LootingPage.class)) {
                MilitaryGearsLoadoutWidget.MilitaryGearSlotWidget widget = PageManager.get(LootingPage.class)
                        .getBottomSegment()
                        .getGearsLoadoutWidget()
                        .getSlotWidgetMap()
                        .get(data.getMilitarySlot());
                flyOut.targetActor(widget);
            } else {
                flyOut.targetActor(GameUI.get().getBaseUILayout().getMainLayout().getFightButton());
            }

            flyOut.entityGenerator(() -> ImageEntity.make(icon, 210));
            flyOut.count(1);
        }

        FlyOutSystem.executeNonLinearAnimation(flyOut);
    }

}
