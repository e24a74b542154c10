/*
 * Shows a character's icon inside a 150x150 bordered table, with a round frame layer added as a
 * child. make takes a pooled instance from the EntitySystem and sets the icon from the data; the
 * table and frame are built once per instance.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;

public class CharacterFlyoutEntity extends SimpleActorEntity<BorderedTable> {
    static {
        Pooling.ENTITY_POOL.addPool(CharacterFlyoutEntity::new, CharacterFlyoutEntity.class);
    }
    private final Image icon = new Image();
    public CharacterFlyoutEntity() {
        icon.setScaling(Scaling.fit);
        actor = new BorderedTable();

        // The icon cell grows horizontally, with 10 units of padding on each side and 20 on top.
        actor.add(icon).growX().padLeft(10).padRight(10).padTop(20);
        actor.setSize(150, 150);
        // The frame is added with addActor rather than as a cell, so it sits outside the table's
        // layout.
        LayerWidget layerWidget = new LayerWidget(Resources.getDrawable("ui-frame-round-big"), -6);
        actor.addActor(layerWidget);

        actor.bringBorderFront();

    }

    /**
     * This is public, so a caller can change the icon after make.
     */
    public void setIcon(Drawable icon) {
        this.icon.setDrawable(icon);
    }

    public static CharacterFlyoutEntity make(CharacterData data) {
        EntitySystem entitySystem = API.get(EntitySystem.class);
        CharacterFlyoutEntity entity = entitySystem.createEntity(CharacterFlyoutEntity.class);

        entity.setIcon(data.getIcon());

        return entity;
    }
}
