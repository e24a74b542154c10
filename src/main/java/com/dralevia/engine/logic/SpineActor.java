/*
 * Wraps a Spine skeleton in a scene2d Table so it can be placed, animated and drawn in a stage.
 * Each of the setFrom methods builds a skeleton, a new AnimationState and the bounding-box
 * rectangle. act advances and applies the animation state. draw places and scales the skeleton
 * from the actor's transform, updates world transforms, moves the bone-attached actors and click
 * boxes, and renders through the injected renderer. Animation lookups go through a name cache, and
 * Spine events and animation completions are sent to runnables registered by name.
 */
package com.dralevia.engine.logic;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.CustomSkeletonRenderer;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.PressableSpineBone;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpineActor extends Table {

    private static final Logger log = LoggerFactory.getLogger(SpineActor.class);

    private SkeletonData skeletonData;
    private Skeleton skeleton;
    private AnimationStateData stateData;
    private AnimationState state;
    /**
     * draw calls this renderer directly, so setSkeletonRenderer has to run before the first draw.
     */
    private CustomSkeletonRenderer skeletonRenderer;

    /**
     * Scratch vectors reused on every frame so none are allocated per draw; tmp is overwritten in
     * turn by draw, updateAttachedActorPositions and updateClickBoxes.
     */
    private final Vector2 tmp = new Vector2();
    private final Vector2 tmp2 = new Vector2();

    /**
     * Multiplied into the actor's own scale in draw; set together with the offsets through
     * setSpineScale.
     */
    private float spineScale = 1;
    /**
     * When true, draw shifts the skeleton by the root bone position minus the lower-left corner of
     * boundBoxRect.
     */
    protected boolean adjustUsingBoundingBox = false;

    /**
     * Cleared on every skeleton load because its entries belong to the old skeleton data; it also
     * stores null for unknown names, so a repeated miss skips the lookup.
     */
    private ObjectMap<String, Animation> animationCache = new ObjectMap<>();

    /**
     * Bounds of the "box" attachment's raw vertices; stays all zeros until a skeleton with a
     * usable box is loaded, and keeps old values when a later load has none.
     */
    private Rectangle boundBoxRect = new Rectangle(0, 0, 0, 0);

    /**
     * One click box per bone name; updateClickBoxes resizes and moves each one on every draw.
     */
    private final ObjectMap<String, PressableSpineBone> boneClickBoxMap;

    private float offsetX;
    private float offsetY;
    private boolean pauseAnimation;
    /**
     * Created by the first setOnAnimationComplete call, so it is null until then; the remove
     * methods check for that.
     */
    private ObjectMap<String, Runnable> animationCompleteMap;
    private AnimationState.AnimationStateAdapter animationCompleteStateAdapter;
    private final ObjectMap<String, Actor> boneAttachments;
    /**
     * Scale each attached actor had when it was attached, used as the base that the bone's world
     * scale multiplies.
     */
    private final ObjectMap<Actor, BoneAttachmentInfo> boneAttachmentInfos;
    private final ObjectMap<String, Runnable> eventRunnableMap;
    /**
     * Tracks whether animationCompleteStateAdapter is registered on the current state, so adding
     * and removing it are idempotent.
     */
    private boolean animationCompleteStateAdapterAdded = false;

    public SkeletonData getSkeletonData() {
        return skeletonData;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public AnimationState getState() {
        return state;
    }

    public SpineActor() {
        boneClickBoxMap = new ObjectMap<>();
        boneAttachments = new ObjectMap<>();
        boneAttachmentInfos = new ObjectMap<>();
        eventRunnableMap = new ObjectMap<>();
    }

    public void setSkeletonRenderer(CustomSkeletonRenderer skeletonRenderer) {
        this.skeletonRenderer = skeletonRenderer;
    }

    public Rectangle getBoundBoxRect() {
        return boundBoxRect;
    }

    /**
     * Moves eventListener from the old state to the new one so runnables registered with
     * setOnEvent keep firing after a reload; passing null only detaches it.
     */
    public void setState(AnimationState state) {
        AnimationState currentState = getState();
        if (currentState != null) {
            currentState.removeListener(eventListener);
        }
        this.state = state;
        if (state != null) {
            state.addListener(eventListener);
        }
    }

    /**
     * Sends each Spine event to the runnable registered under the event data's name; events with
     * no registered runnable are ignored.
     */
    private final AnimationState.AnimationStateAdapter eventListener = new AnimationState.AnimationStateAdapter() {
        @Override
        public void event(AnimationState.TrackEntry entry, Event event) {
            super.event(entry, event);
            String name = event.getData().getName();
            if (eventRunnableMap.containsKey(name)) {
                Runnable runnable = eventRunnableMap.get(name);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    };

    public SpineActor(String skeletonName) {
        this();

        setFrom(skeletonName);
    }

    /**
     * Loads a skeleton asset by identifier, loading it synchronously if needed; when the asset is
     * missing it logs and returns, leaving the previous skeleton and state in place, though the
     * cache and the completion adapter are already cleared.
     */
    public void setFromAssetRepository(String identifier) {
        // Detaches the completion adapter from the outgoing state and resets its flag, so the next
        // setOnAnimationComplete registers it on the new state.
        removeAnimationCompleteStateAdapter();

        animationCache.clear();

        GameAsset asset = API.get(Resources.class).getAssetOrLoadSync(identifier, GameAssetType.SKELETON);

        if (asset == null) {
            log.error("Could not find asset: {}", identifier);
            return;
        }

        skeletonData = (SkeletonData) asset.getResource();

        skeleton = new Skeleton(skeletonData);

        stateData = new AnimationStateData(skeletonData);

        setState(new AnimationState(stateData));
        // Expects a bounding box attachment named "box" in slot "box"; any failure, such as a
        // missing attachment or one of another type, is caught, and boundBoxRect keeps its
        // previous value.
        try {
            calculateSize((BoundingBoxAttachment) skeleton.getAttachment("box", "box"));
        } catch (Exception e) {
            // No usable bounding box attachment
        }
    }

    /**
     * Same load as the single-argument version, with the asset picked by a sub-identifier as well.
     */
    public void setFromAssetRepository(String identifier, String subIdentifier) {
        animationCache.clear();

        GameAsset asset = API.get(Resources.class).getAssetOrLoadSync(identifier, GameAssetType.SKELETON, subIdentifier);

        if (asset == null) {
            log.error("Could not find asset: {}", identifier);
            return;
        }

        skeletonData = (SkeletonData) asset.getResource();

        skeleton = new Skeleton(skeletonData);

        stateData = new AnimationStateData(skeletonData);

        setState(new AnimationState(stateData));
        try {
            calculateSize((BoundingBoxAttachment) skeleton.getAttachment("box", "box"));
        } catch (Exception e) {
            // No usable bounding box attachment
        }
    }

    /**
     * Builds from skeleton data held by Resources under the given name, with the same state and
     * box setup as the asset loaders.
     */
    public void setFrom(String skeletonName) {
        animationCache.clear();

        skeletonData = API.get(Resources.class).getSkeletonData(skeletonName);

        skeleton = new Skeleton(skeletonData);

        stateData = new AnimationStateData(skeletonData);

        setState(new AnimationState(stateData));
        try {
            calculateSize((BoundingBoxAttachment) skeleton.getAttachment("box", "box"));
        } catch (Exception e) {
            // No usable bounding box attachment
        }
    }

    /**
     * Adopts the given Skeleton instance rather than creating one, so pose changes made through it
     * are shared with the caller; only the animation state is new.
     */
    public void setFromData(Skeleton skeletonData) {
        animationCache.clear();
        this.skeleton = skeletonData;
        this.skeletonData = skeleton.getData();

        stateData = new AnimationStateData(this.skeletonData);
        setState(new AnimationState(stateData));
        try {
            calculateSize((BoundingBoxAttachment) skeleton.getAttachment("box", "box"));
        } catch (Exception e) {
            // No usable bounding box attachment
        }
    }

    /**
     * Reduces the x,y pairs of the attachment's own vertices to an axis-aligned rectangle; for
     * example (-10,0), (30,0), (30,50), (-10,50) give x -10, y 0, width 40, height 50.
     */
    private void calculateSize(BoundingBoxAttachment boundingBoxAttachment) {
        float[] worldVertices = boundingBoxAttachment.getVertices();

        // Min starts at the largest float and max at the most negative, so the first vertex sets
        // all four.
        float cMinX = Float.MAX_VALUE;
        float cMaxX = -Float.MAX_VALUE;
        float cMinY = Float.MAX_VALUE;
        float cMaxY = -Float.MAX_VALUE;
        for (int i = 0; i < worldVertices.length; i += 2) {
            float wx = worldVertices[i];
            float wy = worldVertices[i + 1];

            cMinX = Math.min(cMinX, wx);
            cMinY = Math.min(cMinY, wy);
            cMaxX = Math.max(cMaxX, wx);
            cMaxY = Math.max(cMaxY, wy);
        }

        boundBoxRect.set(cMinX, cMinY, cMaxX - cMinX, cMaxY - cMinY);
    }

    /**
     * Name-based plays loop by default, while the Animation-based overloads below default to not
     * looping.
     */
    public void playAnimation(String name) {
        playAnimation(name, true);
    }


    public void playAnimation(int track, Animation animation) {
        playAnimation(track, animation, false);
    }

    public void playAnimation(Animation animation) {
        playAnimation(animation, false);
    }

    public void playAnimation(Animation animation, boolean loop) {
        playAnimation(0, animation, loop);
    }

    /**
     * Replaces whatever is playing on the track right away.
     */
    public void playAnimation(int track, Animation animation, boolean loop) {
        state.setAnimation(track, animation, loop);
    }

    /**
     * Names the skeleton lacks make findAnimation return null and are ignored.
     */
    public void playAnimation(String name, boolean loop) {
        Animation animation = findAnimation(name);
        if (animation == null) return;
        state.setAnimation(0, animation, loop);
    }

    public void playAnimation(int track, String name) {
        playAnimation(track, name, false);
    }

    public void playAnimation(int track, String name, boolean loop) {
        Animation animation = findAnimation(name);
        if (animation == null) return;
        state.setAnimation(track, animation, loop);
    }

    /**
     * Queues the animation on track 0 behind whatever is already set there.
     */
    public void addAnimation(String name, boolean loop) {
        Animation animation = findAnimation(name);
        if (animation == null) return;
        state.addAnimation(0, animation, loop, 0);
    }

    public void addAnimation(String name, boolean loop, float delay) {
        Animation animation = findAnimation(name);
        if (animation == null) return;
        state.addAnimation(0, animation, loop, delay);
    }

    /**
     * Pausing only gates act, so draw keeps rendering the frozen pose.
     */
    public void pauseAnimation() {
        pauseAnimation = true;
    }

    public void unpauseAnimation() {
        pauseAnimation = false;
    }

    public void setAnimationPaused(boolean value) {
        if (value) {
            pauseAnimation();
        } else {
            unpauseAnimation();
        }
    }

    @Override
    public void act(float delta) {
        // Returning before super.act also stops scene2d actions on this table and its children
        // while paused.
        if (pauseAnimation) return;
        super.act(delta);
        // state is null until a skeleton is loaded or after setState(null).
        if (state == null) return;
        // update advances track times and apply poses the bones; world transforms are computed
        // later in draw.
        state.update(delta);
        state.apply(skeleton);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (skeleton == null) return;
        tmp.set(getX(), getY());

        // Example: root bone at (0,0) and box corner at (-10,5) give a shift of (10,-5), so at
        // scale 1 the box's lower-left corner lands on the actor's x,y.
        if (adjustUsingBoundingBox) {
            tmp2.set(skeleton.getRootBone().getX(), skeleton.getRootBone().getY());

            tmp2.sub(boundBoxRect.x, boundBoxRect.y);

            tmp.add(tmp2);
        }

        skeleton.setPosition(tmp.x + offsetX, tmp.y + offsetY);
        // Example: actor scale 2 with spineScale 0.5 draws the skeleton at its native size.
        skeleton.setScale(getScaleX() * spineScale, getScaleY() * spineScale);

        // Fading the actor or any parent fades the skeleton too.
        skeleton.getColor().a = getColor().a * parentAlpha;

        // Must run after the position and scale are set and before the followers below read bone
        // world values.
        skeleton.updateWorldTransform();
        updateAttachedActorPositions();
        updateClickBoxes();

        // The skeleton is drawn first so super.draw paints the children, the attached actors and
        // click boxes, over it.
        skeletonRenderer.draw(batch, skeleton);

        super.draw(batch, parentAlpha);
    }

    /**
     * Moves, rotates and scales each attached actor to follow its bone.
     */
    private void updateAttachedActorPositions () {
        ObjectMap.Entries<String, Actor> entries = boneAttachments.iterator();
        while (entries.hasNext) {
            ObjectMap.Entry<String, Actor> entry = entries.next();

            Bone bone = skeleton.findBone(entry.key);
            Actor actor = entry.value;

            // The actor stays in the map, so a skeleton loaded later that has this bone shows it
            // again.
            if (bone == null) {
                // Hide the attached elements.
                actor.setVisible(false);
                continue;
            }

            // Follows the bone's active flag.
            actor.setVisible(bone.isActive());

            tmp.set(bone.getWorldX(), bone.getWorldY());

            // The skeleton was placed from this table's getX/getY, so bone world coordinates are
            // in its parent's space; converting through the attached actor's parent, this table,
            // gives local coordinates.
            actor.getParent().parentToLocalCoordinates(tmp);
            actor.setPosition(tmp.x, tmp.y, Align.center);

            actor.setRotation(bone.getWorldRotationX());

            applyBoneScaleToActor(actor, bone);
        }
    }

    /**
     * Any scale set on the actor after attaching is overwritten each frame; example: attached at
     * 0.5 on a bone with world scale 2 gives 1.
     */
    private void applyBoneScaleToActor(Actor trailActor, Bone bone) {
        if (trailActor == null || bone == null) return;

        final BoneAttachmentInfo info = boneAttachmentInfos.get(trailActor);
        if (info == null) return;
        final float boneScaleX = bone.getWorldScaleX();
        final float boneScaleY = bone.getWorldScaleY();

        trailActor.setScale(info.localScaleX * boneScaleX, info.localScaleY * boneScaleY);
    }

    /**
     * Sizes each click box from its bound region and centres it on its bone every draw.
     */
    private void updateClickBoxes() {
        ObjectMap.Entries<String, PressableSpineBone> entries = boneClickBoxMap.iterator();
        while (entries.hasNext) {
            ObjectMap.Entry<String, PressableSpineBone> entry = entries.next();

            String boneName = entry.key;
            Bone bone = skeleton.findBone(boneName);
            // Bones missing from the current skeleton are skipped, and their boxes stay where they
            // were.
            if (bone == null) continue;

            PressableSpineBone clickBox = entry.value;
            RegionAttachment boundRegion = clickBox.getBoundRegion();

            // A click box without a bound region is left unchanged.
            if (boundRegion != null) {
                final float width =  boundRegion.getWidth();
                final float height = boundRegion.getHeight();
                // Absolute scales keep mirrored regions from giving negative sizes; a 40-wide
                // region with scaleX -1.5 gives width 60.
                clickBox.setSize(width * Math.abs(boundRegion.getScaleX()), height * Math.abs(boundRegion.getScaleY()));

                tmp.set(bone.getWorldX(), bone.getWorldY());

                clickBox.getParent().parentToLocalCoordinates(tmp);
                clickBox.setPosition(tmp.x, tmp.y, Align.center);
                // Copies the widget's scale onto the bone, so scaling the click box scales that
                // bone's pose from the next world transform update.
                bone.setScale(clickBox.getScaleX(), clickBox.getScaleY());
            }
        }
    }

    /**
     * Takes every attached actor out of this table and drops its stored scale along with the
     * mapping.
     */
    public void clearBoneAttachments () {
        ObjectMap.Values<Actor> values = boneAttachments.values();
        Iterator<Actor> iterator = values.iterator();

        while (iterator.hasNext()) {
            Actor next = iterator.next();
            next.remove();
            boneAttachmentInfos.remove(next);
        }

        boneAttachments.clear();
    }

    /**
     * Bones keep whatever scale was last copied onto them from their click boxes.
     */
    public void clearPressableBones() {
        ObjectMap.Values<PressableSpineBone> values = boneClickBoxMap.values();
        Iterator<PressableSpineBone> iterator = values.iterator();

        while (iterator.hasNext()) {
            PressableSpineBone next = iterator.next();

            next.remove();
        }

        boneClickBoxMap.clear();
    }

    /**
     * Offsets are added after the bounding-box shift and are not scaled.
     */
    public void setSpineScale(float spineScale, float xOffset, float yOffset) {
        this.spineScale = spineScale;
        this.offsetX = xOffset;
        this.offsetY = yOffset;
    }

    /**
     * Needs a loaded skeleton, since a cache miss reads the current skeleton's data.
     */
    public Animation findAnimation(String name) {
        if (!animationCache.containsKey(name)) {
            Animation animation = getSkeleton().getData().findAnimation(name);
            animationCache.put(name, animation);
        }

        return animationCache.get(name);
    }

    public void attachActorToBone(String boneName, Actor actor) {
        boneAttachments.put(boneName, actor);
        // The scale is captured before addActor and is later multiplied by the bone's world scale.
        boneAttachmentInfos.put(actor, new BoneAttachmentInfo(actor.getScaleX(), actor.getScaleY()));
        addActor(actor);
    }

    public void detachActorFromBone(String boneName) {
        if (!boneAttachments.containsKey(boneName)) return;
        Actor removedActor = boneAttachments.remove(boneName);
        if (removedActor != null) {
            boneAttachmentInfos.remove(removedActor);
            removedActor.remove();
        }
    }

    public PressableTable makeBonePressable(String boneName) {
        return makeBonePressable(boneName, null);
    }

    /**
     * Returns null when the bone is not found; otherwise the new box is also tracked so each draw
     * fits it to the bone.
     */
    public PressableTable makeBonePressable(String boneName, Runnable onPress) {
        Bone bone = skeleton.findBone(boneName);
        if (bone == null) return null;

        PressableSpineBone clickBox = new PressableSpineBone(bone);
        clickBox.setOnClick(onPress);
        addActor(clickBox);
        // Sent to the back of the children, so attached actors draw over it and are hit-tested
        // before it.
        clickBox.toBack();

        boneClickBoxMap.put(boneName, clickBox);
        return clickBox;
    }

    /**
     * Null callbacks are ignored, and each animation name holds one runnable, so a later call
     * replaces it; the adapter is registered on the current state if it isn't already.
     */
    public void setOnAnimationComplete(String animationName, Runnable onDone) {
        if (onDone == null) {
            return;
        }
        if (animationCompleteMap == null) {
            animationCompleteMap = new ObjectMap<>();
            initAnimationCompleteStateAdapter();
        }
        if (!animationCompleteStateAdapterAdded) {
            addAnimationCompleteStateAdapter();
        }

        animationCompleteMap.put(animationName, onDone);
    }

    public void setOnEvent(String name, Runnable runnable) {
        if (runnable == null) return;
        eventRunnableMap.put(name, runnable);
    }

    /**
     * Unregisters the adapter once the last callback is gone but keeps the map, so a new callback
     * only re-registers it.
     */
    public void removeOnAnimationComplete(String animationName) {
        if (animationCompleteMap == null) return;
        animationCompleteMap.remove(animationName);
        if (animationCompleteMap.size == 0) {
            removeAnimationCompleteStateAdapter();
        }
    }

    public void removeAllOnAnimationComplete() {
        if (animationCompleteMap == null) return;
        animationCompleteMap.clear();
        removeAnimationCompleteStateAdapter();
    }

    private void initAnimationCompleteStateAdapter() {
        animationCompleteStateAdapter = new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                String name = entry.getAnimation().getName();
                if (animationCompleteMap.containsKey(name)) {
                    animationCompleteMap.get(name).run();
                }
            }
        };
    }

    /**
     * Relies on getState being non-null whenever the flag is set.
     */
    public void removeAnimationCompleteStateAdapter() {
        if (!animationCompleteStateAdapterAdded) return;
        getState().removeListener(animationCompleteStateAdapter);
        animationCompleteStateAdapterAdded = false;
    }

    public void addAnimationCompleteStateAdapter() {
        if (animationCompleteStateAdapterAdded) return;
        getState().addListener(animationCompleteStateAdapter);
        animationCompleteStateAdapterAdded = true;
    }

    private static class BoneAttachmentInfo {

        private final float localScaleX;
        private final float localScaleY;

        private BoneAttachmentInfo(float localScaleX, float localScaleY) {
            this.localScaleX = localScaleX;
            this.localScaleY = localScaleY;
        }
    }
}
