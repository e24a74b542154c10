/*
 * Drives the visuals of a realtime fight, turning fight and tactical callbacks into entity
 * animations, VFX, projectiles, HP bar updates, stat flyouts and camera shake. It holds the world
 * and UI layer given at construction. The world maps each LiveFighter to an entity through
 * getFighterEntity, and most handlers return quietly when no entity exists. The UI layer's
 * renderer is refreshed after construction, after a spawn and after a clear, so newly added or
 * removed entities show up. Tactical effects are routed by select type to targeted or positional
 * effects in the world.
 */
package com.dralevia.zombieoutpost.logic.realtimefight.view;

import com.badlogic.gdx.math.Vector2;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectSelectType;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightParticleEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.realtimefight.Attack;
import com.dralevia.zombieoutpost.logic.realtimefight.IRealTimeFightCallbacks;
import com.dralevia.zombieoutpost.logic.worlds.AFightingWorld;
import com.dralevia.zombieoutpost.ui.entities.ShakeEntity;
import com.dralevia.zombieoutpost.ui.pages.missions.HPBarWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * U is bound to a RealtimeFightUILayer of the same world type W, so the controller and its layer
 * always share one world type.
 */
public class RealtimeFightViewController<W extends AFightingWorld, U extends RealtimeFightUILayer<W>>
		implements IRealTimeFightCallbacks, ILFTacticalEffectListener {

	private static final Logger log = LoggerFactory.getLogger(RealtimeFightViewController.class);

	protected final W world;
	protected final U uiLayer;

	public W getWorld() {
		return world;
	}

	public U getUiLayer() {
		return uiLayer;
	}

	public RealtimeFightViewController(W world, U uiLayer) {
		this.world = world;
		this.uiLayer = uiLayer;

		// Refreshing here makes the layer's renderer match the world before the first callback
		// arrives.
		uiLayer.updateGoRenderer();
	}

	/**
	 * The order matters: fight effects are cleared, then the world, and the renderer is refreshed
	 * last so it picks up the emptied world.
	 */
	public void clearFightPresentation() {
		uiLayer.clearFightEffectLayer();
		world.clearAll();
		uiLayer.updateGoRenderer();
	}

	@Override
	public void onDamageTaken(LiveFighter fighter, float damageTaken, Attack attack) {
		// The HP bar refresh also plays the hit animation. A null attack counts as a non-crit for
		// the flyout.
		updateFighterHpBar(fighter);
		boolean isCrit = attack != null && attack.isCrit();
		uiLayer.flyoutDamageAmount(fighter, damageTaken, isCrit);
	}

	@Override
	public void onAttackStart(Attack attack) {
		switch (attack.getAttackType()) {
			case MELEE:
				onMeleeAttackStart(attack);
				break;
			case RANGED:
				onRangedAttack(attack);
				break;
		}
	}

	@Override
	public void onAttackEnd(Attack attack) {
		switch (attack.getAttackType()) {
			case MELEE:
				onMeleeAttackReached(attack);
				break;
			case RANGED:
				onRangedAttackReached(attack);
				break;
		}
	}

	@Override
	public void onTacticalLayerActivated(LFBoostContext cntx, TargetSelection targetSelection, LFBoostLayer layer, TacticalEffectData data) {
		if (data == null || data.getEffect() == null) return;
		if (data.getActivationEvent() != TacticalEffectData.ActivationEvent.LAYER_START) return; // not for us

		// Same singular rule as on apply: only the first execution of the layer shows the effect.
		if (data.isSingular() && layer.getExecutionsCount() > 0) return;

		TacticalEffectSelectType selectType = data.getSelectType();
		// TARGET uses only the first fighter of the selection result, and an empty result logs a
		// warning and shows nothing. POSITION plays at the context source. Other select types show
		// nothing.
		switch (selectType) {
			case TARGET:
				if(targetSelection.getResult().notEmpty()) {
					world.playTargetedEffect(cntx.getSource(), targetSelection.getResult().first(), data);
				} else {
					log.warn("No target selected for tactical effect, skipping: {}", data);
				}
				break;
			case POSITION:
				world.playPositionalEffect(cntx.getSource(), data);
				break;
			default:
				break;
		}
	}

	@Override
	public void onTacticalEffectApplied(LiveFighter source, LiveFighter target, LFBoostLayer layer, TacticalEffectData data) {
		if (data == null || data.getEffect() == null) return;
		if (data.getActivationEvent() != TacticalEffectData.ActivationEvent.EFFECT) return; // not for us

		if (data.isSingular() && layer.getExecutionsCount() > 0) return;

		TacticalEffectSelectType selectType = data.getSelectType();
		switch (selectType) {
			case TARGET:
				// Here the target comes straight from the callback, so no empty-selection check is
				// needed.
				world.playTargetedEffect(source, target, data);
				break;
			case POSITION:
				world.playPositionalEffect(source, data);
				break;
			default:
				break;
		}
	}

	@Override
	public void onFighterState(LiveFighter fighter, FighterState state) {
		// DODGED, GOT_POISONED, GOT_CRITTED and COMBO only show a stat flyout. States not listed
		// show nothing.
		switch (state) {
			case SPAWNED:
				spawnFighter(fighter);
				break;
			case DIED:
				removeDeadFighter(fighter);
				break;
			case DODGED:
				uiLayer.flyoutStat(fighter, MStat.DODGE);
				break;
			case GOT_STUNNED:
				onStun(fighter);
				break;
			case GOT_STOLEN:
				onGotStolen(fighter);
				break;
			case GOT_POISONED:
				uiLayer.flyoutStat(fighter, MStat.POISON);
				break;
			case GOT_CRITTED:
				uiLayer.flyoutStat(fighter, MStat.CRIT);
				break;
			case COMBO:
				uiLayer.flyoutStat(fighter, MStat.COMBO);
				break;
			case STEAL:
				onSteal(fighter);
				break;
			case REGEN:
				onRegen(fighter);
				break;
			case STUN_FINISHED:
				onStunFinished(fighter);
				break;
			case REACHED_DESTINATION:
				onDestinationReached(fighter);
				break;
		}
	}

	/**
	 * The stolen-from fighter gets the debuff VFX for 2.0f, scaled to 70 and offset 50 on y. No
	 * flyout or HP bar refresh is done here.
	 */
	private void onGotStolen(LiveFighter fighter) {
		LiveFighterEntity fighterEntity = world.getFighterEntity(fighter);

		if (fighterEntity != null) {
			LiveFightParticleEntity liveFightParticleEntity = world.playVfxOnFighter(fighterEntity, "vfx-lifesteal-debuff",
					2.0f);
			liveFightParticleEntity.setScale(70);
			liveFightParticleEntity.getAttachComponent().getOffset().set(0, 50f);
		}
	}

	/**
	 * The stealing fighter gets a flyout, the regen-style VFX with the same scale and offset, and
	 * an HP bar refresh, which also plays its hit animation.
	 */
	private void onSteal(LiveFighter fighter) {
		uiLayer.flyoutStat(fighter, MStat.LIFE_STEAL);

		LiveFighterEntity fighterEntity = world.getFighterEntity(fighter);

		if (fighterEntity != null) {
			LiveFightParticleEntity liveFightParticleEntity = world.playVfxOnFighter(fighterEntity, "vfx-lifesteal-regen",
					2.0f);
			liveFightParticleEntity.setScale(70);
			liveFightParticleEntity.getAttachComponent().getOffset().set(0, 50f);
		}
		updateFighterHpBar(fighter);
	}

	/**
	 * Same steps as onSteal with a different flyout stat and VFX name. The HP refresh plays the
	 * hit animation here too.
	 */
	private void onRegen(LiveFighter fighter) {

		uiLayer.flyoutStat(fighter, MStat.REGEN);

		LiveFighterEntity fighterEntity = world.getFighterEntity(fighter);

		if (fighterEntity != null) {
			LiveFightParticleEntity liveFightParticleEntity = world.playVfxOnFighter(fighterEntity, "vfx-regen", 2.0f);
			liveFightParticleEntity.setScale(70);
			liveFightParticleEntity.getAttachComponent().getOffset().set(0, 50f);
		}
		updateFighterHpBar(fighter);
	}

	/**
	 * Without an entity, even the STUN flyout is skipped, unlike the flyout-only states.
	 */
	private void onStun(LiveFighter fighter) {
		LiveFighterEntity fighterEntity = world.getFighterEntity(fighter);
		if (fighterEntity == null) {
			return;
		}

		fighterEntity.playGetStunned();

		uiLayer.flyoutStat(fighter, MStat.STUN);
	}

	private void onStunFinished(LiveFighter fighter) {
		LiveFighterEntity fighterEntity = world.getFighterEntity(fighter);
		if (fighterEntity == null) {
			return;
		}

		// When the stun ends, the animation picks up from where the fighter is: idle if it reached
		// its destination, otherwise walking.
		if (fighter.reachedDestination()) {
			fighterEntity.playIdle();
		} else {
			fighterEntity.playWalking();
		}

	}

	public void shakeCamera(float intensity) {
		// The player's camera-shake setting is checked first, and shaking only runs while the
		// layer is open. The amplitude is 50f times intensity, so a crit's 5.4f gives 270 and a
		// normal hit's 1f gives 50.
		if (!API.get(SaveData.class).get().isCameraShakeOn()) return;

		if (this.uiLayer.isOpen()) {
			Vector2 camOffset = this.uiLayer.getGameObjectActor().getCameraOffset();
			ShakeEntity.start(this.uiLayer, camOffset, 0.1f, 2f, 50f * intensity, true, true);
		}
	}

	protected LiveFighterEntity spawnFighter(LiveFighter fighter) {
		LiveFighterEntity fighterEntity = world.spawnFighterEntity(fighter);
		// Only targetable fighters get an HP bar. The renderer refresh lets the new entity be
		// drawn, and the entity is returned to callers.
		if (fighter.isTargetable()) {
			uiLayer.attachHpBar(fighterEntity);
		}
		uiLayer.updateGoRenderer();
		return fighterEntity;
	}

	private void onMeleeAttackReached(Attack attack) {
		LiveFighterEntity fighterEntity = world.getFighterEntity(attack.getSource());
		if (fighterEntity != null)
			fighterEntity.playMeleeAttack();

		// Enemy hits still play the attack animation above, but only left-side sources shake the
		// camera and notify the world.
		if (attack.getSource().isLeft()) { // this rule is only for player team
			shakeCamera(attack.isCrit() ? 5.4f : 1f);

			world.onMeleeAttackReached(attack);
		}
	}

	private void onRangedAttackReached(Attack attack) {
		// A ranged hit has no animation here. Only left-side sources shake the camera and notify
		// the world.
		if (attack.getSource().isLeft()) { //this rule is only for player team
			shakeCamera(attack.isCrit() ? 5.4f : 1f);

			world.onRangedAttackReached(attack);
		}
	}

	private void onMeleeAttackStart(Attack attack) {
		LiveFighterEntity fighterEntity = world.getFighterEntity(attack.getSource());
		if (fighterEntity == null) {
			return;
		}

		// The world is told about the windup before the entity plays it, and only when the source
		// has an entity.
		world.onMeleeWindup(attack);
		fighterEntity.playMeleeWindup();
	}

	private void onRangedAttack(Attack attack) {
		LiveFighterEntity fighterEntity = world.getFighterEntity(attack.getSource());
		LiveFighterEntity target = world.getFighterEntity(attack.getTarget());
		// Both entities must exist, otherwise neither the animation nor the projectile happens.
		if(fighterEntity != null && target != null) {
			fighterEntity.playRangedAttack();
			world.fireProjectile(fighterEntity, target, attack);
		}
	}

	private void updateFighterHpBar(LiveFighter fighter) {
		LiveFighterEntity fighterEntity = world.getFighterEntity(fighter);
		if (fighterEntity == null) {
			return;
		}
		// Every HP refresh plays the hit animation, including those from steal and regen. The bar
		// value is set only when a bar is attached, which spawnFighter does for targetable
		// fighters.
		fighterEntity.playGetHit();
		HPBarWidget hpBarWidget = fighterEntity.getHpBarWidget();
		if (hpBarWidget != null) {
			hpBarWidget.setHp(fighter.getCurrHp());
		}
	}

	public void removeDeadFighter(LiveFighter fighter) {
		LiveFighterEntity fighterEntity = world.getFighterEntity(fighter);
		if (fighterEntity == null) {
			return;
		}
		// The HP bar and user name are detached before the world handles the death.
		uiLayer.removeHpBar(fighterEntity);
		uiLayer.removeUserName(fighterEntity);

		world.onFighterDeath(fighter);
	}

	private void onDestinationReached(LiveFighter fighter) {
		LiveFighterEntity fighterEntity = world.getFighterEntity(fighter);

		// Arrival switches the fighter's entity to the idle animation, if it has one.
		if (fighterEntity != null) {
			fighterEntity.playIdle();
		}
	}
}
