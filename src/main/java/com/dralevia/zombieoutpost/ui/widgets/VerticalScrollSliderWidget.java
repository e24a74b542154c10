package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

/**
 * Vertical track whose thumb drags an attached scroll pane. When not dragged, the thumb mirrors
 * the pane's position.
 */
public class VerticalScrollSliderWidget extends Table {

    private CustomScrollPane attachedScrollPane;

    private boolean sliderDragged;
    private final PressableTable slider;
    public void setAttachedScrollPane(CustomScrollPane scrollPane) {
        this.attachedScrollPane = scrollPane;
    }

    public VerticalScrollSliderWidget() {
        setBackground(Squircle.SQUIRCLE_25.getDrawable(ColorLibrary.WHITE.getColor()));

        slider = new PressableTable();
        slider.setBackground(Squircle.SQUIRCLE_25.getDrawable(ColorLibrary.GRAY_MID.getColor()));
        slider.setClickBoxPad(30);
        slider.setPressedScale(1f);
        slider.setHeight(250);

        slider.setTouchable(Touchable.enabled);
        slider.addListener(new ClickListener() {
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                // The flag stays set until touchUp, and act follows the raw pointer while it is
                // set.
                sliderDragged = true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                sliderDragged = false;
            }
        });

        // Added as a plain actor rather than a cell, so layout never moves it; act positions it by
        // hand.
        addActor(slider);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (sliderDragged) {
            // convert the mouse/touch position to local coordinates
            Vector2 tempCoord = Pools.obtain(Vector2.class);

            // we need to use the OS coordinates here
            tempCoord.set(Gdx.input.getX(), Gdx.input.getY());

            // Gdx.input counts y downward from the top, and this converts it into the track's
            // bottom-up local space.
            screenToLocalCoordinates(tempCoord);

            // minus HALF the height of the slider so clicking and dragging the top doesn't push you off the top
            float y = MathUtils.clamp(tempCoord.y - slider.getHeight() / 2 , 0, getHeight() - slider.getHeight());

            // update the position of the slider
            slider.setY(y);

            // now we need to tell the ScrollPane to scroll
            if (attachedScrollPane != null) {
                // 1 - because a scroll percent of 0 means the top!
                float visualScrollPercent = 1 - (y / (getHeight() - slider.getHeight()));
                // For example, with a track of 1000 and a slider of 250 the thumb moves over
                // 0..750. A thumb at y 375 gives 1 - 375/750 = 0.5.
                attachedScrollPane.setScrollPercentY(visualScrollPercent);
                // Applies the new percent at once, so the visual percent read when not dragging
                // matches what was just set.
                attachedScrollPane.updateVisualScroll();
            }

            Pools.free(tempCoord);
        } else if (attachedScrollPane != null) {
            // we are NOT dragging the slider, so we need to position it based on the ScrollPane
            float totalSpace = (getHeight() - slider.getHeight());
            // 1 - because 0 means the top!
            float percentFromTop = 1 - attachedScrollPane.getVisualScrollPercentY();
            // Uses the visual percent, so the thumb follows the pane's displayed position rather
            // than its target.
            float y = percentFromTop * totalSpace;
            slider.setY(y);
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // the slider follows the track's width
        slider.setWidth(getWidth());
    }
}
