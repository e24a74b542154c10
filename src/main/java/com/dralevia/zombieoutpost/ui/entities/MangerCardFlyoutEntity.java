/*
 * A pooled actor entity showing a manager's icon in a 150 by 150 bordered card whose fill and
 * border colors come from the manager's rarity style. The constructor builds the card once. make
 * obtains an instance from the EntitySystem and sets the icon and rarity drawables on the reused
 * actor.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class MangerCardFlyoutEntity extends SimpleActorEntity<BorderedTable> {

    private final Image icon;

    static {
        Pooling.ENTITY_POOL.addPool(MangerCardFlyoutEntity::new, MangerCardFlyoutEntity.class);
    }

    public MangerCardFlyoutEntity() {
        //Manager icon
        icon = new Image();
        icon.setScaling(Scaling.fit);

        // Assigns the actor field of SimpleActorEntity; getActor returns this card.
        actor = new BorderedTable();
        actor.add(icon).growX().padLeft(10).padRight(10).padTop(20);
        actor.setSize(150, 150);
    }

    public void setIcon(Drawable icon) {
        this.icon.setDrawable(icon);
    }

    public static MangerCardFlyoutEntity make(Manager<?> manager) {
        EntitySystem entitySystem = API.get(EntitySystem.class);
        MangerCardFlyoutEntity mangerCardFlyoutEntity = entitySystem.createEntity(MangerCardFlyoutEntity.class);

        // The manager's icon override is used as the resource name for the drawable.
        mangerCardFlyoutEntity.setIcon(Resources.getDrawable(manager.getIconOverride()));

        PeacefulRarity rarity = manager.getRarity();
        // Fill uses the rarity's accent color and the border uses its border color, both drawn as
        // size-35 squircles.
        mangerCardFlyoutEntity.getActor().set(Squircle.SQUIRCLE_35.getDrawable(rarity.getStyle().getAccentColor()),
                Squircle.SQUIRCLE_35_BORDER.getDrawable(rarity.getStyle().getBorderColor()));



        return mangerCardFlyoutEntity;
    }




}
