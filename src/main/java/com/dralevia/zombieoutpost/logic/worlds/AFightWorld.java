package com.dralevia.zombieoutpost.logic.worlds;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.arena.IPlayerFightData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MFighter;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers.MissionTextNotifierCombo;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.ui.entities.ShakeEntity;
import com.dralevia.zombieoutpost.ui.pages.missions.HPBarWidget;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionCharacter;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionEnemy;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionFighter;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionPet;
import com.dralevia.zombieoutpost.ui.pages.missions.UsernameBindableWidget;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.CameraComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

/**
 * Base class for fight worlds in the missions system.
 *
 * Provides core fight logic including:
 * - Character initialization and setup
 * - Fighter animations (attacks, combos, movement)
 * - Pet management (player and opponent pets)
 * - Camera shake and HP bars
 * - Fighter detail widgets
 *
 * Subclasses implement specific combat modes and scene configurations.
 */
public abstract class AFightWorld extends AMissionWorld {

	protected static final int FIGHT_DISTANCE = 300;

	protected static final String ME_CHARACTER_ID = "me";
	protected static final String OPPONENT_CHARACTER_ID = "opponent";

	protected static final int WALK_UP_OFFSET = 1000;

	/**
	 * Shared by every instance and every attack method. The vectors handed to perform*Anim are
	 * overwritten by the next attack call on any world, so a callee that keeps them rather than
	 * copying them will see later values.
	 */
	private static final Vector2 tmp2 = new Vector2();
	private static final Vector2 tmp3 = new Vector2();

	protected MissionTextNotifierCombo comboMessage;

	public MissionTextNotifierCombo getComboMessage() {
		return comboMessage;
	}

	public void setComboMessage(MissionTextNotifierCombo comboMessage) {
		this.comboMessage = comboMessage;
	}

	protected GameObject inner;

	protected GameObject container;

	/**
	 * Initializes fight world from scene file.
	 *
	 * Loads scene and sets up containers:
	 * 1. Loads scene asset
	 * 2. Gets container and inner root objects
	 * 3. Extracts camera from scene
	 * 4. Sets viewport position and size from camera
	 * 5. Creates GameObjectActor for rendering
	 * 6. Configures scaling and sizing
	 *
	 * @param scenePath the path to the fight scene file
	 */
	protected void initFromScene(String scenePath) {
		Resources resources = API.get(Resources.class);
		scene = (Scene) resources.getAssetOrLoadSync(scenePath, GameAssetType.SCENE).getResource();
		container = scene.root.getChildByName("container", false);
		inner = scene.root.getChildByName("inner", true);
		GameObject cameraGameObject = container.getChildByName("camera", false);
		// This assigns references, not copies. viewportPosition and viewportSize become the
		// camera's own transform position and camera size, and they replace the vectors created in
		// AMissionWorld. Moving the camera object moves the viewport, and writing to the viewport
		// moves the camera.
		viewportPosition = cameraGameObject.getComponent(TransformComponent.class).position;
		viewportSize = cameraGameObject.getComponent(CameraComponent.class).size;
		gameObjectActor = new GameObjectActor();
		gameObjectActor.setScaling(Scaling.fit);
		gameObjectActor.setFillParent(true);
	}

	/**
	 * Clears all fight entities and resets state.
	 *
	 * Performs standard cleanup:
	 * 1. Calls parent class clear() method
	 * 2. Clears combo message reference
	 * 3. Marks world as not initialized
	 * 4. Clears all actor actions
	 */
	@Override
	public void clear() {
		super.clear();
		comboMessage = null;
		initialized = false;
		// Fails if initFromScene has not created gameObjectActor.
		gameObjectActor.clearActions();
	}

