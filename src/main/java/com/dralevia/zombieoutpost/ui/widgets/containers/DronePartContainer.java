/*
 * A pooled, pressable tile showing a drone part's icon on a rarity background. setData keeps the
 * DronePart, clears the icon and, for a non-null part, fetches its DronePartData by id from
 * DronesManager. setGameData sets the background from the rarity DronesManager derives for that
 * data, then sets the icon. The background component and a scale provider built on it are exposed
 * to callers.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.RarityBackgroundComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.BackgroundScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class DronePartContainer extends PressableTable implements IDataContainer<DronePart> {

    protected DronePart data;

    static {
        Pooling.WIDGET_POOL.addPool(DronePartContainer::new, DronePartContainer.class);
    }

    private final RarityBackgroundComponent rarityBackgroundComponent = new RarityBackgroundComponent();
    private final BackgroundScaleProvider scaleProvider;
    private final Image icon;

    public DronePartContainer() {
        addActor(rarityBackgroundComponent);
        scaleProvider = new BackgroundScaleProvider(rarityBackgroundComponent);

        icon = new Image();
        icon.setScaling(Scaling.fit);

        // The icon cell takes 70% of the tile's width and height; the background is a free actor
        // outside the table layout.
        add(icon).size(Value.percentWidth(0.7f, this), Value.percentHeight(0.7f, this));
    }

    @Override
    public void setData(DronePart data) {
        // The part is stored before clearing, so getData returns null after setData(null).
        this.data = data;
        setEmpty();

        if (data == null) return;

        setGameData(DronesManager.getDroneGameData(data.getId()));
    }

    public void setGameData(DronePartData dronePartData) {
        // Both lookups dereference dronePartData, so it must be non-null here.
        setBackgroundFromRarity(DronesManager.getRarity(dronePartData).getStyle());

        icon.setDrawable(dronePartData.getIcon());
    }

    public void setBackgroundFromRarity(RarityStyle style) {
        rarityBackgroundComponent.setBackground(style);
    }

    public void setWideBackgroundFromRarity(RarityStyle style) {
        rarityBackgroundComponent.setWideBackground(style);
    }

    public DronePart getData() {
        return data;
    }

    public RarityBackgroundComponent getRarityBackgroundComponent() {
        return rarityBackgroundComponent;
    }

    public BackgroundScaleProvider getScaleProvider() {
        return scaleProvider;
    }

    @Override
    public void setEmpty() {
        // Only the icon is cleared; the rarity background keeps its last style.
        icon.setDrawable(null);
    }
}
