/*
 * Builds projectile configs for a shot from one fighter entity at another. obtainConfig takes a
 * config from a named bookkeeping pool and finds the shooter's projectile id, either from a
 * character's gun or from a pet's item data. It looks up gun data for that id, falling back to the
 * repository default, and then fills in the source, target and duration. Last, it adds a random
 * offset scaled by the gun's accuracy. When the shot is done, callers return the config through
 * free.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.zombieoutpost.data.fight.GunData;
import com.dralevia.zombieoutpost.data.fight.GunsRepository;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.realtimefight.Attack;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class ProjectileGenerator {

    private final PoolWithBookkeeping<ProjectileConfig> projectilePool = new PoolWithBookkeeping<ProjectileConfig>("lf-projectile-configs") {
        @Override
        protected ProjectileConfig newObject() {
            return new ProjectileConfig();
        }
    };


    public ProjectileConfig obtainConfig(LiveFighterEntity shooterEntity, LiveFighterEntity targetEntity, Attack attack) {
        shooterEntity.getPosition();
        Vector2 targetPos = targetEntity.getPosition();

        ProjectileConfig config = projectilePool.obtain();

        String projectileId = getProjectileId(shooterEntity);
        GunData gunData = getGunData(projectileId);
        config.setGunData(gunData);
        config.setTargetPositionRef(targetPos);
        Bone gunPositionBone = shooterEntity.getGunPositionBone();
        // A shooter without a gun bone leaves the source vector as it already was.
        if (gunPositionBone != null) {
            config.getSource().set(gunPositionBone.getWorldX(), gunPositionBone.getWorldY());
        }
        config.setDuration(attack.getDuration());

        // Lower accuracy means wider scatter: an accuracy of 1 or more gives a factor of 0 and no
        // scatter, while an accuracy of 0.7 gives 0.3, so the offset falls somewhere in [-30, 30].
        float accuracyBasedOffsetFactor = MathUtils.clamp(1f - gunData.getAccuracy(), 0f, 1f);
        float offset = MathUtils.random(-accuracyBasedOffsetFactor, accuracyBasedOffsetFactor) *
                100f;

        // The one random value is added to both axes, starting from the config's current offsets.
        // With the default offsets of 0 and 80, an offset of 20 yields 20 and 100.
        float targetOffsetX = config.getTargetOffsetX() + offset;
        float targetOffsetY = config.getTargetOffsetY() + offset;
        config.setTargetOffsetX(targetOffsetX);
        config.setTargetOffsetY(targetOffsetY);

        return config;
    }

    /**
     * Returns null for a character entity with no LiveFighter, for a pet with no id or no item
     * data, and for any other entity type; getGunData maps null to the default gun.
     */
    private String getProjectileId(LiveFighterEntity shooterEntity) {
        if (shooterEntity instanceof LiveFighterCharacterEntity) {
            LiveFighter liveFighter = shooterEntity.getLiveFighter();
            if (liveFighter == null) {
                return null;
            }
            return liveFighter.getGunData().getId();
        }
        if (shooterEntity instanceof LiveFighterPetEntity) {
            String petId = ((LiveFighterPetEntity) shooterEntity).getPetId();
            if (petId == null) {
                return null;
            }
            PetItemData itemData = PetsManager.getItemData(petId);

            return itemData != null ? itemData.getProjectileId() : null;
        }

        return null;
    }

    /**
     * A null id and an id the repository does not know both resolve to
     * gunsRepository.getDefault().
     */
    private GunData getGunData(String projectileId) {
        GunsRepository gunsRepository = GameData.get().getGunsRepository();
        if (projectileId == null) {
            return gunsRepository.getDefault();
        } else {
            GunData projectileData = gunsRepository.getProjectileData(projectileId);
            return projectileData == null ? gunsRepository.getDefault() : projectileData;
        }
    }

    /**
     * Hands the config back to the pool; the caller should not keep using it afterwards.
     */
    public void free(ProjectileConfig config) {
        projectilePool.free(config);
    }
}