	/**
	 * Sets up a new fight scenario.
	 *
	 * Prepares fight environment:
	 * 1. Clears previous fight data
	 * 2. Updates actor state
	 * 3. Initializes character entities
	 * 4. Marks world as initialized
	 * 5. Runs pre-fight actions
	 *
	 * @param fightSimInput the fight simulation configuration
	 * @param runnable callback to execute after setup
	 */
	public void setupFight(FightSimInput fightSimInput, Runnable runnable) {
		// Clearing first removes the previous fight's objects and sets initialized to false, so
		// update() does nothing while entities are being built. gameObjectActor must already
		// exist, which means initFromScene has to have run.
		clear();
		gameObjectActor.updateState(16);

		initEntities(fightSimInput);

		// Set before the pre-fight actions so that update() drives entities, the camera and
		// delayed calls while those actions play.
		initialized = true;

		runPreFightActions(fightSimInput, runnable);
	}

	/**
	 * Initializes fight entities from simulation input.
	 *
	 * Extracts fighter data and creates entities:
	 * 1. Gets own and opponent fighters from id map
	 * 2. Extracts fight data for both sides
	 * 3. Creates character entities
	 * 4. Creates pet entities for both sides
	 *
	 * @param fightSimInput the fight simulation configuration
	 */
	public void initEntities(FightSimInput fightSimInput) {
		// The id map must contain both "me" and "opponent". A missing entry fails on the next
		// line.
		MFighter ownFighter = fightSimInput.getIdMap().get(ME_CHARACTER_ID);
		MFighter opponentFighter = fightSimInput.getIdMap().get(OPPONENT_CHARACTER_ID);
		IFightData ownFightData = ownFighter.getPlayerFightData();
		IFightData opponentFightData = opponentFighter.getPlayerFightData();

		addCharacters(ownFightData, opponentFightData);
		addPets(ownFightData, opponentFightData);
	}

	/**
	 * Executes pre-fight actions before combat begins.
	 *
	 * Default implementation runs the provided callback immediately.
	 * Subclasses can override to add pre-fight animations, camera movements, etc.
	 *
	 * @param fightSimInput the fight simulation configuration
	 * @param runnable the callback to execute (starts combat)
	 */
	protected void runPreFightActions(FightSimInput fightSimInput, Runnable runnable) {
		// The default runs the callback synchronously, so combat starts before setupFight returns.
		runnable.run();
	}

	/**
	 * Creates walk animation for character moving to battle position.
	 *
	 * Animation sequence:
	 * 1. Gets fighter position and spine component
	 * 2. Plays "walking" animation
	 * 3. Creates movement action with specified duration
	 * 4. Sets start position (current) and target position (battle distance)
	 * 5. Switches to "idle" animation when movement completes
	 *
	 * Target position is negative when isOpponent is true, positive otherwise
	 *
	 * @param fighter the character fighter to animate
	 * @param duration animation duration in seconds
	 * @param isOpponent selects the negative side for the target position
	 * @return sequence action combining movement and idle transition
	 */
	protected SequenceAction initCharacterWalkAction(MissionFighter fighter, float duration, boolean isOpponent) {
		Vector2 position = fighter.getPosition();
		AnimationState animationState = fighter.getSpineRendererComponent().animationState;
		// Characters use the animation name "walking" and pets use "walk". Each name must exist in
		// the matching skeleton.
		animationState.setAnimation(0, "walking", true);
		int distance = getDistanceBetweenFighters();
		InterpolatedMoveAction action = InterpolatedMoveAction.get(duration);
		action.setStart(position.x, position.y);
		// The target X is plus or minus the fight distance regardless of the start X. With the
		// default of 300, the own character ends at 300 and the opponent at -300, and Y is
		// unchanged.
		action.setTarget(isOpponent ? -distance : distance, position.y);
		// The action writes each frame into whatever vector getPosition returns.
		action.setModifyVector(fighter.getPosition());
		return Actions.sequence(action, Actions.run(() -> {
			animationState.setAnimation(0, "idle", true);
		}));
	}

