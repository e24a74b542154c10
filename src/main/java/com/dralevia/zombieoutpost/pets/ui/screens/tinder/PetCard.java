/*
 * Drives a Spine card actor that displays one Bundle. setBundle rebuilds a composite skin from the
 * bundle's best rarity, its cluster count and each cluster's rarity. It also fills up to four
 * rarity labels and count widgets bound to bones, and embeds one pet skeleton per cluster into the
 * card's pet slots. The pet SpineActors and their SkeletonAttachments are created lazily per slot
 * index and reused across bundles, so the arrays at each index stay in step. Because the pet
 * actors live inside slot attachments rather than on the stage, act advances them by hand. Reveal
 * animations return to a looping idle through completion callbacks registered in the constructor.
 */
package com.dralevia.zombieoutpost.pets.ui.screens.tinder;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.SkeletonAttachment;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.pets.data.tinder.Cluster;
import com.dralevia.zombieoutpost.ui.GameUI;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetCard extends SpineActor {

    public static final float CARD_WIDTH = 904;
    public static final float CARD_HEIGHT = 1296;

    private static final String DEFAULT_PET_SPINE_ID = "character-pets";
    private static final String DEFAULT_PET_ANIMATION = "idle";
    private static final String FALLBACK_PET_ANIMATION = "walk";
    /**
     * Longest side, in card skeleton units, that each pet skeleton is scaled to fit by
     * rescalePetSkeletonForCardSlot.
     */
    private static final float PET_ATTACHMENT_TARGET_SIZE = 320F;
    private static final float DEFAULT_SPINE_TIME_SCALE = 1F;
    /**
     * Holds a single entry, so random() always returns it; it is used when a pet's name has no
     * matching skin.
     */
    private static final Array<String> FALLBACK_PET_SKINS = new Array<>(new String[]{"frost-grizzly"});
    /**
     * Number of pet slots, rarity labels and count widgets on the card; clusters past this index
     * get no label, count or pet skeleton.
     */
    private static final int SLOTS_SIZE = 4;
    private static final Logger log = LoggerFactory.getLogger(PetCard.class);
    /**
     * Filled once in the static initializer below.
     */
    private static final ObjectMap<DrawRarity, Long> RARITY_LONG_OBJECT_MAP = new ObjectMap<>();


    /**
     * Rebuilt from scratch on each updateCombinedSkin but always the same object, which is why
     * applyCombined clears the skeleton's skin before setting it again.
     */
    private final Skin combined = new Skin("combined");
    private final PetCardClusterRarityWidget[] clusterWidgets = new PetCardClusterRarityWidget[SLOTS_SIZE];
    private final PetCardClusterCountWidget[] countWidgets = new PetCardClusterCountWidget[SLOTS_SIZE];
    /**
     * Parallel per-slot arrays: index i holds the pet actor, the slot name it is attached to (null
     * while detached) and the attachment wrapping its skeleton, all for card slot i+1.
     */
    private final SpineActor[] petSpineAttachments = new SpineActor[SLOTS_SIZE];
    private final String[] petSpineSlotNames = new String[SLOTS_SIZE];
    private final SkeletonAttachment[] petSkeletonAttachments = new SkeletonAttachment[SLOTS_SIZE];
    /**
     * Scratch outputs for Skeleton.getBounds, reused so rescaling allocates nothing.
     */
    private final Vector2 petBoundsOffset = new Vector2();
    private final Vector2 petBoundsSize = new Vector2();
    private final FloatArray petBoundsTemp = new FloatArray();
    private Bundle bundle;
    private float spineTimeScale;

    public PetCard() {

        setFromAssetRepository("tinder-pets-card-main");
        setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        getState().setTimeScale(DEFAULT_SPINE_TIME_SCALE);
        this.spineTimeScale = DEFAULT_SPINE_TIME_SCALE;

        setSpineScale(0.9F, 460, 640);
        // Widgets are created once and bound to bones named with 1-based indices; index 0 goes to
        // pet-rarity-text-slot-1 and pet-number-1.
        for (int i = 0; i < SLOTS_SIZE; i++) {
            initRarityLabel(i);
            initCountWidget(i);
        }

        setSize(CARD_WIDTH, CARD_HEIGHT);
        // The plain reveal and every per-rarity reveal switch to the looping idle when they
        // finish, so callers of playRevealByRarityAnimation need no follow-up call.
        setOnAnimationComplete("reveal", this::playIdleAnimation);

        for (DrawRarity drawRarity : DrawRarity.CACHE) {
            setOnAnimationComplete("reveal-" + drawRarity.name().toLowerCase(Locale.ENGLISH), this::playIdleAnimation);
        }


    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Reports the value recorded at construction; nothing in this class changes it afterwards.
     */
    public float getSpineTimeScale() {
        return spineTimeScale;
    }

    private void initRarityLabel(int index) {
        PetCardClusterRarityWidget clusterRarityLabel = new PetCardClusterRarityWidget();
        clusterWidgets[index] = clusterRarityLabel;
        attachActorToBone("pet-rarity-text-slot-" + (index + 1), clusterRarityLabel);
    }

    private void initCountWidget(int index) {
        PetCardClusterCountWidget countWidget = new PetCardClusterCountWidget();
        countWidgets[index] = countWidget;
        attachActorToBone("pet-number-" + (index + 1), countWidget);
    }

    /**
     * Passing null clears the skin, labels, counts and pet skeletons.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
        updateCombinedSkin();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The pet actors are held only in slot attachments, so the stage never steps them and they
        // must be advanced here after the card itself.
        updatePetSpines(delta);
    }

    private void addBundleRaritySkin(Bundle bundle) {
        var skeletonData = getSkeleton().getData();
        // Locale.US keeps lowercasing independent of the device locale; a best rarity of EPIC
        // yields card-rarities/epic. A missing skin is logged and skipped, leaving the card
        // without that background.
        String bestCardRarity = "card-rarities/" + bundle.getBestCardRarity().name().toLowerCase(Locale.US);
        var skinData = skeletonData.findSkin(bestCardRarity);
        if (skinData == null) {
            log.error("Skin not found for card background: {}", bestCardRarity);

            return;
        }
        combined.addSkin(skinData);
    }


    private void addBundleUniquePetsCountSkin(Bundle bundle) {
        var skeletonData = getSkeleton().getData();
        int uniquePetCount = bundle.getClusters().size;
        // A bundle with 3 clusters selects card-slots/pets-3.
        String cardSlotsSkin = "card-slots/pets-" + uniquePetCount;
        var skinData = skeletonData.findSkin(cardSlotsSkin);
        if (skinData == null) {
            log.error("Skin not found for card count: {}", cardSlotsSkin);
            return;
        }
        combined.addSkin(skinData);
    }

    private void addPetsRarityBackground(Bundle bundle) {
        var skeletonData = getSkeleton().getData();

        Array<Cluster> clusters = bundle.getClusters();
        int uniquePetCount = clusters.size;

        // Unlike the label, count and pet loops, this one is not capped at SLOTS_SIZE; a missing
        // skin for any index is logged and the remaining skins are still added.
        for (int i = 0, clustersSize = uniquePetCount; i < clustersSize; i++) {
            Cluster cluster = clusters.get(i);
            var drawRarity = cluster.getRarity();
            // For 3 clusters whose first is RARE, index 0 builds
            // pet-quantity-slot/pet-quantity-slot-3/slot-1/rare.
            String skinBundleRarity = MiscUtils.append
                    (
                            "pet-quantity-slot/", // Must be in skins with folder name
                            "pet-quantity-slot-", uniquePetCount, // name of skin to attach to cards
                            "/", // folders in skins
                            "slot-", i + 1,
                            "/", // folders in skins
                            drawRarity.name().toLowerCase(Locale.US)
                    ).toString();
            var skinData = skeletonData.findSkin(skinBundleRarity);
            if (skinData == null) {
                log.error("Skin not found: {}", skinBundleRarity);
                continue;
            }
            combined.addSkin(skinData);
        }
    }

    /**
     * Order matters here: the composite skin is rebuilt and applied before pets are attached,
     * because applyCombined resets slots to the setup pose and would replace any pet attachment
     * set earlier.
     */
    public void updateCombinedSkin() {

        // Clearing first means a null bundle leaves an empty skin and hidden widgets.
        combined.clear();
        clearPetCounts();
        clearRarityLabels();

        if (bundle != null) {
            addBundleRaritySkin(bundle);
            addBundleUniquePetsCountSkin(bundle);
            addPetsRarityBackground(bundle);
            updateRarityLabels(bundle);
            updatePetCounts(bundle);
        }
        applyCombined();

        if (bundle != null) {
            updatePetsSkinData(bundle);
        }

    }

    private void updatePetCounts(Bundle bundle) {
        clearPetCounts();
        Array<Cluster> clusters = bundle.getClusters();
        int clusterCount = clusters.size;
        // At most four widgets are filled; with 6 clusters only the first 4 get counts.
        int visibleLabels = Math.min(clusterCount, SLOTS_SIZE);

        for (int i = 0; i < visibleLabels; i++) {
            var cluster = clusters.get(i);

            var widget = countWidgets[i];
            widget.setVisible(true);
            widget.setCount(cluster.getCount());
        }
    }

    private void updateRarityLabels(Bundle bundle) {
        clearRarityLabels();
        Array<Cluster> clusters = bundle.getClusters();
        int clusterCount = clusters.size;
        int visibleLabels = Math.min(clusterCount, SLOTS_SIZE);

        for (int i = 0; i < visibleLabels; i++) {
            var cluster = clusters.get(i);
            var rarity = cluster.getRarity();
            var clusterRaritySlot = clusterWidgets[i];
            clusterRaritySlot.setText(rarity.getTitle());
            clusterRaritySlot.setVisible(true);
        }
    }

    private void updatePetsSkinData(Bundle bundle) {
        // A null bundle only detaches the pets.
        if (bundle == null) {
            clearPetSpines();
            return;
        }

        var skeleton = getSkeleton();
        Array<Cluster> clusters = bundle.getClusters();
        int clusterCount = clusters.size;
        int visibleSlots = Math.min(clusterCount, SLOTS_SIZE);

        // Detaches the tracked attachments, then empties all four pet slots by name, so slots used
        // by a larger previous bundle end up empty.
        clearPetSpines();
        clearPetSlots(skeleton);

        for (int i = 0; i < visibleSlots; i++) {
            Cluster cluster = clusters.get(i);
            PetItemData petItemData = cluster.getPetItemData();
            // A cluster without item data leaves its slot empty and does not shift later clusters
            // into other slots.
            if (petItemData == null) {
                continue;
            }

            String slotName = "pet-slot-" + (i + 1);
            Slot slot = skeleton.findSlot(slotName);
            if (slot == null) {
                log.error("Slot not found for pet icon: {}", slotName);
                continue;
            }

            // Actors and attachments are reused per index, so switching bundles only swaps the
            // skin on the existing pet skeleton.
            SpineActor petSpine = obtainPetSpineActor(i);
            petSpineSlotNames[i] = slotName;
            applyPetSkin(petSpine, petItemData.getName());
            playPetIdleAnimation(petSpine);

            SkeletonAttachment attachment = petSkeletonAttachments[i];
            if (attachment == null) {
                attachment = new SkeletonAttachment(slotName + "-pet");
                petSkeletonAttachments[i] = attachment;
            }
            // The card slot renders the pet skeleton through this attachment.
            attachment.setSkeleton(petSpine.getSkeleton());
            slot.setAttachment(attachment);
        }
    }

    private void clearPetSlots(Skeleton skeleton) {
        if (skeleton == null) {
            return;
        }
        for (int slotIndex = 0; slotIndex < SLOTS_SIZE; slotIndex++) {
            int slotNumber = slotIndex + 1;
            Slot slot = skeleton.findSlot("pet-slot-" + slotNumber);
            if (slot != null) {
                slot.setAttachment(null);
            }
        }
    }

    private SpineActor obtainPetSpineActor(int index) {
        SpineActor petSpine = petSpineAttachments[index];
        if (petSpine == null) {
            petSpine = new SpineActor();
            petSpine.setFromAssetRepository(DEFAULT_PET_SPINE_ID);
            petSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            petSpineAttachments[index] = petSpine;
        }
        return petSpine;
    }

    private void applyPetSkin(SpineActor petSpine, String petName) {
        // Does nothing if the actor has no loaded skeleton data.
        if (petSpine == null || petSpine.getSkeleton() == null || petSpine.getSkeleton().getData() == null) {
            return;
        }
        Skeleton skeleton = petSpine.getSkeleton();
        SkeletonData skeletonData = skeleton.getData();
        Skin skin = skeletonData.findSkin(petName);
        if (skin == null) {
            // A pet whose name has no skin in the pet skeleton data falls back to the single
            // fallback skin; if that is missing too, the pet keeps its previous skin.
            String fallbackSkin = FALLBACK_PET_SKINS.random();
            skin = skeletonData.findSkin(fallbackSkin);
            if (skin == null) {
                log.warn("No skin found for {} and no fallback skin {}", petName, fallbackSkin);
                return;
            }
            log.warn("Skin {} not found, using fallback {}", petName, fallbackSkin);
        }
        // Scale is reset to 1 so the bounds measured in rescalePetSkeletonForCardSlot are
        // unscaled; otherwise a reused skeleton would be measured at its previous scale and the
        // new factor would be wrong.
        skeleton.setScale(1,1);
        skeleton.setSkin(skin);
        // Shows the new skin's default attachments, and applying the animation state poses them
        // before they are measured.
        skeleton.setSlotsToSetupPose();
        petSpine.getState().apply(skeleton);
        skeleton.setPosition(0, 0);
        rescalePetSkeletonForCardSlot(skeleton);
        // Recomputes world transforms so the new scale takes effect before the next draw.
        skeleton.updateWorldTransform();
    }

    /**
     * Prefers idle, then walk, looping either one; if neither exists the pet keeps its current
     * pose and a warning is logged.
     */
    private void playPetIdleAnimation(SpineActor petSpine) {
        if (petSpine == null) {
            return;
        }
        petSpine.unpauseAnimation();
        Animation animation = petSpine.findAnimation(DEFAULT_PET_ANIMATION);
        if (animation != null) {
            petSpine.playAnimation(animation, true);
            return;
        }

        animation = petSpine.findAnimation(FALLBACK_PET_ANIMATION);
        if (animation != null) {
            petSpine.playAnimation(animation, true);
            return;
        }

        log.warn("No idle or fallback animation found for pet spine {}", DEFAULT_PET_SPINE_ID);
    }

    private void rescalePetSkeletonForCardSlot(Skeleton skeleton) {
        if (skeleton == null) {
            return;
        }
        // getBounds reads world vertices, so world transforms must be current first.
        skeleton.updateWorldTransform();
        skeleton.getBounds(petBoundsOffset, petBoundsSize, petBoundsTemp);
        float width = petBoundsSize.x;
        float height = petBoundsSize.y;

        float maxExtent = Math.max(width, height);
        // A skeleton with no visible attachments measures zero and keeps scale 1 instead of
        // dividing by zero.
        if (maxExtent <= 0f) {
            return;
        }

        // Bounds of 640 by 400 give 320 / 640 = 0.5, so the longer side ends up at 320 units.
        float scale = PET_ATTACHMENT_TARGET_SIZE / maxExtent;
        skeleton.setScale(scale, scale);

    }

    /**
     * Detaches pets without discarding them: actors and attachments stay in their arrays for
     * reuse, and only the slot link, pending actions and the attachment's skeleton are dropped.
     */
    private void clearPetSpines() {
        for (int i = 0; i < petSpineAttachments.length; i++) {
            String slotName = petSpineSlotNames[i];
            if (slotName != null) {
                Slot slot = getSkeleton().findSlot(slotName);
                if (slot != null) {
                    slot.setAttachment(null);
                }
                petSpineSlotNames[i] = null;
            }

            SpineActor petSpine = petSpineAttachments[i];
            if (petSpine != null) {
                petSpine.clearActions();
            }

            SkeletonAttachment attachment = petSkeletonAttachments[i];
            if (attachment != null) {
                attachment.setSkeleton(null);
            }
        }
    }

    private void applyCombined() {
        var skeleton = getSkeleton();
        // Skeleton.setSkin returns early when given the skin it already holds, so setting null
        // first forces the rebuilt combined skin to be applied.
        skeleton.setSkin((Skin) null);
        skeleton.setSkin(combined);
        skeleton.setSlotsToSetupPose();
        // Applying the animation state poses the slots over the setup pose just set.
        getState().apply(skeleton);
    }


    public void playIdleAnimation() {
        playAnimation("idle", true);
    }

    public void playRevealEntranceAnimation() {
        playAnimation("reveal-entrance", false);
    }

    /**
     * Does nothing without a bundle. A best rarity of LEGENDARY plays reveal-legendary once, then
     * the constructor's completion callback switches to idle.
     */
    public void playRevealByRarityAnimation() {
        if (bundle == null) {
            return;
        }
        playAnimation(
                "reveal-" + bundle.getBestCardRarity().name().toLowerCase(Locale.ENGLISH),
                false
        );
    }

    /**
     * The widgets are hidden and blanked rather than removed, so they stay bound to their bones.
     */
    private void clearRarityLabels() {
        for (var clusterSlot : clusterWidgets) {
            clusterSlot.setVisible(false);
            clusterSlot.setText("");
        }
    }

    private void clearPetCounts() {
        for (PetCardClusterCountWidget countWidget : countWidgets) {
            countWidget.setVisible(false);
            countWidget.clearCount();
        }
    }

    /**
     * Advances each created pet actor and refreshes its world transform, so the attached skeleton
     * is drawn in its current animation pose; slots never filled are skipped.
     */
    private void updatePetSpines(float delta) {
        for (SpineActor petSpine : petSpineAttachments) {
            if (petSpine == null) {
                continue;
            }
            petSpine.act(delta);
            var skeleton = petSpine.getSkeleton();

            if (skeleton == null) {
                continue;
            }

            skeleton.updateWorldTransform();
        }
    }

    static {
        // Each listed rarity gets an entry: COMMON gets its own value and the others share
        // colorInteger.
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.COMMON, 0xA06C6DE0L);
        long colorInteger = 0xD3FFBAE7L;
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.RARE, colorInteger);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.EPIC, colorInteger);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.LEGENDARY, colorInteger);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.EXOTIC, colorInteger);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.OBLIVION, colorInteger);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.IMMORTAL, colorInteger);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.ETHEREAL, colorInteger);
    }
}
