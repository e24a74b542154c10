/*
 * Plays a fusing animation: a base pet item sits above two fuse items, which in turn fly into it,
 * shrink and fade out. Each arrival pulses the base and flashes a translucent overlay on it. After
 * both arrivals the base pulses again, its rarity display steps up by one, the screen becomes
 * closable by tap, and two labels fade in. setData starts the whole timeline and computes
 * positions from getWidth and getHeight. hide stops every running action and resets the closable
 * flag and label alpha, so a later setData starts from the same state.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.entities.ThrowCurrencyToGO;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.PetItemContainer;

public class PetFuseScreen extends ACustomScreen {

    /**
     * Used both as the size of all three containers and in the horizontal offset of the fuse
     * items.
     */
    private final float WIDGET_SIZE = 280;

    /**
     * Gates the tap-to-close listener. An action in the base's timeline sets it true, and hide
     * sets it back to false.
     */
    private boolean canClose = false;

    /**
     * Shared, mutable rarity shown on the base. setData sets it one below the base's real rarity,
     * and updateStarWidget raises it by one during the final pulse.
     */
    private MRarity tempRarity = new MRarity(0);

    private Table content;
    private LayerWidget layerWidget;

    private ILabel fusedLabel;
    private ILabel closeLabel;

    private PetItemContainer base;
    private PetItemContainer fuse1;
    private PetItemContainer fuse2;

    /**
     * Holds only the two fuse items. The base is animated separately.
     */
    private Array<PetItemContainer> components;

    public PetFuseScreen() {
        content = new Table();
        content.setFillParent(true);

        add(content).grow();

        // One overlay is reused for every flash. Each flash resets its alpha to 0, queues a fade
        // in and out, and adds it to the base, which reparents it if it is already attached.
        layerWidget = new LayerWidget(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("ffffffaa")), 0);


        fusedLabel = Labels.make(GameFont.BOLD_40, ColorLibrary.WHITE.getColor(), I18NKeys.PET_FUSED.getKey());
        fusedLabel.setAlignment(Align.center);

        closeLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(), I18NKeys.TAP_TO_CLOSE.getKey());
        closeLabel.setAlignment(Align.center);

        setBackground(Resources.getDrawable("ui/ui-white-pixel", Color.valueOf("#000000D9")));

        // Taps anywhere on the screen reach the click listener below.
        setTouchable(Touchable.enabled);

        base = new PetItemContainer();
        fuse1 = new PetItemContainer();
        fuse2 = new PetItemContainer();

        components = new Array<>();

        components.add(fuse1, fuse2);

        base.setSize(WIDGET_SIZE, WIDGET_SIZE);
        fuse1.setSize(WIDGET_SIZE, WIDGET_SIZE);
        fuse2.setSize(WIDGET_SIZE, WIDGET_SIZE);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Taps before the final pulse finishes are ignored.
                if (canClose) {
                    hide();
                }
            }
        });
    }

    public void setData(MPetItem base, MPetItem fuse1, MPetItem fuse2) {
        PetFuseScreen.this.base.setData(base);
        // For example, a base with rarity number 3 is first shown as 2, and updateStarWidget later
        // shows 3 at the final pulse.
        tempRarity.setRarityNumber(base.getRarity().getRarityNumber() - 1);
        PetFuseScreen.this.base.setRarity(tempRarity);
        PetFuseScreen.this.fuse1.setData(fuse1);
        PetFuseScreen.this.fuse2.setData(fuse2);

        // Added with addActor instead of table cells, so the setPosition calls below place them
        // directly, outside the table layout.
        content.addActor(PetFuseScreen.this.base);
        content.addActor(PetFuseScreen.this.fuse1);
        content.addActor(PetFuseScreen.this.fuse2);

        // Restored because the previous run faded both fuse items to 0 alpha.
        PetFuseScreen.this.fuse1.getColor().a = 1f;
        PetFuseScreen.this.fuse2.getColor().a = 1f;

        // Pulses scale around the base's centre, while fuse items shrink toward their bottom edge.
        // The base needs transform enabled for its scale to be drawn.
        PetFuseScreen.this.base.setOrigin(Align.center);
        PetFuseScreen.this.fuse1.setOrigin(Align.bottom);
        PetFuseScreen.this.fuse2.setOrigin(Align.bottom);

        PetFuseScreen.this.base.setTransform(true);

        content.addActor(PetFuseScreen.this.fusedLabel);
        content.addActor(PetFuseScreen.this.closeLabel);

        PetFuseScreen.this.fusedLabel.getColor().a = 0;
        PetFuseScreen.this.closeLabel.getColor().a = 0;

        PetFuseScreen.this.fusedLabel.setPosition(getWidth() * 0.5f, getHeight() - 400, Align.center);
        PetFuseScreen.this.closeLabel.setPosition(getWidth() * 0.5f, 250, Align.center);

        // The base sits 350 above the vertical centre and the fuse items 250 below it, each offset
        // by 280 + 65 = 345 from the horizontal centre. On a 1080-wide screen the fuse items are
        // centred at x 195 and 885.
        PetFuseScreen.this.base.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 350, Align.center);
        PetFuseScreen.this.fuse1.setPosition(getWidth() * 0.5f - WIDGET_SIZE - 65, getHeight() * 0.5f - 250, Align.center);
        PetFuseScreen.this.fuse2.setPosition(getWidth() * 0.5f + WIDGET_SIZE + 65, getHeight() * 0.5f - 250, Align.center);

        SequenceAction animation = Actions.sequence(
                Actions.scaleTo(1.14f, 1.24f, 0.1f, Interpolation.swingOut),
                Actions.scaleTo(1f, 1f, 0.1f)
        );

        AudioManager.controller().postGlobalEvent(1223548332L);

        // Timeline: the fuse items land at about 0.6s and 0.9s, and at 1.2s the base flashes,
        // gains its star and pulses. Once the 0.2s pulse ends, closing is enabled, and the labels
        // fade in 0.6s later, at about 2.0s.
        PetFuseScreen.this.base.addAction(Actions.sequence(
                Actions.delay(1.2f),
                Actions.parallel(
                        Actions.run(()-> {
                            layerWidget.getColor().a = 0f;
                            layerWidget.addAction(
                                    Actions.sequence(
                                            Actions.fadeIn(0.18150002f, Interpolation.sine),
                                            Actions.fadeOut(0.09900001f, Interpolation.sine)
                                    )
                            );
                            PetFuseScreen.this.base.addActor(layerWidget);
                        }),
                        Actions.run(this::updateStarWidget),
                        animation
                ),
                Actions.run(()-> {
                    canClose = true;
                }),
                Actions.delay(0.6f),
                Actions.run(this::animateLabelAppear)
        ));

        // The first fuse item starts after 0.2s and each next one 0.3s later.
        float delay = 0.2f;
        for (PetItemContainer component : components) {
            // Over 0.4s, the item shrinks to 0.65 and moves its lower-left corner to the base's
            // lower-left corner. It fades out only in the last 0.04s, so it vanishes as it lands.
            ParallelAction componentAction = Actions.parallel(
                    Actions.scaleTo(0.65f, 0.65f, 0.4f, Interpolation.swing),
                    Actions.moveTo(PetFuseScreen.this.base.getX(), PetFuseScreen.this.base.getY(), 0.4f, Interpolation.swingIn),
                    Actions.sequence(
                            Actions.delay(0.35999998f),
                            Actions.fadeOut(0.040000003f, Interpolation.smooth)
                    )
            );
            // Scheduled at 0.4s plus the item's delay, which is exactly when that item finishes
            // its flight, so the base pulses on impact.
            PetFuseScreen.this.base.addAction(Actions.sequence(
                    Actions.delay(0.4f + delay),
                    Actions.parallel(
                            Actions.scaleTo(1.14f, 1.24f, 0.1f, Interpolation.swingOut),
                            Actions.scaleTo(1f, 1f, 0.1f),
                            Actions.run(()-> {
                                layerWidget.getColor().a = 0f;
                                layerWidget.addAction(
                                        Actions.sequence(
                                                Actions.fadeIn(0.06600001f, Interpolation.sine),
                                                Actions.fadeOut(0.033000004f, Interpolation.sine)
                                        )
                                );
                                PetFuseScreen.this.base.addActor(layerWidget);
                            })
                    )
            ));

            // Transform is turned on only for the flight so that the scale is drawn. Afterwards
            // the scale returns to 1 and transform is turned off, while alpha stays 0 until the
            // next setData.
            component.addAction(Actions.sequence(
                    Actions.run(()->component.setTransform(true)),
                    Actions.delay(delay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Bones fly from the fuse item to the base only when that item has
                            // been fed at least one.
                            if(component.getItemData().getBonesFed() > 0) {
                                ThrowCurrencyToGO.throwCurrency(CustomCurrency.PET_BONES, PetFuseScreen.this.base, component, 20, 0.01f);
                            }
                        }
                    }),
                    componentAction,
                    Actions.run(()->{
                        component.setScale(1f);
                        component.setTransform(false);
                    })
            ));

            delay += 0.3f;
        }
    }

    private void updateStarWidget() {
        StarWidget starWidget = base.getStarWidget();
        // Raises the shared rarity from the one-below value set in setData to the base's real
        // rarity.
        tempRarity.setRarityNumber(tempRarity.getRarityNumber()+1);
        MiscUtils.boinkActor(starWidget, 1f / 1.25f, 0, false);
        base.setRarity(tempRarity);
    }

    private void animateLabelAppear() {
        // A 0.25s fade for the title, slightly quicker than the close hint's 0.45s.
        fusedLabel.addAction(Actions.fadeIn(0.3f / 1.2f, Interpolation.fade));
        closeLabel.addAction(Actions.fadeIn(0.45f, Interpolation.fade));
    }

    @Override
    public void hide() {
        super.hide();
        // Clearing the actions stops pending steps, such as setting canClose or fading labels in,
        // from firing after the screen is closed.
        fuse1.clearActions();
        fuse2.clearActions();
        base.clearActions();
        // Detaches the overlay from the base so the next run can add it again.
        layerWidget.remove();
        layerWidget.clearActions();

        canClose = false;

        closeLabel.getColor().a = 0;
        fusedLabel.getColor().a = 0;

        closeLabel.clearActions();
        fusedLabel.clearActions();
    }
}
