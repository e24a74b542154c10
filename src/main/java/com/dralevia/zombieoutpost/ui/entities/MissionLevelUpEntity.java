/*
 * Shows a full-screen dimmed level-up overlay: a banner sits above a Spine animation, and one bone
 * of that animation carries the new level number. show(int) takes a pooled entity from the entity
 * system and calls init, which resets the label and the animation, sizes the overlay and adds it
 * to the UI. The waitingForAnimationComplete flag ties the parts together. While it is set, a
 * touch speeds the animation up, and when the stars animation completes the flag is cleared and
 * remove runs. remove detaches the overlay and fires a removal event that carries the level.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.MissionLevelUpEntityRemovedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;

public class MissionLevelUpEntity extends SimpleEntity {

    private static final String LEVEL_UP_ANIMATION_NAME = "animation-stars";
    private static final String LEVEL_REVEAL_EVENT_NAME = "level-reveal";

    private static final float FAST_FORWARD_ANIMATION_TIME_SCALE = 3f;
    private static final float DEFAULT_ANIMATION_TIME_SCALE = 1f;

    static {
        // Registers a constructor with the entity pool so that createEntity can supply instances;
        // because instances are reused, init has to reset all per-display state.
        Pooling.ENTITY_POOL.addPool(MissionLevelUpEntity::new, MissionLevelUpEntity.class);
    }

    private final Table background = new Table();
    private final ILabel levelLabel;
    private final SpineActor spineActor;
    private final JuicyBanner juicyBanner;

    private int level;
    /**
     * Set by init and cleared on completion or removal; it gates both the touch fast-forward and
     * the completion handler, so one display leads to one removal.
     */
    private boolean waitingForAnimationComplete;


    public MissionLevelUpEntity () {
        background.top();

        background.setTouchable(Touchable.enabled);
        background.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (waitingForAnimationComplete) {
                    // Raises the time scale from 1 to 3, so the rest of the animation plays three
                    // times as fast.
                    spineActor.getState().setTimeScale(FAST_FORWARD_ANIMATION_TIME_SCALE);
                }
                return true;
            }
        });

        background.setTouchable(Touchable.enabled);
        // Fills the overlay with a tinted single-pixel drawable, which dims everything behind it.
        background.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000099")));


        levelLabel = Labels.make(GameFont.STROKED_50, ColorLibrary.WHITE.getColor());
        levelLabel.setAlignment(Align.center);
        levelLabel.setVisible(false);

        // Must come after levelLabel is created, because initSpineActor attaches that label to a
        // bone.
        spineActor = initSpineActor();

        juicyBanner = new JuicyBanner(I18NKeys.LEVEL_UP.getKey());

        Table levelUp = new Table();
        levelUp.top();
        levelUp.padTop(300f);
        levelUp.setFillParent(true);
        levelUp.add(juicyBanner);
        levelUp.row();
        levelUp.add(spineActor).spaceTop(200);
        levelUp.row();

        background.addActor(levelUp);
    }

    private SpineActor initSpineActor() {
        SpineActor spineActor = new SpineActor();
        spineActor.setFromAssetRepository("level-up-skin-drop");
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        // The label follows the "level-number" bone, so the number moves with the animation rather
        // than being laid out by the table.
        spineActor.attachActorToBone("level-number", levelLabel);

        spineActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                super.event(entry, event);

                // init sets the label's alpha to 0, so the number appears only when the animation
                // emits this event.
                if (LEVEL_REVEAL_EVENT_NAME.equals(event.getData().getName())) {
                    levelLabel.getColor().a = 1;
                }
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);

                // These guards ignore completions that arrive after removal, entries that have no
                // animation, and any animation other than the stars one.
                if (!waitingForAnimationComplete) return;
                if (entry == null || entry.getAnimation() == null) return;
                if (!LEVEL_UP_ANIMATION_NAME.equals(entry.getAnimation().getName())) return;

                waitingForAnimationComplete = false;
                // remove clears the flag again and fires the removal event.
                remove();
            }
        });

        return spineActor;
    }

    public static MissionLevelUpEntity show(int level) {
        // createEntity may return a reused instance, so init runs on every show.
        MissionLevelUpEntity entity = API.get(EntitySystem.class).createEntity(MissionLevelUpEntity.class);
        entity.init(level);
        return entity;
    }

    private void init(int level) {
        this.level = level;
        levelLabel.setText(level);
        levelLabel.setColor(ColorLibrary.WHITE.getColor());
        // Starts transparent; the level-reveal event in initSpineActor restores full alpha.
        levelLabel.getColor().a = 0;

        waitingForAnimationComplete = true;

        AnimationState animState = spineActor.getState();
        // Clearing the tracks drops anything left from a previous use, and resetting the time
        // scale undoes a fast-forward to 3 that a previous display may have left.
        animState.clearTracks();
        animState.setTimeScale(DEFAULT_ANIMATION_TIME_SCALE);
        animState.setAnimation(0, LEVEL_UP_ANIMATION_NAME, false);
        // Applying the new animation at once poses the skeleton at its first frame before the
        // first draw.
        spineActor.getState().apply(spineActor.getSkeleton());

        // The overlay takes the container's size at the moment of showing; later resizes are not
        // followed here.
        background.setWidth(GameUI.get().getUiEffectsContainer().getWidth());
        background.setHeight(GameUI.get().getUiEffectsContainer().getHeight());

        juicyBanner.display(0f);

        GameUI.addActorEntityToUI(background);
    }

    @Override
    public void update(float delta) {
    }

    @Override
    public void remove() {
        // Cleared before anything else, so a completion callback that arrives later cannot trigger
        // a second removal.
        waitingForAnimationComplete = false;
        super.remove();
        background.remove();
        // Fired after the overlay is detached, with the level stored by init.
        MissionLevelUpEntityRemovedEvent.fire(level);
    }
}
