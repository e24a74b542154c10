/*
 * Manages the visual side of a fight scene: it loads the scene, spawns pooled entities for
 * fighters, projectiles, particle effects and spine animations, and ticks, positions and releases
 * them each frame. Fighters are tracked in three places: a list that drives per-frame ticking, a
 * map from fighter id used for lookups and movement, and a map from game object uuid back to the
 * fighter. Every spawned entity is obtained from the shared pools, added under the container
 * object, and on expiry is removed from its list, returned to the pool and detached from the
 * scene. `update` runs each entity group in a fixed order, and tactical spine effects add to
 * camera shake and zoom values that are rebuilt every frame. Combat callbacks such as attacks,
 * windups, deaths and tactical effects spawn short-lived effects relative to the fighters
 * involved.
 */
package com.dralevia.zombieoutpost.logic.worlds;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.fight.GunData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.world.AttachComponent;
import com.dralevia.zombieoutpost.logic.livefight.world.FightEntityPools;
import com.dralevia.zombieoutpost.logic.livefight.world.LifeTimeComponent;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightCharacterViewManager;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightDroneEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightParticleEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightPetSmokeEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightProjectileEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightTacticalParticleEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightTacticalSpineEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightWorldEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterCharacterEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterPetEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.ProjectileConfig;
import com.dralevia.zombieoutpost.logic.livefight.world.ProjectileGenerator;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.realtimefight.Attack;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;

