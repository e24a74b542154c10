/*
 * Plays a full-screen forge animation in which two gear cards merge into one. setForgedItem places
 * the cards either side of center, then both tilt, shrink and swing to the middle. The other card
 * is drawn on top and vanishes there, while the base card flashes, bounces and shows its level
 * raised by one. Taps close the screen only after the base sequence finishes, and hide undoes the
 * animation state so the screen can be shown again.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.customScreens.AbstractCustomScreen;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.PeacefulGearContainer;

public class ForgeScreen extends AbstractCustomScreen {


    /**
     * This is the width and height of each card, and it is also part of the side offset used when
     * the cards are placed.
     */
    private final float WIDGET_SIZE = 300;
    private Table container;
    private PeacefulGearContainer base;
    private PeacefulGearContainer other;
    private LayerWidget layerWidget;

    private ILabel gearForgedLabel;
    private ILabel closeLabel;


    public ForgeScreen() {

        this.container = new Table();
        this.container.setFillParent(true);

        this.add(this.container).grow();


        base = new PeacefulGearContainer();
        base.setSize(WIDGET_SIZE, WIDGET_SIZE);

        other = new PeacefulGearContainer();
        other.setSize(WIDGET_SIZE, WIDGET_SIZE);

        this.setBackground(Resources.getDrawable("ui/ui-white-pixel", Color.valueOf("#000000D9")));

        // A translucent white squircle laid over the base card as a flash; hide resets its alpha
        // to zero.
        layerWidget = new LayerWidget(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("ffffffaa")), 0);

        this.setTouchable(Touchable.enabled);

        gearForgedLabel = Labels.make(GameFont.BOLD_40, ColorLibrary.WHITE.getColor(), I18NKeys.GEAR_FORGED.getKey());
        gearForgedLabel.setAlignment(Align.center);

        closeLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(), I18NKeys.TAP_TO_CLOSE.getKey());
        closeLabel.setAlignment(Align.center);

        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Taps made while the animation is running are ignored until the base sequence
                // sets canClose.
                if(canClose) {
                    hide();
                }
            }

        });

    }

    private void animateLabelAppear() {
        gearForgedLabel.addAction(Actions.fadeIn(0.25f, Interpolation.fade));
        closeLabel.addAction(Actions.fadeIn(0.45f, Interpolation.fade));
    }

    /**
     * Set true only by the final step of the base card's sequence, and reset by hide.
     */
    private boolean canClose = false;

    @Override
    public void hide() {
        super.hide();

        // Every pending action is cleared, and rotation, overlay alpha and canClose are reset, so
        // an interrupted sequence cannot later raise the level, enable closing or fade in labels.
        this.base.setRotation(0);

        base.getLvlLabelWrapper().clearActions();

        this.other.setRotation(0);
        this.layerWidget.getColor().a = 0;
        this.layerWidget.clearActions();
        this.base.removeActor(layerWidget);
        this.base.clearActions();
        this.other.clearActions();
        closeLabel.clearActions();
        gearForgedLabel.clearActions();
        canClose = false;
    }

    public void setForgedItem(ItemSaveData base, ItemSaveData other) {
        this.base.setData(base);
        this.other.setData(other);

        this.base.getIconCell().size(205);
        this.other.getIconCell().size(205);


        // Adding actors directly to the Table places them by absolute position instead of in table
        // cells, which the setPosition calls below rely on.
        this.container.addActor(this.base);
        this.container.addActor(this.other);
        container.addActor(closeLabel);
        container.addActor(gearForgedLabel);


        // The other card sits above the base, so when both reach the center it covers the base
        // until it fades out.
        this.base.setZIndex(2);
        this.other.setZIndex(10);

        // Transform must be on for rotation and scale to render.
        this.base.setTransform(true);
        this.other.setTransform(true);

        this.base.setRotation(0);
        this.other.setRotation(0);


        this.base.getColor().a = 1;
        this.other.getColor().a = 1;

        this.base.setScale(1f);
        this.other.setScale(1f);

        this.base.setOrigin(Align.center);

        // Positions come from the screen's size at call time, so the screen must already be laid
        // out. For example, a 1080x1920 screen gives a center of 540,960, the base card at x 115
        // and the other card at x 965 (540 ∓ 300 ∓ 125).
        final float centerX = this.getWidth() * 0.5f;
        final float centerY = this.getHeight() * 0.5f;
        closeLabel.getColor().a = 0;
        gearForgedLabel.getColor().a = 0;


        this.base.setPosition(centerX - WIDGET_SIZE - 125f, centerY, Align.center);
        this.other.setPosition(centerX + WIDGET_SIZE + 125f, centerY, Align.center);

        // The labels start 700 above and 1000 below center and stay transparent until
        // animateLabelAppear fades them in.
        gearForgedLabel.setPosition(centerX, centerY + 700, Align.center);
        closeLabel.setPosition(centerX, centerY - 1000, Align.center);

        AudioManager.controller().postGlobalEvent(213563888L);

        // In the first phase, lasting 0.33s, the base card tilts to 5 degrees and the other card
        // to -5 degrees while both shrink to 0.8.
        RotateToAction rotate5 = Actions.rotateTo(5f, 0.33f, Interpolation.swingIn);
        RotateToAction rotate5Reverse = Actions.rotateTo(-5f, 0.33f, Interpolation.swingIn);
        ParallelAction parallelScaleAndRotate = Actions.parallel(rotate5, Actions.scaleTo(0.8f, 0.8f, 0.33f, Interpolation.swingIn));
        ParallelAction revParallelScaleAndRotate = Actions.parallel(rotate5Reverse, Actions.scaleTo(0.8f, 0.8f, 0.33f, Interpolation.swingIn));

        final float baseTime = 0.3f;

        // In the second phase, lasting 0.3s, each card rotates back by 5 degrees to upright,
        // slides its center to the screen center and returns to full scale.
        ParallelAction scaleRotationToCenter = Actions.parallel(
            Actions.rotateBy(-5f, baseTime, Interpolation.swingIn),
            Actions.moveToAligned(centerX, centerY, Align.center, baseTime, Interpolation.swingIn),
            Actions.scaleTo(1f, 1f, baseTime, Interpolation.swingIn)
        );
        ParallelAction revScaleRotationToCenter = Actions.parallel(
            Actions.rotateBy(5f, baseTime, Interpolation.swingIn),
            Actions.moveToAligned(centerX, centerY, Align.center, baseTime, Interpolation.swingIn),
            Actions.scaleTo(1f, 1f, baseTime, Interpolation.swingIn)
        );

        // The flash resets the overlay alpha and queues a fade in and out of about 0.15s (0.099 +
        // 0.0495). It then attaches the overlay to the base card.
        RunnableAction fadeIn = Actions.run(() -> {
            this.layerWidget.getColor().a = 0;
            this.layerWidget.addAction(Actions.sequence(
                Actions.fadeIn(0.099f, Interpolation.sine),
                Actions.fadeOut(0.0495f, Interpolation.sine)
            ));

            this.base.addActor(layerWidget);
        });

        RunnableAction fadeIn2 = Actions.run(() -> {
            this.layerWidget.getColor().a = 0;
            this.layerWidget.addAction(Actions.sequence(
                Actions.delay(0.6f),
                Actions.fadeIn(0.297f, Interpolation.sine),
                Actions.fadeOut(0.1485f, Interpolation.sine)
                ));

            this.base.addActor(layerWidget);
        });


        // A squash-and-stretch that scales to 1.14 wide and 1.24 tall over 0.1s, then returns to
        // normal over 0.1s.
        SequenceAction bounce = Actions.sequence(
            Actions.scaleTo(1.14f, 1.24f, 0.1f, Interpolation.swingOut),
            Actions.scaleTo(1f, 1f, 0.1f)
        );

        // Here base is the ItemSaveData argument, which shadows the field of the same name. For
        // example, a level 4 item shows level 5 after the bounce.
        int toLevel = (int) (base.getLevel() + 1f);

        ParallelAction bounceAndLevel = Actions.parallel(
            Actions.run(() -> {
                this.base.setLevel(toLevel);
            }),
            Actions.run(() -> {
                MiscUtils.boinkActor(this.base.getLvlLabelWrapper(), 3f, 0f);
            })
        );

        // The steps run in order: about 0.63s of movement, then the flash starts and the 0.2s
        // bounce plays. After that the level changes, a 0.2s pause follows, and then closing is
        // enabled and the labels fade in.
        this.base.addAction(
            Actions.sequence(
            parallelScaleAndRotate,
            scaleRotationToCenter,
            fadeIn,
            bounce,
            bounceAndLevel,
            Actions.delay(0.2f),
            Actions.run(() -> {
                canClose = true;
            }),
            Actions.run(this::animateLabelAppear)
            )
        );

        // A zero-duration fade hides the other card at once when it reaches the center.
        AlphaAction hideOther = Actions.fadeOut(0);

        this.other.addAction(
            Actions.sequence(
                revParallelScaleAndRotate,
                revScaleRotationToCenter,
                hideOther
            )
        );

    }

}
