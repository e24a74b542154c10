/*
 * Dims the root UI with a translucent layer and lifts chosen actors above it. Each actor is moved
 * out of its table cell into the root table at the same on-screen position, and is put back on
 * disable. highlight is the entry point: the first actor brings up the layer through
 * enableHighlight, and later ones are only lifted. Enable and disable can each run a pre-runnable
 * and then wait a delay on the libGDX Timer, and the enabling or disabling flag turns repeat calls
 * into no-ops during that wait. The pre- and after-runnables are one-shot and are cleared once
 * used, and an arrow can point at a highlighted actor until disable removes it.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.tutorial.ArrowActor;

public class UIHighlightSystem {

    /**
     * Each lifted actor mapped to the cell it came from; an empty map means no highlight is
     * active.
     */
    private final ObjectMap<Actor, Cell<?>> actorCellMap;
    private final Table rootUI;

    private boolean enabling;

    private float preEnableDelay;
    private Runnable preEnableRunnable;
    private Runnable afterEnableRunnable;

    private boolean disabling;

    private float preDisableDelay;
    private Runnable preDisableRunnable;
    private Runnable afterDisableRunnable;
    /**
     * Cleared by each forceDisable, so it must be set again for every highlight session.
     */
    private Runnable onBlackLayerClicked;

    public Image getHighlightBlackLayer() {
        return highlightBlackLayer;
    }

    public void setOnBlackLayerClicked(Runnable onBlackLayerClicked) {
        this.onBlackLayerClicked = onBlackLayerClicked;
    }

    public UIHighlightSystem() {
        highlightBlackLayer.setFillParent(true);
        highlightBlackLayer.setTouchable(Touchable.enabled);
        highlightBlackLayer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (onBlackLayerClicked != null) {
                    onBlackLayerClicked.run();
                }
            }
        });

        arrowActor = new ArrowActor(Resources.getDrawable("ui/ui-arrow"));
        arrowActor.setTouchable(Touchable.disabled);

        rootUI = GameUI.get().getRootUI();
        actorCellMap = new ObjectMap<>();

    }

    /**
     * Counts seconds only while the layer is on stage and acting, so getShownTime gives how long
     * the current dimming has been shown.
     */
    private final Image highlightBlackLayer = new Image(Resources.getDrawable("ui/ui-white-pixel", Color.valueOf("#000000AA"))) {
        @Override
        public void act(float delta) {
            super.act(delta);
            shownTime += delta;
        }
    };

    private float shownTime = 0f;


    private static final float DEFAULT_FADE_TIME = 0.3f;
    private float fadeTime = DEFAULT_FADE_TIME;

    private final ArrowActor arrowActor;

    public float getShownTime() {
        return shownTime;
    }

    public void setFadeTime(float fadeTime) {
        this.fadeTime = fadeTime;
    }

    public Table getRootUI() {
        return rootUI;
    }

    public void enableBlackLayer() {
        // Starts fully transparent so the fade-in runs from zero each time, using whatever
        // fadeTime is set at that moment.
        highlightBlackLayer.getColor().a = 0;
        rootUI.addActor(highlightBlackLayer);
        highlightBlackLayer.addAction(Actions.fadeIn(fadeTime));
    }

    public void disableBlackLayer() {
        rootUI.removeActor(highlightBlackLayer);
        // A fade time from setFadeTime therefore lasts for one enable only.
        fadeTime = DEFAULT_FADE_TIME;
        shownTime = 0f;
    }

    public void highlight(Actor highlightActor, Cell<?> actorCell) {
        // While a delayed enable is pending the map is still empty, so a second call lands in
        // enableHighlight and is dropped by its enabling check.
        if (actorCellMap.isEmpty()) {
            enableHighlight(highlightActor, actorCell);
        } else {
            highlightForActor(highlightActor, actorCell);
        }

    }

    private void highlightForActor(Actor highlightActor, Cell<?> actorCell) {
        Vector2 vector2 = Pools.obtain(Vector2.class);
        vector2.setZero();
        // Starting from the actor's local origin, this yields its bottom-left corner in root-table
        // coordinates; with no rotation or scaling, an actor at (10, 20) inside a table placed at
        // (100, 300) gives (110, 320).
        highlightActor.localToAscendantCoordinates(rootUI, vector2);

        float width = actorCell.getActorWidth();
        float height = actorCell.getActorHeight();

        highlightActor.remove();
        // Fixing the cell to the actor's current size keeps the emptied cell taking the same
        // space, so the rest of the table does not shift while the actor is away.
        actorCell.width(width).height(height);


        rootUI.addActor(highlightActor);
        highlightActor.setX(vector2.x);
        highlightActor.setY(vector2.y);

        vector2.setZero();
        Pools.free(vector2);
        actorCellMap.put(highlightActor, actorCell);
    }

    public void enableHighlight(Actor highlightActor, Cell<?> actorCell) {
        if (enabling) return;

        if (preEnableRunnable != null) {
            preEnableRunnable.run();
            enabling = true;

            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    // Runs after preEnableDelay seconds; until then enabling stays true, which
                    // also makes showArrow refuse to act.
                    forceEnable(highlightActor, actorCell);
                    enabling = false;
                }
            }, preEnableDelay);
            // The pre-enable runnable is one-shot and must be set again before the next enable.
            // It is cleared only after the delay has been handed to the timer.
            resetPreEnableParams();
        } else {
            forceEnable(highlightActor, actorCell);
        }
    }

    private void forceEnable(Actor highlightActor, Cell<?> actorCell) {
        enableBlackLayer();
        highlightForActor(highlightActor, actorCell);

        if (afterEnableRunnable != null) {
            afterEnableRunnable.run();
            resetAfterEnableParams();
        }
    }

    public void disableHighlight() {
        if (disabling) return;

        if (preDisableRunnable != null) {
            preDisableRunnable.run();
            disabling = true;
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    forceDisable();
                    disabling = false;
                }
            }, preDisableDelay);
            resetPreDisableParams();
        } else {
            forceDisable();
        }
    }

    private void forceDisable() {
        // The click handler belongs to one session and is dropped before anything else is torn
        // down.
        this.onBlackLayerClicked = null;
        // put highlighted actors back into their original cells
        for (ObjectMap.Entry<Actor, Cell<?>> entry : actorCellMap) {
            Actor actor = entry.key;
            Cell<?> cell = entry.value;
            // setActor puts the actor back into the cell's table, where the cell still has the
            // fixed size set when the actor was lifted.
            cell.setActor(actor);
        }
        actorCellMap.clear();
        disableBlackLayer();
        arrowActor.remove();

        if (afterDisableRunnable != null) {
            afterDisableRunnable.run();
            resetAfterDisableParams();
        }
    }

    public void showArrow(Actor actor, Cell<?> cell, int angle, float padding) {
        // Ignored while a delayed enable or disable is pending, so no arrow is attached to a
        // highlight that is about to change.
        if (enabling || disabling) return;

        this.highlight(actor, cell);


        // Hidden until the runnable posted below runs on a later frame, so the arrow stays
        // invisible in the frame in which it is added and positioned.
        arrowActor.getColor().a = 0;

        rootUI.addActor(arrowActor);

        Vector2 vector2 = Pools.obtain(Vector2.class);
        vector2.set(actor.getX(), actor.getY());
        actor.localToAscendantCoordinates(rootUI, vector2);

        // The rotation is offset by 180 degrees from the given angle; for example, an angle of 90
        // gives a rotation of -90.
        arrowActor.setRotation(angle - 180);
        arrowActor.set(actor, padding);

        Gdx.app.postRunnable(() -> {
            arrowActor.getColor().a = 1;
        });

        Pools.free(vector2);
    }

    public void setPreEnableRunnable(Runnable preEnableRunnable, float preEnableDelay) {
        this.preEnableRunnable = preEnableRunnable;
        this.preEnableDelay = preEnableDelay;
    }

    public void setPreDisableRunnable(Runnable preDisableRunnable, float preDisableDelay) {
        this.preDisableRunnable = preDisableRunnable;
        this.preDisableDelay = preDisableDelay;
    }

    public void setAfterEnableRunnable(Runnable afterEnableRunnable) {
        this.afterEnableRunnable = afterEnableRunnable;
    }

    public void setAfterDisableRunnable(Runnable afterDisableRunnable) {
        this.afterDisableRunnable = afterDisableRunnable;
    }

    public void resetPreEnableParams() {
        preEnableRunnable = null;
        preEnableDelay = 0f;
    }

    public void resetPreDisableParams() {
        preDisableRunnable = null;
        preDisableDelay = 0f;
    }

    public void resetAfterEnableParams() {
        afterEnableRunnable = null;
    }

    public void resetAfterDisableParams() {
        afterDisableRunnable = null;
    }

}
