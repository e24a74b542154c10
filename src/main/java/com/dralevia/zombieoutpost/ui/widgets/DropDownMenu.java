/*
 * Button with an arrow that shows or hides a panel hanging below it. A click toggles the panel but
 * is ignored while the panel is still animating. The panel (a shadow layer plus dropDownContent)
 * is a child of this table only while open, so having a parent doubles as the open state. It
 * unfolds from its top edge by animating vertical scale and alpha, with transform enabled only for
 * the animation. Subclasses fill the button through buildButtonContent, and callers fill
 * getDropDownContent.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.scene2d.CustomAlphaAction;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class DropDownMenu extends Table {


    /**
     * Length in seconds of the open and close animations.
     */
    protected float duration = 0.13f;

    private final Image arrowIcon = new Image(Resources.getDrawable("ui-white-arrow-down"), Scaling.fit);

    protected final OffsetButton button;

    protected final Table dropDownContent;
    private final Table dropDownWrapper;

    public OffsetButton getButton() {
        return button;
    }

    public Table getDropDownContent() {
        return dropDownContent;
    }

    public Table getDropDownWrapper() {
        return dropDownWrapper;
    }

    public DropDownMenu() {
        arrowIcon.setSize(40, 40);
        arrowIcon.setOrigin(Align.center);

        button = new OffsetButton() {
            @Override
            protected void buildInner(Table table) {
                Table content = new Table();
                DropDownMenu.this.buildButtonContent(content);
                table.add(content);
                content.setName("yo");
                // The arrow takes the remaining width and is pushed to the right edge.
                table.add(arrowIcon).size(48, 43).expandX().right().padTop(10).padRight(15);
            }
        };
        button.build(OffsetButton.Style.WHITE_GRAY_35_5);
        button.getFrontTable().setBorderDrawable(null);

        button.setOnClick(new Runnable() {
            @Override
            public void run() {
                // return if currently animating
                if(dropDownWrapper.hasActions()) {
                    return;
                }
                // A parent means the panel is open, so the click closes it.
                if(dropDownWrapper.hasParent()) {
                    unDrop();
                } else {
                    dropDown();
                }
            }
        });

        // Added with addActor, so the shadow sits behind the content outside the table layout.
        LayerWidget dropShadow = new LayerWidget(Resources.getDrawable("ui-drop-shadow-30"), 20);

        dropDownContent = new Table();
        dropDownWrapper = new Table();
        dropDownWrapper.addActor(dropShadow);
        dropDownWrapper.add(dropDownContent).grow();

        this.add(button).growX().height(100);
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public boolean isDroppedDown() {
        return dropDownWrapper.hasParent();
    }

    /**
     * Sizes the panel to this menu's width and the content's preferred height, then hangs it just
     * below the menu at y = -height, outside this table's own bounds.
     */
    public void dropDown() {
        dropDownWrapper.setSize(getWidth(), dropDownContent.getPrefHeight());

        float height = dropDownWrapper.getPrefHeight();
        dropDownWrapper.setOrigin(Align.top);
        dropDownWrapper.setPosition(0, -height);
        // Transform is required for the scale animation and is turned off again when done, as
        // transformed groups are costlier to draw.
        dropDownWrapper.setTransform(true);

        this.addActor(dropDownWrapper);

        // fade in
        dropDownWrapper.getColor().a = 0;

        // Starts fully collapsed and transparent; both grow together over duration.
        dropDownWrapper.setScale(1, 0);

        com.dralevia.engine.scene2d.CustomAlphaAction alphaAction = CustomActions.fadeIn(duration, Interpolation.smoother);


        ScaleToAction scaleToAction = Actions.scaleTo(1, 1, duration, Interpolation.smoother);

        arrowIcon.setDrawable(Resources.getDrawable("ui-white-arrow-up"));

        SequenceAction completeAction = Actions.sequence(Actions.parallel(alphaAction, scaleToAction), Actions.run(() -> {
            dropDownWrapper.setTransform(false);
        }));

        dropDownWrapper.addAction(completeAction);
        // Brought to the front so the panel draws over this table's other children.
        dropDownWrapper.toFront();

    }

    /**
     * Collapses the panel to zero height from its top edge, then removes it; isDroppedDown stays
     * true until the animation ends.
     */
    public void unDrop() {
        dropDownWrapper.setOrigin(Align.top);

        com.dralevia.engine.scene2d.CustomAlphaAction alphaAction = CustomActions.fadeIn(duration * 0.8f);
        ScaleToAction scaleToAction = Actions.scaleTo(1, 0, duration, Interpolation.smoother);
        arrowIcon.setDrawable(Resources.getDrawable("ui-white-arrow-down"));

        dropDownWrapper.setTransform(true);

        SequenceAction completeAction = Actions.sequence(Actions.parallel(alphaAction, scaleToAction), Actions.run(() -> {
            DropDownMenu.this.removeActor(dropDownWrapper);
        }));
        dropDownWrapper.addAction(completeAction);
    }

    /**
     * Hook for subclasses to fill the button's content table.
     */
    protected void buildButtonContent(Table table) {
        // override this
    }
}
