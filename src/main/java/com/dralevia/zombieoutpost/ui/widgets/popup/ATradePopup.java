/*
 * Base class for small popups that open over a point in the UI, animate in, and can stay pinned to
 * a spot in the game world. The constructor calls the subclass's build() and then packs, so
 * subclasses create their layout and set flags such as isWorldBound there. show() registers the
 * popup for events, adds it to the post-overlay layer and clamps it horizontally inside the trade
 * overlay, shifting the pointer so it still aims at the requested x. remove() clears the world
 * binding and disables event listening.
 */
package com.dralevia.zombieoutpost.ui.widgets.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.TableWithPointer;

public abstract class ATradePopup extends TableWithPointer implements EventListener {
    /**
     * Set by subclasses in build(); when true, show() calls bindToWorld() so the popup follows the
     * world spot it opened over.
     */
    protected boolean isWorldBound;
    private boolean shown;
    /**
     * Millisecond timestamp of the last show(); hide() compares against it.
     */
    private long shownTime = 0;

    /**
     * Game-space anchor of the popup while bound, converted back to UI space on every act().
     */
    private Vector2 boundPos = new Vector2();

    public boolean isShown() {
        return shown;
    }

    /**
     * Scratch vector so act() does not allocate each frame.
     */
    private Vector2 tmp = new Vector2();
    private boolean bound = false;

    public ATradePopup() {
        setTouchable(Touchable.enabled);

        build();

        // An empty ClickListener still handles touch-down, so presses on the popup are consumed
        // instead of reaching actors underneath.
        addListener(new ClickListener()); // hijack pointer down events

        pack();
    }

    @Override
    public boolean remove() {
        // Stops act() from repositioning and passes this listener to the event module's
        // deferredDisable, the counterpart of the registration in show().
        bound =false;
        API.get(EventModule.class).deferredDisable(this);

        return super.remove();
    }

    /**
     * Closes at once, without the 0.1 s guard that hide() applies.
     */
    public void forceHide() {
        remove();
        shown = false;
    }
    protected void hide() {
        // Ignored unless shown and more than 0.1 s have passed since show(); e.g. shown at 1000 ms
        // and hidden at 1050 ms gives 0.05 s, so the popup stays open.
        if(shown && ((API.get(PlatformUtils.class).Misc().currentTimeMillis() - shownTime) / 1000f ) > 0.1f) {
            remove();
            shown = false;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Re-projects the stored game position every frame so the popup stays over the same world
        // spot even when the game-to-UI mapping changes.
        if(bound) {
            tmp.set(boundPos);
            MiscUtils.gameToUI(tmp);
            setPosition(tmp.x, tmp.y);
        }
    }

    public void bindToWorld() {
        // Takes local (0,0), converts it to screen and then game coordinates; this needs the popup
        // already positioned and on a stage, which is why show() calls it after addActor and
        // setPosition.
        bound = true;
        boundPos.setZero();
        localToScreenCoordinates(boundPos);
        MiscUtils.screenToGame(boundPos);
    }

    public void show(float x, float y) {
        // Truncates y and lifts the popup 20 units above the requested point.
        y = (int)y + 20;
        shownTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        shown = true;
        API.get(EventModule.class).registerEventListener(this);
        GameUI.get().getPostOverlayLayer().addActor(this);

        // Centres the popup horizontally on x.
        x = (int)x - getWidth() / 2;

        float tradeOffset = 30;

        float tradeOverlayWidth = GameUI.get().getTradeOverlay().getWidth() - tradeOffset;

        // Keeps the popup 30 units inside both edges of the trade overlay; pointerXOffset is how
        // far it was moved, so the pointer still aims at the original x. Example: width 200 and
        // centre 80 give x = -20, clamped to 30, with pointerXOffset = -50.
        if(x < tradeOffset) {
            pointerXOffset = x - tradeOffset;
            x = tradeOffset;
        } else if(x + getWidth() > tradeOverlayWidth) {
            float clampedX = tradeOverlayWidth - getWidth();
            pointerXOffset = x - clampedX;
            x = clampedX;
        } else {
            pointerXOffset = 0;
        }

        setPosition(x, y);

        if(isWorldBound) bindToWorld();

        // Starts transparent and at zero scale around the bottom edge so it grows up from the
        // pointer; transform is on only for the scale animation and is switched off when it ends,
        // and clearActions drops any animation left from an earlier show.
        getColor().set(0, 0, 0, 0);
        setScale(0);
        setTransform(true);
        setOrigin(Align.bottom);
        clearActions();
        addAction(CustomActions.fadeIn(0.15f));
        addAction(Actions.sequence(Actions.scaleTo(1,1, 0.2f, Interpolation.swingOut), Actions.run(new Runnable() {
            @Override
            public void run() {
                setTransform(false);
            }
        })));
    }

    protected abstract void build();
}
