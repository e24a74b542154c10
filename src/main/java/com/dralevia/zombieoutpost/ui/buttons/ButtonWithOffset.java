/*
 * A press-animated button built from two layers: a content table and an offset background image
 * that sits lower behind it, showing below the content like a raised edge. The click listener only
 * sets flags (pressing, shouldRelease, releasing, clicked), and act() turns those flags into timed
 * padding changes on the content cell. During a press the content moves down onto the background,
 * and during a release it moves back up. onClick runs only when the release animation ends, so the
 * callback follows the visible motion. Enabled and disabled drawables are stored separately and
 * swapped by enable() and disable().
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;

@Deprecated
public class ButtonWithOffset extends Table {

    /**
     * Vertical gap the content keeps above the offset background at rest. During any animation the
     * content cell's top and bottom padding always add up to this value.
     */
    protected float offset = 20f;
    protected float duration = 0.05f;
    /**
     * Seconds elapsed in the current press or release phase. It is reset to 0 when each phase
     * completes.
     */
    protected float timer;
    protected boolean pressing;
    protected boolean releasing;
    /**
     * Set when the touch is released while the press animation is still running, so act() can
     * start the release once the press finishes.
     */
    protected boolean shouldRelease;
    /**
     * Set by ClickListener.clicked, which fires only when the release happens over the button. It
     * is consumed at the end of the release animation to run onClick.
     */
    protected boolean clicked;

    protected Runnable onClick;
    protected Runnable onTouchDown;

    protected Cell<Table> contentCell;
    protected Table content;
    protected Image offsetBackground;

    protected Drawable enabledContentBackground;
    protected Drawable disabledContentBackground;
    protected Drawable enabledOffsetBackground;
    protected Drawable disabledOffsetBackground;

    protected boolean enabled = true;

    public Table getContent() {
        return content;
    }
    public Cell<Table> getContentCell() {
        return contentCell;
    }

    /**
     * The offset layer is built first, so it exists before the content cell is added and can be
     * pushed behind it.
     */
    public ButtonWithOffset (Drawable enabledContentBackground, Drawable enabledOffsetBackground) {
        initOffset(enabledOffsetBackground);
        initContent(enabledContentBackground);
        initListeners();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ButtonWithOffset () {
        this(null, null);
    }

    public void setOnTouchDown(Runnable runnable) {
        this.onTouchDown = runnable;
    }

    public void setOnClick(Runnable runnable) {
        onClick = runnable;
    }

    private void initListeners() {
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false refuses the whole touch, so no touchUp or clicked follows for a
                // press made mid-animation.
                if(isAnimating()) {
                    return false;
                }
                pressing = true;
                if(onTouchDown != null) {
                    onTouchDown.run();
                }
                API.get(AudioController.class).postGlobalEvent(3211542796L);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // If the press animation has not finished, the release is deferred through
                // shouldRelease. Otherwise it starts immediately.
                if(pressing) {
                    shouldRelease = true;
                }else  {
                    releasing = true;
                }
                API.get(AudioController.class).postGlobalEvent(620194183L);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                clicked = true;
            }
        });
        setTouchable(Touchable.enabled);
    }

    public void setOffset(float offset) {
        this.offset = offset;
        // This changes only the resting padding. Calling it during an animation is overwritten by
        // act() on the next frame.
        contentCell.padBottom(offset).grow();

        if (enabledOffsetBackground != null) {
            ((Table)offsetBackground.getParent()).getCell(offsetBackground).padTop(offset);
        }
    }

    protected void initContent(Drawable drawable) {
        content = new Table();
        content.setBackground(drawable);
        // At rest the content is raised by offset through bottom padding, which exposes the
        // background beneath it.
        contentCell = add(content).grow().padBottom(offset);
    }

    protected void initOffset(Drawable drawable) {
        offsetBackground = new Image(drawable);
        Table aux = new Table();
        // The image is pushed down by offset inside a full-size table, so only its lower strip
        // shows below the content. Z-index 0 draws it behind the content cell.
        aux.add(offsetBackground).grow().padTop(offset);
        aux.setFillParent(true);
        addActor(aux);
        aux.setZIndex(0);
    }

    protected boolean isAnimating() {
        return pressing || releasing;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // A deferred release is promoted only once pressing has cleared.
        if(!pressing && shouldRelease) {
            releasing = true;
            shouldRelease = false;
        }
        if(!isAnimating()) {
            return;
        }
        timer+= delta;

        if(pressing) {
            // The bottom padding moves from offset to 0. With offset 20, duration 0.05 and timer
            // 0.025, t is 0.5 and sineIn gives 1-cos(π/4)≈0.293, so value ≈ 20-20·0.293 ≈ 14.14
            // and the top padding ≈ 5.86. The clamp matters once t passes 1, where sineIn drops
            // value below 0.
            float value = Interpolation.sineIn.apply(offset, 0, timer/duration);
            value = MathUtils.clamp(value, 0, offset);
            contentCell.padBottom(value).padTop(offset - value);
            if(timer >= duration) {
                // This snaps to exact end values, because the last frame's timer usually
                // overshoots duration.
                contentCell.padBottom(0).padTop(offset);
                pressing = false;
                timer = 0;
            }
        }else if(releasing) {
            // This mirrors the press: the bottom padding grows back from 0 to offset with sineOut,
            // and the top padding shrinks by the same amount.
            float value = Interpolation.sineOut.apply(0, offset, timer/duration);
            value = MathUtils.clamp(value, 0, offset);
            contentCell.padBottom(value).padTop(offset - value);
            if(timer >= duration) {
                contentCell.padBottom(offset).padTop(0);
                releasing = false;
                timer = 0;
                // onClick runs only after the content is back at rest, and only if the listener
                // saw a full click.
                if(clicked) {
                    clicked = false;
                    if(onClick != null) onClick.run();
                }
            }
        }
        // The padding changed, so the layout must be recomputed for the content to move.
        invalidate();
    }

    /**
     * The drawable is stored for enable() and applied now only if the button is currently enabled.
     * The disabled and offset setters below follow the same pattern.
     */
    public void setContentBackground(Drawable drawable) {
        this.enabledContentBackground = drawable;
        if (isEnabled()) {
            content.setBackground(drawable);
        }
    }

    public void setDisabledContentBackground(Drawable drawable) {
        this.disabledContentBackground = drawable;
        if (isDisabled()) {
            content.setBackground(drawable);
        }
    }

    public void setOffsetBackground(Drawable drawable) {
        this.enabledOffsetBackground = drawable;
        if (isEnabled()) {
            offsetBackground.setDrawable(drawable);
        }
    }

    public void setDisabledOffsetBackground(Drawable drawable) {
        this.disabledOffsetBackground = drawable;
        if (isDisabled()) {
            offsetBackground.setDrawable(drawable);
        }
    }

    public boolean isDisabled() {
        return !enabled;
    }

    /**
     * Both layers are reset to the stored enabled drawables, which are null if never set.
     */
    public void enable () {
        this.enabled = true;
        this.setTouchable(Touchable.enabled);

        content.setBackground(enabledContentBackground);
        offsetBackground.setDrawable(enabledOffsetBackground);
    }

    public void disable () {
        this.enabled = false;
        // With touch disabled, the listener receives no input, so no new press starts.
        this.setTouchable(Touchable.disabled);

        content.setBackground(disabledContentBackground);
        offsetBackground.setDrawable(disabledOffsetBackground);
    }
}
