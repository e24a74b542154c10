/*
 * Turns fight callbacks into sound events. Attack, fighter-state and tactical-effect callbacks
 * arrive through the two callback interfaces. Each handler picks either numeric event ids or sfx
 * names and sends them through the two playSound overloads. Those overloads post to AudioManager
 * only while the subclass's isOnPage returns true. Tactical effects are split by activation event:
 * EFFECT is handled on apply, LAYER_START on layer activation.
 */
package com.dralevia.zombieoutpost.logic.realtimefight.view;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.realtimefight.Attack;
import com.dralevia.zombieoutpost.logic.realtimefight.IRealTimeFightCallbacks;
import com.dralevia.zombieoutpost.logic.worlds.AFightingWorld;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wires fight audio callbacks and handles basic SFX post.
 */
public abstract class RealtimeFightAudioController<W extends AFightingWorld> implements IRealTimeFightCallbacks, ILFTacticalEffectListener, EventListener {


	private static final Logger log = LoggerFactory.getLogger(RealtimeFightAudioController.class);


	/**
	 * Registration with the EventModule runs in this base constructor, so it happens before any
	 * subclass fields are initialised.
	 */
	public RealtimeFightAudioController() {
		API.get(EventModule.class).registerEventListener(this);
	}

	@Override
	public void onAttackStart(Attack attack) {
		// Attack types other than MELEE and RANGED fall through the switch and post no sound.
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
	public void onFighterState(LiveFighter fighter, FighterState state) {
		// Only SPAWNED and DIED post sounds; every other state is ignored here.
		switch (state) {
			case SPAWNED:
				// Spawn sounds are posted for right-side fighters only, and a right-side boss
				// posts both the spawn event and the boss event.
				if (fighter.isRight()) {
					playSound(2609712647L); //spawn-e()
					if (fighter.isBoss()) {
						playSound(2515888101L); //score-boss-e()
					}
				}
				break;
			case DIED:
				// A DIED state posts nothing unless hp is at or below zero. A left-side non-pet
				// posts one event, a left-side pet posts none, and any fighter that is not left
				// posts the other.
				if (fighter.getCurrHp() <= 0) {
					fighter.getDieAnimOverride();
					if (fighter.isLeft()) {
						if (fighter.getFighterType() != LiveFighter.FighterType.PET) {
							playSound(3704955382L); //die-h-sfx-e()
						}
					} else {
						playSound(1608995586L); //death-z-e()
					}
				}
				break;
		}
	}

	@Override
	public void onTacticalEffectApplied(LiveFighter source, LiveFighter target, LFBoostLayer layer, TacticalEffectData data) {
		if (data == null || data.getEffect() == null) return;
		// LAYER_START effects are left to onTacticalLayerActivated, so each effect sounds on only
		// one of the two callbacks.
		if (data.getActivationEvent() != TacticalEffectData.ActivationEvent.EFFECT) return; // not for us

		// A singular effect sounds only on the layer's first execution. Once getExecutionsCount is
		// above zero it stays silent.
		if (data.isSingular() && layer.getExecutionsCount() > 0) return;

		String sfx = data.getSfxName();

		if (sfx != null) {
			playSound(sfx);
		}
	}


	@Override
	public void onTacticalLayerActivated(LFBoostContext cntx, TargetSelection targetSelection, LFBoostLayer layer, TacticalEffectData data) {
		if (data == null || data.getEffect() == null) return;
		// EFFECT activations are left to onTacticalEffectApplied, mirroring the check there.
		if (data.getActivationEvent() != TacticalEffectData.ActivationEvent.LAYER_START) return; // not for us

		if (data.isSingular() && layer.getExecutionsCount() > 0) return;

		String sfx = data.getSfxName();

		if (sfx != null) {
			playSound(sfx);
		}
	}

	protected void onMeleeAttackStart(Attack attack) {
		// A pet's melee start posts an extra event before the shared swing event, so a pet posts
		// two events and other fighters post one.
		if (attack.source.getFighterType() == LiveFighter.FighterType.PET) {
			playSound(2806981938L);
		}
		playSound(1152936532L); //whoosh-mid-attack-e()
	}

	protected void onMeleeAttackReached(Attack attack) {
		// A left target that is not a pet posts a hurt event, a right target posts an impact
		// event, and a left pet target posts nothing.
		if (attack.target != null) {
			if (attack.target.isLeft()) {
				if (attack.target.getFighterType() != LiveFighter.FighterType.PET) {
					playSound(3882317763L); //hurt-human-male-poc-mid-e()
				}
			}
			if (attack.target.isRight()) {
				playSound(1466647223L); 	//punch-impact-e()
			}
		}

		// Pet attackers also post the sfx of their melee attack type, looked up from pet item data
		// by char skin. A null skin or unknown item skips it.
		if (attack.source != null && attack.source.getFighterType() == LiveFighter.FighterType.PET) {

			String charSkin = attack.source.getCharSkin();
			if (charSkin != null) {
				PetItemData petData = PetsManager.getItemData(charSkin);
				if (petData != null) {
					playSound(petData.getMeleeAttackType().getSfx());
				}
			}
		}
	}

	protected void onRangedAttack(Attack attack) {
		// Shoot and projectile names both come from the source's gun data, and each is posted only
		// when non-null.
		LiveFighter source = attack.getSource();

		String sfxShoot = source.getGunData().getSfxShoot();
		String sfxProjectile = source.getGunData().getSfxProjectile();

		if (sfxShoot != null) {
			playSound(source.getGunData().getSfxShoot());
		}
		if (sfxProjectile != null) {
			playSound(source.getGunData().getSfxProjectile());
		}
	}

	private void onRangedAttackReached(Attack attack) {
		// The gun's impact sfx comes first, then right-side targets also get the same impact event
		// used for melee.
		if (attack.getSource().getGunData().getSfxImpact() != null) {
			playSound(attack.getSource().getGunData().getSfxImpact());
		}
		if (attack.target.isRight()) {
			playSound(1466647223L); 	//punch-impact-e()
		}
	}

	/**
	 * Every numeric event passes this gate. While off page the event is dropped, not queued.
	 */
	protected void playSound(long soundId) {
		if (isOnPage()) {
			AudioManager.controller().postGlobalEvent(soundId);
		}
	}

	/**
	 * Same gate for named events, posted by name through AudioManager's static method.
	 */
	protected void playSound(String soundName) {
		if (isOnPage()) {
			AudioManager.postGlobalEventByName(soundName);
		}
	}

	/**
	 * Decides whether sounds are posted at all: when false, both playSound overloads do nothing.
	 */
	protected abstract boolean isOnPage();

	/**
	 * Reward drops post no sound in this class.
	 */
	public void onRewardDrop(LiveFighter fighter, RewardPayload rewardPayload) {
		// noop
	}

}
