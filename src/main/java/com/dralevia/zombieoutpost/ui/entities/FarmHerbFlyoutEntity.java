/*
 * A pooled flyout entity whose actor is a white, fit-scaled Image showing a farm herb icon. The
 * make methods take an instance from the EntitySystem and set its drawable, either to the one
 * passed in or to a random pick from the four default icons.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class FarmHerbFlyoutEntity extends SimpleActorEntity<Image> {

    static {
        Pooling.ENTITY_POOL.addPool(FarmHerbFlyoutEntity::new, FarmHerbFlyoutEntity.class);
    }

    /**
     * Resource names drawn at random when no drawable is given.
     */
    private static final Array<String> DEFAULT_FLYOUT_ICON_PATHS;
    static {
        DEFAULT_FLYOUT_ICON_PATHS = new Array<>();
        DEFAULT_FLYOUT_ICON_PATHS.add("ui-farm-flyout-entity-1");
        DEFAULT_FLYOUT_ICON_PATHS.add("ui-farm-flyout-entity-2");
        DEFAULT_FLYOUT_ICON_PATHS.add("ui-farm-flyout-entity-3");
        DEFAULT_FLYOUT_ICON_PATHS.add("ui-farm-flyout-entity-4");
    }

    public FarmHerbFlyoutEntity() {
        // Gives the pooled instance a starting drawable. Both make methods replace it when the
        // instance is handed out.
        actor = new Image(Resources.getDrawable(DEFAULT_FLYOUT_ICON_PATHS.random()));
        actor.setColor(ColorLibrary.WHITE.getColor());
        actor.setScaling(Scaling.fit);
    }

    public static SimpleActorEntity<?> make(Drawable texture) {
        EntitySystem system = API.get(EntitySystem.class);
        FarmHerbFlyoutEntity entity = system.createEntity(FarmHerbFlyoutEntity.class);
        // Overwrites whatever drawable a recycled instance showed before.
        entity.actor.setDrawable(texture);

        return entity;
    }

    public static SimpleActorEntity<?> make() {
        // Each call draws a fresh random index, so consecutive flyouts may show different icons or
        // the same one.
        return make(Resources.getDrawable(DEFAULT_FLYOUT_ICON_PATHS.random()));
    }
}
