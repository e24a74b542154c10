/*
 * Grants a permanent perk that is defined inline in the reward XML. loadFrom registers the element
 * as a perk with game data and keeps the returned perk data. silentGrant activates that perk by
 * name and then re-simulates boosters. getTitle returns the perk's title override.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;

public class PermanentPerkPayload extends ARewardPayload {

    private String title;
    private PerkData perkData;

    public PerkData getPerkData() {
        return perkData;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);
        title = element.getAttribute("title");
        // Registering at load time ensures perkData exists before silentGrant activates the perk
        // by name.
        perkData = API.get(GameData.class).registerInlinePerk(element);
    }

    @Override
    public void silentGrant() {
        API.get(PerkManager.class).activateExternalPermanentPerk(perkData.getName());
        // Runs after activation so the re-simulation includes the newly active perk.
        API.get(BoosterManager.class).reSimulate();
    }

    @Override
    public void grantReward(Runnable onComplete) {
        onComplete.run();
    }

    @Override
    public Drawable getMiniDrawable() {
        return Resources.getDrawable("ui-permanent-profit-payload-icon");
    }

    @Override
    public String getTitle() {
        return perkData.getTitleOverride();
    }

    @Override
    public String getMiniText() {
        return "";
    }

}
