/*
 * Wraps any actor as a toggle that shows a given content table floating on the stage beneath it.
 * The content is added to the stage itself, placed from this widget's stage coordinates, so it is
 * neither clipped by nor laid out with this widget. While it is shown, a stage capture listener
 * closes it on any touch outside the content. Both directions refuse to start while the content
 * still has actions, and the optional runnables fire as each animation starts.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.scene2d.CustomAlphaAction;

public class DropDownWidget extends Table {

    /**
     * Scratch vector shared by all instances, reused for the coordinate conversion in dropDown.
     */
    private static final Vector2 vec = new Vector2();

    protected float duration = 0.13f;

    /**
     * Gap between the bottom of this widget and the top of the content.
     */
    protected float offsetY = 10;

    protected final Actor button;

    protected final Table dropDownContent;

    private Runnable dropRunnable, unDropRunnable;

    public DropDownWidget(Actor button, Table dropDownContent) {
        this.button = button;
        this.dropDownContent = dropDownContent;

        button.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int buttonIndex) {
                // On pointer 0, any mouse button other than the primary one is ignored; other
                // pointers pass whatever button they report.
                if(pointer == 0 && buttonIndex != 0) return false;
                // return if currently animating
                if(dropDownContent.hasActions()) {
                    return true;
                }
                if(dropDownContent.hasParent()) {
                    unDrop();
                } else {
                    // Opening needs a stage, since the content is placed in stage coordinates.
                    if(getStage() != null) {
                        dropDown();
                    }
                }
                return true;
            }
        });

        this.add(button).grow();
    }

    /**
     * The runnable to run when dropping down
     */
    public void setDropRunnable(Runnable dropRunnable) {
        this.dropRunnable = dropRunnable;
    }

    /**
     * The runnable to run when undropping
     */
    public void setUnDropRunnable(Runnable unDropRunnable) {
        this.unDropRunnable = unDropRunnable;
    }

    /**
     * As a capture listener it sees every touch on the stage first: touches inside the content
     * pass untouched, any other touch closes it. It always returns false, so the touch still
     * reaches its target. A touch on the button while open is closed here first; the button's
     * listener then finds actions running and does not reopen it.
     */
    private final InputListener hideListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            Actor target = event.getTarget();
            if(dropDownContent.isAscendantOf(target)) {
                return false;
            }
            unDrop();
            return false;
        }
    };

    public void dropDown() {

        if(dropDownContent.hasActions()) return;
        Stage stage = getStage();
        if(stage == null) return;

        stage.addCaptureListener(hideListener);

        // The content gets this widget's width and its own preferred height.
        dropDownContent.setSize(getWidth(), dropDownContent.getPrefHeight());
        float height = dropDownContent.getPrefHeight();

        Vector2 localZero = vec.setZero();
        // Converts this widget's bottom-left corner to stage space; with the bottom at stage y
        // 500, content 300 high and offsetY 10, the content lands at y 190 with its top at 490.
        localToStageCoordinates(localZero);

        dropDownContent.setOrigin(Align.top);
        dropDownContent.setPosition(localZero.x, localZero.y - (height + offsetY));
        dropDownContent.setTransform(true);

        stage.addActor(dropDownContent);

        // fade in
        dropDownContent.getColor().a = 0;

        dropDownContent.setScale(1, 0);

        CustomAlphaAction alphaAction = CustomActions.fadeIn(duration, Interpolation.smoother);

        ScaleToAction scaleToAction = Actions.scaleTo(1, 1, duration, Interpolation.smoother);

        // Runs before the animation is queued.
        if(dropRunnable != null) dropRunnable.run();

        SequenceAction completeAction = Actions.sequence(Actions.parallel(alphaAction, scaleToAction), Actions.run(() -> {
            dropDownContent.setTransform(false);
        }));


        dropDownContent.addAction(completeAction);
        dropDownContent.toFront();
    }

    /**
     * Does nothing while animating or when already hidden. It fades out over a fixed 0.13 s rather
     * than duration, then removes the content from the stage.
     */
    public void unDrop() {
        if(dropDownContent.hasActions()) return;
        if(!dropDownContent.hasParent()) return;

        dropDownContent.setOrigin(Align.top);

        CustomAlphaAction alphaAction = CustomActions.fadeOut(0.13f);

        dropDownContent.setTransform(true);

        if(unDropRunnable != null) unDropRunnable.run();

        dropDownContent.addAction(Actions.sequence(alphaAction, Actions.run(dropDownContent::remove)));

        // Stops watching outside touches once the close has started.
        Stage stage = getStage();
        if(stage != null) stage.removeCaptureListener(hideListener);
    }
}
