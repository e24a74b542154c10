/*
 * The ClickListener drives the press. touchDown starts the shrink, fires the touch down event and
 * runs onTouchDown. touchUp springs back and fires the touch up event whether or not the release
 * is over the table, and a release over it also runs onClick. The external methods repeat these
 * steps for touches handled elsewhere. The optional click box is a transparent child, kept at the
 * table's size plus padding, shifted by the offset and resized on every size change.
 */
package com.dralevia.engine.logic;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.ui.UIButtonTouchDownEvent;
import com.dralevia.engine.events.ui.UIButtonTouchUpEvent;

/**
 * Table that takes taps: it shrinks to the pressed scale while held, springs back on release and
 * runs onClick when the release lands on it. A click box, padded and offset around the table,
 * widens the area that takes the tap. Presses fire the UI button touch events, whose listeners
 * play the button sounds.
 */
public class PressableTable extends Table {

    /**
     * Seconds for both the shrink and the spring-back.
     */
    private static final float PRESS_DURATION = 0.1f;

    protected Runnable onClick;
    protected Runnable onTouchDown;
    private float pressedScaleX = 0.95f;
    private float pressedScaleY = 0.95f;

    private Table clickBox;
    private float clickBoxPadX;
    private float clickBoxPadY;
    private float clickBoxOffsetX;
    private float clickBoxOffsetY;

    public PressableTable() {
        setTransform(true);
        setTouchable(Touchable.enabled);
        // Real touches go through externalTouchDown and touchedUp, so subclasses that override
        // touchedDown or touchedUp change real and external presses alike.
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer presses the table.
                if (pointer != 0) return false;
                // This runs before ClickListener decides whether to keep the touch, so the press
                // plays for every first-pointer touch.
                externalTouchDown();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // super.touchUp calls clicked when the release is over the table, so onClick runs
                // before the spring-back and the touch up event.
                super.touchUp(event, x, y, pointer, button);
                if (pointer != 0) return;
                touchedUp();
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (onClick != null) {
                    onClick.run();
                }
            }
        });
    }

    /**
     * Plays the press as if the table were touched, and runs onTouchDown.
     */
    public void externalTouchDown() {
        touchedDown();
    }

    /**
     * A press starts: plays the press animation, fires the touch down event and runs onTouchDown.
     */
    protected void touchedDown() {
        animateTouchDown();
        API.get(EventModule.class).quickFire(UIButtonTouchDownEvent.class);
        if (onTouchDown != null) {
            onTouchDown.run();
        }
    }

    /**
     * Shrinks the table to the pressed scale around its centre.
     */
    protected void animateTouchDown() {
        setOrigin(Align.center);
        clearActions();
        addAction(Actions.scaleTo(pressedScaleX, pressedScaleY, PRESS_DURATION));
    }

    /**
     * Plays the release as if the touch ended on the table, and runs onClick.
     */
    public void externalTouchUp() {
        // The order here is the reverse of a real touch: the spring-back and the touch up event
        // come before onClick.
        touchedUp();
        if (onClick != null) {
            onClick.run();
        }
    }

    /**
     * A press ends: springs back to full scale and fires the touch up event.
     */
    protected void touchedUp() {
        setOrigin(Align.center);
        clearActions();
        addAction(Actions.scaleTo(1, 1, PRESS_DURATION));
        API.get(EventModule.class).quickFire(UIButtonTouchUpEvent.class);
    }

    public Runnable getOnClick() {
        return onClick;
    }

    public void setOnClick(Runnable onClick) {
        this.onClick = onClick;
    }

    public void setOnTouchDown(Runnable onTouchDown) {
        this.onTouchDown = onTouchDown;
    }

    /**
     * 1 keeps the table still while pressed.
     */
    public void setPressedScale(float pressedScale) {
        setPressedScale(pressedScale, pressedScale);
    }

    public float getPressedScaleX() {
        return pressedScaleX;
    }

    public float getPressedScaleY() {
        return pressedScaleY;
    }

    public void setPressedScale(float pressedScaleX, float pressedScaleY) {
        // New values apply from the next press; a press already playing keeps its target.
        this.pressedScaleX = pressedScaleX;
        this.pressedScaleY = pressedScaleY;
    }

    public void setClickBoxPad(float pad) {
        setClickBoxPad(pad, pad);
    }

    /**
     * The click box grows by padX in width and padY in height, centred on the table.
     */
    public void setClickBoxPad(float clickBoxPadX, float clickBoxPadY) {
        // The box is made on first use, so tables that never set a pad or offset have no extra
        // child.
        initClickBox();
        this.clickBoxPadX = clickBoxPadX;
        this.clickBoxPadY = clickBoxPadY;
        updateClickBox();
    }

    public void setClickBoxOffset(float offset) {
        setClickBoxOffset(offset, offset);
    }

    public void setClickBoxOffset(float clickBoxOffsetX, float clickBoxOffsetY) {
        initClickBox();
        this.clickBoxOffsetX = clickBoxOffsetX;
        this.clickBoxOffsetY = clickBoxOffsetY;
        updateClickBox();
    }

    /**
     * The box is a plain child outside the cells, so layout leaves it alone; its touches bubble
     * up to this table's listener.
     */
    private void initClickBox() {
        if (clickBox != null) return;
        clickBox = new Table();
        clickBox.setTouchable(Touchable.enabled);
        // Group hit testing checks the last added child first, so children added before the box
        // lie under it, and the box takes their touches.
        addActor(clickBox);
    }

    private void updateClickBox() {
        // Example: a 100 by 40 table with pad 20 and no offset gets a 120 by 60 box at (-10, -10),
        // reaching 10 units past each side; an offset of (5, 0) moves it to (-5, -10).
        clickBox.setSize(getWidth() + clickBoxPadX, getHeight() + clickBoxPadY);
        clickBox.setPosition(-clickBoxPadX / 2f + clickBoxOffsetX, -clickBoxPadY / 2f + clickBoxOffsetY);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Before the first pad or offset call there is no box to resize.
        if (clickBox != null) {
            updateClickBox();
        }
    }

    /**
     * Keeps the click box, which Table.clearChildren would drop with the content.
     */
    @Override
    public void clearChildren() {
        super.clearChildren();
        if (clickBox != null) {
            addActor(clickBox);
        }
    }
}
