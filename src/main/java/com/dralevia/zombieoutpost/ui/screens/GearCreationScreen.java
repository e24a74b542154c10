/*
 * Base for dimmed full-screen overlays in which ingredient widgets fly one by one into a central
 * base widget, which pulses and flashes before subclasses add their result widgets. A subclass
 * calls startAnimation with the base and the containers. That call resets the previous run, lays
 * the containers out in rows of four below the centre, and queues one action chain per container.
 * It also queues a matching hit pulse per container and one main chain on baseItemTable. The main
 * chain calls onMainAnimationEnd and turns on canClose, which the click listener checks before
 * hiding the screen. layerWidget is a single translucent squircle reused for every flash.
 */
package com.dralevia.zombieoutpost.ui.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;

public abstract class GearCreationScreen<T extends Table> extends ACustomScreen {

    /**
     * False while the animation runs. The main chain sets it true during the large 1.6 scale step,
     * so earlier taps are ignored.
     */
    private boolean canClose = false;

    /**
     * Side length of the base and every container. The grid pitch of 252 is this size plus a 60
     * gap.
     */
    private static final float WIDGET_SIZE = 192f;

    /**
     * Widgets are placed here with addActor at absolute positions rather than as table cells.
     */
    protected final Table content = new Table();

    /**
     * 325-square holder for the base widget. startAnimation enables transform on it so its scale
     * actions apply around its centre.
     */
    protected final Table baseItemTable;

    /**
     * Flash overlay. It is added to baseItemTable for each flash and removed again by
     * clearChildren or startAnimation.
     */
    private final LayerWidget layerWidget;