	/**
	 * Creates walk animation for pet moving to battle position.
	 *
	 * Animation sequence:
	 * 1. Gets fighter and spine component, plays "walk" animation
	 * 2. Creates movement action with specified duration
	 * 3. Calculates target position with the pet's preferred offset
	 * 4. Adjusts position based on side
	 * 5. Switches to "idle" animation when movement completes
	 *
	 * @param fighter the pet fighter to animate
	 * @param duration animation duration in seconds
	 * @param isOpponent selects the negative side for the target position
	 * @return sequence action combining movement and idle transition
	 */
	protected SequenceAction initPetWalkAction(MissionFighter fighter, float duration, boolean isOpponent) {
		AnimationState animationState = fighter.getSpineRendererComponent().animationState;
		animationState.setAnimation(0, "walk", true);

		InterpolatedMoveAction action = InterpolatedMoveAction.get(duration);

		Vector2 initialOffset = fighter.getPreferredOffset();

		Vector2 initialPos = fighter.getPosition();
		action.setStart(initialPos.x, initialPos.y);
		int distance = getDistanceBetweenFighters();
		float offsetX = initialOffset.x;

		// With the default distance of 300, the own pet (offset -140) targets 300 - 140 = 160. The
		// opponent pet (offset 140) gets 300 - 140 = 160, negated to -160. Each pet therefore
		// stops 140 units closer to the centre than its character.
		float targetX = distance + (isOpponent ? offsetX * -1f : offsetX);
		// Y is relative and X is absolute. The target Y is the current Y plus the offset, so each
		// further walk on the same pet lowers it another 120 units, while X always lands on the
		// same spot.
		action.setTarget(isOpponent ? targetX * -1f : targetX, initialPos.y + initialOffset.y);
		action.setModifyVector(fighter.getPosition());

		return Actions.sequence(action, Actions.run(() -> {
			animationState.setAnimation(0, "idle", true);
		}));
	}

	/**
	 * Creates a mission character entity from fight data.
	 *
	 * Character setup:
	 * 1. Constructs asset path from character name
	 * 2. Creates MissionCharacter instance
	 * 3. Enables sound playback
	 * 4. Applies character data
	 * 5. Sets default movement speed
	 *
	 * @param fightData the character fight statistics and configuration
	 * @param id unique identifier for this character entity
	 * @return the fully configured mission character
	 */
	protected MissionCharacter initFighter(IFightData fightData, String id) {
		String path = "characters/" + fightData.getCharacter();
		MissionCharacter missionCharacter = new MissionCharacter(id, path, this, false);
		missionCharacter.setSoundEnabled(true);
		missionCharacter.setupFromMissionData(fightData);
		missionCharacter.setReferenceSpeed(1200f);
		return missionCharacter;
	}

	/**
	 * Creates a mission enemy entity for zombie opponent.
	 *
	 * Enemy setup:
	 * 1. Creates MissionEnemy instance with "opponent" ID
	 * 2. Applies random zombie skin
	 * 3. Sets default movement speed
	 *
	 * @return the configured mission enemy zombie
	 */
	protected MissionEnemy initZombieEnemy() {
		// This literal id must match OPPONENT_CHARACTER_ID, because targetHitAnimationPlay looks
		// it up. The enemy is not registered until it is passed to addOpponentCharacter.
		MissionEnemy missionEnemy = new MissionEnemy("opponent", this);
		missionEnemy.setRandomSkin();
		missionEnemy.setReferenceSpeed(1200f);
		return missionEnemy;
	}

	/**
	 * Creates a mission pet entity from pet item data.
	 *
	 * Pet setup:
	 * 1. Creates MissionPet with skin name and prefab
	 * 2. Sets movement speed (slightly slower than character)
	 * 3. Scales pet to 120x120
	 *
	 * @param petItem the pet item with skin and prefab data
	 * @param id unique identifier for this pet entity
	 * @return the configured mission pet
	 */
	protected MissionPet createMissionPet(MPetItem petItem, String id) {
		MissionPet missionPet = new MissionPet(id, petItem.getSkinName(), this, true, petItem.getPrefab());
		missionPet.setReferenceSpeed(1000f);
		TransformComponent transform = missionPet.getGo().getComponent(TransformComponent.class);
		// This scale lasts only until addOwnPet or addOpponentPet, which replace it with
		// getPetScale(), mirrored on X for the opponent.
		transform.scale.set(120f, 120f);
		return missionPet;
	}

