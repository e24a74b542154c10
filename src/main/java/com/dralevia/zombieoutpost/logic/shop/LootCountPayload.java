/*
 * Describes a reward of a fixed number of loots, shown with the shovel icon and its count.
 * grantReward only plays a fly animation toward the loot UI target and then runs the callback.
 * silentGrant records the loots in the missions save data and forces a save.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;

import m7.Game;

import u7.RewardAnimations;

public class LootCountPayload extends ARewardPayload {
    private int loots;

    /**
     * The no-argument form leaves loots at 0 until loadFrom fills it.
     */
    public LootCountPayload() {

    }

    public LootCountPayload(int loots) {
        this.loots = loots;
    }

    public int getLoots() {
        return loots;
    }

    @Override
    public void grantReward(Runnable callback) {
        // fly loot

        if (sourceActor != null) {
            // The animation is skipped when no source actor is set, and the callback below still
            // runs.
            RewardAnimations.flyReward(Resources.getDrawable("ui/ui-shovel-icon"), sourceActor, Game.getLootUi().getLootTarget(), loots);
        }

        callback.run();
    }

    @Override
    public Drawable getMiniDrawable() {
        return Resources.getDrawable("ui/ui-shovel-icon");
    }

    @Override
    public String getMiniText() {
        return String.valueOf(loots);
    }

    @Override
    public int getCount() {
        return loots;
    }

    @Override
    public void loadFrom(XmlReader.Element root) {
        // The element text must be a bare integer such as "25"; any other text, including
        // surrounding whitespace, throws NumberFormatException.
        loots = Integer.parseInt(root.getText());
    }

    @Override
    public void silentGrant() {
        SaveData saveData = API.get(SaveData.class);
        MissionsSaveData missionsData = saveData.get().getMissionsData();
        missionsData.lootsAdd(origin, origin, loots);

        API.get(ASaveData.class).forceSave();
    }
}
