/*
 * Builds a 150 by 150 card that shows a wrench image behind one station's producing icon. The
 * constructor lays out the widgets once for each pooled instance. make looks up a station by index
 * in the rush controller's save state and obtains an instance from the entity system. It then
 * swaps in that station's icon and gives the card the common-rarity squircle background and
 * border, so only the icon and the table's drawables change between uses.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class RenovateCardFlyoutEntity extends SimpleActorEntity<BorderedTable> {
    private final Image icon;

    static {
        // Registers the constructor with the entity pool so that createEntity can build instances
        // of this class.
        Pooling.ENTITY_POOL.addPool(RenovateCardFlyoutEntity::new, RenovateCardFlyoutEntity.class);
    }

    public RenovateCardFlyoutEntity () {
        Image wrenchImage = new Image(Resources.getDrawable("ui-asm-renovation-wrench"));
        wrenchImage.setScaling(Scaling.fit);
        Table wrenchTable = new Table();
        // The wrench table is added with addActor rather than as a cell, so fill-parent stretches
        // it over the container and it sits behind the icon cell instead of taking part in the
        // layout.
        wrenchTable.setFillParent(true);
        wrenchTable.add(wrenchImage).size(135f).pad(10);

        icon = new Image();
        icon.setScaling(Scaling.fit);
        // A centred origin makes any scale or rotation applied to the icon pivot around its
        // middle.
        icon.setOrigin(Align.center);

        Table container = new Table();
        container.addActor(wrenchTable);
        container.add(icon).height(75f).padTop(10);

        actor = new BorderedTable();
        actor.add(container).grow();

        actor.setSize(150, 150);
    }

    public void setIcon (Drawable icon) {
        this.icon.setDrawable(icon);
    }

    public static RenovateCardFlyoutEntity make (int pos) {
        // pos is an index into the station list of the current rush save state.
        ASMStation<?> asmStation = ASMRushController.get().getSaveState().getState().getStations().get(pos);

        RenovateCardFlyoutEntity cardFlyoutEntity = API.get(EntitySystem.class).createEntity(RenovateCardFlyoutEntity.class);
        cardFlyoutEntity.setIcon(asmStation.getProducingIcon());

        RarityStyle style = PeacefulRarity.COMMON.getStyle();
        // Every card gets the common-rarity accent and border colours, whatever the station's own
        // rarity.
        cardFlyoutEntity.getActor().set(Squircle.SQUIRCLE_35.getDrawable(style.getAccentColor()), Squircle.SQUIRCLE_35_BORDER.getDrawable(style.getBorderColor()));

        return cardFlyoutEntity;
    }
}
