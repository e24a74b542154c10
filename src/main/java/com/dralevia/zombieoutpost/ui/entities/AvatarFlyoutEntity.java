/*
 * Wraps an AvatarWidget, created once per pooled instance, in an entity. make takes an instance
 * from the EntitySystem and sets the widget's avatar from the data's name.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.AvatarData;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.AvatarWidget;

public class AvatarFlyoutEntity extends SimpleActorEntity<AvatarWidget> {


    static {
        Pooling.ENTITY_POOL.addPool(AvatarFlyoutEntity::new, AvatarFlyoutEntity.class);
    }

    public AvatarFlyoutEntity() {
        actor = new AvatarWidget();
    }

    private void setAvatar(String avatar) {
        actor.setAvatar(avatar);
    }

    /**
     * The avatar argument is dereferenced without a null check.
     */
    public static AvatarFlyoutEntity make(AvatarData avatar) {
        EntitySystem entitySystem = API.get(EntitySystem.class);
        AvatarFlyoutEntity entity = entitySystem.createEntity(AvatarFlyoutEntity.class);

        entity.setAvatar(avatar.getName());

        return entity;
    }
}
