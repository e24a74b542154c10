/*
 * Projectile entity that flies from a source to a possibly moving target along a quadratic Bézier
 * arc, then plays an impact and waits out an explosion timer. applyConfig must run before update,
 * because it fixes the start point, the raised control point and the flight time, and sets up the
 * sprite and the bullet effect. Each update moves the entity along the curve by elapsed time and
 * turns the vfx toward the direction of travel. Once the flight time is used up, explode switches
 * to the impact effect, and from then on update only counts explosion time until finishedExploding
 * reports true.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.fight.GunData;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.ParticleComponent;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.Getter;
import lombok.Setter;

public class LiveFightProjectileEntity extends LiveFightWorldEntity {

    private static final Logger log = LoggerFactory.getLogger(LiveFightProjectileEntity.class);

    /**
     * Distance range over which the curve grows to its full peak.
     */
    private static final float FULL_PEAK_DISTANCE = 500f;

    /**
     * Offset added to the distance before normalizing, so short shots fly flatter.
     */
    private static final float PEAK_LEFT_OFFSET = -200f;

    /**
     * Prefab children looked up by name once; the first holds the flight or impact effect, the
     * second the optional sprite.
     */
    private final GameObject vfxContainer;
    private final GameObject spriteContainer;

    @Getter
    private float timeFlying;

    @Getter
    private float flyDuration;

    @Getter
    private float explosionTimer;

    @Getter
    private float explosionDuration;

    @Getter
    @Setter
    private ParticleEffectInstance bulletEffect;

    @Getter
    @Setter
    private ParticleEffectInstance impactEffect;

    @Getter
    private ProjectileConfig config;

    private boolean exploding;
    /**
     * Keeps the same vector the config returns and reads it again on every update, so changes to
     * it move the end of the arc.
     */
    private Vector2 targetPos;
    private final Vector2 startPos = new Vector2();
    private final Vector2 peakPos = new Vector2();
    /**
     * p1 receives the Bézier result and t2 holds the previous position; both are reused on every
     * update instead of being allocated.
     */
    private final Vector2 p1 = new Vector2();
    private final Vector2 t2 = new Vector2();
    /**
     * Target position plus the config's X and Y offsets, used as the end of the curve.
     */
    private final Vector2 targetWithOffset = new Vector2();

    public LiveFightProjectileEntity() {
        // init prefab
        Resources resources = API.get(Resources.class);
        GameAsset assetOrLoadSync = resources.getAssetOrLoadSync("projectile", GameAssetType.PREFAB);
        Prefab prefab = (Prefab) assetOrLoadSync.getResource();
        gameObject = MiscUtils.copyPrefab(prefab);

        vfxContainer = gameObject.getChildByName("vfx", false);
        spriteContainer = gameObject.getChildByName("sprite", false);
        setLayer(RenderLayer.Misc);
    }

    @Override
    public void reset() {
        super.reset();
        // The layer is reset through the override, so the child containers follow.
        setLayer(RenderLayer.Misc);
        config = null;
        bulletEffect = null;
        impactEffect = null;
        exploding = false;
        timeFlying = 0f;
        explosionDuration = 0f;
        explosionTimer = 0f;
    }

    @Override
    public void setLayer(RenderLayer layer) {
        // Children get the same layer so the vfx and the sprite draw together with the body.
        super.setLayer(layer);
        setLayer(vfxContainer, layer);
        setLayer(spriteContainer, layer);
    }

    public void applyConfig(ProjectileConfig config) {
        this.config = config;

        GunData gunData = config.getGunData();

        Vector2 source = config.getSource();
        Vector2 targetPos = config.getTargetPositionRef();
        this.targetPos = targetPos;
        this.startPos.set(source.x, source.y);
        // The Y offset is applied here for the arc; the X offset is added only in update.
        float targetY = targetPos.y + config.getTargetOffsetY();
        // calculate center for curvature
        float midX = (startPos.x + targetPos.x) / 2f;
        float midY = (startPos.y + targetY) / 2f;
        float distance = startPos.dst(targetPos.x, targetY);
        // For example, a 450-unit shot gives (450 − 200) / 500 = 0.5, so half the gun's peak;
        // shots of 200 or less fly flat and shots of 700 or more get the full peak.
        float normalizedDistance = (distance +  PEAK_LEFT_OFFSET) / FULL_PEAK_DISTANCE;
        float peakFactor = MathUtils.clamp(normalizedDistance, 0, 1);
        float peak = gunData.getPeak() * peakFactor;
        // lifts midpoint as the control point
        float peakX = midX;
        float peakY = midY + peak;
        peakPos.set(peakX, peakY);

        // Read fly duration
        flyDuration = config.getDuration();

        // Explosion time after impact is a fixed 2 seconds for every gun.
        explosionDuration = 2f;

        // Every projectile is drawn at scale 50 whatever its config.
        setScale(50f);

        // With no sprite the sprite child is hidden, so only the bullet effect shows.
        if (gunData.getSprite() == null) {
            spriteContainer.setEditorVisible(false);
        } else {
            spriteContainer.setEditorVisible(true);
            GameAsset assetOrLoadSync = API.get(Resources.class).getAssetOrLoadSync(gunData.getSprite(), GameAssetType.SPRITE);
            SpriteRendererComponent spriteRendererComponent = spriteContainer.getComponent(SpriteRendererComponent.class);
            spriteRendererComponent.setGameAsset(assetOrLoadSync);
            // The sprite is drawn inside a square of the gun's sprite size with its aspect ratio
            // kept.
            spriteRendererComponent.shouldFixAspectRatio(true);
            float spriteSize = gunData.getSpriteSize();
            spriteRendererComponent.size.set(spriteSize, spriteSize);
        }

        // The impact effect is restarted now but shown only in explode.
        if(impactEffect != null) {
            impactEffect.restart();
        }

        if (bulletEffect != null) {
            bulletEffect.restart();
            vfxContainer.getComponent(ParticleComponent.class).setEffectRef(bulletEffect);
            vfxContainer.setEditorVisible(true);
        } else {
            // Without a bullet effect the vfx child is cleared and hidden during flight.
            vfxContainer.getComponent(ParticleComponent.class).setEffectRef(null);
            vfxContainer.setEditorVisible(false);
        }
        // Starts at the source, so the first update measures its angle from there.
        this.setPosition(startPos.x, startPos.y);
    }

    private float angle(Vector2 a, Vector2 b) {
        // Degrees counterclockwise from +X: a step straight up gives 90 and a step to the left
        // gives 180.
        return (float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
    }

    public void update(float delta) {
        // Position before this step, used to aim the vfx along the direction of motion.
        Vector2 prev = t2.set(position);
        if(exploding) {
            explosionTimer += delta;
        } else {
            // progress along the curve
            float t = MathUtils.clamp(timeFlying / flyDuration, 0, 1);

            // The end point is refreshed only while the target vector is non-zero; otherwise the
            // last end point stays in use.
            if (!targetPos.isZero()) {
                targetWithOffset.set(targetPos.x + config.getTargetOffsetX(), targetPos.y + config.getTargetOffsetY());
            }

            // t uses the time from before this frame's delta, so the first update places the
            // projectile at the start. For example, flyDuration 0.5 with timeFlying 0.25 gives t =
            // 0.5.
            Vector2 curve = curve(startPos, peakPos, targetWithOffset, t);
            vfxContainer.getTransformComponent().rotation = angle(prev, curve);

            setPosition(curve.x, curve.y);

            timeFlying += delta;

            // The position set in this frame comes from before the delta was added, so the impact
            // happens at the last point drawn.
            if(timeFlying >= flyDuration && !exploding) {
                explode();
            }
        }
    }

    private void explode() {
        // From here update only advances explosionTimer, and the position stays where the impact
        // happened.
        exploding = true;
        spriteContainer.setEditorVisible(false);
        vfxContainer.getTransformComponent().rotation = 0f;
        if(impactEffect != null) {
            // The impact effect is placed at the projectile's last position.
            impactEffect.setPosition(position.x, position.y, 0);
            vfxContainer.getComponent(ParticleComponent.class).setEffectRef(impactEffect);
            vfxContainer.setEditorVisible(true);
        } else {
            vfxContainer.getComponent(ParticleComponent.class).setEffectRef(null);
            vfxContainer.setEditorVisible(false);
        }
    }

    private Vector2 curve(Vector2 p0, Vector2 p2, Vector2 p3, float t) {
        // The result is written into the reused p1, so the returned vector is overwritten by the
        // next call.
        MiscUtils.quadraticBezier(p0, p2, p3, t, p1);
        return p1;
    }

    public boolean finishedExploding() {
        // True only after explode and after at least explosionDuration seconds of later updates,
        // for example 2 seconds.
        return exploding && explosionTimer >= explosionDuration;
    }
}
