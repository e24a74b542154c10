/*
 * Base for pooled loot that pops out of a point in the game world, bounces on a local ground line
 * and then fades out of the UI after a short timer. drop picks a loot type by weight, gets an
 * instance of its class from the entity system and calls startDrop; each update applies gravity
 * and damping in game coordinates and mirrors the position onto a scene2d actor through gameToUI.
 * Collection starts once per drop when the timer expires, and the end of the fade calls remove,
 * which also detaches the actor.
 */
package com.dralevia.zombieoutpost.game.entities.loot;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.WeightedEntry;
import com.dralevia.zombieoutpost.ui.GameUI;

public abstract class LootItemEntity extends SimpleEntity {

    public enum LootType {
        COINS(SCDropEntity.class),
        GEMS(GemDropEntity.class),
        ITEM(ItemDropEntity.class);

        private final Class clazz;

        public Class getClazz() {
            return clazz;
        }

        LootType(Class clazz) {
            this.clazz = clazz;
        }
    }

    private static Array<WeightedEntry<LootType>> weightedArray;

    /**
     * Built lazily on first use; the weights 80, 10 and 10 sum to 100.
     */
    private static Array<WeightedEntry<LootType>> getWeighsArray() {
        if (weightedArray == null) {
            weightedArray = new Array<>();
            weightedArray.add(new WeightedEntry<>(LootType.COINS, 80));
            weightedArray.add(new WeightedEntry<>(LootType.GEMS, 10));
            weightedArray.add(new WeightedEntry<>(LootType.ITEM, 10));
        }
        return weightedArray;
    }

    private static final float horizontalVelocityRange = 3.1f;
    private static final float verticalVelocity = 4.3f;
    private static final float gravity = 12.5f;

    private Vector2 velocity = new Vector2();
    private Vector2 tmp = new Vector2();
    private float groundPoint = 0;
    private float collectTimer = 0;
    protected Actor actor;
    private boolean collecting = false;

    public static LootItemEntity drop(float x, float y) {

        LootType lootType = MiscUtils.pickWeighted(getWeighsArray());

        // fallback to coins
        if (lootType == LootType.ITEM && !GameUI.get().getTradeUILayout().getBottomPanel().getProfitModesPageButton().isVisible()) {
            lootType = LootType.COINS;
        }

        EntitySystem entitySystem = API.get(EntitySystem.class);
        LootItemEntity itemEntity = (LootItemEntity) entitySystem.createEntity(lootType.getClazz());
        itemEntity.startDrop(x, y);

        return itemEntity;
    }

    protected LootItemEntity() {
        // Each pooled instance builds its actor once here and reuses it on every drop.
        actor = buildActor();
    }

    protected abstract Actor buildActor();

    protected void startDrop(float x, float y) {
        position.set(x, y);

        velocity.set(MathUtils.random(-horizontalVelocityRange, horizontalVelocityRange), MathUtils.random(0, verticalVelocity));
        // Ground sits 0.8 to 1 units below the start, so the loot lands slightly lower than where
        // it spawned.
        groundPoint = position.y - MathUtils.random(0.8f, 1);

        tmp.set(position);
        MiscUtils.gameToUI(tmp);
        actor.setPosition(tmp.x, tmp.y);
        GameUI.addActorEntityToGame(actor);

        collectTimer = MathUtils.random(2, 2.2f);
        collecting = false;

        // Alpha is restored because startCollect faded this reused actor out on its previous drop.
        actor.getColor().a = 1f;
    }

    @Override
    public void update(float delta) {

        velocity.y -= gravity * delta;
        // Damping is applied per update call, not per second.
        velocity.x *= 0.96f;

        collectTimer -= delta;

        position.x += (velocity.x * delta);
        position.y += (velocity.y * delta);

        if (position.y < groundPoint) {
            position.y = groundPoint;
            // The bounce keeps a quarter of the speed: hitting the ground at -4 sends it back up
            // at 1.
            velocity.y *= -1;
            velocity.y *= 0.25f;
        }

        tmp.set(position);
        MiscUtils.gameToUI(tmp);
        actor.setPosition(tmp.x, tmp.y);

        if (collectTimer < 0 && !collecting) {
            collectTimer = 0;
            startCollect();
        }
    }

    protected void startCollect() {
        collecting = true;
        actor.addAction(Actions.sequence(CustomActions.fadeOut(0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        })));
    }

    @Override
    public void remove() {
        super.remove();
        actor.remove();
    }
}