	/**
	 * Adds player character to fight scene.
	 *
	 * Placement setup:
	 * 1. Applies player character scale
	 * 2. Registers fighter by ID
	 * 3. Adds character game object to container
	 * 4. Sets character starting position
	 *
	 * @param character the player character fighter to add
	 */
	protected void addOwnCharacter(MissionFighter character) {
		float scale = getFighterScale();
		TransformComponent transform = character.getGo().getComponent(TransformComponent.class);
		transform.scale.set(scale, scale);
		// Ids must be unique per fight. put replaces an existing entry, and clear() removes only
		// the game objects still reachable through fighters.
		fighters.put(character.getId(), character);
		container.addGameObject(character.getGo());
		setOwnCharacterStartingPosition(character);
	}

	/**
	 * Adds opponent character to fight scene.
	 *
	 * Placement setup:
	 * 1. Applies opponent character scale (negative X for mirrored sprite)
	 * 2. Registers fighter by ID
	 * 3. Adds character game object to container
	 * 4. Sets character starting position
	 *
	 * Negative scale on X axis creates horizontally flipped sprite
	 *
	 * @param character the opponent character fighter to add
	 */
	protected void addOpponentCharacter(MissionFighter character) {
		float scale = getFighterScale();
		TransformComponent transform = character.getGo().getComponent(TransformComponent.class);
		transform.scale.set(-scale, scale);
		fighters.put(character.getId(), character);
		container.addGameObject(character.getGo());
		setEnemyCharacterStartingPosition(character);
	}

	/**
	 * Adds player pet to fight scene.
	 *
	 * Placement setup:
	 * 1. Applies player pet scale
	 * 2. Sets pet offset (-140, -120)
	 * 3. Adds pet game object to container
	 * 4. Registers pet as fighter
	 * 5. Sets pet starting position
	 *
	 * @param pet the player's pet fighter to add
	 */
	protected void addOwnPet(MissionPet pet) {
		TransformComponent transform = pet.getGo().getComponent(TransformComponent.class);
		float scale = getPetScale();
		transform.scale.set(scale, scale);
		// The X offset is negated for the opponent pet. initPetWalkAction then mirrors the target,
		// so both pets land at the same distance from the centre.
		pet.setPreferredOffset(-140, -120);
		container.addGameObject(pet.getGo());
		fighters.put(pet.getId(), pet);
		setOwnPetStartingPosition(pet);
	}

	/**
	 * Adds opponent pet to fight scene.
	 *
	 * Placement setup:
	 * 1. Applies opponent pet scale (negative X for mirrored sprite)
	 * 2. Sets pet offset (140, -120)
	 * 3. Adds pet game object to container
	 * 4. Registers pet as fighter
	 * 5. Sets pet starting position
	 *
	 * @param pet the opponent's pet fighter to add
	 */
	protected void addOpponentPet(MissionPet pet) {
		TransformComponent transform = pet.getGo().getComponent(TransformComponent.class);
		float scale = getPetScale();
		transform.scale.set(-scale, scale);
		pet.setPreferredOffset(140, -120);
		container.addGameObject(pet.getGo());
		fighters.put(pet.getId(), pet);
		setEnemyPetStartingPosition(pet);
	}

	/**
	 * Adds both player and opponent pets if equipped.
	 *
	 * Checks for pet items in both fight data sources and creates
	 * pet entities as needed.
	 *
	 * @param ownData player character fight data with pet slot
	 * @param opponentData opponent fight data with pet slot
	 */
	protected void addPets(IFightData ownData, IFightData opponentData) {
		// An empty pet slot means no pet for that side. A filled slot must hold an MPetItem, or
		// the cast fails.
		MEquipItem pet = ownData.getEquippedItems().get(MissionItemData.ItemSlot.PET);
		if (pet != null) {
			// These ids must equal ownerId + "-pet", because petAttackMeleeAnim,
			// petAttackMidRangeAnim and petMoveBack look pets up that way.
			MissionPet missionPet = createMissionPet((MPetItem) pet, "me-pet");
			addOwnPet(missionPet);
		}
		MEquipItem opponentPet = opponentData.getEquippedItems().get(MissionItemData.ItemSlot.PET);
		if (opponentPet != null) {
			MissionPet missionPet = createMissionPet((MPetItem) opponentPet, "opponent-pet");
			addOpponentPet(missionPet);
		}
	}

