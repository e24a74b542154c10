/*
 * Grants a level perk by name. silentGrant unlocks the perk through PerkManager, grantReward plays
 * no effect and only runs the callback, and the icon comes from a booster built from the perk's
 * level data.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;

public class LevelPerkPayload extends ARewardPayload {

    private String perkName;

    public String getPerkName() {
        return perkName;
    }

    private PerkBooster boosterInstance;

    /**
     * Built lazily and cached. If no perk data matches the name, the field stays null and the
     * lookup is repeated on the next call.
     */
    private PerkBooster getBoosterInstance() {
        if (boosterInstance == null) {
            LevelPerkData data = GameData.get().getLevelData().getPerkData(perkName);
            if (data != null) {
                boosterInstance = data.generateBoosterInstance();
            }
        }
        return boosterInstance;
    }

    public LevelPerkPayload() {
    }

    public LevelPerkPayload(String perkName) {
        this.perkName = perkName;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        // Unlike the other payloads here, the perk name comes from the name attribute rather than
        // the element text.
        perkName = element.getAttribute("name");
    }

    @Override
    public void silentGrant() {
        // The unlock happens only when the name is set and the level data knows it, so an unknown
        // perk grants nothing.
        if (perkName == null) return;

        LevelPerkData perkData = GameData.get().getLevelData().getPerkData(perkName);
        if (perkData == null) return;

        API.get(PerkManager.class).unlockLevelPerk(perkName);
    }

    @Override
    public void grantReward(Runnable callback) {
        if (callback != null) callback.run();
    }

    @Override
    public Drawable getIcon() {
        PerkBooster boosterInstance = getBoosterInstance();
        if (boosterInstance != null) {
            return boosterInstance.getDrawable();
        } else {
            return null;
        }
    }

    @Override
    public String getMiniText() {
        return "";
    }
}