import java.util.Iterator;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AFightingWorld {
    private static final Logger log = LoggerFactory.getLogger(AFightingWorld.class);
    /**
     * Shared scratch vector returned by getPositionAtAlpha; each call overwrites it, so callers
     * must copy the result before the next call if they need to keep it.
     */
    private static final Vector2 tempPosition = new Vector2();
    /**
     * Squared distance below which shooter and target count as overlapping, i.e. a distance of
     * about 0.01 or less, too small to derive a direction from.
     */
    private static final float MIN_DIRECTION_LEN2 = 0.0001f;
    private static final float TACTICAL_VFX_SCALE = 70f;

    protected final Array<LiveFightProjectileEntity> projectiles = new Array<>();
    protected final Array<LiveFightParticleEntity> particles = new Array<>();
    protected final Array<LiveFightWorldEntity> spines    = new Array<>();
    /**
     * Drives per-frame visual ticking and lifetime expiry; a fighter playing a death override
     * animation stays here after it has left fighterIdMap.
     */
    protected final Array<LiveFighterEntity> fighters = new Array<>();
    /**
     * Keyed by LiveFighter id; used for entity lookups, pet counting and movement, and entries are
     * dropped as soon as a fighter dies.
     */
    protected final ObjectMap<String, LiveFighterEntity> fighterIdMap = new ObjectMap<>();
    /**
     * Maps a scene game object's uuid back to its fighter; entries are removed whenever the object
     * leaves the scene or starts a death animation.
     */
    protected final ObjectMap<UUID, LiveFighter> gameObjectUidFighterMap = new ObjectMap<>();
    /**
     * Sum of the camera shake vectors of live tactical spine entities, zeroed and rebuilt on every
     * update.
     */
    private final Vector2 cameraShakeFromTacticalEffects = new Vector2();
    /**
     * Sum of the x components of tactical spine camera zoom vectors, reset to zero on every
     * update.
     */
    private float cameraZoomFromTacticalEffects = 0f;
    protected final FightEntityPools pools = new FightEntityPools();
    protected final LiveFightCharacterViewManager characterViewManager = new LiveFightCharacterViewManager();

    protected GameObject leftSlot, rightSlot;
    protected GameObject container;
    protected Array<GameObject> leftPetSlots, rightPetSlots;
    protected final ProjectileGenerator projectileGenerator = new ProjectileGenerator();

    public LiveFightCharacterViewManager getCharacterViewManager() { return characterViewManager; }
    public Array<GameObject> getLeftPetSlots() { return leftPetSlots; }
    public Array<GameObject> getRightPetSlots() { return rightPetSlots; }
    public ObjectMap<String, LiveFighterEntity> getFighterIdMap() { return fighterIdMap; }
    public ObjectMap<UUID, LiveFighter> getGameObjectUidFighterMap() { return gameObjectUidFighterMap; }
    public GameObject getContainer() { return container; }
    public Vector2 getCameraShakeFromTacticalEffects() { return cameraShakeFromTacticalEffects; }
    public float getCameraZoomFromTacticalEffects() { return cameraZoomFromTacticalEffects; }

    // ---- Scene ----

    protected Scene loadScene(String path) {
        // Loads the scene synchronously if it is not already cached; container must be found here
        // before any entity is spawned, since addGoToScene attaches to it.
        Scene sceneData = (Scene) API.get(Resources.class).getAssetOrLoadSync(path, GameAssetType.SCENE).getResource();
        container = sceneData.root.getChildByName("container", false);
        parsePetSlots(sceneData);
        sceneData.root.gameObjectDirty();
        // A zero-length update syncs any existing entities to the freshly loaded scene without
        // advancing lifetimes.
        update(0f);
        return sceneData;
    }

    protected void setFighterOrientation(LiveFighterEntity fighter) {
        setOrientation(fighter.getTransformComponent(), fighter.getLiveFighter().isLeft());
    }

    protected void setOrientation(TransformComponent transformComponent, boolean left) {
        // Keeps the scale magnitude and changes only its sign: left-side objects get a positive x
        // scale, right-side objects get a mirrored, negative one.
        float absScaleX = Math.abs(transformComponent.scale.x);
        transformComponent.scale.x = left ? absScaleX : -absScaleX;
    }

    /**
     * Picks a pet slot by how many left pets are already registered, minus one, clamped to the
     * slot range. With three slots, zero or one pet gives slot 0, two pets give slot 1, and five
     * give slot 2. A scene without pet slots falls back to the main left slot.
     */
    protected GameObject getNextFreeLeftPetSlot() {
        if (leftPetSlots.isEmpty()) {
            return leftSlot;
        }
        int amount = getActivePetsAmount(true) - 1;
        amount = MathUtils.clamp(amount, 0, leftPetSlots.size - 1);
        return leftPetSlots.get(amount);
    }

    /**
     * Mirror of the left-side lookup, using right-side pets and rightPetSlots, with rightSlot as
     * the fallback.
     */
    protected GameObject getNextFreeRightPetSlot() {
        if (rightPetSlots.isEmpty()) {
            return rightSlot;
        }
        int amount = getActivePetsAmount(false) - 1;
        amount = MathUtils.clamp(amount, 0, rightPetSlots.size - 1);
        return rightPetSlots.get(amount);
    }

    /**
     * Counts PET fighters on one side among those currently in fighterIdMap, so pets that have
     * died and been removed from the map are not counted.
     */
    protected int getActivePetsAmount(boolean left) {
        int result = 0;
        for (LiveFighterEntity fighter : fighterIdMap.values()) {
            LiveFighter liveFighter = fighter.getLiveFighter();
            if (left && liveFighter.isRight()) continue;
            if (!left && liveFighter.isLeft()) continue;
            if (liveFighter.getFighterType() == LiveFighter.FighterType.PET) {
                result++;
            }
        }
        return result;
    }

    // ---- Fighter spawning ----

    public LiveFighterEntity spawnFighterEntity(LiveFighter liveFighter) {
        LiveFighterEntity fighter;
        switch (liveFighter.getFighterType()) {
            case DRONE: {
                fighter = pools.obtain(LiveFightDroneEntity.class);
                break;
            }
            case PET: {
                fighter = pools.obtain(LiveFighterPetEntity.class);
                break;
            }
            case REGULAR:
            default: {
                fighter = pools.obtain(LiveFighterCharacterEntity.class);
                break;
            }
        }

        fighter.setLiveFighter(liveFighter);
        characterViewManager.dressUp(fighter);

        fighterIdMap.put(liveFighter.getId(), fighter);
        fighters.add(fighter);

        gameObjectUidFighterMap.put(fighter.getGameObject().uuid, liveFighter);

        setFighterOrientation(fighter);
        setStartingAnimation(fighter);

        addGoToScene(fighter);
        return fighter;
    }

    /**
     * Fighters already at their destination idle; left-side REGULAR fighters run in, and every
     * other fighter walks.
     */
    private void setStartingAnimation(LiveFighterEntity fighter) {
        LiveFighter liveFighter = fighter.getLiveFighter();
        if (liveFighter.reachedDestination()) {
            fighter.playIdle();
        } else if (liveFighter.isLeft() && liveFighter.getFighterType() == LiveFighter.FighterType.REGULAR) {
            fighter.playRunning();
        } else {
            fighter.playWalking();
        }
    }

    // ---- Update loop ----

    public void update(float dt) {
        updateProjectiles(dt);

        cameraShakeFromTacticalEffects.setZero();
        cameraZoomFromTacticalEffects = 0f;

        updateParticleEntities(dt);
        updateSpineEntities(dt);
        updateFighters(dt);

        updateFighterMovement();
    }

    /**
     * Fighters still travelling get their x recomputed from their remaining distance before
     * syncing; fighters that have arrived only sync their game object to their current position.
     */
    private void updateFighterMovement() {
        for (LiveFighterEntity fighterEntity : fighterIdMap.values()) {
            LiveFighter fighter = fighterEntity.getLiveFighter();
            if (fighter == null) continue;

            if (!fighter.reachedDestination()) {
                setPositionFromCd(fighterEntity);
                fighterEntity.syncGoPosition();
                continue;
            }
            fighterEntity.syncGoPosition();
        }
    }

    /**
     * Advances each fighter's visual state and lifetime; an entity whose lifetime expires, such as
     * one finishing a death animation, is unlinked from the list and returned to the pool.
     */
    private void updateFighters(float dt) {
        for (Iterator<LiveFighterEntity> it = fighters.iterator(); it.hasNext(); ) {
            LiveFighterEntity f = it.next();
            LiveFighter liveFighter = f.getLiveFighter();
            if (liveFighter != null) {
                liveFighter.tickVisualState(dt);
            }
            if (f.tickLifeTime(dt)) {
                it.remove();
                clearFighterData(f);
                return;
            }
            f.syncGoPosition();
        }
    }

    /**
     * Only x is derived from distance; y is kept, so fighters slide horizontally toward their
     * destination.
     */
    private void setPositionFromCd(LiveFighterEntity fighter) {
        float x = getXFromCd(fighter);

        Vector2 pos = fighter.getPosition();

        fighter.setPosition(x, pos.y);
    }

    /**
     * Offsets the destination x by remaining distance times move speed times the MOVE_SPEED stat,
     * pushed away from the destination on the fighter's own side. Example: destination x 100,
     * distance 2, speed 50, stat 1, left fighter gives 100 + (2*50*1)*-1 = 0; a right fighter
     * would sit at 200. Distance 0 puts the fighter exactly on its destination.
     */
    private float getXFromCd(LiveFighterEntity fighter) {
        LiveFighter liveFighter = fighter.getLiveFighter();
        float cd = liveFighter.getDistance();
        float sign = liveFighter.isLeft() ? -1 : 1;
        float moveSpeed = fighter.getMoveSpeed();
        float statMultiplier = liveFighter.getRawStat(MStat.MOVE_SPEED);
        float moveDist = (cd * moveSpeed * statMultiplier) * sign;
        return fighter.getDestination().x + moveDist;
    }

    private void updateProjectiles(float dt) {
        for (Iterator<LiveFightProjectileEntity> it = projectiles.iterator(); it.hasNext(); ) {
            LiveFightProjectileEntity p = it.next();
            // A finished projectile hands its trail and impact effect instances back under the
            // gun's effect names, returns its config to the generator, and the entity to the pool
            // before detaching it.
            if (p.finishedExploding()) {
                it.remove();
                ProjectileConfig config = p.getConfig();
                GunData gunData = config.getGunData();
                pools.freeParticleEffectInstance(gunData.getTrail(), p.getBulletEffect());
                pools.freeParticleEffectInstance(gunData.getImpact(), p.getImpactEffect());
                projectileGenerator.free(config);
                pools.free(p);
                removeGoFromScene(p);
                continue;
            }
            p.update(dt);
            p.syncGoPosition();
        }
    }

    private void updateParticleEntities(float dt) {
        for (Iterator<LiveFightParticleEntity> it = particles.iterator(); it.hasNext(); ) {
            LiveFightParticleEntity p = it.next();
            LifeTimeComponent lifeTimeComponent = p.getLifeTimeComponent();
            // Particles expire when their lifetime component's alive time reaches its duration;
            // the effect instance is pooled per effect name.
            if (lifeTimeComponent.aliveSeconds >= lifeTimeComponent.getDuration()) {
                it.remove();
                pools.freeParticleEffectInstance(p.getEffectName(), p.getEffectInstance());
                pools.free(p);
                removeGoFromScene(p);
                continue;
            }
            boolean isTactical = p instanceof LiveFightTacticalParticleEntity;
            // Attachment is applied before update so the effect moves with its anchor in the same
            // frame.
            tickAttachComponent(p);
            p.update(dt);
            p.syncGoPosition();
        }
    }

    private void updateSpineEntities(float dt) {
        for (Iterator<LiveFightWorldEntity> it = spines.iterator(); it.hasNext(); ) {
            LiveFightWorldEntity spine = it.next();
            LifeTimeComponent lifeTimeComponent = spine.getLifeTimeComponent();
            // Spine entities advance their own alive time here, unlike particles, which are only
            // compared here.
            lifeTimeComponent.aliveSeconds += dt;
            if (lifeTimeComponent.aliveSeconds >= lifeTimeComponent.getDuration()) {
                it.remove();
                pools.free(spine);
                removeGoFromScene(spine);
                continue;
            }
            // Only tactical spines feed the camera, and zoom takes just the x component of their
            // zoom vector.
            if (spine instanceof LiveFightTacticalSpineEntity) {
                LiveFightTacticalSpineEntity ts = (LiveFightTacticalSpineEntity) spine;
                Vector2 scr = ts.getCameraShakeVector();
                cameraShakeFromTacticalEffects.add(scr);
                Vector2 zoom = ts.getCameraZoom();
                cameraZoomFromTacticalEffects += zoom.x;
            }
            tickAttachComponent(spine);
        }
    }

    /**
     * Copies the anchor's position plus the offset onto the entity. A zero attach position is
     * treated as no position yet, so the entity keeps where it was instead of jumping to the
     * origin.
     */
    private void tickAttachComponent(LiveFightWorldEntity entity) {
        AttachComponent c = entity.getAttachComponent();
        if (c.isAttached()) {
            Vector2 v = c.getAttachPosition();
            if (!v.isZero()) {
                Vector2 off = c.getOffset();
                entity.setPosition(v.x + off.x, v.y + off.y);
            }
        }
    }

    /**
     * Releases every fighter, spine, particle and projectile entity to the pools and empties all
     * lists and maps; fighter entities go through clearFighterData so their scene objects are
     * detached as well.
     */
    public void clearAll() {
        for (LiveFighterEntity f : fighters) {
            clearFighterData(f);
        }
        fighters.clear();
        fighterIdMap.clear();
        gameObjectUidFighterMap.clear();

        for (LiveFightWorldEntity s : spines) {
            removeGoFromScene(s);
            pools.free(s);
        }
        spines.clear();

        for (LiveFightParticleEntity p : particles) {
            removeGoFromScene(p);
            pools.free(p);
        }
        particles.clear();

        for (LiveFightProjectileEntity ent : projectiles) {
            removeGoFromScene(ent);
            pools.free(ent);
        }
        projectiles.clear();
    }

    /**
     * Returns null quietly for a null fighter or id, and logs an error when a valid id has no
     * entity, for example after the fighter has died.
     */
    public LiveFighterEntity getFighterEntity(LiveFighter fighter) {
        if (fighter == null || fighter.getId() == null) return null;
        LiveFighterEntity result = fighterIdMap.get(fighter.getId());
        if (result == null) {
            log.error("Can't find entity in world by id: {}", fighter.getId());
        }
        return result;
    }

    protected void addGoToScene(LiveFightWorldEntity entity) {
        // Every entity lives under container, so the scene must be loaded first; fighter entities
        // are also indexed by their game object's uuid.
        container.addGameObject(entity.getGameObject());
        if (entity instanceof LiveFighterEntity) {
            gameObjectUidFighterMap.put(entity.getGameObject().uuid, ((LiveFighterEntity) entity).getLiveFighter());
        }
    }

    /**
     * Tactical spine entities are tracked in spines, so their lifetime and camera contributions
     * are handled by updateSpineEntities.
     */
    protected LiveFightTacticalSpineEntity spawnSpineEntity() {
        LiveFightTacticalSpineEntity entity = pools.obtain(LiveFightTacticalSpineEntity.class);
        addGoToScene(entity);
        spines.add(entity);
        return entity;
    }

    /**
     * Pet smoke shares the spines list and expires through the same lifetime check.
     */
    protected LiveFightPetSmokeEntity spawnPetSmoke(Vector2 pos) {
        LiveFightPetSmokeEntity entity = pools.obtain(LiveFightPetSmokeEntity.class);
        entity.playAnimation();
        entity.setPosition(pos.x, pos.y);
        addGoToScene(entity);
        spines.add(entity);
        return entity;
    }

    /**
     * The id map entry is removed only while a LiveFighter is still attached; removing the entity
     * from the fighters list is left to the caller.
     */
    private void clearFighterData(LiveFighterEntity fighter) {
        if (fighter.getLiveFighter() != null) {
            fighterIdMap.remove(fighter.getLiveFighter().getId());
        }
        removeGoFromScene(fighter);
        pools.free(fighter);
    }

    /**
     * Melee and ranged hits play the same bone flyout above the target, and nothing is shown if
     * the target no longer has an entity.
     */
    public void onMeleeAttackReached(Attack attack) {
        LiveFighterEntity targetFighter = getFighterEntity(attack.getTarget());
        if (targetFighter == null) return;
        playHitBoneFlyout(targetFighter.getPosition());
    }

    public void onRangedAttackReached(Attack attack) {
        LiveFighterEntity targetFighter = getFighterEntity(attack.getTarget());
        if (targetFighter == null) return;
        playHitBoneFlyout(targetFighter.getPosition());
    }

    /**
     * Builds a pooled projectile from the generator's config and optionally attaches trail and
     * impact effect instances. It can add a muzzle effect or, for the player's first shot, a scope
     * marker over the target. The projectile is registered before being added to the scene.
     */
    public LiveFightProjectileEntity fireProjectile(LiveFighterEntity shooter, LiveFighterEntity target, Attack attack) {
        ProjectileConfig config = projectileGenerator.obtainConfig(shooter, target, attack);
        GunData gunData = config.getGunData();
        LiveFightProjectileEntity entity = pools.obtain(LiveFightProjectileEntity.class);
        String trail = gunData.getTrail();
        if (trail != null) {
            entity.setBulletEffect(pools.obtainParticleInstance(trail));
        }
        String impact = gunData.getImpact();
        if (impact != null) {
            entity.setImpactEffect(pools.obtainParticleInstance(impact));
        }
        entity.applyConfig(config);
        projectiles.add(entity);

        // show shoot effect only for the first shots, up to the gun's limit:
        String shootEffectId = gunData.getShootEffectId();
        int shotEffectCountLimit = gunData.getShootEffectLimit();

        // With a limit of 3, shots numbered 0, 1 and 2 show the effect; a limit of 0 disables both
        // the muzzle effect and the scope.
        if (attack.shotsAmount < shotEffectCountLimit) {
            if (shootEffectId != null) {
                // Muzzle flash lives 2 seconds, is scaled to 60, follows the shooter's gun bone,
                // and is pushed 30 units along x from it.
                LiveFightParticleEntity parEnt = spawnVfxEntity(shootEffectId, 2f);
                parEnt.setScale(60f);
                parEnt.getAttachComponent().attach(shooter.getGunPositionBone());
                parEnt.getAttachComponent().getOffset().x = 30f;
                orientShootEffect(parEnt, shooter, target);
            } else {
                LiveFighter liveFighter = shooter.getLiveFighter();
                boolean leftPlayer = liveFighter.isLeft();
                boolean playerCharacter = liveFighter.getFighterType() == LiveFighter.FighterType.REGULAR;
                // The scope marker appears only for a left-side REGULAR shooter whose gun has no
                // shoot effect, and only on the shot numbered 0 or below.
                if (leftPlayer && playerCharacter) {
                    if (attack.getShotsAmount() <= 0) {
                        showScopeEffect(attack);
                    }
                }
            }
        }
        addGoToScene(entity);
        return entity;
    }

    /**
     * Places the scope spine 70 units above the target on the UI layer and keeps it attached there
     * while it lives.
     */
    private void showScopeEffect(Attack attack) {
        LiveFighter target = attack.target;
        LiveFighterEntity targetEntity = getFighterEntity(target);
        if (targetEntity == null) return;
        LiveFightTacticalSpineEntity effectEntity = spawnSpineEntity();
        effectEntity.setAnimation("scope");
        effectEntity.setLayer(LiveFightWorldEntity.RenderLayer.UI);
        AttachComponent c = effectEntity.getAttachComponent();
        c.getOffset().set(0, 70f);
        c.attach(targetEntity);
    }

    /**
     * Rotates the muzzle effect to face the target. Example: dx 3, dy 4 gives len2 25, invLen 0.2,
     * direction (0.6, 0.8) and about 53.13 degrees. When the two are nearly on top of each other
     * it falls back to plain side mirroring.
     */
    private void orientShootEffect(LiveFightParticleEntity parEnt, LiveFighterEntity shooter, LiveFighterEntity target) {
        Vector2 shooterPos = shooter.getPosition();
        Vector2 targetPos = target.getPosition();

        // rotation:
        float dx = targetPos.x - shooterPos.x;
        float dy = targetPos.y - shooterPos.y;

        float len2 = dx * dx + dy * dy;
        TransformComponent tc = parEnt.getTransformComponent();
        if (len2 <= MIN_DIRECTION_LEN2) {
            boolean left = shooter.getLiveFighter().isLeft();
            setOrientation(tc, left);
            return;
        }

        float invLen = 1f / (float) Math.sqrt(len2);
        float nx = dx * invLen;
        float ny = dy * invLen;

        // Scale is forced positive so the rotation alone sets the direction; a mirrored x scale
        // would flip the rotated effect.
        tc.scale.set(Math.abs(tc.scale.x), Math.abs(tc.scale.y));
        tc.rotation = MathUtils.atan2(ny, nx) * MathUtils.radiansToDegrees;
    }

    /**
     * Returns null if the pool cannot supply an instance for the name, and in that case no entity
     * is taken from the pool.
     */
    public LiveFightParticleEntity spawnVfxEntity(String name, float lifeTime) {
        ParticleEffectInstance effectInstance = pools.obtainParticleInstance(name);
        if (effectInstance == null) return null;
        LiveFightParticleEntity entity = pools.obtain(LiveFightParticleEntity.class);
        entity.setEffect(name, effectInstance, lifeTime);
        particles.add(entity);
        addGoToScene(entity);
        return entity;
    }

    /**
     * Same as spawnVfxEntity but uses the tactical particle class, so the effect can be told apart
     * from ordinary particles.
     */
    public LiveFightTacticalParticleEntity spawnTacticalVfxEntity(String name, float lifeTime) {
        ParticleEffectInstance effectInstance = pools.obtainParticleInstance(name);
        if (effectInstance == null) return null;
        LiveFightTacticalParticleEntity entity = pools.obtain(LiveFightTacticalParticleEntity.class);
        entity.setEffect(name, effectInstance, lifeTime);
        particles.add(entity);
        addGoToScene(entity);
        return entity;
    }

    /**
     * Spawns the effect and ties it to the fighter, so each particle update moves it with the
     * fighter.
     */
    public LiveFightParticleEntity playVfxOnFighter(LiveFighterEntity fighter, String name, float lifeTime) {
        LiveFightParticleEntity particle = spawnVfxEntity(name, lifeTime);
        particle.getAttachComponent().attach(fighter);
        return particle;
    }

    /**
     * The effect lasts half a second, is placed 90 units above the given position, and has its
     * scope value at index 3 set to (0, -2).
     */
    private void playHitBoneFlyout(Vector2 pos) {
        float boneLifeTime = 0.5f;
        LiveFightParticleEntity parEnt = spawnVfxEntity("vfx-BoneFlyout-bounce", boneLifeTime);
        parEnt.setScale(75f);
        parEnt.getEffectInstance().getScope().set(3, 0f, -2f);
        parEnt.setPosition(pos.x, pos.y + 90f);
    }

    /**
     * Safe to call on entities that are already detached or have no game object; the uuid removal
     * is a no-op for non-fighter entities.
     */
    private void removeGoFromScene(LiveFightWorldEntity entity) {
        GameObject gameObject = entity.getGameObject();
        if (gameObject == null) return;
        if (gameObject.getParent() != null) {
            gameObject.getParent().removeObject(gameObject);
        }
        gameObjectUidFighterMap.remove(gameObject.uuid);
    }

    /**
     * Collects slots named pet1, pet2, ... and rpet1, rpet2, ... up to the pets manager's slot
     * count, searching the whole tree; missing names are skipped, so list indices stay compact.
     */
    protected void parsePetSlots(Scene sceneData) {
        leftPetSlots = new Array<>();
        for (int i = 0; i < PetsManager.getMaxSlotsCount(); i++) {
            GameObject petSlot = sceneData.root.getChildByName("pet" + (i + 1), true);
            if (petSlot != null) {
                leftPetSlots.add(petSlot);
            }
        }

        rightPetSlots = new Array<>();
        for (int i = 0; i < PetsManager.getMaxSlotsCount(); i++) {
            GameObject petSlot = sceneData.root.getChildByName("rpet" + (i + 1), true);
            if (petSlot != null) {
                rightPetSlots.add(petSlot);
            }
        }
    }

    /**
     * Removing from fighterIdMap first means a second death report for the same id is logged and
     * ignored.
     */
    public void onFighterDeath(LiveFighter diedLiveFighter) {
        if (diedLiveFighter == null || diedLiveFighter.getId() == null) {
            log.error("Can't remove fighter from world: null fighter");
            return;
        }
        LiveFighterEntity removed = fighterIdMap.remove(diedLiveFighter.getId());
        if (removed == null) {
            log.error("removed fighter not found in world: {}", diedLiveFighter.getId());
            return;
        }
        handleDeath(removed);
    }

    /**
     * The position is read before the entity can be freed, because the bone drop effect is spawned
     * after it is returned to the pool.
     */
    private void handleDeath(LiveFighterEntity live) {
        float x = live.getPosition().x;
        float y = live.getPosition().y;
        LiveFighter liveFighter = live.getLiveFighter();
        if (liveFighter == null) {
            fighters.removeValue(live, true);
            clearFighterData(live);
            return;
        }

        // Only a fighter with no hp left counts as killed by damage; other removals skip the death
        // animation and the bone drop.
        boolean deathThroughDamage = liveFighter.getCurrHp() <= 0f;

        String dieAnim = liveFighter.getDieAnimOverride();
        // With a death override animation that exists on the entity, the fighter flips facing,
        // plays it, and stays in the fighters list with its LiveFighter cleared and a 3-second
        // lifetime. updateFighters then frees it when the lifetime runs out, and movement skips it
        // because the fighter is null.
        if (deathThroughDamage && dieAnim != null && live.findAnimation(dieAnim) != null) {
            TransformComponent tc = live.getTransformComponent();
            tc.scale.x = -tc.scale.x;
            live.playAnimation(dieAnim);
            liveFighter.hitFlashTimer = 0f;

            GameObject gameObject = live.getGameObject();
            if (gameObject != null) {
                gameObjectUidFighterMap.remove(gameObject.uuid);
            }

            live.setLiveFighter(null);
            float lifeTime = 3f;
            live.getLifeTimeComponent().setDuration(lifeTime);
            return;
        }

        // Without a death animation the entity is removed and pooled at once.
        fighters.removeValue(live, true);
        clearFighterData(live);

        if (deathThroughDamage) {
            LiveFightParticleEntity parEnt = spawnVfxEntity("vfx-BoneFlyout-longDrop", 2f);
            parEnt.setScale(60f);
            parEnt.setPosition(x, y);
        }
    }

    /**
     * Only pet dealers react to a windup: a jump curve toward the target is set up over the
     * attack's duration, and smoke appears at the pet's starting position.
     */
    public void onMeleeWindup(Attack attack) {
        LiveFighter dealer = attack.getSource();
        LiveFighterEntity dealerEntity = getFighterEntity(dealer);
        if (dealerEntity == null) return;
        LiveFighterEntity targetEntity = getFighterEntity(attack.getTarget());
        if (targetEntity == null) return;

        if (dealerEntity instanceof LiveFighterPetEntity) {
            LiveFighterPetEntity petDealer = (LiveFighterPetEntity) dealerEntity;
            PetItemData itemData = PetsManager.getItemData(dealer.getCharSkin());
            PetItemData.MeleeAttackType attackType;
            PetItemData.MeleeMoveType moveType;
            // Pets with no item data for their skin bite and run.
            if (itemData == null) {
                // fallback:
                attackType = PetItemData.MeleeAttackType.ATTACK_BITE;
                moveType = PetItemData.MeleeMoveType.RUN;
            } else {
                attackType = itemData.getMeleeAttackType();
                moveType = itemData.getMeleeMoveType();
            }
            petDealer.setupJumpCurve(dealerEntity, targetEntity, moveType, attackType, attack.getDuration());

            spawnPetSmoke(dealerEntity.getPosition());
        }
    }

    /**
     * Alpha 0 is the fighter's own side slot and 1 the opposite slot. Example: left slot x -300,
     * right x 300, alpha 0.25 from the left gives -150, and from the right gives 150. The returned
     * vector is the shared static one.
     */
    public Vector2 getPositionAtAlpha(float alpha, boolean isLeft) {
        Vector2 right = rightSlot.getTransformComponent().worldPosition;
        Vector2 left = leftSlot.getTransformComponent().worldPosition;
        Vector2 vector2;
        if (isLeft) {
            vector2 = AFightingWorld.tempPosition.set(left).lerp(right, alpha);
        } else {
            vector2 = AFightingWorld.tempPosition.set(right).lerp(left, alpha);
        }
        return vector2;
    }

    /**
     * Places a tactical effect at a point between the two sides; particles get a 3-second life and
     * the tactical scale, and spines face the caller's side.
     */
    public void playPositionalEffect(LiveFighter thisSide, TacticalEffectData tacticalEffectData) {
        Vector2 pos = getPositionAtAlpha(tacticalEffectData.getAlpha(), thisSide.isLeft());
        String effectName = tacticalEffectData.getEffect();
        if (effectName == null) return;

        TacticalEffectData.FxType fxType = tacticalEffectData.getFxType();
        switch (fxType) {
            case VFX: {
                LiveFightParticleEntity particle = spawnTacticalVfxEntity(effectName, 3f);
                if (particle != null) {
                    particle.setPosition(pos.x, pos.y);
                    particle.setScale(TACTICAL_VFX_SCALE);
                }
                break;
            }
            case SPINE: {
                LiveFightTacticalSpineEntity spine = spawnSpineEntity();
                spine.setAnimation(effectName);
                spine.setPosition(pos.x, pos.y);
                setOrientation(spine.getTransformComponent(), thisSide.isLeft());
                break;
            }
        }
    }

    /**
     * Requires effect data with a name and entities for both fighters. Particles always appear on
     * the target and follow it. A spine with a nonzero alpha takes x from the side interpolation
     * and y from the target and stays put; with alpha 0 it sits on the target and follows it.
     */
    public void playTargetedEffect(LiveFighter source, LiveFighter target, TacticalEffectData tacticalEffectData) {
        if (tacticalEffectData == null || tacticalEffectData.getEffect() == null) {
            log.info("Missing effect");
            return;
        }
        LiveFighterEntity sourceEntity = getFighterEntity(source);
        LiveFighterEntity targetEntity = getFighterEntity(target);
        if (sourceEntity == null || targetEntity == null) return;

        TacticalEffectData.FxType fxType = tacticalEffectData.getFxType();
        float alpha = tacticalEffectData.getAlpha();
        Vector2 pos = getPositionAtAlpha(alpha, source.isLeft());

        switch (fxType) {
            case VFX: {
                LiveFightParticleEntity particle = spawnTacticalVfxEntity(tacticalEffectData.getEffect(), 3f);
                if (particle != null) {
                    particle.setPosition(targetEntity.getPosition().x, targetEntity.getPosition().y);
                    particle.getAttachComponent().attach(targetEntity);
                    particle.setScale(TACTICAL_VFX_SCALE);
                }
                break;
            }
            case SPINE: {
                LiveFightTacticalSpineEntity spine = spawnSpineEntity();
                spine.setAnimation(tacticalEffectData.getEffect());
                if (alpha != 0f) {
                    spine.setPosition(pos.x, targetEntity.getPosition().y);
                } else {
                    spine.setPosition(targetEntity.getPosition().x, targetEntity.getPosition().y);
                    spine.getAttachComponent().attach(targetEntity);
                }
                setOrientation(spine.getTransformComponent(), source.isLeft());
                break;
            }
        }
    }
}
