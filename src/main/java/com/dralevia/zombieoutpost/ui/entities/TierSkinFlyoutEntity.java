/*
 * Builds a small flyout that shows a skin icon over a fixed slot image; the entity system creates
 * it and make fills it in. The constructor lays out the widgets once, and setIcon only swaps the
 * drawable.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;

public class TierSkinFlyoutEntity extends SimpleActorEntity<Table> {
    private final Image skinIcon;

    static {
        Pooling.ENTITY_POOL.addPool(TierSkinFlyoutEntity::new, TierSkinFlyoutEntity.class);
    }

    public TierSkinFlyoutEntity() {
        Image brush = new Image(Resources.getDrawable("ui-skin-slot-icon"));
        brush.setScaling(Scaling.fit);
        Table iconTable = new Table();
        iconTable.setFillParent(true);
        iconTable.add(brush).size(80f).pad(10f);

        skinIcon = new Image();
        skinIcon.setScaling(Scaling.fit);
        // Scaling.fit keeps the icon's aspect ratio inside its 40-unit-high cell, and the centered
        // origin makes scale and rotation act about its middle.
        skinIcon.setOrigin(Align.center);

        Table container = new Table();
        // addActor with fillParent adds the slot image outside the cell layout and before the skin
        // icon's cell, so the icon is drawn over it.
        container.addActor(iconTable);
        container.add(skinIcon).height(40f).padTop(10f);

        actor = new Table();
        actor.add(container).grow();

        // The outer table is 50 by 50, even though the slot image cell asks for 80 plus padding.
        actor.setSize(50f, 50f);
    }

    public void setIcon(Drawable drawable) {
        skinIcon.setDrawable(drawable);
    }

    /**
     * Returns the entity as a plain SimpleActorEntity with its icon already set.
     */
    public static SimpleActorEntity<?> make(Drawable drawable) {
        TierSkinFlyoutEntity armamentIconFlyoutEntity = API.get(EntitySystem.class).createEntity(TierSkinFlyoutEntity.class);
        armamentIconFlyoutEntity.setIcon(drawable);
        return armamentIconFlyoutEntity;
    }
}