	/**
	 * Adds both player and opponent characters to the fight scene.
	 *
	 * Creates character entities from fight data and places them on opposite sides.
	 *
	 * @param ownData player character fight data
	 * @param opponentData opponent character fight data
	 */
	protected void addCharacters(IFightData ownData, IFightData opponentData) {
		// These literals match ME_CHARACTER_ID and OPPONENT_CHARACTER_ID, which other lookups rely
		// on.
		MissionCharacter ownFighter = initFighter(ownData, "me");
		addOwnCharacter(ownFighter);
		MissionCharacter opponentFighter = initFighter(opponentData, "opponent");
		addOpponentCharacter(opponentFighter);
	}

	/**
	 * Plays pet melee attack animation on target.
	 *
	 * Executes pet's close-range attack:
	 * 1. Gets pet and target fighters
	 * 2. Caches pet and target positions
	 * 3. Performs melee attack animation
	 * 4. Runs callback when complete
	 *
	 * @param ownerId the character ID that owns the pet
	 * @param targetId the fighter ID to attack
	 * @param runnable callback to execute when animation completes
	 */
	public void petAttackMeleeAnim(String ownerId, String targetId, Runnable runnable) {
		MissionFighter target = fighters.get(targetId);
		// Call this only when the owner has a pet. Otherwise the lookup yields null and the next
		// line fails.
		MissionPet petFighter = (MissionPet) fighters.get(ownerId + "-pet");
		Vector2 start = tmp2.set(petFighter.getPosition());
		Vector2 end = tmp3.set(target.getPosition());
		petFighter.performMeleeAttackAnim(end, start, target, runnable);
	}

	/**
	 * Plays pet mid-range attack animation on target.
	 *
	 * Executes pet's ranged attack from mid-distance:
	 * 1. Gets pet and target fighters
	 * 2. Caches pet and target positions
	 * 3. Offsets target position (shifts toward pet by 200 units on X)
	 * 4. Performs attack animation
	 * 5. Runs callback when complete
	 *
	 * @param ownerId the character ID that owns the pet
	 * @param targetId the fighter ID to attack
	 * @param runnable callback to execute when animation completes
	 */
	public void petAttackMidRangeAnim(String ownerId, String targetId, Runnable runnable) {
		MissionFighter target = fighters.get(targetId);
		MissionPet petFighter = (MissionPet) fighters.get(ownerId + "-pet");
		Vector2 start = tmp2.set(petFighter.getPosition());
		Vector2 end = tmp3.set(target.getPosition());

		Vector2 tmp = Pools.obtain(Vector2.class);
		// Allocates a new vector on every call. If pet and target share a position, libGDX nor()
		// leaves the zero vector as is and no shift is applied.
		Vector2 dir = new Vector2(end).sub(start).nor();

		// This moves the end point back toward the pet by 200 times the X direction. Pet at (160,
		// 0) and target at (-300, 0) gives dir.x = -1 and end.x = -100. When the Y values differ,
		// |dir.x| < 1 and the shift is shorter than 200.
		end.sub(200 * dir.x, 0);

		Pools.free(tmp);

		petFighter.performAttackAnim(end, start, target, runnable);
	}

	/**
	 * Plays basic attack animation from attacker to target.
	 *
	 * Executes character's standard attack:
	 * 1. Gets attacker and target fighters
	 * 2. Caches positions for both fighters
	 * 3. Performs attack animation
	 * 4. Runs callback when complete
	 *
	 * @param attackerId the fighter ID doing the attack
	 * @param targetId the fighter ID receiving the attack
	 * @param runnable callback to execute when animation completes
	 */
	public void attackAnim(String attackerId, String targetId, Runnable runnable) {
		MissionFighter attacker = fighters.get(attackerId);
		MissionFighter target = fighters.get(targetId);
		Vector2 start = tmp2;
		Vector2 end = tmp3;
		start.set(attacker.getPosition());
		end.set(target.getPosition());
		attacker.performAttackAnim(end, start, target, runnable);
	}

