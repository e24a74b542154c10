/*
 * Runs one tactical item's boost during a live fight. configure fills a shared LFBoostContext from
 * the sim, the event bus, the item and the boost data, then builds one LFBoostLayer per configured
 * layer. Each tick advances every layer and the cooldown timer. Once the timer reaches the
 * cooldown duration, the layers fire only if the owner exists, has positive INTENSITY, stands
 * within the sim's wall distance, and at least one enemy does too. Firing restarts the timer, and
 * reset zeroes it and deactivates all layers.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.runner;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;
import com.dralevia.zombieoutpost.logic.livefight.tac.data.LayerData;
import com.dralevia.zombieoutpost.logic.livefight.tac.data.TacticalLFBoostData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TacticalBoostItem {

    private static final Logger log = LoggerFactory.getLogger(TacticalBoostItem.class);

    /**
     * Filled by configure before any layer is created, then passed to LFBoostLayer.create for each
     * layer.
     */
    private final LFBoostContext boostContext = new LFBoostContext();

    private final Array<LFBoostLayer> boostLayers = new Array<>();

    /**
     * Taken from the boost data; the timer counts delta up from zero and is zeroed on activation
     * or reset.
     */
    private float cooldownDuration;
    private float cooldownTimer;

    public LFBoostContext getBoostContext() {
        return boostContext;
    }

    public Array<LFBoostLayer> getBoostLayers() {
        return boostLayers;
    }

    public float getCooldownTimer() {
        return cooldownTimer;
    }

    public void setCooldownTimer(float cooldownTimer) {
        this.cooldownTimer = cooldownTimer;
    }

    public float getCooldownDuration() {
        return cooldownDuration;
    }

    public void configure(IRealTimeFightSimAPI sim,
                          ILFTacticalEffectListener eventBus,
                          TacticalItem tacticalItem,
                          Supplier<LiveFighter> source,
                          TacticalLFBoostData boostData) {
        boostContext.setSim(sim);
        boostContext.setTacticalName(tacticalItem.getName());
        boostContext.setSourceSupplier(source);
        boostContext.setEventBus(eventBus);
        boostContext.setTacticalLevel(tacticalItem.getLevel());
        boostContext.setTacticalCooldownDuration(boostData.getCooldownDuration());

        // A name with no item data gives rarity 0 instead of failing.
        TacticalItemData itemData = TacticalsManager.getItemData(tacticalItem.getName());
        int tacticalRarity = itemData != null ? itemData.getRarity().getRarityNumber() : 0;
        boostContext.setTacticalRarity(tacticalRarity);

        this.cooldownDuration = boostData.getCooldownDuration();
        this.cooldownTimer = 0f;

        // Layers are appended to any already held, one per layer entry, each built with the same
        // context.
        for (LayerData layer : boostData.getLayers()) {
            LFBoostLayer boostLayer = LFBoostLayer.create(layer, boostContext);
            boostLayers.add(boostLayer);
        }
    }

    public void tickCooldown(float delta) {
        cooldownTimer += delta;
    }

    public void tick(float delta) {
        // Layers tick before the cooldown check, so they keep advancing on ticks where nothing
        // fires.
        for (LFBoostLayer layer : boostLayers) {
            layer.tick(delta);
        }

        tickCooldown(delta);

        // With a duration of 5 and a delta of 0.5, the tenth tick brings the timer to 5 and the
        // checks below run.
        if (cooldownTimer < cooldownDuration) {
            return;
        }

        // Each early return leaves the timer at or above the duration, so activation happens on
        // the first later tick where every check passes.
        LiveFighter ownerFighter = boostContext.getSource();
        if (ownerFighter == null) return;

        float ownerIntensity = ownerFighter.getStat(MStat.INTENSITY);
        if (ownerIntensity <= 0) return;

        boolean ownerVisibility = isOwnerVisible(ownerFighter);
        if (!ownerVisibility) return;

        boolean atLeastOneEnemyPresent = isAtLeastOneOnScreenEnemyPresent(ownerFighter);
        if (!atLeastOneEnemyPresent) return;

        activateLayers();
    }

    public void reset() {
        cooldownTimer = 0f;

        for (LFBoostLayer layer : boostLayers) {
            layer.deActivate();
        }
    }

    /**
     * A distance equal to the wall still counts as visible.
     */
    private boolean isOwnerVisible(LiveFighter ownerFighter) {
        float ownerDistance = ownerFighter.getDistance();
        float wall = boostContext.getSim().getWall();

        return ownerDistance <= wall;
    }

    /**
     * Returns true at the first enemy within the wall; an empty enemy team gives false.
     */
    private boolean isAtLeastOneOnScreenEnemyPresent(LiveFighter ownerFighter) {
        Array<LiveFighter> enemyTeam = boostContext.getSim().getEnemyTeam(ownerFighter);

        for (LiveFighter enemy : enemyTeam) {
            float enemyDistance = enemy.getDistance();
            float wall = boostContext.getSim().getWall();

            if (enemyDistance <= wall) {
                return true;
            }
        }

        return false;
    }

    /**
     * Public, so a caller can fire it directly and skip the presence checks; the cooldown still
     * restarts.
     */
    public void activateLayers() {
        cooldownTimer = 0f;

        ILFTacticalEffectListener eventBus = boostContext.getEventBus();
        for (LFBoostLayer layer : boostLayers) {

            layer.activate();

            // This local hides the field and reads the layer's own context, which is what the
            // event carries.
            LFBoostContext boostContext = layer.boostContext;
            TacticalEffectData effect = layer.getExecutorData().getTacticalEffect();

            TargetSelection targetSelection = layer.getTargetSelection();
            layer.applyTargetSelection(targetSelection);

            // With no event bus, layers still activate and apply their targets; only the
            // notification is skipped.
            if (eventBus != null) {
                eventBus.onTacticalLayerActivated(boostContext, targetSelection, layer, effect);
            }
        }
    }
}
