/*
 * Shows a full-screen versus intro before a fight. A dimming layer fades in while a Spine
 * animation plays, with the player's character and the opponent mounted into its "left" and
 * "right" slots and the boss name riding one of its bones. The constructor builds both character
 * skeletons and attaches them once; play restyles both characters, starts the intro and schedules
 * a hide slightly before the intro ends. Hiding fades the dim layer out and only then makes the
 * widget invisible. The widget never takes touch input.
 */
package com.dralevia.zombieoutpost.logic.livefight.view;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.SkeletonAttachment;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightFighterFactory;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.utils.SmoothDarkActor;
import com.dralevia.zombieoutpost.utils.CharacterGOWrapper;

public class FightVersusWidget extends Table {

    /**
     * Scale for both character skeletons, set in the constructor and again on every play.
     */
    private static final float CHAR_SCALE = 220f;

    private static final float VERSUS_Y_OFFSET = -150f;
    private static final float VERSUS_SCALE = 1f;

    private static final float DARK_ALPHA = 0.7f;
    private static final float DARK_FADE_IN_DURATION = 0.12f;
    private static final float DARK_FADE_OUT_DURATION = 0.12f;

    /**
     * Seconds before the intro's end at which hiding starts, so the dim fade-out overlaps the last
     * frames of the animation.
     */
    private static final float HIDE_EARLY_SECONDS = 0.2f;

    private final SpineActor versusAnimSpine;
    private final SmoothDarkActor darkLayer;

    private final CharacterGOWrapper leftGuy;
    private final CharacterGOWrapper rightGuy;

    private final ILabel bossNameLabel;

    /**
     * Starts hidden with the dim layer fully transparent. The dim layer is added before the Spine
     * actor is wrapped in, so it draws behind the animation.
     */
    public FightVersusWidget () {
        setFillParent(true);
        setTouchable(Touchable.disabled);
        setVisible(false);

        darkLayer = new SmoothDarkActor();
        darkLayer.setFillParent(true);
        darkLayer.setTouchable(Touchable.disabled);
        darkLayer.setTransitionTopSize(260f);
        darkLayer.setTransitionBottomSize(260f);
        darkLayer.getColor().a = 0f;
        addActor(darkLayer);

        versusAnimSpine = new SpineActor();
        versusAnimSpine.setFromAssetRepository("ui-versus-screen");
        versusAnimSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        versusAnimSpine.setSpineScale(VERSUS_SCALE, 0f, VERSUS_Y_OFFSET);

        // hideVersus returns early once the widget is invisible, so a completion callback that
        // arrives after the early hide has finished does nothing.
        versusAnimSpine.setOnAnimationComplete("intro", this::hideVersus);

        leftGuy = new CharacterGOWrapper();
        leftGuy.getCharacterGO().getSpineComponent().skeleton.setScale(CHAR_SCALE, CHAR_SCALE);

        // The SkeletonAttachment draws a whole character skeleton inside the versus skeleton's
        // slot, so the character follows that slot's animation. The asset must contain a slot
        // named "left"; findSlot returns null otherwise.
        Slot leftSlot = versusAnimSpine.getSkeleton().findSlot("left");
        SkeletonAttachment leftAtt = new SkeletonAttachment("left");
        leftAtt.setSkeleton(leftGuy.getCharacterGO().getSpineComponent().skeleton);
        leftSlot.setAttachment(leftAtt);

        rightGuy = new CharacterGOWrapper();
        rightGuy.getCharacterGO().getSpineComponent().skeleton.setScale(CHAR_SCALE, CHAR_SCALE);

        Slot rightSlot = versusAnimSpine.getSkeleton().findSlot("right");
        SkeletonAttachment rightAtt = new SkeletonAttachment("right");
        rightAtt.setSkeleton(rightGuy.getCharacterGO().getSpineComponent().skeleton);
        rightSlot.setAttachment(rightAtt);

        bossNameLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        bossNameLabel.setAlignment(Align.center);
        versusAnimSpine.attachActorToBone("ui-vs-char-2", bossNameLabel);

        UIUtils.wrap(versusAnimSpine, this);
    }

