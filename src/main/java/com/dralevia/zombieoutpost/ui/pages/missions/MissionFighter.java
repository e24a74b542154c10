/*
 * Provides the base for mission fighters. The constructor takes the Spine renderer from the game
 * object, drops any routine renderer, looks up the walking, idle and death animations and starts
 * idle looping. walkTo and runTo set a move target and speed and switch to walking; each update
 * steps position toward that target, returns to idle on arrival, and then lets a TargetListener
 * run a callback registered by runTo. die hides the fighter, removes its HP bar, username widget
 * and PVP bubble, and spawns a grave object in its place. Subclasses supply the attack and
 * run-back moves.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.logic.worlds.AMissionWorld;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaPVPBubble;
import com.lorbenia.talos.runtime.scene.components.RoutineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public abstract class MissionFighter extends MissionWorldEntity {


	protected ArenaPVPBubble arenaPVPBubble;
	protected IFightData fightData;
	protected String id;
	public String getId() {
		return id;

	}

	protected UsernameBindableWidget usernameWidget;

	public void setUsernameWidget(UsernameBindableWidget usernameWidget) {
		this.usernameWidget = usernameWidget;
	}

	public IFightData getFightData() {
		return fightData;
	}

	public void setFightData(IFightData fightData) {
		this.fightData = fightData;
	}

	public void setArenaPVPBubble(ArenaPVPBubble arenaPVPBubble) {
		this.arenaPVPBubble = arenaPVPBubble;
	}

	public ArenaPVPBubble getArenaPVPBubble() {
		return arenaPVPBubble;
	}

	protected HPBarWidget hpBar;
	protected float moveSpeed;
	protected Vector2 moveTarget;
	/**
	 * Walking animation speed is moveSpeed / referenceSpeed: a walk at 160 plays at 0.4 and a
	 * default run at 650 plays at 1.625.
	 */
	protected float walkSpeed = 160;
	protected float referenceSpeed = 400;
	protected float runSpeed = 650;
	protected final SpineRendererComponent spineRendererComponent;
	public SpineRendererComponent getSpineRendererComponent() {
		return spineRendererComponent;
	}
	private RoutineRendererComponent routineRenderComponent;
	protected boolean dead;

	private final Animation WALKING_ANIMATION;
	private final Animation IDLE_ANIMATION;
	private final Animation DEATH_ANIMATION;
	protected final AnimationState animationState;
	protected boolean arenaFighter;
	private boolean soundEnabled;

	/**
	 * Receives the onComplete callback from runTo together with the live position and moveTarget,
	 * and is polled once per update.
	 */
	private TargetListener targetListener = new TargetListener();
	/**
	 * Added to every move target, so fighters sharing a destination can stand apart.
	 */
	private Vector2 preferredOffset = new Vector2(0, 0);

	public MissionFighter(String id, AMissionWorld world, boolean is2D, String name) {
		super(world, is2D, name);
		this.id = id;

		// The prefab must carry a SpineRendererComponent, since the animation lookups below
		// dereference it.
		spineRendererComponent = go.getComponent(SpineRendererComponent.class);
		routineRenderComponent = go.getComponent(RoutineRendererComponent.class);

		if (routineRenderComponent != null) {
			go.removeComponent(routineRenderComponent);
		}

		WALKING_ANIMATION = ((SkeletonData) spineRendererComponent.getGameResource().getResource()).findAnimation("walking");
		IDLE_ANIMATION = ((SkeletonData) spineRendererComponent.getGameResource().getResource()).findAnimation("idle");
		DEATH_ANIMATION = ((SkeletonData) spineRendererComponent.getGameResource().getResource()).findAnimation("death");

		animationState = spineRendererComponent.animationState;
		// Starts every fighter in a looping idle on track 0, the track that the walk, hit and
		// death animations also replace.
		animationState.setAnimation(0, IDLE_ANIMATION, true);
	}

	public void setReferenceSpeed (float referenceSpeed) {
		this.referenceSpeed = referenceSpeed;
	}

	public Vector2 getPreferredOffset () {
		return preferredOffset;
	}

	public void setArenaFighter(boolean arenaFighter) {
		this.arenaFighter = arenaFighter;
	}

	public boolean isSoundEnabled () {
		return soundEnabled;
	}

	public void setSoundEnabled (boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public MissionFighter(String id, AMissionWorld world, boolean is2D) {
		this(id, world, is2D, null);

	}

	public void updateHP (float hpPercent) {
		// setBar must come first; die and removeHPBar null the bar, so no call may follow them.
		hpBar.setHp(hpPercent);
	}

	public void setBar (HPBarWidget hpBar) {
		this.hpBar = hpBar;
	}

	public void jump () {
		// This adds to the z velocity rather than setting it, so two jumps in a row give 2800.
		this.positionalOffsetVelocity.z += 1400f;
	}

	@Override
	public void update (float delta) {
		if (moveTarget != null) {

			MiscUtils.followVector(position, moveTarget, moveSpeed, delta);

			// Arrival uses Vector2.epsilonEquals with its default tolerance; until then the
			// fighter keeps walking and the target stays set.
			if (position.epsilonEquals(moveTarget)) {
				finishedMoving();
			}
		}
		super.update(delta);
		targetListener.update();
	}

	protected void finishedMoving () {
		// Clearing the target stops movement in update; the new idle entry on track 0 replaces the
		// walking entry and its time scale.
		moveTarget = null;
		animationState.setAnimation(0, IDLE_ANIMATION, true);
	}

	public void walkTo(float x, float y) {
		// A fresh Vector2 holds the target each time, so a caller may reuse its own coordinates
		// afterwards.
		moveTarget = new Vector2(x + preferredOffset.x, y + preferredOffset.y);
		moveSpeed = walkSpeed;
		setWalkingAnimation();
	}

	protected void setWalkingAnimation () {
		animationState.setAnimation(0, WALKING_ANIMATION, true);
		animationState.getTracks().get(0).setTimeScale(this.moveSpeed / referenceSpeed);
	}

	public void runTo(float x, float y) {
		runTo(x, y, this.runSpeed);
	}

	public void runTo(float x, float y, float speed) {
		runTo(x, y, speed, null);
	}

	/**
	 * The shorter overloads fall through to here with runSpeed 650 and no callback.
	 */
	public void runTo(float x, float y, float speed, Runnable onComplete) {
		moveTarget = new Vector2(x + preferredOffset.x, y + preferredOffset.y);
		moveSpeed = speed;
		setWalkingAnimation();

		if(soundEnabled) {
			AudioManager.controller().postGlobalEvent(1262687418L);
		}

		if (onComplete != null) {
			// The listener gets the same moveTarget object that update moves toward, with the
			// offset already added.
			targetListener.set(onComplete, position, moveTarget, 0);
		}
	}

	public abstract void performAttackAnim (Vector2 targetPos, Vector2 initialPos, MissionFighter target, Runnable onComplete);

	public abstract void performComboAttackAnim (Vector2 targetPos, Vector2 initialPos, MissionFighter target, Runnable onComplete);
	public abstract void performMeleeAttackAnim(Vector2 targetPos, Vector2 initialPos, MissionFighter target, Runnable onComplete);

	public void getHit () {
	}

	public abstract void performRunBackAnim (Runnable runnable);

	public void die() {
		dead = true;

		if(DEATH_ANIMATION != null) {
			animationState.setAnimation(0, DEATH_ANIMATION, false);
			// Forces normal speed for the death animation.
			animationState.getTracks().get(0).setTimeScale(1);
		}

		removeHPBar();
		removeUsernameWidget();
		removePVPBubble();

		// The grave is placed at transformComponent.position and scaled to 200; the fighter itself
		// is then deactivated and shrunk to zero scale.
		ArenaGraveObject graveObject = new ArenaGraveObject(missionWorld, true, "character-death");
		graveObject.position.set(transformComponent.position);
		SpineRendererComponent spineRendererComponent = graveObject.go.getComponent(SpineRendererComponent.class);

		spineRendererComponent.animationState.setAnimation(0, "death", false);
		spineRendererComponent.scale = 200;

		go.active = false;
		transformComponent.scale.set(0, 0);

		if(soundEnabled) {
			AudioManager.controller().postGlobalEvent(1687034428L);
		}
	}

	public void removeHPBar() {
		if(this.hpBar != null) {
			this.hpBar.remove();
			this.hpBar = null;
		}
	}

	public void removeUsernameWidget() {
		if(this.usernameWidget != null) {
			this.usernameWidget.remove();
			this.usernameWidget = null;
		}
	}

	public void removePVPBubble() {
		if(this.arenaPVPBubble != null) {
			this.arenaPVPBubble.remove();
			this.arenaPVPBubble = null;
		}
	}

	public void setPreferredOffset (int x, int y) {
		preferredOffset.set(x, y);
		// The offset is applied on top of the current position, so setting (10,5) twice on a
		// fighter at (100,0) leaves it at (120,10).
		position.set(position.x + preferredOffset.x, position.y + preferredOffset.y);
	}

	protected Vector2 startingPosition = new Vector2();

	public void cacheStartingPosition () {
		// Copies position rather than keeping a reference, so later moves don't change the return
		// point used by performRunBackAnim.
		startingPosition.set(position);
	}

	public void setDizzy(boolean dizzy) {
	}
}
