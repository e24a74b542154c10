/*
 * Replaces ScrollPane's flick gesture listener with a wrapper that filters and reshapes each drag
 * before handing it to the base listener, and adds scrolling and visibility helpers measured in
 * the content's coordinates. Per-drag state is reset on touch down, settled once the drag passes
 * scrollThreshold, and read by pan, panStop and fling. Settings fields are read at each event, so
 * setters take effect on the next one. The helpers call validate first, so sizes and scroll limits
 * match the current layout.
 */
package com.dralevia.engine.ui.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * ScrollPane with the game's touch handling: elastic overscroll, pan resistance, a locked axis per
 * drag (a drag that starts along an axis this pane cannot scroll is left to the panes around or
 * inside it), callbacks on pan stop and fling for pagers, and helpers that scroll to or test
 * actors anywhere inside the content.
 */
public class CustomScrollPane extends ScrollPane {

    /** libGDX's default overscroll distance, scaled by setupElasticOverscroll. */
    private static final float BASE_OVERSCROLL_DISTANCE = 50;

    /**
     * Shared scratch vector returned by positionInContent; each call overwrites it, so callers
     * read its values before the next call.
     */
    private final Vector2 tmp = new Vector2();

    /**
     * Divisor of horizontal pan deltas; the default of 1 passes drags through unchanged.
     */
    private float panResistanceX = 1;
    private float scrollSpeed = 1;
    private boolean lockAxis;
    /**
     * Defaults to 0, so with lockAxis the axis is chosen at the first movement.
     */
    private float scrollThreshold;
    private Runnable onPanStop;
    private FastFlingListener fastFling;

    // per drag: the axis the drag went along once it passed the threshold, and whether this pane
    // gave the drag up because it cannot scroll along it
    private boolean axisDecided;
    /**
     * Once set, the rest of this drag's pan, panStop and fling events are ignored until the next
     * touch down.
     */
    private boolean dragRejected;
    private float dragStartX;
    private float dragStartY;

    public interface FastFlingListener {
        void onFastFling(float velocityX, float velocityY);
    }

    public CustomScrollPane(Actor widget) {
        super(widget);
    }

