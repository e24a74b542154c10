/*
 * Counts scavenger reward claims: each ScavengerRewardClaimEvent adds one to progress, and the
 * target comes from the XML amount attribute. Progress goes through the MainGameQuest setter,
 * which completes the quest once progress reaches the target, and completion only takes effect in
 * the trade navigation state. Navigation pans the camera to the first scavenger when the base
 * check allows it.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.ScavengerRewardClaimEvent;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Scavenger;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class MainGameCollectScavengerQuest extends MainGameQuest {

    /**
     * Target number of claims, returned by getRequiredProgress and formatted into the description.
     */
    private int amount;

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
        // A missing amount attribute defaults to 1, so a bare element needs a single claim.
        amount = element.getIntAttribute("amount", 1);
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("ui-quest-scavenger-icon");
    }

    @Override
    public Drawable getDescriptorIcon() {
        return Resources.getDrawable("ui-quest-collect-icon");
    }

    @Override
    public int getRequiredProgress() {
        return amount;
    }

    @Override
    public CharSequence getDescription() {
        String descTemplate = I18NKeys.GET_N_REWARDS.getKey();
        return API.get(Localization.class).format(descTemplate, amount);
    }

    @EventHandler
    public void onAdRewardGrantedEvent(ScavengerRewardClaimEvent event) {
        // Adds one per event; with amount 3, the third claim gives 3 >= 3 and the base setter
        // calls setQuestComplete.
        setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public void setQuestComplete() {
        super.setQuestComplete();
    }

    @Override
    public boolean navigateToQuestSource() {
        final boolean isVisible = super.navigateToQuestSource();

        if (isVisible) {
            World world = API.get(World.class);

            final Array<Scavenger> scavengers = world.getPeopleSystem().getScavengers();

            // With no scavengers the camera stays put, but navigation still reports the base
            // result.
            if (scavengers.size > 0) {
                Scavenger scavenger = scavengers.first();

                // Pans to the first scavenger's y over 0.5 with a pow3 ease.
                world.getCameraController().moveTo(scavenger.getY(), 0.5f, Interpolation.pow3);
            }

        }

        return isVisible;
    }
}