	/**
	 * Plays melee attack animation from attacker to target.
	 *
	 * The end position stops 300 units short of the target,
	 * on the side facing the attacker.
	 *
	 * @param attackerId the fighter ID doing the attack
	 * @param targetId the fighter ID receiving the attack
	 * @param runnable callback to execute when animation completes
	 */
	public void attackMeleeAnim(String attackerId, String targetId, Runnable runnable) {
		MissionFighter attacker = fighters.get(attackerId);
		MissionFighter target = fighters.get(targetId);
		Vector2 start = tmp2;
		Vector2 end = tmp3;
		start.set(attacker.getPosition());
		end.set(target.getPosition());
		// The attacker stops 300 units short of the target on its own side. Attacker at 300 and
		// target at -300 gives end.x = 0. Equal X values take the else branch and end 300 to the
		// right.
		if (end.x > start.x) {
			end.x -= 300f;
		} else {
			end.x += 300f;
		}
		attacker.performMeleeAttackAnim(end, start, target, runnable);
	}

	/**
	 * Plays combo attack animation from attacker to target.
	 *
	 * Executes combo attack:
	 * 1. Gets attacker and target fighters
	 * 2. Caches positions for both fighters
	 * 3. Performs combo attack animation sequence
	 * 4. Runs callback when complete
	 *
	 * @param attackerId the fighter ID doing the attack
	 * @param targetId the fighter ID receiving the attack
	 * @param runnable callback to execute when animation completes
	 */
	public void comboAnim(String attackerId, String targetId, Runnable runnable) {
		MissionFighter attacker = fighters.get(attackerId);
		MissionFighter target = fighters.get(targetId);
		Vector2 start = tmp2;
		Vector2 end = tmp3;
		start.set(attacker.getPosition());
		end.set(target.getPosition());
		attacker.performComboAttackAnim(end, start, target, runnable);
	}

	/**
	 * Causes pet to move back to starting position.
	 *
	 * Executes pet retreat animation after attack completes.
	 *
	 * @param ownerId the character ID that owns the pet
	 * @param runnable callback to execute when movement completes
	 */
	public void petMoveBack(String ownerId, Runnable runnable) {
		MissionFighter pet = fighters.get(ownerId + "-pet");
		pet.performRunBackAnim(runnable);
	}

	/**
	 * Causes fighter to move back to starting position.
	 *
	 * Executes retreat animation after attack completes.
	 *
	 * @param fighterId the fighter ID to retreat
	 * @param runnable callback to execute when movement completes
	 */
	public void moveBack(String fighterId, Runnable runnable) {
		MissionFighter fighter = fighters.get(fighterId);
		fighter.performRunBackAnim(runnable);
	}

	/**
	 * Triggers opponent hit animation and camera shake.
	 *
	 * Plays hit reaction on opponent and shakes camera for impact feel.
	 */
	public void targetHitAnimationPlay() {
		MissionFighter zombie = fighters.get("opponent");
		// Only the fighter with id "opponent" reacts. If it is absent, neither the hit nor the
		// shake happens.
		if (zombie != null) {
			zombie.getHit();
			shake();
		}
	}

	/**
	 * Triggers camera shake effect on the camera shake offset.
	 */
	public void shake() {
		// This drives cameraShakeOffset, which setGameActorOffsetToViewport adds to the actor
		// position on every update.
		ShakeEntity.start(cameraShakeOffset, 0.4f, 2f, 150f, false, true);
	}

