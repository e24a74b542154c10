/*
 * Runs a mission battle world: it holds the party, the world entities and a map of fighters keyed
 * by string id, and advances them each frame through update. The attack and move helpers look
 * fighters up by id and copy their positions into shared scratch vectors. They then hand those
 * vectors and a callback to the fighter's animation methods. Each update eases the camera offset
 * and can follow the first party member. It then updates entities, marks far-behind ones for
 * removal, positions the scene actor and runs any pending delayed call. Subclasses supply the
 * effect layer, HP bar setup and equip feedback.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers.MissionTextNotifierCombo;
import com.dralevia.zombieoutpost.ui.entities.ShakeEntity;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public abstract class MissionWorldAPI {

	protected Scene scene;
	protected Array<MissionCharacter> party = new Array<>();
	protected Array<MissionWorldEntity> entities = new Array<>();

	protected ObjectMap<String, MissionFighter> fighters = new ObjectMap<>();

	protected GameObjectActor gameObjectActor;
	protected Vector2 viewportPosition;
	protected Vector2 viewportSize;

	/**
	 * Scratch vectors shared by the helpers below; tmp2 and tmp3 are handed by reference to the
	 * fighter animation calls, and the next helper call overwrites them.
	 */
	protected Vector2 tmp = new Vector2();
	protected Vector2 tmp2 = new Vector2();
	protected Vector2 tmp3 = new Vector2();
	protected Vector2 tmp4 = new Vector2();

	protected boolean cameraFollowing = false;

	private float timeScaleMultiplier = 1f;

	/**
	 * Until this is true, update returns at once and nothing moves.
	 */
	protected boolean initialized = false;

	protected Vector2 cameraOffset = new Vector2();
	protected Vector2 cameraShakeOffset = new Vector2();
	protected Vector2 cameraOffsetTarget = new Vector2();

	protected MissionTextNotifierCombo comboMessage;

	protected TargetListener targetListener = new TargetListener();

	/**
	 * Only one delayed call is held at a time; scheduling another before the first fires replaces
	 * it.
	 */
	protected Runnable delayedCall;
	protected float delayedCallRemaining;

	public Scene getScene() {
		return scene;
	}

	public Array<MissionCharacter> getParty() {
		return party;
	}

	public Array<MissionWorldEntity> getEntities() {
		return entities;
	}

	public ObjectMap<String, MissionFighter> getFighters() {
		return fighters;
	}

	public float getTimeScaleMultiplier() {
		return timeScaleMultiplier;
	}

	public void setCameraFollowing(boolean cameraFollowing) {
		this.cameraFollowing = cameraFollowing;
	}

	public GameObjectActor getGameObjectActor() {
		return gameObjectActor;
	}

	public Vector2 getViewportPosition() {
		return viewportPosition;
	}

	public Vector2 getViewportSize() {
		return viewportSize;
	}

	public MissionTextNotifierCombo getComboMessage() {
		return comboMessage;
	}

	public void setComboMessage(MissionTextNotifierCombo comboMessage) {
		this.comboMessage = comboMessage;
	}

	public abstract Group getEffectLayer();

	public void petAttackMeleeAnim(String mainFighterId, String targetId, Runnable callback) {
		// A pet is stored in fighters under its owner's id plus "-pet", and the cast requires that
		// entry to be a MissionPet.
		MissionFighter targetFighter = fighters.get(targetId);

		// Pet should attack:
		MissionPet petFighter = (MissionPet) fighters.get(mainFighterId + "-pet");
		Vector2 attackerLocation = tmp2.set(petFighter.getPosition());
		Vector2 targetLocation = tmp3.set(targetFighter.getPosition());

		petFighter.performMeleeAttackAnim(targetLocation, attackerLocation, targetFighter, callback);
	}

	public void petAttackMidRangeAnim(String mainFighterId, String targetId, Runnable callback) {
		MissionFighter targetFighter = fighters.get(targetId);

		// Pet should attack:
		MissionPet petFighter = (MissionPet) fighters.get(mainFighterId + "-pet");
		Vector2 attackerLocation = tmp2.set(petFighter.getPosition());
		Vector2 targetLocation = tmp3.set(targetFighter.getPosition());

		// The pooled vector is returned to the pool before the animation starts, so only its x
		// component, read on the next lines, is used.
		Vector2 direction = Pools.obtain(Vector2.class);
		direction.set(targetLocation).sub(attackerLocation);
		direction.nor();

		// The pet stops 200 units short of the target, scaled by the horizontal part of the unit
		// direction; a direction of (0.8, 0.6) shifts the stop point 160 units back toward the
		// attacker.
		targetLocation.sub(200f * direction.x, 0);

		Pools.free(direction);
		petFighter.performAttackAnim(targetLocation, attackerLocation, targetFighter, callback);
	}

	public void attackAnim(String mainFighterId, String targetId, Runnable callback) {
		MissionFighter mainFighter = fighters.get(mainFighterId);
		MissionFighter targetFighter = fighters.get(targetId);

		Vector2 attackerLocation = tmp2.set(mainFighter.getPosition());
		Vector2 targetLocation = tmp3.set(targetFighter.getPosition());

		mainFighter.performAttackAnim(targetLocation, attackerLocation, targetFighter, callback);
	}

	public void attackMeleeAnim(String mainFighterId, String targetId, Runnable callback) {
		MissionFighter mainFighter = fighters.get(mainFighterId);
		MissionFighter targetFighter = fighters.get(targetId);

		Vector2 attackerLocation = tmp2.set(mainFighter.getPosition());
		Vector2 targetLocation = tmp3.set(targetFighter.getPosition());

		// The melee stop point is 300 units on the attacker's side of the target; a target at x
		// 1000 with the attacker at 400 gives a stop point of 700.
		if (targetLocation.x > attackerLocation.x){
			targetLocation.x -= 300f;
		} else {
			targetLocation.x += 300f;
		}

		mainFighter.performMeleeAttackAnim(targetLocation, attackerLocation, targetFighter, callback);
	}

	public void comboAnim(String mainFighterId, String targetId, Runnable callback) {
		MissionFighter mainFighter = fighters.get(mainFighterId);
		MissionFighter targetFighter = fighters.get(targetId);

		Vector2 attackerLocation = tmp2.set(mainFighter.getPosition());
		Vector2 targetLocation = tmp3.set(targetFighter.getPosition());

		mainFighter.performComboAttackAnim(targetLocation, attackerLocation, targetFighter, callback);
	}

	public void petMoveBack(String mainFighterId, Runnable callback) {
		MissionFighter petFighter = fighters.get(mainFighterId + "-pet");
		petFighter.performRunBackAnim(callback);
	}

	public void moveBack(String mainFighterId, Runnable callback) {
		MissionFighter mainFighter = fighters.get(mainFighterId);
		mainFighter.performRunBackAnim(callback);
	}

	/**
	 * The assignment is posted to the render thread. The delay is divided by the time scale, so a
	 * delay of 1 at multiplier 2 runs after 0.5 seconds of frame delta.
	 */
	public void delayedCall(Runnable runnable, float delay) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				delayedCall = runnable;
				delayedCallRemaining = delay / timeScaleMultiplier;
			}
		});
	}

	/**
	 * With an empty party the vector is left as it was, so callers keep whatever it already held.
	 */
	public void getPartyPosition(Vector2 tmp) {
		if (party.size == 0) return;

		tmp.set(party.first().getPosition());
	}

	public void update(float delta) {
		if (!initialized) {
			return;
		}
		MiscUtils.followVector(cameraOffset, cameraOffsetTarget, 300f, delta);

		if (cameraFollowing) {
			getPartyPosition(tmp);

			// The camera offset shifts only the horizontal follow target, so the party sits offset
			// from the viewport's left edge.
			tmp.x -= cameraOffset.x;

			MiscUtils.followVector(viewportPosition, tmp, 700f, delta);
		}


		// Entities are only marked here; they leave the list through reportRemoved.
		for (int i = 0; i < entities.size; i++) {
			MissionWorldEntity entity = entities.get(i);
			entity.update(delta);

			getPartyPosition(tmp);
			// An entity more than 1000 units behind the first party member is marked for removal
			// if it allows it; with the party at x 3000, an entity at 1900 is 1100 behind and is
			// marked.
			if (removeOffScreenEntities() && tmp.x - entity.getPosition().x > 1000f) {
				if (entity.canBeTerminated) {
					entity.markForRemoval();
				}
			}
		}

		setGameActorOffsetToViewport();

		targetListener.update();

		// The countdown uses raw delta, and the call fires once it drops below zero. The field is
		// cleared after it runs, so a call scheduled from inside it through delayedCall is posted
		// and stored on a later frame.
		if (delayedCall != null) {
			delayedCallRemaining -= delta;
			if (delayedCallRemaining < 0) {
				delayedCallRemaining = 0;
				delayedCall.run();
				delayedCall = null;
			}
		}
	}

	public void setGameActorOffsetToViewport() {
		// The horizontal position wraps by the viewport width; at x 2500 with width 1000 it gives
		// 500. Only that value plus the shake x is applied to the actor.
		float x = viewportPosition.x % viewportSize.x;
		float y = viewportPosition.y;

		float vpH = viewportSize.y;

		x += cameraShakeOffset.x;
		y += cameraShakeOffset.y;

		gameObjectActor.setPosition(-x, 0);
	}

	public void reportRemoved(MissionWorldEntity entity) {
		entities.removeValue(entity, true);
	}

	public void shake() {
		// The shake writes into cameraShakeOffset, which setGameActorOffsetToViewport adds on
		// every update.
		ShakeEntity.start(cameraShakeOffset, 0.4f, 2, 150, false, true);
	}

	/**
	 * Entity and fighter game objects are detached from their parents separately, and each
	 * fighter's HP bar, username and PVP widgets are removed before the maps are emptied.
	 */
	public void clear() {
		for (MissionWorldEntity entity : entities) {
			GameObject go = entity.go;
			go.getParent().removeObject(go);
		}

		party.clear();
		entities.clear();
		for (ObjectMap.Entry<String, MissionFighter> entry: fighters) {
			MissionFighter fighter = entry.value;
			fighter.go.getParent().removeObject(fighter.go);
			fighter.removeHPBar();
			fighter.removeUsernameWidget();
			fighter.removePVPBubble();
		}

		fighters.clear();

		targetListener.clean();
	}

	public abstract void initFighterHPBar(String id, float maxHP, float currentHP);


	/**
	 * Empty hooks that subclasses may override to build per-fighter widgets.
	 */
	public void initUsernameWidgets(String fighterId) {
	}
	public void initPVPBubbleWidget(String fighterId) {
	}

	/**
	 * Plays the hit reaction and camera shake on the fighter registered under "opponent", and does
	 * nothing if there is none.
	 */
	public void targetHitAnimationPlay() {
		MissionFighter targetFighter = fighters.get("opponent");
		if (targetFighter != null) {
			targetFighter.getHit();
			shake();
		}
	}

	/**
	 * Subclasses can return false so entities far behind the party are never marked for removal.
	 */
	protected boolean removeOffScreenEntities() {
		return true;
	}

	/**
	 * The multiplier is stored for later delayedCall scheduling and becomes the Spine time scale
	 * of every fighter present now. Fighters added afterwards and a delayed call already pending
	 * are not adjusted.
	 */
	public void setTimeScaleMultiplier(float multiplier) {
		this.timeScaleMultiplier = multiplier;

		// propagate this down to all things that support it
		for (ObjectMap.Entry<String, MissionFighter> fighterEntry : fighters) {
			MissionFighter fighter = fighterEntry.value;

			SpineRendererComponent skeletonRendererComponent = fighter.getGo().getComponent(SpineRendererComponent.class);
			if (skeletonRendererComponent != null) {
				skeletonRendererComponent.animationState.setTimeScale(multiplier);
			}
		}
	}

	public abstract void boinkEquip(MStat equipStat);
}
