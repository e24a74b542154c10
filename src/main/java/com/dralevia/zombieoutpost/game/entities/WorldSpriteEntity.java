/*
 * A pooled static sprite placed in the world: make obtains an instance from the entity system and
 * sets its texture region, either by name through Resources or directly. While alive it sits in
 * the World's drawables list, added in create and removed in remove, and draw renders the region
 * at the entity position using size, origin, scale and rotation. update does nothing, so anything
 * that moves or changes it must do so from outside.
 */
package com.dralevia.zombieoutpost.game.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.World;

public class WorldSpriteEntity extends SimpleEntity implements IWorldDrawable {
    /**
     * These getters return the live vectors and color, so callers change the sprite by mutating
     * what they get back.
     */
    public Vector2 getSize() {
        return size;
    }

    public Vector2 getOrigin() {
        return origin;
    }

    public Vector2 getScale() {
        return scale;
    }

    public Color getColor() {
        return color;
    }

    static {
        Pooling.ENTITY_POOL.addPool(WorldSpriteEntity::new, WorldSpriteEntity.class);
    }

    TextureRegion region;

    /**
     * Size defaults to one by one and scale to one; origin (0,0) is the bottom-left corner,
     * measured from position.
     */
    private Vector2 size = new Vector2(1f, 1f);
    private Vector2 origin = new Vector2();
    private Vector2 scale = new Vector2(1f, 1f);
    private Color color = new Color(Color.WHITE);
    private float rotation = 0;

    public float getRotation() {
        return rotation;
    }

    public static WorldSpriteEntity make(String region) {
        EntitySystem entitySystem = API.get(EntitySystem.class);
        WorldSpriteEntity entity = entitySystem.createEntity(WorldSpriteEntity.class);
        entity.region = API.get(Resources.class).getRegion(region);
        return entity;
    }

    public static WorldSpriteEntity make(TextureRegion region) {
        EntitySystem entitySystem = API.get(EntitySystem.class);
        WorldSpriteEntity entity = entitySystem.createEntity(WorldSpriteEntity.class);
        entity.region = region;
        return entity;
    }

    @Override
    public void update(float delta) {
        //nothing
    }

    @Override
    public void reset() {
        super.reset();
        region = null;
    }

    @Override
    public void create() {
        super.create();

        API.get(World.class).getWorldDrawables().add(this);
    }

    @Override
    public void remove() {
        super.remove();

        API.get(World.class).getWorldDrawables().removeValue(this, true);
    }

    @Override
    public void draw(Batch batch) {
        // Rotation is in degrees, as Batch.draw expects, and turns the sprite around origin.
        batch.draw(region, position.x, position.y, origin.x, origin.y, size.x, size.y, scale.x, scale.y, rotation);
    }
}
