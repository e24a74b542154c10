/*
 * Builds a square title flyout: an icon on a squircle background and border colored by the title's
 * rarity. make creates the entity through the entity system and then sets the icon and rarity; the
 * layout is built once in the constructor.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.TitleData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class TitleFlyoutEntity extends SimpleActorEntity<BorderedTable> {

    private final Image icon = new Image();

    static {
        Pooling.ENTITY_POOL.addPool(TitleFlyoutEntity::new, TitleFlyoutEntity.class);
    }

    public TitleFlyoutEntity() {
        icon.setScaling(Scaling.fit);

        actor = new BorderedTable();

        // The icon spans the width less 10 on each side and sits 20 below the top; Scaling.fit
        // keeps its aspect ratio.
        actor.add(icon).growX().padLeft(10f).padRight(10f).padTop(20f);

        actor.setSize(150f, 150f);

        actor.bringBorderFront();
    }

    private void setIcon(Drawable drawable) {
        icon.setDrawable(drawable);
    }

    private void setRarityBg(PeacefulRarity rarity) {
        RarityStyle style = rarity.getStyle();

        // Border and background use the same 35 squircle shape, colored with the rarity style's
        // border and accent colors.
        actor.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(style.getBorderColor()));
        actor.setBackground(Squircle.SQUIRCLE_35.getDrawable(style.getAccentColor()));
    }

    /**
     * Both setters run before the entity is returned, since the constructor sets no icon drawable
     * and no rarity colors.
     */
    public static TitleFlyoutEntity make(TitleData title) {
        TitleFlyoutEntity entity = API.get(EntitySystem.class).createEntity(TitleFlyoutEntity.class);
        entity.setIcon(title.getIcon());
        entity.setRarityBg(title.getRarity());
        return entity;
    }
}
