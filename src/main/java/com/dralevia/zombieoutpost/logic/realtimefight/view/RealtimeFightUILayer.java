/*
 * Draws a real-time fight and overlays its UI: per-fighter HP bars, username labels and emojis,
 * damage and stat flyouts, a fade-to-black layer, a wind transition effect and a speed button. The
 * world is rendered by a LiveFightRenderer at the bottom of the table, with transparent layers
 * stacked above it in a fixed z-order. Each frame, act advances children at the fight's time scale
 * and then moves the per-fighter widgets to follow their entities in UI coordinates. Widgets come
 * from pools; callers pair attach/show calls with remove calls or clearFightEffectLayer so they go
 * back to their pools.
 */
package com.dralevia.zombieoutpost.logic.realtimefight.view;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.GameObjectViewportActor;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.fight.IFightSpeedManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.view.LiveFightRenderer;
import com.dralevia.zombieoutpost.logic.livefight.view.WaveTransitionWindEffect;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers.StatEffectTextActor;
import com.dralevia.zombieoutpost.logic.worlds.AFightingWorld;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.entities.MTShootEntity;
import com.dralevia.zombieoutpost.ui.pages.missions.EmojiWidget;
import com.dralevia.zombieoutpost.ui.pages.missions.HPBarWidget;
import com.dralevia.zombieoutpost.ui.utils.Emojis;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RealtimeFightUILayer<W extends AFightingWorld> extends Table {

    private static final boolean HOLD_DEBUG_LOGS_ENABLED = false;
    private static final Logger log = LoggerFactory.getLogger(RealtimeFightUILayer.class);

    protected static final OffsetButton.Style NORMAL_SPEED_BUTTON_STYLE = OffsetButton.Style.YELLOW_JUICY_50_20;
    protected static final OffsetButton.Style HOLD_SPEED_BUTTON_STYLE = OffsetButton.Style.BLUE_JUICY_50_20;
    /**
     * Locale.US keeps the decimal separator a dot whatever the device locale, and "0.##" drops
     * trailing zeros, so 1.5 prints as "1.5" and 0.333 as "0.33".
     */
    private static final DecimalFormat TIME_SCALE_FORMAT = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Shared by every instance for flyout positions; it is only valid until the next flyout call
     * overwrites it.
     */
    private static final Vector2 tmp = new Vector2();

    private static final Color REGULAR_DMG_COLOR = Color.valueOf("fe3f3f");
    private static final Color CRIT_DMG_COLOR = Color.valueOf("#ff52a8");
    private static final Color MISSED_COLOR = Color.valueOf("#5f98c3");

    @SuppressWarnings("FieldCanBeLocal")
    private final GameObjectViewportActor gameObjectActor;

    private final W world;
    private final IFightSpeedManager fightSpeedManager;
    protected final JuicyTextButton speedupButton;
    private final WaveTransitionWindEffect windEffect;
    /**
     * Tracks which button style is applied, so setStyle and the style hook run only when hold
     * state flips.
     */
    private boolean slowModeButtonStyleActive = false;

    private final PoolWithBookkeeping<HPBarWidget> hpBarWidgetPool;
    private final PoolWithBookkeeping<StatEffectTextActor> statEffectPool;
    private final PoolWithBookkeeping<ILabel> usernameLabelPool;
    private final PoolWithBookkeeping<EmojiWidget> emojiPool;
    /**
     * Emojis currently shown; each frame their positions are recomputed from their fighter entity.
     */
    private final Array<EmojiWidget> emojiWidgets = new Array<>();
    /**
     * Emojis whose show animation reported completion; they are detached and freed at the end of
     * the next updateEmojis pass.
     */
    private final Array<EmojiWidget> emojisToRemove = new Array<>();

    private final Table gestureCaptureLayer;
    protected final Group preUiOverlayLayer;

    protected Table hudLayer;

    private final Table fightEffectLayer;

    private final Table statFlyoutLayer;
    private final Table dmgFlyoutLayer;

    private final Table blackLayer;

    /**
     * Pointer id of the touch currently holding the slow mode, or -1 when none; only one pointer
     * can hold at a time.
     */
    private int touchSlowPointer = -1;
    /**
     * Time scale last written to the button; NaN at start, so the first isEqual comparison in act
     * is false and forces a refresh.
     */
    private float shownTimeScale = Float.NaN;

    public RealtimeFightUILayer(W world) {
        setFillParent(true);

        this.world = world;

        // These overridable getters run inside the base constructor, so an override sees the
        // subclass's own instance fields not yet assigned.
        this.fightSpeedManager = getFightSpeedManager();
        final ITimeScaleModifier timeScaleModifySettings = getTimeScaleModifySettings();

        speedupButton = new JuicyTextButton(NORMAL_SPEED_BUTTON_STYLE, GameFont.STROKED_28);
        speedupButton.getLabelCell().pad(0).padBottom(12f);

        // A fight speed manager takes priority over the simpler ITimeScaleModifier; with neither,
        // the button is hidden. In the modifier path the text is set only here, since act
        // refreshes it only when a fight speed manager exists.
        if (fightSpeedManager != null) {
            speedupButton.setVisible(true);
            speedupButton.setOnClick(new Runnable() {
                @Override
                public void run() {
                    fightSpeedManager.cycleTimeScale();
                    // The label is refreshed right after cycling so the click shows the new speed
                    // without waiting for act.
                    updateTimeScaleButton(fightSpeedManager.getDisplayTimeScale());
                }
            });
            updateTimeScaleButton(fightSpeedManager.getDisplayTimeScale());
        } else if (timeScaleModifySettings != null) {
            speedupButton.setVisible(true);
            speedupButton.setOnClick(timeScaleModifySettings::onTimeScaleButtonPressed);
            updateTimeScaleButton(timeScaleModifySettings.getCurrentTimeScale());
        } else {
            speedupButton.setVisible(false);
        }

        windEffect = new WaveTransitionWindEffect();

        hpBarWidgetPool = new PoolWithBookkeeping<HPBarWidget>("lf-hp-bar-pool") {
            @Override
            protected HPBarWidget newObject() {
                return new HPBarWidget(170);
            }
        };

        statEffectPool = new PoolWithBookkeeping<StatEffectTextActor>("lf-hp-bar-pool") {
            @Override
            protected StatEffectTextActor newObject() {
                StatEffectTextActor actor = new StatEffectTextActor();
                actor.setPool(this);
                return actor;
            }
        };

        usernameLabelPool = new PoolWithBookkeeping<ILabel>("lf-username-label-pool") {
            @Override
            protected ILabel newObject() {
                ILabel label = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
                label.setAlignment(Align.center);
                return label;
            }
        };

        emojiPool = new PoolWithBookkeeping<EmojiWidget>("lf-emoji-pool") {
            @Override
            protected EmojiWidget newObject() {
                return new EmojiWidget();
            }
        };

        // The renderer is the bottom actor and the source of world-to-UI coordinate conversion for
        // all overlay widgets.
        gameObjectActor = new LiveFightRenderer(world.getContainer(), world);
        gameObjectActor.updateGoRenderer();

        gestureCaptureLayer = new Table();
        gestureCaptureLayer.setFillParent(true);
        gestureCaptureLayer.setTouchable(Touchable.enabled);
        // Full-screen layer that turns a press anywhere on the fight into a hold that slows the
        // fight down; the layers above it are non-touchable so touches fall through to it.
        gestureCaptureLayer.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (fightSpeedManager == null) {
                    if (isHoldDebugLogsEnabled()) {
                        log.info("Ignored hold touchDown: no fight speed manager, pointer={}, button={}, x={}, y={}", pointer, button, x, y);
                    }
                    // Returning false leaves the touch unhandled, so touchUp is not delivered for
                    // it.
                    return false;
                }

                // A second finger is refused while one already holds, so lifting it cannot end the
                // first finger's hold.
                if (touchSlowPointer != -1) {
                    if (isHoldDebugLogsEnabled()) {
                        log.info("Ignored hold touchDown: pointer already captured={}, newPointer={}, button={}, x={}, y={}", touchSlowPointer, pointer, button, x, y);
                    }
                    return false;
                }

                touchSlowPointer = pointer;
                if (isHoldDebugLogsEnabled()) {
                    log.info("Accepted hold touchDown: pointer={}, button={}, x={}, y={}, selected={}, display={}, effective={}",
                        pointer, button, x, y, fightSpeedManager.getSelectedTimeScale(), fightSpeedManager.getDisplayTimeScale(), fightSpeedManager.getEffectiveTimeScale());
                }
                fightSpeedManager.onHoldPressed();

                // Returning true makes scene2d route the matching touchUp for this pointer back to
                // this listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Only the capturing pointer may end the hold.
                if (pointer != touchSlowPointer) {
                    if (isHoldDebugLogsEnabled()) {
                        log.info("Ignored hold touchUp: capturedPointer={}, pointer={}, button={}, x={}, y={}", touchSlowPointer, pointer, button, x, y);
                    }
                    return;
                }

                touchSlowPointer = -1;
                if (isHoldDebugLogsEnabled()) {
                    log.info("Accepted hold touchUp: pointer={}, button={}, x={}, y={}, selected={}, display={}, effective={}",
                        pointer, button, x, y, fightSpeedManager.getSelectedTimeScale(), fightSpeedManager.getDisplayTimeScale(), fightSpeedManager.getEffectiveTimeScale());
                }
                fightSpeedManager.onHoldReleased();
            }
        });

        preUiOverlayLayer = new Group();
        // Transform is off so children are drawn without an extra matrix; the group is sized by
        // hand in the constructor and sizeChanged since, unlike the tables, it has no fill-parent
        // option.
        preUiOverlayLayer.setTransform(false);
        preUiOverlayLayer.setTouchable(Touchable.disabled);

        fightEffectLayer = new Table();
        fightEffectLayer.setFillParent(true);
        fightEffectLayer.setTouchable(Touchable.disabled);

        statFlyoutLayer = new Table();
        statFlyoutLayer.setFillParent(true);
        statFlyoutLayer.setTouchable(Touchable.disabled);

        dmgFlyoutLayer = new Table();
        dmgFlyoutLayer.setFillParent(true);
        dmgFlyoutLayer.setTouchable(Touchable.disabled);

        Image background = new Image(Resources.getDrawable("ui-white-pixel", Color.BLACK));
        background.setTouchable(Touchable.disabled);
        background.clearActions();

        blackLayer = new Table();
        blackLayer.setFillParent(true);
        blackLayer.setTouchable(Touchable.disabled);
        blackLayer.add(background).grow();
        // Starts fully transparent; doFadeInFadeOut animates its alpha.
        blackLayer.getColor().a = 0;

        hudLayer = new Table();
        hudLayer.setFillParent(true);
        // childrenOnly lets the speed button receive touches while empty HUD areas stay
        // transparent to input.
        hudLayer.setTouchable(Touchable.childrenOnly);

        // Children are drawn in insertion order, so the renderer sits at the bottom, flyouts above
        // the fighter widgets, then the overlay, the black fade, and the wind effect on top.
        // hudLayer is not added as a child here; getHudLayer exposes it.
        add(gameObjectActor).grow();
        addActor(gestureCaptureLayer);
        addActor(fightEffectLayer);
        addActor(statFlyoutLayer);
        addActor(dmgFlyoutLayer);
        addActor(preUiOverlayLayer);
        addActor(blackLayer);
        addActor(windEffect);

        UIUtils.wrap(speedupButton, hudLayer).bottom().right()
            .pad(100)
            .size(180, 150);

        // At construction the table may not have its final size yet; sizeChanged repeats this once
        // layout assigns one.
        preUiOverlayLayer.setBounds(0, 0, getWidth(), getHeight());
    }

    public GameObjectViewportActor getGameObjectActor() {
        return gameObjectActor;
    }

    public Group getPreUiOverlayLayer() {
        return preUiOverlayLayer;
    }

    public JuicyTextButton getSpeedupButton() {
        return speedupButton;
    }

    public Table getHudLayer() {
        return hudLayer;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        preUiOverlayLayer.setBounds(0, 0, getWidth(), getHeight());
    }

    /**
     * Converts in place: the passed vector is overwritten with UI coordinates.
     */
    public void worldToUI(Vector2 pos) {
        gameObjectActor.worldToActorCoords(pos);
    }

    public void doFadeInFadeOut(float in, float out) {
        // Any running fade is cancelled and the layer raised above everything, including actors
        // added after construction, before the new fade starts.
        blackLayer.clearActions();
        blackLayer.toFront();
        if (!isOpen()) return;
        blackLayer.addAction(Actions.sequence(
            CustomActions.fadeIn(in),
            CustomActions.fadeOut(out)
        ));
    }

    /**
     * The bar is reset before init so a pooled widget carries no progress state from its previous
     * fighter. The entity keeps the reference that updateHpBars and removeHpBar use.
     */
    public void attachHpBar(LiveFighterEntity liveFighterEntity) {
        HPBarWidget hpBarWidget = hpBarWidgetPool.obtain();
        hpBarWidget.resetProgressBarForAnimation();
        LiveFighter liveFighter = liveFighterEntity.getLiveFighter();
        hpBarWidget.init(liveFighter.getCurrHp(), liveFighter.getMaxHp());
        liveFighterEntity.setHpBarWidget(hpBarWidget);
        fightEffectLayer.addActor(hpBarWidget);
    }

    public void attachUserName(LiveFighterEntity liveFighterEntity) {
        ILabel usernameLabel = usernameLabelPool.obtain();
        usernameLabel.setText(liveFighterEntity.getLiveFighter().getUsername());
        liveFighterEntity.setUsernameLabel(usernameLabel);
        fightEffectLayer.addActor(usernameLabel);
    }

    /**
     * Every child action, including flyouts, fades and the wind effect, runs at the fight's
     * effective time scale; for example delta 0.016 at scale 2 advances them by 0.032.
     */
    @Override
    public void act(float delta) {
        if (fightSpeedManager != null) {
            super.act(delta * fightSpeedManager.getEffectiveTimeScale());
            float displayTimeScale = fightSpeedManager.getDisplayTimeScale();
            // The button text changes only when the displayed scale changes, avoiding a string
            // rebuild every frame.
            if (!MathUtils.isEqual(displayTimeScale, shownTimeScale)) {
                updateTimeScaleButton(displayTimeScale);
            }
            updateTimeScaleButtonStyle(fightSpeedManager.isHoldActive());
        } else {
            super.act(delta);
        }
        // Widgets are positioned after super.act so they follow the entity positions of this
        // frame.
        updateHpBars();
        updateEmojis();
        updateUserNames();
        updateCameraShake();
    }

    /**
     * Drops the captured pointer without calling onHoldReleased, so a later touchDown can capture
     * again.
     */
    public void resetTouchSlowState() {
        touchSlowPointer = -1;
    }

    private void updateCameraZoom() {
        float cameraZoom = world.getCameraZoomFromTacticalEffects();
        if (MathUtils.isEqual(cameraZoom, 0)) {
            return;
        }

        cameraZoom = MathUtils.clamp(1f - cameraZoom, 0f, 0.15f);

        OrthographicCamera camera = (OrthographicCamera) gameObjectActor.getVirtualViewport().getCamera();
        camera.zoom = 1f + cameraZoom;
    }

    /**
     * The camera is reset to the origin before the shake offset is added, so offsets never
     * accumulate across frames. With shake turned off in the save data, the camera position is
     * left untouched.
     */
    private void updateCameraShake() {
        SaveData data = API.get(SaveData.class);
        if (!data.get().isCameraShakeOn()) {
            return;
        }
        Camera camera = gameObjectActor.getVirtualViewport().getCamera();
        camera.position.set(0f, 0f, 0f);
        Vector2 shakeVec = world.getCameraShakeFromTacticalEffects();
        camera.position.add(shakeVec.x, shakeVec.y, 0f);
    }

    public void showEmoji(LiveFighterEntity liveFighterEntity, Emojis.Emoji emoji) {
        final EmojiWidget emojiWidget = emojiPool.obtain();
        emojiWidgets.add(emojiWidget);
        fightEffectLayer.addActor(emojiWidget);
        // The completion callback only queues the widget; removal happens in updateEmojis so
        // emojiWidgets is never changed while its loop is iterating.
        emojiWidget.show(liveFighterEntity, emoji, () -> emojisToRemove.add(emojiWidget));
    }

    /**
     * Scratch vector reused by the three per-frame update methods, which run one after another.
     */
    private final Vector2 vec2 = new Vector2();

    private void updateEmojis() {
        for (EmojiWidget emojiWidget : emojiWidgets) {
            Vector2 position = emojiWidget.getLiveFighterEntity().getPosition();
            vec2.set(position);
            gameObjectActor.worldToActorCoords(vec2);

            // Centred horizontally on the fighter and raised 120 units above its position.
            emojiWidget.setPosition(vec2.x - emojiWidget.getWidth() / 2f, vec2.y + 120);
        }

        // Each queued emoji is detached, dropped from the active list and returned to its pool,
        // then the queue is emptied.
        for (EmojiWidget emojiWidget : emojisToRemove) {
            emojiWidget.remove();
            emojiWidgets.removeValue(emojiWidget, true);
            emojiPool.free(emojiWidget);
        }
        emojisToRemove.clear();
    }

    private void updateHpBars() {
        // Fighters without an attached bar are skipped; bars track the skeleton's main bone rather
        // than the entity position, so they follow animated bodies.
        for (LiveFighterEntity liveFighterEntity : world.getFighterIdMap().values()) {
            HPBarWidget hpBarWidget = liveFighterEntity.getHpBarWidget();
            if (hpBarWidget == null) continue;

            Bone mainBone = liveFighterEntity.getMainBone();
            vec2.set(mainBone.getWorldX(), mainBone.getWorldY());
            gameObjectActor.worldToActorCoords(vec2);
            hpBarWidget.setPosition(vec2.x, vec2.y + liveFighterEntity.getHpBarOffset());
        }
    }

    private void updateUserNames() {
        for (LiveFighterEntity liveFighterEntity : world.getFighterIdMap().values()) {
            ILabel usernameLabel = liveFighterEntity.getUsernameLabel();
            if (usernameLabel == null) continue;

            Vector2 position = liveFighterEntity.getPosition();
            vec2.set(position);
            gameObjectActor.worldToActorCoords(vec2);
            // The label sits 100 units above the entity's HP bar offset, using the entity position
            // rather than the main bone.
            usernameLabel.setPosition(vec2.x, vec2.y + liveFighterEntity.getHpBarOffset() + 100);
        }
    }

    /**
     * Safe to call for a fighter that never got a bar: null returns early.
     */
    public void removeHpBar(LiveFighterEntity liveFighterEntity) {
        HPBarWidget hpBarWidget = liveFighterEntity.getHpBarWidget();
        if (hpBarWidget == null) return;
        hpBarWidget.remove();
        hpBarWidgetPool.free(hpBarWidget);
    }

    public void removeUserName(LiveFighterEntity liveFighterEntity) {
        ILabel usernameLabel = liveFighterEntity.getUsernameLabel();
        if (usernameLabel == null) return;
        usernameLabel.remove();
        usernameLabelPool.free(usernameLabel);
    }

    public void clearFightEffectLayer() {
        // remove detaches the last child from this layer, so the child count shrinks each pass and
        // the loop ends. Children of other types are detached but not returned to any pool.
        while (fightEffectLayer.getChildren().size > 0) {
            Actor actor = fightEffectLayer.getChildren().peek();
            actor.remove();
            if (actor instanceof HPBarWidget) {
                hpBarWidgetPool.free((HPBarWidget) actor);
            } else if (actor instanceof ILabel) {
                usernameLabelPool.free((ILabel) actor);
            } else if (actor instanceof EmojiWidget) {
                emojiPool.free((EmojiWidget) actor);
            }
        }
        emojiWidgets.clear();
        emojisToRemove.clear();
    }

    public void flyoutStat(LiveFighter liveFighter, MStat stat) {
        // isOpen always returns true here, so this guard only matters when a subclass overrides
        // it.
        if (!isOpen()) return;
        final StatEffectTextActor notifierActor = statEffectPool.obtain();
        notifierActor.clearActions();
        notifierActor.setScale(1f, 1f);
        LiveFighterEntity fighterEntity = world.getFighterEntity(liveFighter);
        if (fighterEntity == null) return;
        Vector2 tmp = RealtimeFightUILayer.tmp;
        worldToUI(tmp.set(fighterEntity.getPosition()));
        // Horizontal jitter is round(320 * 0.238) = 76, so x lands within 76 units either side of
        // the fighter; y is 250 plus 65 to 100 above it.
        final float x = tmp.x + MathUtils.random(-MathUtils.round(320 * 0.238f), MathUtils.round(320 * 0.238f));
        final float y = (tmp.y + 250) + MathUtils.random(65, 100);

        notifierActor.showStat(statFlyoutLayer, stat, x, y);
    }

    public void flyoutDamageAmount(LiveFighter liveFighter, float damage, boolean isCrit) {
        if (!isOpen()) return;
        LiveFighterEntity fighterEntity = world.getFighterEntity(liveFighter);
        if (fighterEntity == null) return;
        Vector2 tmp = RealtimeFightUILayer.tmp;
        worldToUI(tmp.set(fighterEntity.getPosition()));
        // Jitter is round(320 * 0.1876) = 60 sideways; the base height is round(1150 * 0.238) =
        // 274 above the fighter, plus or minus 20.
        final float x = tmp.x + MathUtils.random(-MathUtils.round(320 * 0.1876f), MathUtils.round(320 * 0.1876f));
        final float y = (tmp.y + MathUtils.round(1150 * 0.238f)) + MathUtils.random(-20, 20);

        // Zero or negative damage counts as a miss: the upper-cased MISS text in blue; otherwise
        // "-" plus the friendly amount, pink for crits and red for regular hits.
        final boolean missedHit = damage <= 0;
        final float height = isCrit ? 65f : 55f;
        final Color color = missedHit ? MISSED_COLOR : (isCrit ? CRIT_DMG_COLOR : REGULAR_DMG_COLOR);
        MTShootEntity.Data data = MTShootEntity.Data
            .builder()
            .effectLayer(dmgFlyoutLayer)
            .position(x, y)
            .text(missedHit ? MiscUtils.keyToUpperCase(I18NKeys.MISS.getKey()) : MiscUtils.append("-", BigNumber.getFriendlyString(damage)))
            .labelHeight(height)
            .color(color);

        // Crits get a larger label, a faster bouncing rise and a longer hold before fading;
        // regular hits rise more slowly with fastSlow easing.
        if (isCrit) {
            MTShootEntity.AnimationProperties animationProperties = MTShootEntity.AnimationProperties.builder()
                .moveUpDuration(0.4f)
                .fadeOutDelay(0.45f)
                .fadeOutDuration(0.4f)
                .textMoveInterpolation(Interpolation.bounceOut)
                .outroScale(0.95f, 0.95f)
                .appearRotation(30f);
            MTShootEntity.make(data, animationProperties);
            // The properties go back to the data pool right after make, so make must not keep a
            // reference to them.
            Pooling.DATA_POOL.free(animationProperties);
        } else {
            MTShootEntity.AnimationProperties animationProperties = MTShootEntity.AnimationProperties.builder()
                .moveUpDuration(0.74f)
                .fadeOutDelay(0.35f)
                .fadeOutDuration(0.35f)
                .textMoveInterpolation(Interpolation.fastSlow)
                .outroScale(0.95f, 0.95f)
                .appearRotation(30f);
            MTShootEntity.make(data, animationProperties);
            Pooling.DATA_POOL.free(animationProperties);
        }
        // The data object is freed the same way once both branches have used it.
        Pooling.DATA_POOL.free(data);
    }

    public void updateGoRenderer() {
        gameObjectActor.updateGoRenderer();
    }

    public boolean isOpen() {
        return true;
    }

    public void startTransition() {
        windEffect.setActive(true);
    }

    public void endTransition() {
        windEffect.setActive(false);
    }

    /**
     * Whole numbers print without decimals, for example 2.0 gives "x2"; others use the two-decimal
     * format, for example 0.75 gives "x0.75". shownTimeScale is updated here so act can detect the
     * next change.
     */
    public void updateTimeScaleButton(float timeScale) {
        shownTimeScale = timeScale;
        if (MathUtils.isEqual(timeScale, Math.round(timeScale))) {
            speedupButton.setText(MiscUtils.append("x", (int) timeScale));
        } else {
            speedupButton.setText(MiscUtils.append("x", TIME_SCALE_FORMAT.format(timeScale)));
        }
    }

    /**
     * Blue while a hold is active, yellow otherwise; the subclass hook runs only on an actual
     * switch.
     */
    private void updateTimeScaleButtonStyle(boolean slowModeActive) {
        if (slowModeButtonStyleActive == slowModeActive) {
            return;
        }

        slowModeButtonStyleActive = slowModeActive;
        OffsetButton.Style style = slowModeActive ? HOLD_SPEED_BUTTON_STYLE : NORMAL_SPEED_BUTTON_STYLE;
        speedupButton.setStyle(style);
        onSpeedButtonStyleUpdated(style);
    }

    private boolean isHoldDebugLogsEnabled() {
        // Both the build flag and the class constant must be true for the hold logs to print.
        return BUILD_CONFIG_DATA.isDebugMode() && HOLD_DEBUG_LOGS_ENABLED;
    }

    /**
     * Hook for subclasses to react to the speed button changing style; empty by default.
     */
    protected void onSpeedButtonStyleUpdated(OffsetButton.Style style) {
    }

    /**
     * Returns null by default; a subclass returns a modifier to enable the speed button without a
     * fight speed manager.
     */
    protected ITimeScaleModifier getTimeScaleModifySettings() {
        return null;
    }

    /**
     * Returns null by default, which hides the speed button unless a modifier is given, disables
     * hold-to-slow and runs actions at normal speed.
     */
    protected IFightSpeedManager getFightSpeedManager() {
        return null;
    }

    /**
     * Minimal speed control: the button press is delegated, and the current scale is read once to
     * label the button.
     */
    public interface ITimeScaleModifier {
        void onTimeScaleButtonPressed();
        float getCurrentTimeScale();
    }
}
