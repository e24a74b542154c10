/*
 * Base class for things placed in a mission world: it owns a GameObject copied from a prefab and
 * registers itself in the world's entity list. Every update applies a simple physics offset on top
 * of the logical position (a z hop under gravity, plus x/y pushes that die out) and writes the
 * result into the transform. Removal is deferred: markForRemoval only sets a flag, and the next
 * update detaches the object and reports the removal to the world.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.worlds.AMissionWorld;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public abstract class MissionWorldEntity {

    protected Vector2 position = new Vector2();

    /**
     * x/y hold a decaying push; z is height above the ground and is added to the drawn y.
     */
    protected Vector3 positionalOffset = new Vector3(); // z = parabolic offset
    protected Vector3 positionalOffsetVelocity = new Vector3(); // z = parabolic velocity
    private Vector3 tmpVec3 = new Vector3();

    protected Vector2 tmp = new Vector2();

    private boolean terminationFlag = false;


    protected boolean canBeTerminated = true;

    protected GameObject go;
    protected final AMissionWorld missionWorld;
    protected TransformComponent transformComponent;

    public GameObject getGo() {
        return go;
    }

    public MissionWorldEntity(AMissionWorld missionWorld, boolean useWorldContainer, String prefabNameOverride) {
        // The prefab override, when non-null, takes precedence over the subclass's getPrefabName.
        go = buildGo(prefabNameOverride == null ? getPrefabName() : prefabNameOverride);
        this.missionWorld = missionWorld;
        Scene scene = missionWorld.getScene();
        // Only with useWorldContainer is the object parented under the scene root's "container"
        // child; otherwise the caller must attach it.
        if (useWorldContainer) {
            GameObject container = scene.root.getChildByName("container", false);
            container.addGameObject(go);
        }
        transformComponent = go.getComponent(TransformComponent.class);
        missionWorld.getEntities().add(this);
    }

    public Vector2 getPosition() {
        return position;
    }

    public Vector3 getPositionalOffset() {
        return positionalOffset;
    }

    public Vector3 getPositionalOffsetVelocity() {
        return positionalOffsetVelocity;
    }

    public boolean isCanBeTerminated() {
        return canBeTerminated;
    }

    public void setCanBeTerminated(boolean canBeTerminated) {
        this.canBeTerminated = canBeTerminated;
    }

    protected GameObject buildGo(String prefabName) {
        Prefab prefab = API.get(Resources.class).getAssetOrLoadSync(prefabName, GameAssetType.PREFAB).getResource();
        return MiscUtils.copyPrefab(prefab);
    }

    protected abstract String getPrefabName();

    public void update(float delta) {
        // Removal happens here instead of in markForRemoval, so the entity is detached during its
        // own update, and this frame's physics and transform work is skipped.
        if (terminationFlag) {
            go.getParent().removeObject(go);

            missionWorld.reportRemoved(this);

            return;
        }

        // Gravity acts only while airborne: a hop starting with z velocity 700 at z 0 first rises,
        // then loses 10000 per second each frame until it lands.
        if(positionalOffset.z > 0) {
            positionalOffsetVelocity.z -= 10000 * delta; //gravity force
        }

        tmpVec3.set(positionalOffsetVelocity);
        positionalOffset.add(tmpVec3.scl(delta));

        // Landing clamps the height to the ground and cancels vertical velocity, so entities never
        // sink below zero.
        if(positionalOffset.z <= 0) {
            positionalOffsetVelocity.z = 0;
            positionalOffset.z = 0;
        }

        // Each frame multiplies the x/y offset and velocity by 0.9, so a push fades over
        // successive frames.
        positionalOffset.x *= 0.9f;
        positionalOffset.y *= 0.9f;
        positionalOffsetVelocity.x *= 0.9f;
        positionalOffsetVelocity.y *= 0.9f;

        Vector2 viewportPosition = missionWorld.getViewportPosition();
        Vector2 viewportSize = missionWorld.getViewportSize();
        // Snaps the camera x down to a whole multiple of the viewport width; with x 2500 and width
        // 1000 this gives 2000, so entities shift by full screens.
        float calculatedViewportX = viewportPosition.x - viewportPosition.x % viewportSize.x;

        transformComponent.position.x = position.x - calculatedViewportX;
        transformComponent.position.y = position.y;

        transformComponent.position.x += positionalOffset.x;
        transformComponent.position.y += positionalOffset.y + positionalOffset.z;
    }

    public Vector2 getUIPosition() {
        // Writes into the shared MiscUtils.vec, so the returned vector is overwritten by the next
        // call that uses it.
        getUIPosition(MiscUtils.vec, missionWorld.getEffectLayer());
        return MiscUtils.vec;
    }

    public void getUIPosition(Vector2 out) {
        getUIPosition(out, missionWorld.getEffectLayer());
    }

    public void getUIPosition(Vector2 out, Actor stage) {
        out.setZero();

        // Uses the transform's world position, converted into the given actor's local coordinates.
        out.set(go.getComponent(TransformComponent.class).worldPosition);
        stage.stageToLocalCoordinates(out);
    }

    public void markForRemoval() {
        terminationFlag = true;
    }
}
