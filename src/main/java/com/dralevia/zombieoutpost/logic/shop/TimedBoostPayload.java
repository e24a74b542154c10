/*
 * A reward that activates a timed perk named by its XML text. Duration and multiplier come from
 * the timed perk in game data at load time, and silentGrant repeats the duration lookup if it is
 * still zero.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;

public class TimedBoostPayload extends ARewardPayload {

    private String perkId;
    private float duration;
    private float mul;

    public String getPerkId() {
        return perkId;
    }

    public void setPerkId(String perkId) {
        this.perkId = perkId;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getMul() {
        return mul;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);
        perkId = element.getText();

        // When no timed perk matches the id, duration stays 0 and mul stays 0 rather than taking
        // the 1 default.
        TimedPerkData timedPerk = GameData.get().getTimedPerk(perkId);
        if(timedPerk != null) {
            duration = timedPerk.getDuration();
            // The multiplier defaults to 1 when the perk XML has no mul attribute.
            mul = timedPerk.getXml().getFloatAttribute("mul", 1f);
        }

    }

    @Override
    public void silentGrant() {
        PerkManager perkManager = API.get(PerkManager.class);
        // A zero duration, from a failed load-time lookup or setDuration(0), is fetched from game
        // data again before activation; if still unknown, 0 is passed on.
        if(duration == 0) {
            TimedPerkData timedPerk = GameData.get().getTimedPerk(perkId);
            if(timedPerk != null) {
                duration = timedPerk.getDuration();
            }
        }
        perkManager.activateTimedPerk(perkId, duration);
    }

    @Override
    public void grantReward(Runnable onComplete) {
        PerkManager perkManager = API.get(PerkManager.class);
        // Only refreshes the icon of an already active booster; activation itself happens in
        // silentGrant.
        PerkBooster timedBooster = perkManager.getTimedBooster(perkId);
        if(timedBooster != null) {
            timedBooster.initIconView();
        }

        onComplete.run();
    }

    @Override
    public Drawable getMiniDrawable()  {
        // Assumes the perk id exists in game data.
        TimedPerkData timedPerk = GameData.get().getTimedPerk(perkId);
        return timedPerk.getIcon();
    }

    @Override
    public String getMiniText() {
        return "??";
    }

    @Override
    public String getTitle() {
        // Also assumes the perk id exists; the title comes from the perk's override.
        return GameData.get().getTimedPerk(perkId).getTitleOverride();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
