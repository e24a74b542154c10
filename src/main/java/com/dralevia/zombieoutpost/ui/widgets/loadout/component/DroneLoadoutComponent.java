/*
 * Shows one drone part in a loadout slot. setData first clears the slot, then stores the part,
 * fills the part container and swaps it into the inherited holder in place of the empty view. It
 * then sets the level badge, and setEmpty reverses these steps. A click on the part container
 * opens the drone info dialog with the stored part, and does nothing while no part is held.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.component;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.info.DroneInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.DronePartContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;

public final class DroneLoadoutComponent extends UniversalLoadoutComponent<DronePart> {

    static {
        Pooling.WIDGET_POOL.addPool(DroneLoadoutComponent::new, DroneLoadoutComponent.class);
    }

    private DronePart dronePart;

    private final DronePartContainer dronePartContainer;

    private final LevelBadgeComponent currentLevelBadgeComponent;

    public DroneLoadoutComponent() {
        this.dronePartContainer = new DronePartContainer();
        this.dronePartContainer.setOnClick(() -> {
            if(dronePart == null) return;

            DialogManager.get(DroneInfoDialog.class).setData(dronePart);
            DialogManager.show(DroneInfoDialog.class);
        });

        currentLevelBadgeComponent = new LevelBadgeComponent();
        // The badge is a child of the part container, so it shows whenever the container does.
        // Level 0 and common style hold until data arrives.
        currentLevelBadgeComponent.setData(dronePartContainer.getScaleProvider(),0, RarityStyle.COMMON);

        dronePartContainer.addActor(currentLevelBadgeComponent);
    }

    @Override
    public void setData(DronePart data) {
        // Resets the stored part and the view before anything else, so a null part ends with the
        // empty view shown.
        setEmpty();
        if(data == null) return;
        this.dronePart = data;
        dronePartContainer.setData(data);

        container.setActor(dronePartContainer);

        int level = dronePart.getLevel();
        // The rarity comes from DronesManager given the part, not from a getter on the part
        // itself.
        RarityStyle style = DronesManager.getRarity(dronePart).getStyle();
        currentLevelBadgeComponent.setData(dronePartContainer.getScaleProvider(), level, style);
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        this.dronePart = null;
        dronePartContainer.setEmpty();
    }
}
