/*
 * A pooled, pressable tile that shows a blueprint item: its icon over a rarity background, with a
 * roll component layered on top. setData clears the tile and then, for non-null save data, fills
 * it through setGameData, which sets the icon and applies one rarity style to both components.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.blueprint.BlueprintRarityBackgroundComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.blueprint.BlueprintRollComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class BlueprintContainer extends PressableTable implements IDataContainer<ItemSaveData> {

    static {
        // Registers a factory so that WIDGET_POOL can hand out instances of this class.
        Pooling.WIDGET_POOL.addPool(BlueprintContainer::new, BlueprintContainer.class);
    }

    private final BlueprintRarityBackgroundComponent blueprintRarityBackgroundComponent;
    private final BlueprintRollComponent blueprintRollComponent;
    private final Image icon;

    public BlueprintContainer(){

        setPressedScale(0.98f);

        blueprintRarityBackgroundComponent = new BlueprintRarityBackgroundComponent();
        blueprintRollComponent = new BlueprintRollComponent();
        icon = new Image();
        icon.setScaling(Scaling.fit);

        // Child order sets draw order: the background is below, the icon cell is in between, and
        // the roll component is on top. Only the icon is placed by the table, at 60% of the tile's
        // width and height.
        this.addActor(blueprintRarityBackgroundComponent);
        add(icon).size(Value.percentWidth(0.6f, this), Value.percentHeight(0.6f, this));
        this.addActor(blueprintRollComponent);
    }

    @Override
    public void setData(ItemSaveData peacefulGearItemSaveData) {
        // The tile is cleared first, so a null argument leaves it empty rather than still showing
        // the previous item.
        setEmpty();
        if(peacefulGearItemSaveData == null) return;

        setGameData(peacefulGearItemSaveData.getPeacefulGearItemData());
    }

    public void setGameData(PeacefulGearItemData peacefulGearItemData){
        icon.setDrawable(peacefulGearItemData.getDrawable());
        RarityStyle rarityStyle = peacefulGearItemData.getRarity().getStyle();
        blueprintRarityBackgroundComponent.setBackground(rarityStyle);
        blueprintRollComponent.setBackground(rarityStyle);
    }

    @Override
    public void setEmpty() {
        icon.setDrawable(null);
        blueprintRarityBackgroundComponent.setEmpty();
        blueprintRollComponent.setEmpty();
    }

}
