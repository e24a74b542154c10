package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.Animation;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.ui.tutorial.ArrowActor;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.UnlockSuggestionsManager;
import com.dralevia.zombieoutpost.screens.OutpostGameScreen;
import com.dralevia.zombieoutpost.ui.utils.SmoothDarkActor;
import com.lorbenia.talos.runtime.scene.GameObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HighlightSystem {

    /**
     * Default dark overlay alpha, about 0.67.
     */
    private static final float DEFAULT_BG_OPACITY = 2f / 3f;
    /**
     * Near-invisible overlay alpha, about 0.063, used by the hidden-background variants.
     */
    private static final float HIDDEN_BG_OPACITY = 16f / 255f;
    private static final String FINGER_SPINE_ASSET = "pointer";
    private static final String FINGER_ANIMATION_NAME = "click1";
    private static final float FINGER_HIDE_FADE_OUT_TIME = 0.08f;
    private static final float FINGER_DEFAULT_SCALE = 1f;
    private static final float FINGER_OVERLAY_SCALE = 1.5f;
    /**
     * Fraction of one finger animation loop spent fading in on the overlay finger.
     */
    private static final float FINGER_FADE_IN_RATIO = 0.2f;
    private static final float FINGER_FADE_OUT_RATIO = 0.3f;
    /**
     * Pause in seconds at each end of a moving finger's path.
     */
    private static final float FINGER_MOVE_ENDPOINT_PAUSE = 0.08f;

    private static final float DEFAULT_FADE_IN_TIME      = 0.3f;
    private static final float DEFAULT_FADE_OUT_TIME     = 0.05f;

    private boolean     active;
    private boolean     starting;
    private boolean     disabling;
    private boolean     hasBgVerticalRange = false;
    private float       bgFromY = 0;
    private float       bgToY = 1;
    private float       bgOpacity = DEFAULT_BG_OPACITY;
    private final Vector2 fingerTmp = new Vector2();
    private final Vector2 fingerTargetPosition = new Vector2();
    private boolean     fingerHasPositionTarget;
    private Actor       fingerTargetActor;

    private float  fadeInTime           = DEFAULT_FADE_IN_TIME;
    private float  fadeOutTime          = DEFAULT_FADE_OUT_TIME;
    private Runnable preEnableRunnable;
    private float preEnableDelay;
    private Runnable preDisableRunnable;
    private float preDisableDelay;
    private Runnable afterEnableRunnable;
    private float afterEnableDelay;
    private Runnable afterDisableRunnable;
    private float afterDisableDelay;
    private Runnable onBlackLayerClicked;

    /**
     * World objects drawn above the overlay, one list per navigation state. Only the current
     * state's list is drawn.
     */
    private final ObjectMap<Navigation.NavigationState, Array<GameObject>> highlightedActors = new ObjectMap<>();
    /**
     * UI actors moved into the highlight layer, mapped to the cells they came from.
     */
    private final ObjectMap<Actor, Cell<?>> actorCellMap;
    private final Image highlightBlackLayer;
    private final SmoothDarkActor darkOverlay;
    /**
     * Layer that draws highlighted world objects and actors above the dark overlay.
     */
    private final Table dummyLayerHighlightRendering = new Table() {
        Matrix4 tmpProjection = new Matrix4();
        Matrix4 tmpTransform = new Matrix4();
        @Override
        public void draw (Batch batch, float parentAlpha) {
            // Draws the world objects registered for the current navigation state, then this
            // table's children, so both appear above the dark overlay that was added to the root
            // before this table. The batch matrices are saved first because the batch has to be
            // ended around the world render, and the UI children must be drawn with the same
            // projection and transform afterwards.
            OutpostGameScreen outpostGameScreen = API.get(OutpostGameScreen.class);

            tmpProjection.set(batch.getProjectionMatrix());
            tmpTransform.set(batch.getTransformMatrix());

            // batch is BEGAN so we must end it before render world;
            batch.end();
            // A state with no registered objects gets an empty array here, never null, because the
            // constructor fills a list for every state.
            outpostGameScreen.renderWorldSeparate(highlightedActors.get(API.get(Navigation.class).getState()));

            // Re-applies the stage viewport without centering the camera before the batch resumes.
            // This is skipped while the root table is detached from a stage.
            if(rootUI.getStage() != null) {
                rootUI.getStage().getViewport().apply(false);
            }
            batch.setProjectionMatrix(tmpProjection);
            batch.setTransformMatrix(tmpTransform);
            batch.begin();

            // The children are the re-parented highlighted actors, the arrow and the overlay
            // finger.
            super.draw(batch, parentAlpha);
        }

    };
    private final Table rootUI;

    private final SpineActor fingerActor;

    private final ArrowActor arrowActor;

    private static final Logger log = LoggerFactory.getLogger(HighlightSystem.class);
    /**
     * Positive-delay tasks from runOrSchedule, kept so reset can cancel them.
     */
    private final ObjectSet<Timer.Task> tmpScheduledTimers;


    public Image getHighlightBlackLayer () {
        return this.highlightBlackLayer;
    }

    public boolean isActive () {
        return this.active;
    }

    public void setOnBlackLayerClicked (Runnable onBlackLayerClicked) {
        this.onBlackLayerClicked = onBlackLayerClicked;
    }


    public HighlightSystem() {
        tmpScheduledTimers = new ObjectSet<>();

        // Tinted clear, so it is invisible. Because it is touchable and fills the root, it takes
        // touches meant for anything underneath it.
        highlightBlackLayer = new Image(Resources.getDrawable("ui-white-pixel", Color.CLEAR));
        highlightBlackLayer.setFillParent(true);
        highlightBlackLayer.setTouchable(Touchable.enabled);
        highlightBlackLayer.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (onBlackLayerClicked != null) {
                    onBlackLayerClicked.run();
                }
            }
        });

        darkOverlay = new SmoothDarkActor();
        darkOverlay.setFillParent(true);
        // Not touchable, so touches pass through to the blocker below.
        darkOverlay.setTouchable(Touchable.disabled);

        arrowActor = new ArrowActor(Resources.getDrawable("ui-arrow"));
        arrowActor.setSize(202, 169);
        arrowActor.setTouchable(Touchable.disabled);

        rootUI = GameUI.get().getRootUI();

        fingerActor = new SpineActor() {
            @Override
            public void act (float delta) {
                super.act(delta);

                // Without a target, the finger keeps whatever position its actions give it.
                if (fingerTargetActor == null && !fingerHasPositionTarget) return;

                // A target removed from the root hides the finger at once instead of leaving it at
                // old coordinates.
                if (fingerTargetActor != null && !fingerTargetActor.isDescendantOf(rootUI)) {
                    forceHideFinger();
                    return;
                }

                updateFingerPosition();
            }
        };

        fingerActor.setTouchable(Touchable.disabled);
        fingerActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        fingerActor.setFromAssetRepository(FINGER_SPINE_ASSET);

        actorCellMap = new ObjectMap<>();

        // Every state gets a list up front, so lookups by state never return null.
        Navigation.NavigationState[] states = Navigation.NavigationState.values();
        for (Navigation.NavigationState state : states) {
            highlightedActors.put(state, new Array<>());
        }
    }

    public void setFadeInTime (float fadeInTime) {
        this.fadeInTime = fadeInTime;
    }

    public void setFadeOutTime (float fadeOutTime) {
        this.fadeOutTime = fadeOutTime;
    }

    public Table getRootUI () {
        return rootUI;
    }

    public void enableBlackLayer () {
        // Layer order is the invisible touch blocker, then the dark overlay, then the highlight
        // layer. The highlight layer therefore draws above the overlay, and its children are hit
        // before the blocker.
        rootUI.addActor(highlightBlackLayer);

        // The overlay always fades in from transparent to bgOpacity over fadeInTime.
        darkOverlay.setColor(0, 0, 0, 0);
        // Needs the root table to be attached to a stage.
        float rootWidth = rootUI.getStage().getWidth();
        float rootHeight = rootUI.getStage().getHeight();
        if (hasBgVerticalRange) {
            darkOverlay.setFillParent(false);
            // A partial overlay covers bgFromY..bgToY of the stage height. For example, 0.2..0.7
            // on a 1920-high stage spans y 384 to 1344, 960 tall. Fill-parent is off so the layout
            // does not stretch it back.
            darkOverlay.setPosition(0, bgFromY * rootHeight);
            darkOverlay.setSize(rootWidth, (bgToY - bgFromY) * rootHeight);
            // Fixed smooth-edge size for the partial overlay
            darkOverlay.setTransitionSize(300f);
        } else {
            darkOverlay.setFillParent(true);
            darkOverlay.setBounds(0, 0, rootWidth, rootHeight);
        }
        rootUI.addActor(darkOverlay);

        // Clearing actions cancels a fade-out still pending from disableBlackLayer. Without this,
        // that fade-out would remove the overlay after this re-enable.
        darkOverlay.clearActions();
        darkOverlay.addAction(CustomActions.alpha(bgOpacity, fadeInTime));

        rootUI.addActor(dummyLayerHighlightRendering);
    }

    public void disableBlackLayer () {
        // Both layers are removed only after the fade. The highlight layer is removed separately
        // by disableHighlight.
        darkOverlay.clearActions();
        darkOverlay.addAction(Actions.sequence(CustomActions.fadeOut(fadeOutTime), Actions.run(() -> {
            rootUI.removeActor(darkOverlay);
            rootUI.removeActor(highlightBlackLayer);
        })));
    }

    public void forceDisableBlackLayer () {
        darkOverlay.clearActions();
        darkOverlay.getColor().a = 0;
        rootUI.removeActor(darkOverlay);
        rootUI.removeActor(highlightBlackLayer);
    }

    private boolean isOneHighlightObjectRegistered () {
        return getTotalHighlightedObjectsCount() == 1;
    }

    /**
     * Counts world objects across all navigation states plus the UI actors.
     */
    private int getTotalHighlightedObjectsCount () {
        int count = 0;

        ObjectMap.Entries<Navigation.NavigationState, Array<GameObject>> entries = highlightedActors.iterator();
        while (entries.hasNext()) {
            count += entries.next().value.size;
        }

        count += actorCellMap.size;
        return count;
    }

    /**
     * Works only for actors whose direct parent is a Table, since the cell is looked up there.
     * Otherwise it logs and does nothing.
     */
    public void highlight (Actor actor) {
        Group parent = actor.getParent();
        if (parent == null) {
            log.error("Trying to highlight actor that is not attached to any parent");
            return;
        }

        if (!(parent instanceof Table)) {
            log.error("Trying to highlight actor that is not a child of a table");
            return;
        }

        Table table = (Table) parent;
        Cell<?> cell = table.getCell(actor);
        highlight(actor, cell);
    }

    public void highlight (Actor actor, Cell<?> cell) {
        // A null cell is logged here but still passed on. Registration then logs again and
        // returns.
        if (cell == null) {
            log.error("cant highlight {}, actor cell is null", actor.getClass().getSimpleName());
        }

        registerActorToHighlight(actor, cell);

        // Highlighting starts only when the total count is exactly 1, so only the first registered
        // object triggers startHighlight. If a world object is already registered, or registration
        // returned early, nothing starts here. An after-enable runnable stored by showArrow or
        // showOverlayFinger then waits for a later start.
        if (isOneHighlightObjectRegistered()) {
            startHighlight();
        }
    }

    public void registerActorToHighlight (Actor actor, Cell<?> cell) {
        if (cell == null) {
            log.error("Trying to highlight null cell");
            return;
        }

        // Actors outside the root are skipped without logging.
        if (!actor.isDescendantOf(rootUI)) return;

        // The actor's origin in root coordinates is taken before removal, since afterwards the
        // actor has no path to the root.
        Vector2 tempVector = Pools.obtain(Vector2.class);
        tempVector.setZero();
        actor.localToAscendantCoordinates(rootUI, tempVector);

        // Re-parent actor into the highlight layer; the cell keeps the actor's size
        float width = cell.getActorWidth();
        float height = cell.getActorHeight();
        // Table.removeActor empties the cell. The fixed width and height keep its slot the same
        // size while the actor sits in the highlight layer.
        actor.remove();
        cell.width(width);
        cell.height(height);
        dummyLayerHighlightRendering.addActor(actor);
        actor.setX(tempVector.x);
        actor.setY(tempVector.y);

        tempVector.setZero();
        Pools.free(tempVector);

        // This entry is what reset uses to put the actor back. It also counts toward the total
        // that decides when highlighting starts.
        actorCellMap.put(actor, cell);
    }

    /**
     * World objects count toward the total but never start highlighting on their own.
     */
    public void registerGOToHighlight (Navigation.NavigationState state, GameObject highlightGO) {
        highlightedActors.get(state).add(highlightGO);
    }

    public void startHighlight () {
        // Repeated calls while a start is pending do nothing. The flag clears only when the
        // scheduled body runs or on reset.
        if (starting) {
            return;
        }
        starting = true;

        // With a zero pre-enable delay this runs synchronously, so active is already true when
        // startHighlight returns. With a positive delay, show calls made before the timer fires
        // are dropped by their starting check.
        runOrSchedule(() -> {
            if (preEnableRunnable != null) {
                preEnableRunnable.run();
                resetPreEnableParams();
            }

            forceEnable();

            starting = false;
            active = true;
        }, preEnableDelay);
    }

    public void disableHighlight () {
        if (disabling) {
            return;
        }

        // Clearing the after-enable runnable first matters for a pending after-enable timer from
        // forceEnable. That timer reads the field when it fires, so it finds null and does
        // nothing.
        resetAfterEnableParams();
        disabling = true;
        runOrSchedule(() -> {
            if (preDisableRunnable != null) {
                preDisableRunnable.run();
                resetPreDisableParams();
            }

            disableBlackLayer();

            // The second stage waits fadeOutTime, the length of the overlay fade started above.
            // This keeps the highlighted actors from being pulled before the overlay has faded,
            // e.g. 0.05 s by default.
            runOrSchedule(() -> {
                rootUI.removeActor(dummyLayerHighlightRendering);

                forceDisable();

                disabling = false;
                active = false;
            }, fadeOutTime);
        }, preDisableDelay);
    }

    private void forceEnable () {
        enableBlackLayer();
        // The after-enable field is read when the timer fires, not when it is scheduled.
        runOrSchedule(() -> {
            if (afterEnableRunnable != null) {
                afterEnableRunnable.run();
                resetAfterEnableParams();
            }
        }, afterEnableDelay);
    }

    /**
     * After the after-disable delay, this runs that runnable and then reset. Reset returns actors
     * to their cells, cancels pending timers and clears all callbacks.
     */
    public void forceDisable () {
        runOrSchedule(() -> {
            if (afterDisableRunnable != null) {
                afterDisableRunnable.run();
            }
            reset();
        }, afterDisableDelay);
    }

    /**
     * Shows arrow with the given rotation and offset.
     * <p>
     * Default background opacity - {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showArrow (Cell<?> cell, int rotation, float yOffset) {
        if (cell == null) {
            log.error("Trying to highlight null cell");
            return;
        }

        Actor actor = cell.getActor();
        showArrow(actor, cell, rotation, yOffset, DEFAULT_BG_OPACITY, 0, 1);
    }

    /**
     * Shows arrow with the given rotation, offset, and hidden-bg param.
     *
     * @param isHiddenBg mutes background overlay
     * <p>
     * Default background opacity - {@value HIDDEN_BG_OPACITY} if {@code isHiddenBg} is {@code true}, or {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showArrow (Cell<?> cell, int rotation, float xOffset, boolean isHiddenBg) {
        if (cell == null) {
            log.error("Trying to highlight null cell");
            return;
        }

        Actor actor = cell.getActor();
        showArrow(actor, cell, rotation, xOffset, isHiddenBg ? HIDDEN_BG_OPACITY : DEFAULT_BG_OPACITY, 0, 1);
    }

    /**
     * Shows arrow with the given rotation, offset, and custom background opacity.
     * <p>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showArrow (Cell<?> cell, int rotation, float xOffset, float bgOpacity) {
        if (cell == null) {
            log.error("Trying to highlight null cell");
            return;
        }

        Actor actor = cell.getActor();
        showArrow(actor, cell, rotation, xOffset, bgOpacity, 0, 1);
    }

    /**
     * Shows arrow with the given rotation, offset, background opacity, and vertical range of the background.
     * <p>
     * Foreground opacity - 1f
     *
     * @param bgFromY start of the background vertical range, value [0f, 1f] relative to root stage height
     * @param bgToY end of the background vertical range, value [0f, 1f] relative to root stage height
     */
    public void showArrow(Cell<?> cell, int rotation, float xOffset, float bgOpacity, float bgFromY, float bgToY) {
        if (cell == null) {
            log.error("Trying to highlight null cell");
            return;
        }

        Actor actor = cell.getActor();
        showArrow(actor, cell, rotation, xOffset, bgOpacity, bgFromY, bgToY);
    }

    /**
     * Shows arrow with the given rotation and offset.
     * <p>
     * Default background opacity - {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showArrow (Actor actor, Cell<?> cell, int rotation, float yOffset) {
        showArrow(actor, cell, rotation, yOffset, DEFAULT_BG_OPACITY, 0, 1);
    }

    /**
     * Shows arrow with the given rotation, offset, and hidden-bg param.
     *
     * @param isHiddenBg mutes background overlay
     * <p>
     * Default background opacity - {@value HIDDEN_BG_OPACITY} if {@code isHiddenBg} is {@code true}, or {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showArrow(Actor actor, Cell<?> cell, int rotation, float xOffset, boolean isHiddenBg) {
        showArrow(actor, cell, rotation, xOffset, isHiddenBg ? HIDDEN_BG_OPACITY : DEFAULT_BG_OPACITY, 0, 1);
    }

    /**
     * Shows arrow with the given rotation, offset, and custom background opacity.
     * <p>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showArrow(Actor actor, Cell<?> cell, int rotation, float xOffset, float bgOpacity) {
        showArrow(actor, cell, rotation, xOffset, bgOpacity, 0, 1);
    }

    /**
     * Shows arrow with the given rotation, offset, background opacity, and vertical range of the background.
     * <p>
     * Foreground opacity - 1f
     *
     * @param bgFromY start of the background vertical range, value [0f, 1f] relative to root stage height
     * @param bgToY end of the background vertical range, value [0f, 1f] relative to root stage height
     */
    public void showArrow(Actor actor, Cell<?> cell, int rotation, float xOffset, float bgOpacity, float bgFromY, float bgToY) {
        if (cell == null) {
            log.error("trying to highlight null cell");
            return;
        }
        if (actor == null) {
            log.error("trying to highlight null actor");
            return;
        }
        // Calls during a pending start or disable are dropped without logging.
        if (starting || disabling) {
            return;
        }
        if (!actor.isDescendantOf(rootUI)) {
            log.warn("Trying to show arrow for actor not attached to root UI: {}", actor.getClass().getSimpleName());
            return;
        }
        muteUnlockSuggestions();

        this.bgOpacity = bgOpacity;
        // Only a range other than [0, 1] is stored. The flag stays set until reset, which restores
        // the full range.
        if (bgFromY != 0 || bgToY != 1) {
            hasBgVerticalRange = true;
            this.bgFromY = bgFromY;
            this.bgToY = bgToY;
        }

        // Chains onto any after-enable runnable already set. The new runnable has no delay of its
        // own, starts the previous one on that one's delay, and places the arrow at once.
        float arrowDelay = this.afterEnableDelay;
        Runnable runnable = this.afterEnableRunnable;
        setAfterEnableRunnable(() -> {
            runOrSchedule(() -> {
                if (runnable != null) {
                    runnable.run();
                }
            }, arrowDelay);

            // The arrow is added invisible and gets full alpha on a later frame through
            // postRunnable. That way it is not drawn in the frame where it is placed.
            arrowActor.getColor().a = 0;

            // The target may have been detached during the pre-enable delay. In that case the
            // arrow is skipped but the highlight stays.
            if (!actor.isDescendantOf(rootUI)) {
                log.warn("Skipping arrow, target actor is no longer attached to root UI: {}", actor.getClass().getSimpleName());
                return;
            }

            dummyLayerHighlightRendering.addActor(arrowActor);
            arrowActor.setRotation(rotation - 180);
            arrowActor.set(actor, xOffset);
            Gdx.app.postRunnable(() -> arrowActor.getColor().a = 1);
        });

        highlight(actor, cell);
    }

    /**
     * Shows overlay finger on the cell's actor.
     * <p>
     * Default background opacity - {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showOverlayFinger (Cell<?> cell) {
        if (cell == null) {
            log.error("Trying to highlight null cell");
            return;
        }

        Actor actor = cell.getActor();
        showOverlayFinger(actor, cell, DEFAULT_BG_OPACITY, 0, 1);
    }

    /**
     * Shows overlay finger on the cell's actor; rotation and offset are ignored.
     * <p>
     * Default background opacity - {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showOverlayFinger (Cell<?> cell, int rotation, float yOffset) {
        showOverlayFinger(cell);
    }

    /**
     * Shows overlay finger on the cell's actor with the hidden-bg param; rotation and offset are ignored.
     *
     * @param isHiddenBg mutes background overlay
     * <p>
     * Default background opacity - {@value HIDDEN_BG_OPACITY} if {@code isHiddenBg} is {@code true}, or {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showOverlayFinger (Cell<?> cell, int rotation, float xOffset, boolean isHiddenBg) {
        showOverlayFinger(cell, isHiddenBg);
    }

    /**
     * Rotation and offset are ignored.
     */
    public void showOverlayFinger (Cell<?> cell, int rotation, float xOffset, float bgOpacity) {
        showOverlayFinger(cell, bgOpacity);
    }

    /**
     * Shows overlay finger on the cell's actor with custom background opacity and vertical range of the background;
     * rotation and offset are ignored.
     * <p>
     * Foreground opacity - 1f
     */
    public void showOverlayFinger(Cell<?> cell, int rotation, float xOffset, float bgOpacity, float bgFromY, float bgToY) {
        showOverlayFinger(cell, bgOpacity, bgFromY, bgToY);
    }

    /**
     * Shows overlay finger on the cell's actor with the hidden-bg param.
     *
     * @param isHiddenBg mutes background overlay
     * <p>
     * Default background opacity - {@value HIDDEN_BG_OPACITY} if {@code isHiddenBg} is {@code true}, or {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showOverlayFinger (Cell<?> cell, boolean isHiddenBg) {
        if (cell == null) {
            log.error("Trying to highlight null cell");
            return;
        }

        Actor actor = cell.getActor();
        showOverlayFinger(actor, cell, isHiddenBg ? HIDDEN_BG_OPACITY : DEFAULT_BG_OPACITY, 0, 1);
    }

    /**
     * Shows overlay finger on the cell's actor with custom background opacity.
     * <p>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showOverlayFinger (Cell<?> cell, float bgOpacity) {
        if (cell == null) {
            log.error("Trying to highlight null cell");
            return;
        }

        Actor actor = cell.getActor();
        showOverlayFinger(actor, cell, bgOpacity, 0, 1);
    }

    /**
     * Shows overlay finger on the cell's actor with custom background opacity and vertical range of the background.
     * <p>
     * Foreground opacity - 1f
     *
     * @param bgFromY start of the background vertical range, value [0f, 1f] relative to root stage height
     * @param bgToY end of the background vertical range, value [0f, 1f] relative to root stage height
     */
    public void showOverlayFinger(Cell<?> cell, float bgOpacity, float bgFromY, float bgToY) {
        if (cell == null) {
            log.error("Trying to highlight null cell");
            return;
        }

        Actor actor = cell.getActor();
        showOverlayFinger(actor, cell, bgOpacity, bgFromY, bgToY);
    }

    /**
     * Shows overlay finger on the given actor.
     * <p>
     * Default background opacity - {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showOverlayFinger (Actor actor, Cell<?> cell) {
        showOverlayFinger(actor, cell, DEFAULT_BG_OPACITY, 0, 1);
    }

    /**
     * Shows overlay finger on the given actor; rotation and offset are ignored.
     * <p>
     * Default background opacity - {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showOverlayFinger (Actor actor, Cell<?> cell, int rotation, float xOffset) {
        showOverlayFinger(actor, cell);
    }

    /**
     * Shows overlay finger on the given actor with the hidden-bg param; rotation and offset are ignored.
     *
     * @param isHiddenBg mutes background overlay
     * <p>
     * Default background opacity - {@value HIDDEN_BG_OPACITY} if {@code isHiddenBg} is {@code true}, or {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */

    public void showOverlayFinger (Actor actor, Cell<?> cell, int rotation, float yOffset, boolean isHiddenBg) {
        showOverlayFinger(actor, cell, isHiddenBg);
    }

    /**
     * Rotation and offset are ignored.
     */
    public void showOverlayFinger (Actor actor, Cell<?> cell, int rotation, float yOffset, float bgOpacity) {
        showOverlayFinger(actor, cell, bgOpacity);
    }

    /**
     * Shows overlay finger on the given actor with custom background opacity and vertical range of the background;
     * rotation and offset are ignored.
     * <p>
     * Foreground opacity - 1f<br>
     */
    public void showOverlayFinger(Actor actor, Cell<?> cell, int rotation, float xOffset, float bgOpacity, float bgFromY, float bgToY) {
        showOverlayFinger(actor, cell, bgOpacity, bgFromY, bgToY);
    }

    /**
     * Shows overlay finger on the given actor with the hidden-bg param.
     *
     * @param isHiddenBg mutes background overlay
     * <p>
     * Default background opacity - {@value HIDDEN_BG_OPACITY} if {@code isHiddenBg} is {@code true}, or {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showOverlayFinger(Actor actor, Cell<?> cell, boolean isHiddenBg) {
        showOverlayFinger(actor, cell, isHiddenBg ? HIDDEN_BG_OPACITY : DEFAULT_BG_OPACITY, 0, 1);
    }

    /**
     * Shows overlay finger on the given actor with custom background opacity.
     * <p>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showOverlayFinger(Actor actor, Cell<?> cell, float bgOpacity) {
        showOverlayFinger(actor, cell, bgOpacity, 0, 1);
    }

    /**
     * Shows overlay finger on the given actor with custom background opacity and vertical range of the background.
     * <p>
     * Foreground opacity - 1f<br>
     * @param bgFromY start of the background vertical range, value [0f, 1f] relative to root stage height
     * @param bgToY end of the background vertical range, value [0f, 1f] relative to root stage height
     */
    public void showOverlayFinger(Actor actor, Cell<?> cell, float bgOpacity, float bgFromY, float bgToY) {
        showOverlayFinger(actor, cell, actor, bgOpacity, bgFromY, bgToY);
    }

    /**
     * Highlights actor with the default opacity and full range while the finger follows
     * actorToPoint.
     */
    public void showOverlayFinger (Actor actor, Actor actorToPoint) {
        showOverlayFinger(actor, actorToPoint, DEFAULT_BG_OPACITY, 0, 1);
    }

    /**
     * Shows overlay finger for the given actor and point to another
     *
     * @param isHiddenBg mutes background overlay
     * <p>
     * Default background opacity - {@value HIDDEN_BG_OPACITY} if {@code isHiddenBg} is {@code true}, or {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showOverlayFinger (Actor actor, Actor actorToPoint, boolean isHiddenBg) {
        showOverlayFinger(actor, actorToPoint, isHiddenBg ? HIDDEN_BG_OPACITY : DEFAULT_BG_OPACITY, 0, 1);
    }

    public void showOverlayFinger (Actor actor, Actor actorToPoint, float bgOpacity) {
        showOverlayFinger(actor, actorToPoint, bgOpacity, 0, 1);
    }

    /**
     * @param bgFromY start of the background vertical range, value [0f, 1f] relative to root stage height
     * @param bgToY end of the background vertical range, value [0f, 1f] relative to root stage height
     */
    public void showOverlayFinger (Actor actor, Actor actorToPoint, float bgOpacity, float bgFromY, float bgToY) {
        if (actor == null) {
            log.error("trying to highlight null actor");
            return;
        }

        Cell<?> cell = UIUtils.findCell(actor);
        if (cell == null) {
            log.error("cant highlight {}, actor cell is null", actor.getClass().getSimpleName());
            return;
        }
        showOverlayFinger(actor, cell, actorToPoint, bgOpacity, bgFromY, bgToY);
    }

    /**
     * Default opacity and full range. The finger follows actorToPoint while actor is highlighted.
     */
    public void showOverlayFinger(Actor actor, Cell<?> cell, Actor actorToPoint) {
        showOverlayFinger(actor, cell, actorToPoint, DEFAULT_BG_OPACITY, 0, 1);
    }

    /**
     * @param bgFromY start of the background vertical range, value [0f, 1f] relative to root stage height
     * @param bgToY end of the background vertical range, value [0f, 1f] relative to root stage height
     */
    public void showOverlayFinger(Actor actor, Cell<?> cell, Actor actorToPoint, float bgOpacity, float bgFromY, float bgToY) {
        if (cell == null) {
            log.error("trying to highlight null cell");
            return;
        }
        if (actor == null) {
            log.error("trying to highlight null highlight actor");
            return;
        }
        if (actorToPoint == null) {
            log.error("trying to show overlay finger for null finger actor");
            return;
        }
        if (starting || disabling) {
            return;
        }
        if (!actor.isDescendantOf(rootUI)) {
            log.warn("Trying to show overlay finger for highlight actor not attached to root UI: {}", actor.getClass().getSimpleName());
            return;
        }
        if (!actorToPoint.isDescendantOf(rootUI)) {
            log.warn("Trying to show overlay finger for finger actor not attached to root UI: {}", actorToPoint.getClass().getSimpleName());
            return;
        }
        muteUnlockSuggestions();

        this.bgOpacity = bgOpacity;
        if (bgFromY != 0 || bgToY != 1) {
            hasBgVerticalRange = true;
            this.bgFromY = bgFromY;
            this.bgToY = bgToY;
        }

        float fingerDelay = this.afterEnableDelay;
        Runnable runnable = this.afterEnableRunnable;
        setAfterEnableRunnable(() -> {
            runOrSchedule(() -> {
                if (runnable != null) {
                    runnable.run();
                }
            }, fingerDelay);

            // The pointed actor may have been detached while the highlight was starting. In that
            // case the finger is skipped but the highlight stays.
            if (!actorToPoint.isDescendantOf(rootUI)) {
                log.warn("Skipping overlay finger, finger actor is no longer attached to root UI: {}", actorToPoint.getClass().getSimpleName());
                return;
            }

            Animation fingerAnimation = fingerActor.findAnimation(FINGER_ANIMATION_NAME);
            if (fingerAnimation == null) {
                log.error("Could not find finger animation {}", FINGER_ANIMATION_NAME);
                return;
            }

            // forceHideFinger clears both finger targets, so it must run before the new target is
            // set.
            forceHideFinger();
            setFingerActorTarget(actorToPoint);
            fingerActor.getColor().a = 0f;
            fingerActor.setScale(FINGER_OVERLAY_SCALE);
            fingerActor.playAnimation(fingerAnimation, true);
            // The finger goes into the highlight layer so it draws above the dark overlay, at 1.5
            // times the default scale.
            dummyLayerHighlightRendering.addActor(fingerActor);
            fingerActor.toFront();
            // Positioned once now so the first drawn frame is already on the target. From then on,
            // act keeps it there.
            updateFingerPosition();

            // The fade-in lasts a fifth of one animation loop, e.g. a 1 s loop fades in over 0.2
            // s.
            float duration = fingerAnimation.getDuration();
            float fadeInDuration = duration * FINGER_FADE_IN_RATIO;
            fingerActor.addAction(CustomActions.fadeIn(fadeInDuration));
        });

        highlight(actor, cell);
    }

    public void showOverlayFinger (float x, float y) {
        showOverlayFinger(x, y, DEFAULT_BG_OPACITY, 0, 1);
    }

    /**
     * Shows overlay finger at target coordinates.
     *
     * @param isHiddenBg mutes background overlay
     * <p>
     * Default background opacity - {@value HIDDEN_BG_OPACITY} if {@code isHiddenBg} is {@code true}, or {@value DEFAULT_BG_OPACITY}<br>
     * Foreground opacity - 1f<br>
     * Background vertical range - [0f, 1f]
     */
    public void showOverlayFinger (float x, float y, boolean isHiddenBg) {
        float bgOpacity = isHiddenBg ? HIDDEN_BG_OPACITY : DEFAULT_BG_OPACITY;
        showOverlayFinger(x, y, bgOpacity, 0, 1);
    }

    public void showOverlayFinger (float x, float y, float bgOpacity) {
        showOverlayFinger(x, y, bgOpacity, 0, 1);
    }

    /**
     * Shows overlay finger at target coordinates.
     *
     * @param bgFromY start of the background vertical range, value [0f, 1f] relative to root stage height
     * @param bgToY end of the background vertical range, value [0f, 1f] relative to root stage height
     */
    public void showOverlayFinger (float x, float y, float bgOpacity, float bgFromY, float bgToY) {
        if (starting || disabling) {
            return;
        }
        muteUnlockSuggestions();

        this.bgOpacity = bgOpacity;
        if (bgFromY != 0 || bgToY != 1) {
            hasBgVerticalRange = true;
            this.bgFromY = bgFromY;
            this.bgToY = bgToY;
        }

        float fingerDelay = this.afterEnableDelay;
        Runnable runnable = this.afterEnableRunnable;
        Runnable fingerRunnable = () -> {
            runOrSchedule(() -> {
                if (runnable != null) {
                    runnable.run();
                }
            }, fingerDelay);

            Animation fingerAnimation = fingerActor.findAnimation(FINGER_ANIMATION_NAME);
            if (fingerAnimation == null) {
                log.error("Could not find finger animation {}", FINGER_ANIMATION_NAME);
                return;
            }

            forceHideFinger();
            setFingerPositionTarget(x, y);
            fingerActor.getColor().a = 0f;
            fingerActor.setScale(FINGER_OVERLAY_SCALE);
            fingerActor.playAnimation(fingerAnimation, true);
            dummyLayerHighlightRendering.addActor(fingerActor);
            fingerActor.toFront();
            updateFingerPosition();

            float duration = fingerAnimation.getDuration();
            float fadeInDuration = duration * FINGER_FADE_IN_RATIO;
            fingerActor.addAction(CustomActions.fadeIn(fadeInDuration));
        };
        setAfterEnableRunnable(fingerRunnable);
        
        // This path registers no highlight object. When the highlight is already active, nothing
        // else would run the stored runnable, so it runs now and is cleared.
        if (active) {
            fingerRunnable.run();
            resetAfterEnableParams();
            return;
        }

        // Otherwise the stored runnable runs once startHighlight finishes enabling.
        startHighlight();
    }

    public void showFinger (Vector2 position) {
        if (position == null) {
            log.error("trying to show finger for null position");
            return;
        }
        showFinger(position.x, position.y);
    }

    public void showFinger (float x, float y) {
        Animation fingerAnimation = fingerActor.findAnimation(FINGER_ANIMATION_NAME);
        if (fingerAnimation == null) {
            log.error("Could not find finger animation {}", FINGER_ANIMATION_NAME);
            return;
        }
        muteUnlockSuggestions();

        forceHideFinger();
        setFingerPositionTarget(x, y);
        // Attached straight to the root at default scale, so it needs no active highlight. It
        // loops until hideFinger or forceHideFinger.
        rootUI.addActor(fingerActor);
        fingerActor.toFront();
        updateFingerPosition();
        fingerActor.getColor().a = 0f;
        fingerActor.setScale(FINGER_DEFAULT_SCALE);
        fingerActor.playAnimation(fingerAnimation, true);
        fingerActor.addAction(CustomActions.fadeIn(0.1f));
    }

    public void showFinger (Actor actor) {
        if (actor == null) {
            log.error("trying to show finger for null actor");
            return;
        }
        if (!actor.isDescendantOf(rootUI)) {
            log.warn("Trying to show finger for actor not attached to root UI: {}", actor.getClass().getSimpleName());
            return;
        }

        Animation fingerAnimation = fingerActor.findAnimation(FINGER_ANIMATION_NAME);
        if (fingerAnimation == null) {
            log.error("Could not find finger animation {}", FINGER_ANIMATION_NAME);
            return;
        }
        muteUnlockSuggestions();

        forceHideFinger();
        setFingerActorTarget(actor);

        rootUI.addActor(fingerActor);
        fingerActor.toFront();
        updateFingerPosition();
        fingerActor.getColor().a = 0f;
        fingerActor.setScale(FINGER_DEFAULT_SCALE);
        // Plays once. The action sequence below hides the finger when it ends.
        fingerActor.playAnimation(fingerAnimation, false);

        float animationDuration = fingerAnimation.getDuration();
        // A 0.1 s fade-in and a 0.1 s fade-out fit inside one play of the animation. For example,
        // a 1.0 s animation gives 0.8 s at full opacity. Animations under 0.2 s clamp the wait at
        // 0, and the finger then lasts 0.2 s.
        float fadeOutDelay = Math.max(0f, animationDuration - 0.1f - 0.1f);
        fingerActor.addAction(Actions.sequence(
                CustomActions.fadeIn(0.1f),
                Actions.delay(fadeOutDelay),
                CustomActions.fadeOut(0.1f),
                Actions.run(this::forceHideFinger)
        ));
    }

    public void showMovingFinger (Vector2 from, Vector2 to, float moveDuration) {
        if (from == null) {
            log.error("trying to show moving finger for null from position");
            return;
        }
        if (to == null) {
            log.error("trying to show moving finger for null to position");
            return;
        }
        showMovingFinger(from.x, from.y, to.x, to.y, moveDuration);
    }

    /**
     * Shows finger animation that moves back and forth between two positions on the root UI.
     */
    public void showMovingFinger (float fromX, float fromY, float toX, float toY, float moveDuration) {
        // A zero or negative duration is rejected before anything is shown.
        if (moveDuration <= 0f) {
            log.error("trying to show moving finger with non-positive duration {}", moveDuration);
            return;
        }

        Animation fingerAnimation = fingerActor.findAnimation(FINGER_ANIMATION_NAME);
        if (fingerAnimation == null) {
            log.error("Could not find finger animation {}", FINGER_ANIMATION_NAME);
            return;
        }
        muteUnlockSuggestions();

        // forceHideFinger leaves no target, so act skips updateFingerPosition. The move actions
        // alone then control the position.
        forceHideFinger();
        rootUI.addActor(fingerActor);
        fingerActor.toFront();
        fingerActor.setPosition(fromX, fromY);
        fingerActor.getColor().a = 0f;
        fingerActor.setScale(FINGER_DEFAULT_SCALE);
        fingerActor.playAnimation(fingerAnimation, true);

        // One round trip lasts 2 * moveDuration + 2 * 0.08 s, e.g. 0.5 s moves give 1.16 s. It
        // repeats until the finger is hidden.
        fingerActor.addAction(Actions.sequence(
                CustomActions.fadeIn(0.1f),
                Actions.forever(Actions.sequence(
                        Actions.delay(FINGER_MOVE_ENDPOINT_PAUSE),
                        Actions.moveTo(toX, toY, moveDuration, Interpolation.smoother),
                        Actions.delay(FINGER_MOVE_ENDPOINT_PAUSE),
                        Actions.moveTo(fromX, fromY, moveDuration, Interpolation.smoother)
                ))
        ));
    }

    public boolean isFingerVisible () {
        return fingerActor.getParent() != null;
    }

    /**
     * True only when the finger is attached and following exactly this actor. A finger at a
     * position target or a moving finger never matches.
     */
    public boolean isFingerOnActor (Actor actor) {
        if (actor == null) return false;
        return fingerTargetActor == actor && fingerActor.getParent() != null;
    }

    public void hideFinger () {
        // The finger is already detached, so only the targets need clearing and no fade is needed.
        if (fingerActor.getParent() == null) {
            fingerTargetActor = null;
            fingerHasPositionTarget = false;
            return;
        }

        // Clearing actions first stops any fade-in or back-and-forth loop, so the fade-out starts
        // from the current alpha.
        fingerActor.clearActions();
        fingerActor.addAction(Actions.sequence(
                CustomActions.fadeOut(FINGER_HIDE_FADE_OUT_TIME),
                Actions.run(this::forceHideFinger)
        ));
    }

    /**
     * Immediate hide that clears targets, actions, alpha and Spine tracks, then detaches. It also
     * works when the finger is already detached.
     */
    public void forceHideFinger () {
        fingerTargetActor = null;
        fingerHasPositionTarget = false;
        fingerActor.clearActions();
        fingerActor.getColor().a = 0f;
        if (fingerActor.getState() != null) {
            fingerActor.getState().clearTracks();
        }
        fingerActor.remove();
    }

    private void updateFingerPosition () {
        if (fingerTargetActor == null && !fingerHasPositionTarget) return;

        if (fingerTargetActor != null) {
            // Aims at the centre of the target. For example, a 200 by 100 actor at root position
            // (50, 300) puts the finger at (150, 350).
            fingerTmp.set(fingerTargetActor.getWidth() * 0.5f, fingerTargetActor.getHeight() * 0.5f);
            fingerTargetActor.localToAscendantCoordinates(rootUI, fingerTmp);
            fingerActor.setPosition(fingerTmp.x, fingerTmp.y);
            return;
        }

        fingerActor.setPosition(fingerTargetPosition.x, fingerTargetPosition.y);
    }

    private void setFingerActorTarget (Actor actor) {
        fingerTargetActor = actor;
        fingerHasPositionTarget = false;
    }

    private void setFingerPositionTarget (float x, float y) {
        fingerTargetActor = null;
        fingerHasPositionTarget = true;
        fingerTargetPosition.set(x, y);
    }

    public void setPreEnableRunnable (Runnable preEnableRunnable) {
        setPreEnableRunnable(preEnableRunnable, 0f);
    }

    public void setPreEnableRunnable (Runnable preEnableRunnable, float delay) {
        this.preEnableRunnable = preEnableRunnable;
        this.preEnableDelay = delay;
    }

    public void setPreDisableRunnable (Runnable preDisableRunnable, float delay) {
        this.preDisableRunnable = preDisableRunnable;
        this.preDisableDelay = delay;
    }

    public void setAfterEnableRunnable (Runnable afterEnableRunnable) {
        setAfterEnableRunnable(afterEnableRunnable, 0f);
    }

    /**
     * Replacing the runnable drops anything showArrow or showOverlayFinger chained onto it.
     */
    public void setAfterEnableRunnable (Runnable afterEnableRunnable, float delay) {
        this.afterEnableRunnable = afterEnableRunnable;
        this.afterEnableDelay = delay;
    }

    public void setAfterDisableRunnable (Runnable afterDisableRunnable) {
        setAfterDisableRunnable(afterDisableRunnable, 0f);
    }

    public void setAfterDisableRunnable (Runnable afterDisableRunnable, float delay) {
        this.afterDisableRunnable = afterDisableRunnable;
        this.afterDisableDelay = delay;
    }

    private void resetPreEnableParams () {
        preEnableRunnable = null;
        preEnableDelay = 0f;
    }

    private void resetPreDisableParams () {
        preDisableRunnable = null;
        preDisableDelay = 0f;
    }

    private void resetAfterEnableParams () {
        afterEnableRunnable = null;
        afterEnableDelay = 0f;
    }

    private void resetAfterDisableParams () {
        afterDisableRunnable = null;
        afterDisableDelay = 0f;
    }

    private void resetHighlightedGOs () {
        ObjectMap.Entries<Navigation.NavigationState, Array<GameObject>> entries = highlightedActors.iterator();
        while (entries.hasNext()) {
            entries.next().value.clear();
        }
    }

    private void resetHighlightedUIActors () {
        ObjectMap.Entries<Actor, Cell<?>> entries = actorCellMap.iterator();
        while (entries.hasNext()) {
            ObjectMap.Entry<Actor, Cell<?>> entry = entries.next();
            Actor actor = entry.key;
            Cell<?> cell = entry.value;
            cell.setActor(actor);
        }
        actorCellMap.clear();
    }

    /**
     * Returns the system to idle and cancels every pending timer last.
     */
    public void reset () {
        starting = false;
        disabling = false;
        active = false;
        resetPreEnableParams();
        resetPreDisableParams();
        resetAfterEnableParams();
        resetAfterDisableParams();
        resetHighlightedGOs();
        // setActor re-adds each actor to its table, which also takes it out of the highlight
        // layer.
        resetHighlightedUIActors();
        // The click callback lasts for one highlight session only.
        onBlackLayerClicked = null;
        forceDisableBlackLayer();
        rootUI.removeActor(dummyLayerHighlightRendering);
        arrowActor.remove();
        forceHideFinger();

        fadeInTime = DEFAULT_FADE_IN_TIME;
        fadeOutTime = DEFAULT_FADE_OUT_TIME;
        bgOpacity = DEFAULT_BG_OPACITY;
        hasBgVerticalRange = false;
        bgFromY = 0;
        bgToY = 1;
        // Partial-range overlays turn fill-parent off. It is turned back on here so the next full
        // overlay follows the root size.
        darkOverlay.setFillParent(true);

        for (Timer.Task task : tmpScheduledTimers) {
            task.cancel();
        }
        tmpScheduledTimers.clear();
    }

    /**
     * A delay of 0 or less runs the runnable synchronously on the caller's stack. A positive delay
     * uses the libGDX Timer and keeps the task so reset can cancel it. Fired tasks stay in the set
     * until reset clears it.
     */
    private void runOrSchedule (Runnable runnable, float delay) {
        if (delay > 0) {
            Timer.Task task = new Timer.Task() {
                @Override
                public void run () {
                    runnable.run();
                }
            };
            Timer.schedule(task, delay);
            tmpScheduledTimers.add(task);
        } else {
            runnable.run();
        }
    }

    /**
     * Asks the suggestions manager to mute with 4f while a finger or arrow is shown. This is
     * skipped when no manager is registered.
     */
    private void muteUnlockSuggestions() {
        UnlockSuggestionsManager unlockSuggestionsManager = API.get(UnlockSuggestionsManager.class);
        if (unlockSuggestionsManager != null) {
            unlockSuggestionsManager.mute(4f);
        }
    }
}
