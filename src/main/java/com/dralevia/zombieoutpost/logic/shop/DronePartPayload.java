/*
 * Describes a reward of one or more copies of a drone part, identified by id, loaded from XML or
 * JSON with a count that defaults to 1. silentGrant adds the part to the drone save data once for
 * each count. grantReward passes this payload to DronePartDropScreen and shows that screen. The
 * text and icon come from DronesManager's game data for the id.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.DronePartDropScreen;

public class DronePartPayload extends ARewardPayload {

    private String id;
    private int count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void loadFrom(JsonValue json) {
        super.loadFrom(json);

        id = json.getString("id");
        count = json.getInt("count", 1);
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        id = element.getText();
        count = element.getIntAttribute("count", 1);
    }

    @Override
    public void silentGrant() {
        // addDronePart takes a single id, so the part is added once per count; a count of 0 or
        // less adds nothing.
        for (int i = 0; i < count; i++) {
            DronesManager.getSaveData().addDronePart(id);
        }
    }

    @Override
    public void grantReward(Runnable complete) {
        // The screen receives its data before it is shown.
        CustomScreenManager.get(DronePartDropScreen.class).setData(this);
        CustomScreenManager.show(DronePartDropScreen.class);
    }

    @Override
    public String getMiniText() {
        return DronesManager.getDroneGameData(id).getTitle();
    }

    @Override
    public Drawable getIcon() {
        return DronesManager.getDroneGameData(id).getIcon();
    }

    @Override
    public String getPayloadName() {
        return id;
    }
}