    public GearCreationScreen() {
        content.setFillParent(true);

        add(content).grow();

        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000D9")));
        // Lets the overlay receive taps anywhere, which the click listener needs in order to close
        // it.
        setTouchable(Touchable.enabled);

        baseItemTable = new Table();
        baseItemTable.setSize(325, 325);


        layerWidget = new LayerWidget(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("ffffffaa")), 0);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if(canClose) {
                    GearCreationScreen.this.hide();
                }

            }
        });
    }


    /**
     * Hook run once per startAnimation, after the base settles back to scale 1 and before the
     * final flash.
     */
    protected void onMainAnimationEnd() {

    }

    protected void startAnimation (T base, Array<T> containerArray) {
        // Packs first so that getWidth and getHeight give the sizes used in the layout below.
        pack();

        canClose = false;

        // Clears children and actions from any earlier run, so restarting mid-animation doesn't
        // stack actions or leave stale widgets.
        content.clearChildren();
        baseItemTable.clearActions();
        baseItemTable.clearChildren();
        layerWidget.remove();
        layerWidget.clearActions();
        base.clearActions();
        base.setSize(WIDGET_SIZE, WIDGET_SIZE);

        for (T container: containerArray) {
            container.clearActions();
            container.setOrigin(Align.center);
            container.setSize(WIDGET_SIZE, WIDGET_SIZE);
        }

        baseItemTable.add(base).grow();

        // Number of rows of four, rounded up: 5 containers give (5+3)/4 = 2, and 0 containers give
        // 0.
        int rows = (containerArray.size + 3) / 4;
        // Four columns span 4*252-60 = 948. On a 1080-wide screen, startX = (1080-948)/2 + 96 =
        // 162, so the column centres are at 162, 414, 666 and 918.
        float startX = (getWidth() - (252f * 4 - 60f)) / 2f + WIDGET_SIZE / 2f;
        // Centre y of the top row. With height 1920 and 2 rows: (1920 + 444)/2 - 576 = 606, and
        // the second row sits at 606-252 = 354.
        float startY = (getHeight() + (WIDGET_SIZE * rows + 60f * (rows - 1))) / 2f - 576f;

        for (int i = 0; i < containerArray.size; i++) {
            T container = containerArray.get(i);

            int rowIndex = i / 4;
            float x = startX + ((i) % 4) * 252f;


            content.addActor(container);
            // With Align.center, x and y give the widget's centre, and rows step downward.
            container.setPosition(x, startY - rowIndex * 252f, Align.center);

            container.getColor().a = 1f; // since we use fadeOut inside of this animation
        }


        content.addActor(baseItemTable);
        // Centre 288 above the screen centre, one pitch plus 36.
        baseItemTable.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 252f + 36f, Align.center);

        for (T uiItem: containerArray) {
            uiItem.getColor().a = 1f; // since we use fadeOut inside of this animation
        }


        baseItemTable.setOrigin(Align.center);
        baseItemTable.setTransform(true);




        // Container i starts after 0.1 + 0.3*i seconds.
        float startDelay = 0.1f;
        // Waits 0.38 s per container so that all of them have landed. With 3 containers it waits
        // 1.14 s, and the last one lands at 0.1+0.6+0.28 = 0.98 s.
        baseItemTable.addAction(sequence(
                delay((containerArray.size * 0.28f + containerArray.size * 0.1f)),
                scaleTo(0.8f, 0.8f, 0.076f, Interpolation.sineOut),

                run(() -> AudioManager.controller().postGlobalEvent(3055381918L)),

                parallel(
                        run(() -> {
                            layerWidget.getColor().a = 0f;
                            layerWidget.addAction(sequence(
                                    CustomActions.fadeIn(0.06050001f * 3.0f, Interpolation.sine),
                                    CustomActions.fadeOut(0.033000004f * 3.0f, Interpolation.sine)
                            ));

                            baseItemTable.addActor(layerWidget);
                        }),

                        run(() -> {
                            canClose = true;
                        }),

                        scaleTo(1.6f, 1.6f, 0.15f, Interpolation.sineOut)
                ),

                run(() -> {
                    // Also removes the flash overlay added at the start of the parallel step,
                    // before its fade has finished, and then puts the base back as the only cell.
                    baseItemTable.clearChildren();
                    baseItemTable.add(base).grow();
                }),

                scaleTo(0.8f, 0.8f, 0.076f, Interpolation.sineOut),
                scaleTo(1f, 1f, 0.03f, Interpolation.sineOut),

            sequence(
                run(() -> {
                    onMainAnimationEnd();
                })
            ),

                delay(0.4f),

                run(() -> {
                    layerWidget.getColor().a = 0f;
                    layerWidget.addAction(sequence(
                            CustomActions.fadeIn(0.06050001f * 3.0f, Interpolation.sine),
                            CustomActions.fadeOut(0.033000004f * 3.0f, Interpolation.sine)
                    ));

                    // This last flash stays on baseItemTable until the next startAnimation removes
                    // it.
                    baseItemTable.addActor(layerWidget);

                })
                )
        );


        for (T container: containerArray) {
            // All three parts last 0.28 s. The fade occupies the final 0.028 s, so the container
            // vanishes as it reaches baseItemTable's lower-left position.
            ParallelAction moveIn = parallel(
                    scaleTo(0.65f, 0.65f, 0.28f, Interpolation.swing),
                    moveTo(baseItemTable.getX(), baseItemTable.getY(), 0.28f, Interpolation.swingIn),
                    sequence(
                            delay(0.252f),
                            CustomActions.fadeOut(0.028f, Interpolation.smooth)
                    )
            );

            // The delay is fixed when the action is built, so each hit pulse and short flash lines
            // up with the arrival of this container.
            baseItemTable.addAction(sequence(
                    delay(startDelay + 0.28f),
                    parallel(
                            scaleTo(1.14f, 1.24f, 0.1f, Interpolation.swingOut),
                            scaleTo(1f, 1f, 0.1f),

                            run(() -> {
                                layerWidget.getColor().a = 0f;
                                layerWidget.addAction(sequence(
                                    CustomActions.fadeIn(0.033000004f * 2, Interpolation.sine),
                                    CustomActions.fadeOut(0.033000004f, Interpolation.sine)
                                ));

                                baseItemTable.addActor(layerWidget);
                            })
                    )));

            // Transform is on only while scaling. Afterwards the scale is reset to 1 and the
            // container stays at alpha 0 until the next startAnimation restores it.
            container.addAction(sequence(
                    run(() -> container.setTransform(true)),
                    delay(startDelay),
                    run(() -> AudioManager.controller().postGlobalEvent(1323846727L)),
                    moveIn,
                    run(() -> {
                        container.setScale(1f);
                        container.setTransform(false);
                    })
            ));

            startDelay += 0.3f;
        }
    }

}
