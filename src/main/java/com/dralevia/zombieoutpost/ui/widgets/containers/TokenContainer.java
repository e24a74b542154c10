/*
 * Shows a gear item as a pressable tile: its icon sits over a background styled by the item's
 * rarity. setData first clears the icon and then fills the icon and background from the item's
 * gear data. A null item leaves the tile empty. setEmpty clears only the icon, so the rarity
 * background from the previous item stays in place.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.RarityBackgroundComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class TokenContainer extends PressableTable implements IDataContainer<ItemSaveData> {

    private final RarityBackgroundComponent rarityBackgroundComponent;
    private final Image icon;

    public TokenContainer () {
        // The tile shrinks to 98% of its size while pressed.
        this.setPressedScale(0.98f);

        this.rarityBackgroundComponent = new RarityBackgroundComponent();
        // The background is added as a free actor, not a table cell, so the icon cell is laid out
        // independently on top of it.
        this.addActor(this.rarityBackgroundComponent);

        this.icon = new Image();
        this.icon.setScaling(Scaling.fit);

        // The icon box is 60% of the tile's width and height, and Scaling.fit keeps the icon's
        // aspect ratio inside it. For example, a 200×200 tile gives a 120×120 box.
        this.add(this.icon).size(Value.percentWidth(0.6f, this), Value.percentHeight(0.6f, this));
    }

    @Override
    public void setData(ItemSaveData itemSaveData) {
        setEmpty();

        // The icon is already cleared at this point, so a null item simply leaves an empty tile.
        if (itemSaveData == null) return;

        this.setGameData(itemSaveData.getPeacefulGearItemData());
    }

    public void setGameData(PeacefulGearItemData gearItemData) {
        this.icon.setDrawable(gearItemData.getDrawable());

        RarityStyle style = gearItemData.getRarity().getStyle();
        this.rarityBackgroundComponent.setBackground(style);
    }

    @Override
    public void setEmpty() {
        this.icon.setDrawable(null);
    }
}
