/*
 * Models a shop reward of talons, drawn with the mission-token icon and labelled with its count.
 * grantReward flies tokens from the source actor to the HUD's talon target, then runs the
 * callback. silentGrant adds the count to the missions save data. count is only set by loadFrom,
 * so it stays 0 until the XML element is parsed.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;

import m7.Game;

import n7.TalonTarget;

import u7.RewardAnimations;

public class TalonPayload extends ARewardPayload {
    private int count;

    @Override
    public void grantReward(Runnable callback) {
        // fly talons

        if (sourceActor != null) {
            TalonTarget talonTarget = Game.get().getUi().getHud().getTalonTarget();
            RewardAnimations.flyReward(Resources.getDrawable("ui/ui-mission-token-icon"), sourceActor, talonTarget, count);
        }

        // The callback runs whether or not the animation was started, so callers always continue.
        callback.run();
    }

    @Override
    public Drawable getMiniDrawable() {
        return Resources.getDrawable("ui/ui-mission-token-icon");
    }

    @Override
    public String getMiniText() {
        return String.valueOf(count);
    }

    @Override
    public void loadFrom(XmlReader.Element root) {
        count = Integer.parseInt(root.getText());
    }

    @Override
    public void silentGrant() {
        SaveData saveData = API.get(SaveData.class);
        MissionsSaveData missionsData = saveData.get().getMissionsData();
        missionsData.addTalons(origin, origin, count);
    }

    @Override
    public int getCount() {
        return count;
    }
}
