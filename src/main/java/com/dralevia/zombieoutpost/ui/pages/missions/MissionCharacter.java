/*
 * Drives a Spine-animated mission fighter. It builds a layered skin from a character key and the
 * equipped gear, picks attack animations from weapon skins, and switches per-slot particle effects
 * on or off. The attack methods play overlay animations on track 1 and move the fighter toward a
 * target, knocking the target back on arrival. A Spine event listener spawns projectiles on the
 * world's effect layer when an animation fires its "bullet-fire" event, reading the weapon from
 * fightData, which setupFromMissionData stores. Idle walking keeps pushing the walk target 100
 * units further right each time movement finishes, until an explicit walkTo or runTo clears it.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData.ItemSlot;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.logic.worlds.AMissionWorld;
import com.dralevia.zombieoutpost.ui.entities.UIBulletEntity;
import com.dralevia.zombieoutpost.ui.entities.UIGrandeEntity;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.ParticleComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.vfx.ParticleEffectDescriptor;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.serialization.ExportData;

import java.util.Iterator;
import java.util.Locale;

public class MissionCharacter extends MissionFighter {

    /**
     * When true, finishedMoving extends the walk target instead of finishing. The walkTo and runTo
     * overrides reset it to false.
     */
    protected boolean idleWalking = false;

    public void setIdleWalking(boolean idleWalking) {
        this.idleWalking = idleWalking;
    }

    /**
     * shoot plays this name on track 1, and the bullet-fire listener parses it to find the
     * matching gun bone.
     */
    public String getAttackAnimation() {
        return attackAnim;
    }

    public String getSecondaryAttackAnim() {
        return secondaryAttackAnim;
    }

    /**
     * Both default to "fire-hit" and are replaced per weapon, tactical or melee skin in
     * setupFromMissionData. The fire listener takes the text after "fire-", so the primary name
     * needs that prefix followed by a suffix, or the split has no index 1.
     */
    private String attackAnim = "fire-hit";
    private String secondaryAttackAnim = "fire-hit";

    public MissionCharacter(String itemName, String characterName, AMissionWorld missionWorld, boolean enemySide) {
        // Delegates with a null faction.
        this(itemName, characterName, missionWorld, enemySide, null);
    }

    public MissionCharacter(String missionName, String characterSkin, AMissionWorld missionWorld) {
        // Shorthand that places the character on the enemy side.
        this(missionName, characterSkin, missionWorld, true);
    }

    public MissionCharacter(String missionName, String characterSkin, AMissionWorld missionWorld, boolean enemySide, String faction) {
        super(missionName, missionWorld, enemySide, faction);

        // Uniform scale of 160. The fire listener reads the sign of scale.x to tell which way the
        // character faces.
        go.getComponent(TransformComponent.class).scale.set(160, 160);

        setupSkele(characterSkin);

        // Both animations are looked up once by name from the renderer's skeleton data and reused
        // by getHit and setDizzy.
        HIT_ANIMATION = ((SkeletonData) spineRendererComponent.getGameResource().getResource()).findAnimation("gets-hit-left");
        DIZZY_ANIMATION = ((SkeletonData) spineRendererComponent.getGameResource().getResource()).findAnimation("dizzy");
    }

    protected void setupSkele(String characterSkin) {
        // Reacts only to events named "bullet-fire", from whichever track raises them. The weapon
        // is read when the event fires, so the item equipped at that moment is the one used.
        spineRendererComponent.animationState.addListener(new AnimationState.AnimationStateAdapter() {

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {

                if (event.getData().getName().equals("bullet-fire")) {

                    // The WEAPON slot must hold an MMilitaryGearItem or this cast fails. A missing
                    // weapon or a missing "type" attribute spawns nothing.
                    MMilitaryGearItem weaponItem = (MMilitaryGearItem) fightData.getEquippedItems().get(MissionItemData.ItemSlot.WEAPON);

                    if (weaponItem != null) {
                        String type = weaponItem.getXmlData().getAttribute("type", null);

                        if (type != null) {
                            Group effectLayer = missionWorld.getEffectLayer();
                            TransformComponent transformComponent = go.getComponent(TransformComponent.class);
                            // Fallback origin: the object's world position shifted 100 units left.
                            // It is used only when the gun bone below is not found.
                            tmp.set(transformComponent.worldPosition.x, transformComponent.worldPosition.y);
                            tmp.x -= 100;

                            String attackAnim = getAttackAnimation();

                            // Example: "fire-hit" becomes "hit", so the bone looked up is
                            // "gun-bone-hit".
                            attackAnim = attackAnim.split("fire-")[1];

                            String boneName = "gun-bone-" + attackAnim;
                            Bone bone = spineRendererComponent.skeleton.findBone(boneName);
                            if (bone != null) {
                                float x = bone.getWorldX();
                                float y = bone.getWorldY();

                                // The bone's world coordinates replace the fallback. The runnable
                                // later treats them as stage coordinates.
                                tmp.set(x, y);
                            }

                            boolean isFacingLeft = MissionCharacter.this.transformComponent.scale.x < 0;

                            // Facing left (negative x scale) aims at 180 degrees, otherwise at 0.
                            float angle1 = isFacingLeft ? 180.0f: 0.0f;
                            boolean FacingLeft = isFacingLeft;

                            // tmp is shared and is overwritten before the posted runnable runs, so
                            // the origin is copied into finals here. FacingLeft and angle1 above
                            // are captured the same way.
                            float posX = tmp.x;
                            float posY = tmp.y;

                            // Spawning is deferred to a posted runnable, so it happens after this
                            // Spine event callback returns.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    tmp.set(posX, posY);
                                    // Converts the origin into effect-layer local coordinates,
                                    // then raises it 100 units.
                                    effectLayer.stageToLocalCoordinates(tmp);

                                    tmp.y += 100;

                                    // Weapon type is matched case-insensitively. An unrecognised
                                    // type spawns no projectile, but the sound below still plays.
                                    if (type.equalsIgnoreCase("conical")) {
                                        UIBulletEntity.makeAndFireConical(weaponItem.getXmlData(), effectLayer, tmp, angle1);
                                    } else if (type.equalsIgnoreCase("burst")) {
                                        UIBulletEntity.makeAndFireBurst(weaponItem.getXmlData(), effectLayer, tmp, angle1);
                                    } else if (type.equalsIgnoreCase("single")) {
                                        UIBulletEntity.makeAndFireSingle(weaponItem.getXmlData(), effectLayer, tmp, angle1);
                                    } else if (type.equalsIgnoreCase("grenade")) {
                                        UIGrandeEntity.makeAndFire(weaponItem.getXmlData(), tmp, effectLayer, FacingLeft);
                                    }

                                    String soundEventName = weaponItem.getXmlData().getAttribute("sound", null);

                                    // The sound plays only when the weapon defines a "sound" event
                                    // and isSoundEnabled allows it.
                                    if(soundEventName != null && isSoundEnabled()) {
                                        AudioManager.postGlobalEventByName(soundEventName);
                                    }
                                }
                            });

                        }

                    }
                }
            }
        });

        // Here the raw key is used as the skin name, without the "characters/" prefix that the
        // setup methods add. A key that is not a full skin name therefore falls back to
        // "characters/mason".
        this.characterSkin = characterSkin;

        skeleton = spineRendererComponent.skeleton;
        skeleton.setSlotsToSetupPose();

        Skin characterFaction = skeleton.getData().findSkin(this.characterSkin);
        if (characterFaction == null) {
            characterFaction = skeleton.getData().findSkin("characters/mason");
        }

        // The combined skin layers the faction skin first, then the beanie for the exact key
        // "mason". Gear layers are added later by setupFromMissionData.
        combined = new Skin("combined");
        combined.addSkin(characterFaction);

        if (this.characterSkin.equals("mason")) {
            Skin beanie = skeleton.getData().findSkin("head/masons-beanie");
            combined.addSkin(beanie);
        }

        // Searched recursively by name. Each of the six children must exist with a
        // ParticleComponent, or the lookups below dereference null.
        GameObject backFire = go.getChildByName("weapon-effect-back", true);
        GameObject frontFire = go.getChildByName("weapon-effect-front", true);
        GameObject backMelee = go.getChildByName("melee-effect-back", true);
        GameObject frontMelee = go.getChildByName("melee-effect-front", true);
        GameObject backHead = go.getChildByName("head-effect-back", true);
        GameObject frontHead = go.getChildByName("head-effect-front", true);

        weaponBackEffectComponent = backFire.getComponent(ParticleComponent.class);
        weaponFrontEffectComponent = frontFire.getComponent(ParticleComponent.class);

        meleeBackEffectComponent = backMelee.getComponent(ParticleComponent.class);
        meleeFrontEffectComponent = frontMelee.getComponent(ParticleComponent.class);

        headBackEffectComponent = backHead.getComponent(ParticleComponent.class);
        headFrontEffectComponent = frontHead.getComponent(ParticleComponent.class);
    }

    /**
     * The six slots are toggled and given effects by updateWithMilitaryGearSkinGroupData.
     */
    private ParticleComponent weaponBackEffectComponent;
    private ParticleComponent weaponFrontEffectComponent;
    private ParticleComponent meleeBackEffectComponent;
    private ParticleComponent meleeFrontEffectComponent;
    private ParticleComponent headBackEffectComponent;
    private ParticleComponent headFrontEffectComponent;

    private String characterSkin;
    /**
     * Shared between setupFromMissionData, which rebuilds it, and applySkin, which puts it on the
     * skeleton.
     */
    private Skin combined;
    private Skeleton skeleton;

    @Override
    protected String getPrefabName() {
        return "all-workers";
    }

    public void startIdleWalking() {
        // Walks 100 units right of the current position, with the preferred offset subtracted. The
        // flag is set after walkTo because walkTo clears it.
        this.walkTo(position.x + 100 - getPreferredOffset().x, position.y - getPreferredOffset().y);
        this.idleWalking = true;
    }

    @Override
    protected void finishedMoving() {
        if(idleWalking) {
            // While idle walking, each arrival moves the target another 100 units right at the
            // current y, so walking never ends on its own and the superclass finish logic is
            // skipped.
            this.moveTarget.set(this.moveTarget.x + 100, this.position.y);
        } else {
            super.finishedMoving();
        }
    }

    @Override
    public void walkTo(float x, float y) {
        // Any explicit walk cancels idle walking.
        super.walkTo(x, y);
        idleWalking = false;
    }

    @Override
    public void runTo(float x, float y, float runSpeed) {
        // Any explicit run cancels idle walking.
        super.runTo(x, y, runSpeed);
        idleWalking = false;
    }

    public void happyCheer() {
        AnimationState animationState = this.spineRendererComponent.animationState;
        // Plays once on track 1 and then queues an empty animation with no mix, so the overlay
        // clears when it completes. The time scale of track 1's current entry is reset to 1.
        animationState.setAnimation(1, "happy-cheer", false);
        animationState.addEmptyAnimation(1, 0f, 0f);
        this.animationState.getTracks().get(1).setTimeScale(1);
    }

    public void shoot() {
        AnimationState animationState = this.spineRendererComponent.animationState;
        // Same track-1 overlay pattern as happyCheer, using the primary attack animation.
        animationState.setAnimation(1, getAttackAnimation(), false);
        animationState.addEmptyAnimation(1, 0f, 0f);
        this.animationState.getTracks().get(1).setTimeScale(1);
    }

    public void secondaryAttack() {
        AnimationState animationState = this.spineRendererComponent.animationState;
        // Same overlay pattern, using the secondary animation chosen from the tactical or melee
        // skin.
        animationState.setAnimation(1, getSecondaryAttackAnim(), false);
        animationState.addEmptyAnimation(1, 0f, 0f);
        this.animationState.getTracks().get(1).setTimeScale(1);
    }

    protected Vector2 initialPositionCached = new Vector2();
    @Override
    public void performAttackAnim(Vector2 targetPos, Vector2 startPoint, MissionFighter target, Runnable finishAnim) {
        // Caches the start point before targetPos is overwritten.
        initialPositionCached.set(startPoint);

        // Moves only 15% of the way, and the caller's targetPos vector is changed in place.
        // Example: start (0,0) and target (1000,0) give targetPos (150,0).
        tmp.set(targetPos).sub(startPoint).scl(0.15f);
        targetPos.set(tmp).add(startPoint);

        shoot();
        jump();
        // Base speed of 400 is scaled by the world's time-scale multiplier. On arrival the finish
        // callback runs before the knockback is applied.
        runTo(targetPos.x, targetPos.y, missionWorld.getTimeScaleMultiplier() * 400, new Runnable() {
            @Override
            public void run() {
                finishAnim.run();
                // Knockback is the unit direction from start to target times 1500, with a third
                // component of 700 on the target's offset velocity.
                tmp.set(targetPos).sub(startPoint).nor().scl(1500);
                target.positionalOffsetVelocity.set(tmp.x, tmp.y, 700);
            }
        });
    }

    @Override
    public void performMeleeAttackAnim(Vector2 targetPos, Vector2 startPoint, MissionFighter target, Runnable finishAnim) {
        initialPositionCached.set(startPoint);
        // Unlike the ranged path, the cached start here has the preferred offset subtracted.
        initialPositionCached.sub(getPreferredOffset());


        // Closes 90% of the distance. Example: (0,0) toward (1000,0) stops at (900,0).
        tmp.set(targetPos).sub(startPoint).scl(0.9f);
        targetPos.set(tmp).add(startPoint);

        // Runs at a scaled speed of 1400, and the hit plays only on arrival: secondary animation,
        // jump, finish callback, knockback, then the melee sound.
        runTo(targetPos.x, targetPos.y, missionWorld.getTimeScaleMultiplier() * 1400, new Runnable() {
            @Override
            public void run() {

                secondaryAttack();
                jump();
                finishAnim.run();

                tmp.set(targetPos).sub(startPoint).nor().scl(1500);
                target.positionalOffsetVelocity.set(tmp.x, tmp.y, 700);

                // The sound comes from the MELEE slot item's "sound" attribute and is skipped when
                // there is no item, no attribute, or sound is disabled.
                MMilitaryGearItem meleeWeaponItem = (MMilitaryGearItem) fightData.getEquippedItems().get(MissionItemData.ItemSlot.MELEE);

                if(meleeWeaponItem != null) {
                    String soundEventName = meleeWeaponItem.getXmlData().getAttribute("sound", null);

                    if (soundEventName != null && isSoundEnabled()) {
                        AudioManager.postGlobalEventByName(soundEventName);
                    }
                }
            }
        });
    }

    @Override
    public void performComboAttackAnim(Vector2 targetPos, Vector2 startPoint, MissionFighter target, Runnable finishAnim) {
        // Same approach and hit as the melee attack, but without caching the start point and
        // without a sound.
        tmp.set(targetPos).sub(startPoint).scl(0.9f);
        targetPos.set(tmp).add(startPoint);

        runTo(targetPos.x, targetPos.y, missionWorld.getTimeScaleMultiplier() * 1400, new Runnable() {
            @Override
            public void run() {

                secondaryAttack();
                jump();
                finishAnim.run();

                tmp.set(targetPos).sub(startPoint).nor().scl(1500);
                target.positionalOffsetVelocity.set(tmp.x, tmp.y, 700);
            }
        });
    }

    @Override
    public void performRunBackAnim(Runnable finishAnimationEvent) {
        // Returns to startingPosition at a scaled speed of 800 and passes the caller's callback
        // through as the arrival action.
        runTo(startingPosition.x, startingPosition.y, missionWorld.getTimeScaleMultiplier() * 800, finishAnimationEvent);
    }

    /**
     * Dresses the character from a CharacterData reward payload rather than from fight data. It
     * builds a local combined skin, leaving the field and fightData unchanged, and starts a
     * looping idle on track 0.
     */
    public void setupFromCharacterSkin(String characterSkinKey) {

        Array<MilitaryGearSkinData> gearSkins = new Array<>();

        SpineRendererComponent spineComponent = this.getGo().getSpineComponent();
        Skeleton skeleton = spineComponent.skeleton;
        AnimationState animationState = spineComponent.animationState;

        Skin characterFaction = skeleton.getData().findSkin("characters/" + characterSkinKey);
        if (characterFaction == null) {
            characterFaction = skeleton.getData().findSkin("characters/mason");
        }

        Skin combined = new Skin("combined");
        combined.addSkin(characterFaction);

        if (characterSkinKey.equals("mason")) {
            Skin beanie = skeleton.getData().findSkin("head/masons-beanie");
            combined.addSkin(beanie);
        }

        //setup military gear
        CharacterData characterData = GameData.get().getCharacterMap().get(characterSkinKey);

        RewardPayload payload = characterData.getPayload();

        if (payload != null) {
            for (ARewardPayload reward : payload.getRewards()) {

                if (reward instanceof MilitaryGearItemSkinPayload) {
                    MilitaryGearItemSkinPayload skinPayload = (MilitaryGearItemSkinPayload) reward;
                    String skinName = skinPayload.getSkinName();
                    MilitaryGearSkinData skinData = skinPayload.getSkinData();
                    ItemSlot slot = skinData.getSlot();

                    // Maps a slot to its skin folder. Example: HEAD with skin "x" gives "head/x",
                    // MELEE shares the "weapon/" folder, and FLAG uses "flags/".
                    String slotString = slot.name().toLowerCase(Locale.ENGLISH) + "/";
                    if (slot == ItemSlot.MELEE) {
                        slotString = ItemSlot.WEAPON.name().toLowerCase(Locale.ENGLISH) + "/";
                    }

                    if (slot == ItemSlot.FLAG) {
                        slotString = "flags/";
                    }

                    String skinFullName = slotString + skinName;

                    Skin item1 = skeleton.getData().findSkin(skinFullName);
                    if (item1 != null) {
                        combined.addSkin(item1);
                    }

                    // Skin data is kept even when no skeleton skin matched, so the slot's particle
                    // effects can still be shown.
                    gearSkins.add(skinData);
                }
            }
        }

        skeleton.setSkin(combined);
        // The slots are reset after setSkin so the new skin's attachments replace the old ones
        // before the pose is applied.
        skeleton.setSlotsToSetupPose();
        animationState.apply(skeleton);
        animationState.setAnimation(0, "idle", true);

        this.updateWithMilitaryGearSkinGroupData(gearSkins);
    }

    public void setupFromMissionData(IFightData data) {

        // Stored for the bullet-fire listener and the melee sound, which read equipped items
        // later.
        fightData = data;

        String characterSkinKey = data.getCharacter();

        Array<MilitaryGearSkinData> gearSkins = new Array<>();
        Skin characterFaction = skeleton.getData().findSkin("characters/" + characterSkinKey);
        if (characterFaction == null) {
            characterFaction = skeleton.getData().findSkin("characters/mason");
        }

        combined = new Skin("combined");
        combined.addSkin(characterFaction);

        if (characterSkinKey.equals("mason")) {
            Skin beanie = skeleton.getData().findSkin("head/masons-beanie");
            combined.addSkin(beanie);
        }

        ObjectMap<ItemSlot, MEquipItem> equippedItems = data.getEquippedItems();

        for (ObjectMap.Entry<ItemSlot, MEquipItem> entry : equippedItems) {

            ItemSlot slot = entry.key;

            MEquipItem equipItem = entry.value;

            // Defaults to the item's name. Military gear uses its skin key instead.
            String skinKey = equipItem.getName();

            if (equipItem instanceof MMilitaryGearItem) {
                MMilitaryGearItem military = (MMilitaryGearItem) equipItem;
                skinKey = military.getSkin();
                // A hidden skin skips everything for that slot: no animation change, no skin layer
                // and no effect data.
                if(military.isHideSkin()) {
                    continue;
                }

                // Falls back to the slot's default skin data when the key is unknown.
                MilitaryGearSkinData skinData = GameData.get().getSkinDataOrDefault(skinKey, slot);

                //should be taken for some effects
                gearSkins.add(skinData);
            }

            // set character animation based on weapon.
            if (slot.equals(ItemSlot.WEAPON)) {
                // WEAPON sets the primary attack animation. TACTICAL and MELEE both set the
                // secondary one, so with both equipped the entry handled last wins.
                attackAnim = GearAnimHelper.getAttackAnimation(skinKey);
            }
            if (slot.equals(ItemSlot.TACTICAL)) {
                secondaryAttackAnim = GearAnimHelper.getAttackAnimation(skinKey);
            }

            String slotString = slot.name().toLowerCase(Locale.ENGLISH) + "/";

            if (slot == ItemSlot.MELEE) {
                secondaryAttackAnim = GearAnimHelper.getAttackAnimation(skinKey);
                slotString = ItemSlot.WEAPON.name().toLowerCase(Locale.ENGLISH) + "/";
            }

            if (slot == ItemSlot.FLAG) {
                slotString = "flags/";
            }

            String skinFullName = slotString + skinKey;

            // A missing skin is ignored, which leaves the base look for that slot.
            Skin item = skeleton.getData().findSkin(skinFullName);
            if (item != null) {
                combined.addSkin(item);
            }
        }

        // Puts the rebuilt combined skin on the skeleton before the effects are updated.
        applySkin();

        this.updateWithMilitaryGearSkinGroupData(gearSkins);
    }

    public void updateWithMilitaryGearSkinGroupData(Array<MilitaryGearSkinData> gearSkinData) {

        // Every effect is hidden first, so slots with no effect data in the list stay off.
        headFrontEffectComponent.visible = false;
        headBackEffectComponent.visible = false;

        weaponFrontEffectComponent.visible = false;
        weaponBackEffectComponent.visible = false;

        meleeFrontEffectComponent.visible = false;
        meleeBackEffectComponent.visible = false;

        // Only HEAD, WEAPON and MELEE drive effects, and other slots are ignored. Front and back
        // are set independently, and a later entry for the same slot overrides an earlier one.
        for (MilitaryGearSkinData data : gearSkinData) {
            if (data.getSlot() == ItemSlot.HEAD) {
                //this one is head
                if (data.hasFrontEffect()) {
                    ParticleEffectInstance headFrontInstance = getParticleInstanceWithName(data.getFrontEffect());
                    headFrontEffectComponent.setEffectRef(headFrontInstance);
                    headFrontEffectComponent.visible = true;
                }

                if (data.hasBackEffect()) {
                    ParticleEffectInstance headBackInstance = getParticleInstanceWithName(data.getBackEffect());
                    headBackEffectComponent.setEffectRef(headBackInstance);
                    headBackEffectComponent.visible = true;
                }

            } else if (data.getSlot() == ItemSlot.WEAPON) {
                //this one is weapon
                if (data.hasFrontEffect()) {
                    ParticleEffectInstance weaponFrontInstance = getParticleInstanceWithName(data.getFrontEffect());
                    weaponFrontEffectComponent.setEffectRef(weaponFrontInstance);
                    weaponFrontEffectComponent.visible = true;
                }

                if (data.hasBackEffect()) {
                    ParticleEffectInstance weaponBackInstance = getParticleInstanceWithName(data.getBackEffect());
                    weaponBackEffectComponent.setEffectRef(weaponBackInstance);
                    weaponBackEffectComponent.visible = true;
                }
            } else if (data.getSlot() == ItemSlot.MELEE) {
                //this one is melee
                if (data.hasFrontEffect()) {
                    ParticleEffectInstance meleeFrontInstance = getParticleInstanceWithName(data.getFrontEffect());
                    meleeFrontEffectComponent.setEffectRef(meleeFrontInstance);
                    meleeFrontEffectComponent.visible = true;
                }

                if (data.hasBackEffect()) {
                    ParticleEffectInstance meleeBackInstance = getParticleInstanceWithName(data.getBackEffect());
                    meleeBackEffectComponent.setEffectRef(meleeBackInstance);
                    meleeBackEffectComponent.visible = true;
                }
            }
        }
    }

    /**
     * One effect instance per asset name. Components that use the same name share that single
     * instance.
     */
    private final ObjectMap<String, ParticleEffectInstance> effectsCache = new ObjectMap<>();

    private ParticleEffectInstance getParticleInstanceWithName(String name) {
        // The first request loads the VFX asset synchronously and creates the instance. Later
        // requests reuse it.
        if (!effectsCache.containsKey(name)) {
            ExportData exportData;
            exportData = API.get(Resources.class).getAssetOrLoadSync(name, GameAssetType.VFX).getResource();
            ParticleEffectDescriptor descriptor = exportData.getDescriptorSupplier().get();
            ParticleEffectInstance instance = descriptor.createEffectInstance();
            effectsCache.put(name, instance);
        }

        ParticleEffectInstance instance = effectsCache.get(name);
        // The effect restarts on every request, so reassigning an effect starts it from the
        // beginning.
        instance.restart();

        return instance;
    }

    public void applySkin() {

        // Slots are reset after setSkin so slot attachments reflect the new combined skin, and the
        // current animations are then applied to it.
        skeleton.setSkin(combined);
        skeleton.setSlotsToSetupPose();
        animationState.apply(skeleton);
    }

    private final Animation HIT_ANIMATION;

    @Override
    public void getHit() {
        super.getHit();

        // A living character plays the hit animation once on track 0, replacing whatever that
        // track was playing.
        if(!dead) {
            animationState.setAnimation(0, HIT_ANIMATION, false);
        }
    }

    private final Animation DIZZY_ANIMATION;
    @Override
    public void setDizzy(boolean value) {
        super.setDizzy(value);

        // A living character loops dizzy on track 1 when value is true and clears it with an
        // immediate empty animation when false. Dead characters skip both.
        if(!dead) {
            if (value) {
                animationState.setAnimation(1, DIZZY_ANIMATION, true);
            } else {
                animationState.setEmptyAnimation(1, 0);
            }
        }
    }
}