	/**
	 * Initializes fighter HP bar for UI display.
	 *
	 * Creates and displays health bar widget above fighter:
	 * 1. Gets fighter by ID
	 * 2. Creates HPBarWidget instance
	 * 3. Binds widget to fighter position with offset
	 * 4. Initializes with the given values
	 * 5. Stores widget reference in fighter
	 * 6. Adds widget to effect layer
	 *
	 * @param fighterId the fighter ID
	 * @param hp the fighter's current health points
	 * @param maxHP the fighter's maximum health points
	 */
	public void initFighterHPBar(String fighterId, float hp, float maxHP) {
		MissionFighter fighter = fighters.get(fighterId);

		HPBarWidget hpBarWidget = new HPBarWidget();
		hpBarWidget.bindTo(fighter, 0, 315);
		hpBarWidget.init(hp, maxHP);

		fighter.setBar(hpBarWidget);

		getEffectLayer().addActor(hpBarWidget);
	}

	/**
	 * Initializes all fighter details including HP bar and username.
	 *
	 * Entry point for setting up complete fighter UI:
	 * 1. Initializes HP bar display
	 * 2. Initializes username widget if applicable
	 *
	 * @param fighterId the fighter ID
	 * @param hp the fighter's current health points
	 * @param maxHP the fighter's maximum health points
	 */
	public void initFighterDetails(String fighterId, float hp, float maxHP) {
		initFighterHPBar(fighterId, hp, maxHP);
		initFighterUsernameWidget(fighterId);
	}

	/**
	 * Initializes fighter username widget for player identification.
	 *
	 * Creates username display for fighters with player fight data:
	 * 1. Gets fighter and fight data
	 * 2. Checks if fight data is player data
	 * 3. Retrieves username string
	 * 4. Validates username is not null or empty
	 * 5. Creates UsernameBindableWidget with bold white font
	 * 6. Sets username text
	 * 7. Binds widget to fighter with Y offset 375 (above HP bar at 315)
	 * 8. Stores widget reference in fighter
	 * 9. Adds widget to effect layer
	 *
	 * @param fighterId the fighter ID
	 */
	private void initFighterUsernameWidget(String fighterId) {
		MissionFighter fighter = fighters.get(fighterId);
		IFightData fightData = fighter.getFightData();
		// A null fight data value also fails this check and returns.
		if(!(fightData instanceof IPlayerFightData)) {
			return;
		}
		String username = ((IPlayerFightData) fightData).getUsername();
		if (username == null || username.isEmpty()) {
			return;
		}

		UsernameBindableWidget usernameWidget = new UsernameBindableWidget(GameFont.BOLD_24, Color.WHITE);
		usernameWidget.setUsername(username);
		// Placed 60 units above the HP bar, which is bound at 315.
		usernameWidget.bindTo(fighter, 0, 375);

		fighter.setUsernameWidget(usernameWidget);
		getEffectLayer().addActor(usernameWidget);
	}

	/**
	 * Positions game actor to match viewport with camera shake applied.
	 *
	 * Uses the viewport X position and inverted viewport Y position,
	 * each with the shake offset added.
	 */
	@Override
	public void setGameActorOffsetToViewport() {
		float px = viewportPosition.x;
		// Unlike the base version, there is no wrapping by viewport size, Y follows the inverted
		// camera Y, and the shake offset is added rather than subtracted.
		float py = -viewportPosition.y;
		gameObjectActor.setPosition(px + cameraShakeOffset.x, py + cameraShakeOffset.y);
	}

	/**
	 * Returns distance between player and opponent when in battle positions.
	 *
	 * Standard fight distance is 300 units. Subclasses can override
	 * to customize positioning for different game modes.
	 *
	 * @return distance in world units between fighters
	 */
	protected int getDistanceBetweenFighters() {
		// Both character and pet walk targets derive from this value, so overriding it moves both.
		return FIGHT_DISTANCE;
	}

	/**
	 * Returns character scale.
	 *
	 * Standard character scale is 210 units.
	 * Subclasses can override to adjust size for different modes.
	 *
	 * @return scale for characters
	 */
	protected float getFighterScale() {
		return 210;
	}

	/**
	 * Returns pet scale.
	 *
	 * Standard pet scale is 120 units.
	 * Subclasses can override to adjust size for different modes.
	 *
	 * @return scale for pets
	 */
	protected float getPetScale() {
		// Overrides the 120 set in createMissionPet.
		return 120;
	}