    /**
     * Wraps libGDX's flick listener so every pan, fling and pan stop passes through this pane's
     * rules first. Called from ScrollPane's constructor, so the wrapper reads this pane's settings
     * only when events arrive.
     */
    @Override
    protected ActorGestureListener getFlickScrollListener() {
        // ScrollPane's own flick listener, which does the actual scrolling; the wrapper forwards
        // only pan and fling to it.
        final ActorGestureListener base = super.getFlickScrollListener();
        return new ActorGestureListener() {
            @Override
            public boolean handle(Event event) {
                // super.handle runs the gesture detection and dispatches to the overrides below.
                if (super.handle(event)) {
                    if (((InputEvent) event).getType() == InputEvent.Type.touchDown) {
                        // a touch stops a running fling
                        CustomScrollPane.this.fling(0, 0, 0);
                    }
                    return true;
                }
                // When another actor takes touch focus from this pane, cancel resets the gesture
                // detection, so no stale pan or fling follows.
                if (event instanceof InputEvent && ((InputEvent) event).isTouchFocusCancel()) {
                    cancel();
                }
                return false;
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Each touch starts a new drag: the axis is undecided, the drag is not rejected,
                // and distances are measured from this touch down's stage position.
                axisDecided = false;
                dragRejected = false;
                dragStartX = event.getStageX();
                dragStartY = event.getStageY();
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                if (dragRejected) return;
                if (lockAxis && !axisDecided) {
                    // Distances use stage coordinates taken at touch down, so the content moving
                    // during the drag does not shift them.
                    float dx = Math.abs(event.getStageX() - dragStartX);
                    float dy = Math.abs(event.getStageY() - dragStartY);
                    // Movement under the threshold neither scrolls nor decides the axis. Example:
                    // with a threshold of 20, a drag of 15 across by 5 down does nothing.
                    if (Math.max(dx, dy) < scrollThreshold) return;
                    axisDecided = true;
                    // A tie, with dx equal to dy, counts as vertical.
                    boolean horizontal = dx > dy;
                    // A drag along an axis this pane cannot scroll is given up: cancel ends the
                    // gesture, and the flag keeps the drag's later events from acting.
                    if (horizontal ? isScrollingDisabledX() : isScrollingDisabledY()) {
                        dragRejected = true;
                        cancel();
                        return;
                    }
                }
                if (lockAxis) {
                    // only the decided axis moves
                    float dx = Math.abs(event.getStageX() - dragStartX);
                    float dy = Math.abs(event.getStageY() - dragStartY);
                    if (dx > dy) deltaY = 0;
                    else deltaX = 0;
                }
                // Only the horizontal delta is divided: with a resistance of 2, a 10-pixel finger
                // move scrolls 5 pixels.
                base.pan(event, x, y, deltaX / panResistanceX, deltaY);
            }

            @Override
            public void panStop(InputEvent event, float x, float y, int pointer, int button) {
                if (dragRejected) return;
                // Runs at the end of each pan on this pane, except a rejected one.
                if (onPanStop != null) {
                    onPanStop.run();
                }
            }

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                if (dragRejected) return;
                // The base fling gets the velocity times scrollSpeed, so a speed of 2 turns 100
                // into 200. fastFling is called on every fling with the unscaled velocity.
                base.fling(event, velocityX * scrollSpeed, velocityY * scrollSpeed, button);
                if (fastFling != null) {
                    fastFling.onFastFling(velocityX, velocityY);
                }
            }
        };
    }

    /**
     * Lets the content be dragged past its ends and spring back, on the axes this pane scrolls.
     */
    public void setElasticOverscroll(boolean elasticOverscroll) {
        // Sets the same flag for both x and y.
        setOverscroll(elasticOverscroll, elasticOverscroll);
    }

    /**
     * distanceScale times the default overscroll distance, and the fastest and slowest speeds
     * (pixels per second) at which the content springs back.
     */
    public void setupElasticOverscroll(float distanceScale, int speedMax, int speedMin) {
        // setupOverscroll takes the minimum speed before the maximum, the reverse of this method's
        // order. Example: a scale of 2 gives a distance of 100.
        setupOverscroll(BASE_OVERSCROLL_DISTANCE * distanceScale, speedMin, speedMax);
    }

    /**
     * A horizontal drag moves the content 1/resistance as far as the finger.
     */
    public void setPanResistanceX(float panResistanceX) {
        this.panResistanceX = panResistanceX;
    }

    /**
     * Multiplies the velocity of flings.
     */
    public void setScrollSpeed(float scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void setLockAxis(boolean lockAxis) {
        this.lockAxis = lockAxis;
    }

    /**
     * Distance a touch must move before it scrolls, and before the locked axis is chosen.
     */
    public void setScrollThreshold(float scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
        // The same distance becomes the tap square, so a touch that moves less is treated as a tap
        // rather than a flick scroll.
        setFlickScrollTapSquareSize(scrollThreshold);
    }

    public void setOnPanStop(Runnable onPanStop) {
        this.onPanStop = onPanStop;
    }

    public void setFastFling(FastFlingListener fastFling) {
        this.fastFling = fastFling;
    }

    /**
     * Draws the drawable behind the content; the pane's style is copied, so other panes keep
     * theirs.
     */
    public void setBackground(Drawable background) {
        ScrollPaneStyle style = new ScrollPaneStyle(getStyle());
        style.background = background;
        setStyle(style);
    }

    public boolean isScrolling() {
        // True while any of ScrollPane's pan, fling or dragging states is active.
        return isPanning() || isFlinging() || isDragging();
    }

    public void centerActorY(Actor actor) {
        centerActorY(actor, 0);
    }

    /**
     * Scrolls so the actor's centre, moved up by offset, is in the middle of the view.
     */
    public void centerActorY(Actor actor, float offset) {
        // Scroll Y grows downward, so subtracting offset shows content further up.
        setScrollY(getActorScrollY(actor) - offset);
    }

    /**
     * Centres the actor vertically at once, without the smooth scroll that centerActorY leaves
     * to act.
     */
    public void forceScrollY(Actor actor) {
        setScrollY(getActorScrollY(actor));
        // updateVisualScroll snaps the displayed scroll to the target instead of easing toward it.
        updateVisualScroll();
    }

    public void centerActorX(Actor actor) {
        centerActorX(actor, 0);
    }

    public void centerActorX(Actor actor, float offset) {
        // Layout is validated so the actor's position and the scroll limits are current before
        // measuring.
        validate();
        Vector2 position = positionInContent(actor, actor.getWidth() / 2f, 0);
        // The offset is added to the actor's centre before centring, and the result is clamped to
        // [0, maxX]. Example: a centre at x 500 with a view width of 200 gives scroll X 400.
        setScrollX(MathUtils.clamp(position.x + offset - getScrollWidth() / 2f, 0, getMaxX()));
    }

    /**
     * The scroll Y at which the actor is centred vertically, within the scrollable range.
     */
    public float getActorScrollY(Actor actor) {
        validate();
        // Example: maxY 1000, a view height of 400 and an actor centre at y 700 from the content
        // bottom give 1000 + 200 - 700 = 500, which puts the middle of the view at 700.
        Vector2 position = positionInContent(actor, 0, actor.getHeight() / 2f);
        // scroll Y counts down from the top of the content
        return MathUtils.clamp(getMaxY() + getScrollHeight() / 2f - position.y, 0, getMaxY());
    }

    /**
     * Whether any part of the actor lies in the visible part of the content.
     */
    public boolean isActorVisible(Actor actor) {
        // An actor outside the content, or a pane with no content, gives false before any
        // coordinate conversion.
        if (getActor() == null || !actor.isDescendantOf(getActor())) return false;
        validate();
        Vector2 position = positionInContent(actor, 0, 0);
        float left = position.x;
        float bottom = position.y;
        float viewLeft = getScrollX();
        // Converts scroll Y, which counts from the top, into the view's bottom edge in content
        // coordinates.
        float viewBottom = getMaxY() - getScrollY();
        // The comparisons include equality, so an actor whose edge only touches the view counts as
        // visible.
        return left + actor.getWidth() >= viewLeft && left <= viewLeft + getScrollWidth()
                && bottom + actor.getHeight() >= viewBottom && bottom <= viewBottom + getScrollHeight();
    }

    /**
     * Gives the same result as isActorVisible.
     */
    public boolean checkActorVisible(Actor actor) {
        return isActorVisible(actor);
    }

    /**
     * The direct child of the content whose horizontal centre is nearest the view's centre.
     */
    public Actor getCenteredActorByX() {
        // Only Group content has children to compare; any other content gives null.
        if (!(getActor() instanceof Group)) return null;
        validate();
        float viewCenter = getScrollX() + getScrollWidth() / 2f;
        Actor nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (Actor child : ((Group) getActor()).getChildren()) {
            // A direct child's x is already in content coordinates, so no conversion is needed. On
            // a tie the earlier child is kept, and an empty group gives null.
            float distance = Math.abs(child.getX() + child.getWidth() / 2f - viewCenter);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = child;
            }
        }
        return nearest;
    }

    private Vector2 positionInContent(Actor actor, float x, float y) {
        // The actor must be the content or inside it; the result is the shared tmp vector.
        return actor.localToAscendantCoordinates(getActor(), tmp.set(x, y));
    }
}
