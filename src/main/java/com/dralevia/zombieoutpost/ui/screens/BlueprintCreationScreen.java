/*
 * Plays a crafting animation. setData lays out the component items in a three-column grid, then
 * flies each one in turn into the blueprint slot while the slot pulses and flashes. After that the
 * slot swaps the blueprint for the resulting gear, flashes again and fades in the labels. canClose
 * turns true partway through the main sequence, and only from then on does a tap close the screen.
 * hide resets alphas, actions, children and the flag so setData can run again.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.BlueprintContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.TradeGearContainer;

public class BlueprintCreationScreen extends ACustomScreen {

    private final Table content = new Table();
    private final BlueprintContainer blueprintContainer;
    private final TradeGearContainer resultGearContainer;
    private final Table baseItemTable;
    private final LayerWidget layerWidget;
    private final Array<TradeGearContainer> components;
    /**
     * Stays false until the main animation reaches its first flash, so early taps do nothing.
     */
    private boolean canClose = false;
    private final ILabel createdLabel;
    private final ILabel closeLabel;
    /**
     * Side length of each component container; it also sets the grid spacing and the centering
     * offset below.
     */
    private static final float WIDGET_SIZE = 233.0F;

    public BlueprintCreationScreen() {
        content.setFillParent(true);
        add(content).grow();
        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000D9")));
        setTouchable(Touchable.enabled);

        blueprintContainer = new BlueprintContainer();
        resultGearContainer = new TradeGearContainer();

        baseItemTable = new Table();
        baseItemTable.setSize(285, 285);

        layerWidget = new LayerWidget(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("ffffffaa")), 0);

        components = new Array<>();

        createdLabel = Labels.make(GameFont.BOLD_40, ColorLibrary.WHITE.getColor(), I18NKeys.ITEM_CREATED.getKey());
        createdLabel.setAlignment(Align.center);

        closeLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(), I18NKeys.TAP_TO_CLOSE.getKey());
        closeLabel.setAlignment(Align.center);
        closeLabel.getColor().a = 0f;
        createdLabel.getColor().a = 0f;

        // The screen is made touchable above, so a tap anywhere lands here.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (canClose) {
                    hide();
                }
            }
        });
    }

    public void setData(PeacefulGearItemData result, Array<ItemSaveData> components) {
        // Packs first so that getWidth and getHeight hold real sizes for the position math below.
        pack();
        // The container list only grows: later calls with fewer components reuse the first entries
        // and leave the rest unused.
        if (this.components.size < components.size) {
            int diff = components.size - this.components.size;
            for (int i = 0; i < diff; i++) {
                TradeGearContainer c = new TradeGearContainer();
                c.setSize(WIDGET_SIZE, WIDGET_SIZE);
                this.components.add(c);
            }
        }

        for (int i = 0; i < components.size; i++) {
            TradeGearContainer container = this.components.get(i);
            container.setData(components.get(i));
            container.setOrigin(Align.center);
        }

        resultGearContainer.setGameData(result);

        // The blueprint is added again on each call because hide clears baseItemTable's children.
        baseItemTable.add(blueprintContainer).grow();

        // calculate rows
        final float PADDING = 60;
        int componentCount = components.size;
        // Ceiling division by three: 4 components give (4 + 2) / 3 = 2 rows, while 3 components
        // give 1 row.
        int rows = (componentCount + 2) / 3;

        final float offset = 116.5f;
        // The grid is 3 * 233 + 2 * 60 = 819 wide and is centered horizontally. Positions are set
        // by center below, so the offset of 116.5 (half of 233) moves from the grid's left edge to
        // the first column's center.
        float xStart = (getWidth() - ((WIDGET_SIZE * 3) + 2 * PADDING)) / 2 + offset;
        float yStart = (getHeight() + (rows * WIDGET_SIZE + (rows - 1) * PADDING)) / 2 - 699;


        content.addActor(createdLabel);
        content.addActor(closeLabel);
        createdLabel.setPosition(getWidth() * 0.5f, getHeight() - 400, Align.center);
        closeLabel.setPosition(getWidth() * 0.5f, 250, Align.center);

        for (int i = 0; i < components.size; i++) {
            TradeGearContainer c = this.components.get(i);
            // Fills row by row: index 4 lands in column 1, row 1, which is 293 units (233 + 60)
            // below yStart.
            int column = i % 3;
            int row = i / 3;
            float targetX = xStart + column * (WIDGET_SIZE + PADDING);

            content.addActor(c);
            c.setPosition(targetX, yStart - (row * (WIDGET_SIZE + PADDING)), Align.center);
            // Restores full opacity, because the fly-in fades each component out and hide sets it
            // to zero.
            c.getColor().a = 1f;
        }


        // The blueprint shows the item map entry found by the result's name, while the final gear
        // container uses the passed result directly.
        PeacefulGearItemData resultGameData = GameData.get().getItemMap().get(result.getName());
        blueprintContainer.setGameData(resultGameData);
        content.addActor(baseItemTable);
        baseItemTable.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 349.5f, Align.center);


        for (int i = 0; i < components.size; i++) {
            this.components.get(i).getColor().a = 1f;
        }

        baseItemTable.setOrigin(Align.center);
        // Scale actions on a table only render once transform is enabled.
        baseItemTable.setTransform(true);
        // The opening delay waits for the component flights to finish. Component i starts at 0.1 +
        // 0.3i and lasts 0.36 s, so with 3 components the last one lands at 1.06 s and the pop
        // starts at 1.08 s.
        baseItemTable.addAction(Actions.sequence(
            // delay and break
            Actions.delay(0.36f * components.size),

            // pop and make sound
            Actions.scaleTo(.8f, .8f, 0.076f, Interpolation.sineOut),
            Actions.run(() -> AudioManager.controller().postGlobalEvent(3055381918L)),
            // light flash
            Actions.parallel(
                Actions.run(() -> {
                    // Alpha is reset to zero so each flash starts from transparent, then the
                    // overlay is added to the slot for the fade.
                    layerWidget.getColor().a = 0;
                    layerWidget.addAction(Actions.sequence(CustomActions.fadeIn(0.1815f, Interpolation.sine), CustomActions.fadeOut(0.0990f, Interpolation.sine)));
                    baseItemTable.addActor(layerWidget);
                }),
                // can close bool
                Actions.run(() -> canClose = true),
                // warmup: pop
                Actions.scaleTo(1.6f, 1.6f, 0.15f, Interpolation.sineOut)
            ),

            // set data, and go down
            Actions.run(() -> {
                // Clearing removes both the blueprint and the flash overlay before the result
                // container fills the slot.
                baseItemTable.clearChildren();
                baseItemTable.add(resultGearContainer).grow();
            }),
            Actions.scaleTo(.8f, .8f, 0.076f, Interpolation.sineOut),
            Actions.scaleTo(1f, 1f, 0.03f, Interpolation.sineOut),

            Actions.delay(0.4f),

            // show result, level 0, with light flashing and animating label text
            Actions.parallel(
                // light flash
                Actions.run(() -> {
                    layerWidget.getColor().a = 0;
                    layerWidget.addAction(Actions.sequence(CustomActions.fadeIn(0.1815f, Interpolation.sine), CustomActions.fadeOut(0.0990f, Interpolation.sine)));
                    baseItemTable.addActor(layerWidget);
                }),
                // level 0
                Actions.run(() -> {
                    resultGearContainer.setLevel(0);
                }),
                // animate label text
                Actions.run(this::animateLabelAppear)
            )
        ));

        // The first component leaves after 0.1 s and each later one 0.3 s after the one before it.
        float animationDelay = 0.1f;
        for (int i = 0; i < components.size; i++) {
            TradeGearContainer c = this.components.get(i);

            ParallelAction itemGoDown = Actions.parallel(
                Actions.scaleTo(0.65f, 0.65f, 0.36f, Interpolation.swing),
                Actions.moveTo(baseItemTable.getX(), baseItemTable.getY(), 0.36f, Interpolation.swingIn),
                Actions.sequence(
                    Actions.delay(0.324f),
                    CustomActions.fadeOut(0.036f, Interpolation.smooth)
                )
            );
            // This pulse and flash start 0.36 s after the matching component starts, which is when
            // its flight ends at the slot.
            baseItemTable.addAction(
                Actions.sequence(
                    Actions.delay(animationDelay + 0.36f),
                    Actions.parallel(
                        Actions.scaleTo(1.14f, 1.24f, 0.1f, Interpolation.swingOut),
                        Actions.scaleTo(1f, 1f, 0.1f),
                        Actions.run(() -> {
                            layerWidget.getColor().a = 0;
                            layerWidget.addAction(Actions.sequence(CustomActions.fadeIn(0.0660f, Interpolation.sine), CustomActions.fadeOut(0.0330f, Interpolation.sine)));
                            baseItemTable.addActor(layerWidget);
                        })
                    )
                )
            );

            // Transform is switched on only for the flight, so the scale shows. The end step sets
            // scale back to 1 and turns transform off. The fade in itemGoDown ends at 0.324 +
            // 0.036 = 0.36 s, together with the move.
            c.addAction(
                Actions.sequence(
                    Actions.run(() -> c.setTransform(true)),
                    Actions.delay(animationDelay),
                    Actions.run(() -> AudioManager.controller().postGlobalEvent(1323846727L)),
                    itemGoDown,
                    Actions.run(() -> {
                        c.setScale(1);
                        c.setTransform(false);
                    })
                )
            );

            animationDelay += 0.30f;
        }
    }

    private void animateLabelAppear() {
        createdLabel.addAction(CustomActions.fadeIn(0.25f, Interpolation.fade));
        closeLabel.addAction(CustomActions.fadeIn(0.45f, Interpolation.fade));
    }

    @Override
    public void hide() {
        super.hide();
        for (TradeGearContainer component : components) {
            component.getColor().a = 0f;
            component.clearActions();
        }
        closeLabel.getColor().a = 0f;
        createdLabel.getColor().a = 0f;

        baseItemTable.removeActor(layerWidget);
        layerWidget.clearActions();
        baseItemTable.clearActions();
        // Clearing the children lets the next setData add the blueprint back into an empty slot.
        baseItemTable.clearChildren();
        closeLabel.clearActions();
        createdLabel.clearActions();
        canClose = false;
    }
}