	/**
	 * Sets opponent character starting position in scene.
	 *
	 * Base implementation does nothing. Subclasses override to
	 * position opponents.
	 *
	 * @param opponent the opponent character fighter
	 */
	protected void setEnemyCharacterStartingPosition(MissionFighter opponent) {

	}

	/**
	 * Sets player character starting position in scene.
	 *
	 * Base implementation does nothing. Subclasses override to
	 * position the player.
	 *
	 * @param ownFighter the player character fighter
	 */
	protected void setOwnCharacterStartingPosition(MissionFighter ownFighter) {

	}

	/**
	 * Sets opponent pet starting position in scene.
	 *
	 * Base implementation does nothing. Subclasses override to
	 * position opponent pets.
	 *
	 * @param pet the opponent pet fighter
	 */
	protected void setEnemyPetStartingPosition(MissionPet pet) {

	}

	/**
	 * Sets player pet starting position in scene.
	 *
	 * Base implementation does nothing. Subclasses override to
	 * position player pets.
	 *
	 * @param pet the player pet fighter
	 */
	protected void setOwnPetStartingPosition(MissionPet pet) {

	}

	/**
	 * Action that smoothly interpolates between two positions over time.
	 *
	 * Custom temporal action for moving objects along a path:
	 * - Tracks start and target positions
	 * - Modifies a vector during update for position-based objects
	 * - Uses linear interpolation for smooth movement
	 * - Pooled for memory efficiency
	 *
	 * Used for walking animations and movement sequences
	 */
	public static class InterpolatedMoveAction extends TemporalAction {

		private final Vector2 start = new Vector2();
		private final Vector2 target = new Vector2();

		private Vector2 modifyVector;

		/**
		 * Sets animation end position.
		 *
		 * @param endx target X position
		 * @param endy target Y position
		 */
		public void setTarget(float endx, float endy) {
			target.set(endx, endy);
		}

		/**
		 * Sets animation start position.
		 *
		 * @param startx starting X position
		 * @param starty starting Y position
		 */
		public void setStart(float startx, float starty) {
			start.set(startx, starty);
		}

		/**
		 * Sets vector to modify during interpolation.
		 *
		 * The vector's x and y values are updated during animation
		 * to reflect the current interpolated position.
		 *
		 * @param vec the vector to modify
		 */
		public void setModifyVector(Vector2 vec) {
			modifyVector = vec;
		}

		/**
		 * Creates and configures new interpolated move action.
		 *
		 * @param time animation duration in seconds
		 * @return pooled action ready for configuration
		 */
		public static InterpolatedMoveAction get(float time) {
			Pool<InterpolatedMoveAction> pool = Pools.get(InterpolatedMoveAction.class);
			InterpolatedMoveAction action = pool.obtain();
			// Start and target are not cleared on reuse, so both must be set after every get.
			action.setDuration(time);
			// With the pool set, the action goes back to the pool once it leaves its actor and can
			// be handed out again by a later get.
			action.setPool(pool);
			return action;
		}

		/**
		 * Updates position each frame using linear interpolation.
		 *
		 * Interpolates between start and target based on progress:
		 * - Calculates new X using linear interpolation
		 * - Calculates new Y using linear interpolation
		 * - Updates modify vector with new position
		 *
		 * @param percent animation progress from 0.0 to 1.0
		 */
		@Override
		protected void update(float percent) {
			// No interpolation is set on the action, so percent is elapsed time divided by
			// duration and the movement runs at constant speed.
			float lerpX = Interpolation.linear.apply(start.x, target.x, percent);
			float lerpY = Interpolation.linear.apply(start.y, target.y, percent);
			// When no vector is set, the position is computed but nothing moves.
			if(modifyVector != null) {
				modifyVector.set(lerpX, lerpY);
			}
		}

		/**
		 * Resets action to initial state for reuse.
		 */
		@Override
		public void restart() {
			super.restart();
			// Also runs when the pooled action is reset or a sequence restarts it, so a restarted
			// action moves nothing until setModifyVector is called again.
			modifyVector = null;
		}
	}
}