    /**
     * Can run again while an intro is showing. Pending actions on the widget and the dim layer are
     * cleared, and the dim alpha is reset to 0 before the new fade-in. toFront keeps the overlay
     * above siblings added after it.
     */
    public void play (String bossAnimName) {
        versusAnimSpine.setSpineScale(VERSUS_SCALE, 0f, VERSUS_Y_OFFSET);

        setPlayerOnLeft();
        setRight(bossAnimName);

        clearActions();
        setVisible(true);
        toFront();

        darkLayer.clearActions();
        darkLayer.getColor().a = 0f;
        darkLayer.addAction(Actions.alpha(DARK_ALPHA, DARK_FADE_IN_DURATION));

        versusAnimSpine.playAnimation("intro", false);
        scheduleEarlyHide();
        AudioManager.controller().postGlobalEvent(4058785857L);
    }

    /**
     * Clearing the widget's own actions drops a pending early hide. The final run forces the dim
     * alpha to 0 before hiding, so the next play starts from a transparent layer.
     */
    private void hideVersus () {
        if (!isVisible()) return;
        clearActions();
        darkLayer.clearActions();
        darkLayer.addAction(Actions.sequence(
                CustomActions.fadeOut(DARK_FADE_OUT_DURATION),
                Actions.run(() -> {
                    darkLayer.getColor().a = 0f;
                    setVisible(false);
                })
        ));
    }

	/**
	 * Example: a 2.0 second intro starts hiding after 1.8 seconds, and an intro shorter than 0.2
	 * seconds hides at once because the delay is clamped at 0. If the asset has no "intro"
	 * animation, only the completion callback can hide the widget.
	 */
	private void scheduleEarlyHide() {
		Animation intro = versusAnimSpine.findAnimation("intro");
		if (intro == null) return;

		addAction(Actions.sequence(
				Actions.delay(Math.max(0f, intro.getDuration() - HIDE_EARLY_SECONDS)),
				Actions.run(this::hideVersus)
		));
	}

    /**
     * Clears tracks and the combined skin before rebuilding the skin from the player's military
     * data, so nothing from a previous play stays on the reused skeleton. It then loops the idle
     * animation.
     */
    private void setPlayerOnLeft () {
        leftGuy.getCharacterGO().getSpineComponent().skeleton.setScale(CHAR_SCALE, CHAR_SCALE);
        leftGuy.getAnimationState().clearTracks();
        leftGuy.clearCombinedSkin();

        leftGuy.initMilitaryFromPlayer();
        leftGuy.reapplySkin();

        leftGuy.getAnimationState().setAnimation(0, "real-time/idle", true);
    }

    /**
     * The name picks both the enemy title on the label and the character skin. When the current
     * wave randomises skins, military slots come from the fighter factory's random picks;
     * otherwise the character's owned data is used. LiveFightSystem's fight controller and current
     * wave data must be available.
     */
    private void setRight (String characterName) {
        LiveFightFighterFactory fighterFactory = LiveFightSystem.get().getStateMachine().getFightController().getFighterFactory();

        rightGuy.getCharacterGO().getSpineComponent().skeleton.setScale(CHAR_SCALE, CHAR_SCALE);
        rightGuy.getAnimationState().clearTracks();
        rightGuy.clearCombinedSkin();

        CharSequence enemyTitle = LiveFightSystem.getEnemyTitleFromSkin(characterName);
        bossNameLabel.setText(enemyTitle);

        if (LiveFightSystem.getCurrentWaveData().isRandomiseSkins()) {
            ObjectMap<MilitarySlot, String> randomSkins = fighterFactory.getRandomSkins(LiveFightSystem.getCurrentWaveData(), 0);
            rightGuy.addCharacterSkin(characterName);
            rightGuy.addMilitarySkins(randomSkins);
        } else {
            rightGuy.updateWithOwnedCharacterData(characterName);
        }

        rightGuy.reapplySkin();

        rightGuy.getAnimationState().setAnimation(0, "real-time/idle", true);
    }

    /**
     * Resets the batch to standard alpha blending after drawing, so whatever blend function the
     * children left set does not carry over to actors drawn later.
     */
    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
