/*
 * Zombie person whose stats come from the current level's fight data and whose look is randomised
 * each time it is initialised. reset returns the zombie-only flags to their defaults, and init
 * then sets hp, agility and damage and builds a skin from the skeleton's current skin plus,
 * sometimes, one extra body, glasses or hat skin; setGasStationSpecialZombie re-skins with a fixed
 * orange body. aggroMode switches speed between a fixed walking value and agility. Death, removal
 * and conversion post sounds on the audio object registered in init, and loot-dropper zombies also
 * count toward a saved kill total and drop loot.
 */
package com.dralevia.zombieoutpost.game.gamelogic.people;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.PersistedAnalyticsData;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.FightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ZombieKillEvent;
import com.dralevia.zombieoutpost.game.entities.loot.LootItemEntity;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class Zombie extends Person {

	/**
	 * Skin names looked up in the skeleton data; init may add one entry from one of these lists.
	 */
	public static Array<String> bodySkins = new Array<>(new String[]{"body/blue" ,"body/husky" ,"body/jeans" ,"body/orange" ,"body/police" ,"body/white" ,"body/worker"});

	public static Array<String> glassesSkins = new Array<>(new String[]{"glasses/glasses1", "glasses/glasses2", "glasses/glasses3"});
	public static Array<String> hatSkins = new Array<>(new String[]{"head/axe", "head/brain","head/cap1","head/cap2","head/cap3"});

	/**
	 * Given by setRestrictionRect together with the spawn index; reset sets it back to null.
	 */
	private Rectangle restrictionRect;

	private boolean clickable = true;

	private boolean gasStationSpecialZombie = false;
	private boolean gasStationGonnaDie = false;
	/**
	 * -1 means no spawn index has been assigned.
	 */
	private int zombieSpawnIndex = -1;

	private boolean markedToDie = false;


	public Rectangle getRestrictionRect () {
		return restrictionRect;
	}

	private boolean aggroMode;

	public void setAggroMode (boolean aggroMode) {
		this.aggroMode = aggroMode;
	}

	public Zombie (PeopleSystem peopleSystem) {
		super(peopleSystem);
	}

	public void setClickable (boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isClickable () {
		return clickable;
	}

	public boolean isGasStationSpecialZombie () {
		return gasStationSpecialZombie;
	}

	public boolean isGasStationGonnaDie () {
		return gasStationGonnaDie;
	}

	public void setGasStationGonnaDie (boolean gasStationGonnaDie) {
		this.gasStationGonnaDie = gasStationGonnaDie;
	}

	public int getZombieSpawnIndex () {
		return zombieSpawnIndex;
	}

	public boolean isMarkedToDie () {
		return markedToDie;
	}

	public void setMarkedToDie (boolean markedToDie) {
		this.markedToDie = markedToDie;
	}

	/**
	 * Clears zombie-only state after the Person reset so a reused zombie starts like a new one.
	 */
	@Override
	public void reset () {
		super.reset();
		restrictionRect = null;
		zombieSpawnIndex = -1;
		clickable = true;
		gasStationSpecialZombie = false;
		gasStationGonnaDie = false;
		markedToDie = false;
	}

	@Override
	public void init () {
		super.init();

		FightData fightData = GameData.get().getLevelData().getFightData();

		totalHp = fightData.getHp();
		agility = fightData.getAgility();
		damage = fightData.getDmg();

		// Each init starts the zombie at full health.
		currentHp = totalHp;

		aggroMode = false;

		SpineRendererComponent spineRendererComponent = getGameObject().getComponent(SpineRendererComponent.class);
		Skeleton skeleton = spineRendererComponent.skeleton;
		String bodySkin = bodySkins.random();
		String glassesSkin = glassesSkins.random();
		String hatSkin = hatSkins.random();
		// 30% chance of one extra skin; whichSkin picks body, glasses or hat with equal odds
		// because MathUtils.random's int bounds are inclusive, so each part shows on about 10% of
		// zombies.
		boolean hasSkin = MathUtils.randomBoolean(0.3f);
		int whichSkin = MathUtils.random(0, 2);

		// The new skin starts from the skeleton's current skin and layers the chosen part on top.
		Skin dynamicSkin = new Skin("DynamicSkin");
		dynamicSkin.addSkin(skeleton.getSkin());

		if (hasSkin) {
			if (whichSkin == 0) {
				dynamicSkin.addSkin(skeleton.getData().findSkin(bodySkin));
			} else if (whichSkin == 1) {
				dynamicSkin.addSkin(skeleton.getData().findSkin(glassesSkin));
			} else if (whichSkin == 2) {
				dynamicSkin.addSkin(skeleton.getData().findSkin(hatSkin));
			}
		}

		spineRendererComponent.skeleton.setSkin(dynamicSkin);
		// Slots are reset so the new skin's attachments show, then the current animation is
		// applied again so the setup pose does not stay visible; the null check covers a renderer
		// without an animation state.
		spineRendererComponent.skeleton.setSlotsToSetupPose();
		if (spineRendererComponent.animationState != null) {
			spineRendererComponent.animationState.apply(spineRendererComponent.skeleton);
		}

		// This audio object is the one that onDeath, onRemove and onConverted post to.
		akGameObject = AudioManager.controller().obtainAndRegisterAKGameObject("zombie");
		AudioManager.controller().postEvent(akGameObject, 1357862396L);
	}


	public void setGasStationSpecialZombie (boolean gasStationSpecialZombie) {
		this.gasStationSpecialZombie = gasStationSpecialZombie;

		// Only true changes the look; false just clears the flag and leaves the skin as it is.
		if (gasStationSpecialZombie) {
			SpineRendererComponent spineRendererComponent = getGameObject().getComponent(SpineRendererComponent.class);
			Skeleton skeleton = spineRendererComponent.skeleton;
			String glassesSkin = glassesSkins.random();
			String hatSkin = hatSkins.random();
			boolean hasSkin = MathUtils.randomBoolean(0.3f);
			int whichSkin = MathUtils.random(0, 2);

			Skin dynamicSkin = new Skin("DynamicSkin");
			dynamicSkin.addSkin(skeleton.getSkin());

			dynamicSkin.addSkin(skeleton.getData().findSkin("body/orange"));

			// whichSkin 0 would be the body, already forced to orange, so only glasses (1) or a
			// hat (2) are added: 0.3 × 2/3 gives an accessory on about 20% of these zombies.
			if (hasSkin && whichSkin != 0) {
				if (whichSkin == 1) {
					dynamicSkin.addSkin(skeleton.getData().findSkin(glassesSkin));
				} else if (whichSkin == 2) {
					dynamicSkin.addSkin(skeleton.getData().findSkin(hatSkin));
				}
			}

			spineRendererComponent.skeleton.setSkin(dynamicSkin);

			spineRendererComponent.skeleton.setSlotsToSetupPose();
			if (spineRendererComponent.animationState != null) {
				spineRendererComponent.animationState.apply(spineRendererComponent.skeleton);
			}
		}
	}


	@Override
	public float getSpeed () {
		// Out of aggro the zombie walks at a fixed 1.2; in aggro it moves at the agility from
		// fight data.
		if (aggroMode) {
			return agility;
		} else {
			return 1.2f;
		}
	}

	public void setRestrictionRect (Rectangle rectangle, int zombieSpawnIndex) {
		this.restrictionRect = rectangle;
		this.zombieSpawnIndex = zombieSpawnIndex;
	}

	@Override
	public void onDeath () {
		super.onDeath();
		// Only loot droppers count toward the saved kill total and drop loot; the sounds below
		// play for every zombie.
		if (this.getPersonType() == PersonType.ZOMBIE_LOOT_DROPPER) {
			PersistedAnalyticsData persistedAnalyticsData = API.get(ASaveData.class).get().persistedAnalyticsData;
			persistedAnalyticsData.zombiesKilled++;
			// Uses ==, so the event fires only on the kill that brings the saved count to exactly
			// 10.
			if (persistedAnalyticsData.zombiesKilled == 10) {
				ZombieKillEvent.fire();
			}

			dropLoot();
		}
		AudioManager.controller().postEvent(akGameObject, 3412329287L);
		AudioManager.controller().postEvent(akGameObject, 1226327262L);
		AudioManager.controller().postEvent(akGameObject, 3430994768L);
	}

	private void dropLoot() {
		// random(2, 4) is inclusive, so 2, 3 or 4 items drop, all at the zombie's current
		// position.
		int drops = MathUtils.random(2, 4);
		for (int i = 0; i < drops; i++){
			LootItemEntity.drop(getPosition().x, getPosition().y);
		}
	}

	/**
	 * Posts only one of the three sounds that onDeath posts; onConverted posts another of them.
	 */
	public void onRemove() {
		AudioManager.controller().postEvent(akGameObject, 3430994768L);
	}

	public void onConverted() {
		AudioManager.controller().postEvent(akGameObject, 3412329287L);
	}
}
