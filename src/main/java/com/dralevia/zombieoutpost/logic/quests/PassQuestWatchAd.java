/*
 * Pass quest advanced by granted ad rewards: progress goes up by one per AdRewardGrantedEvent, so
 * an ad counts only when its reward event arrives.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class PassQuestWatchAd extends PassQuest {
    @Override
    public CharSequence getDescription() {
        return I18NKeys.WATCH_AD.getKey();
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent adRewardGrantedEvent){
        // Each granted reward adds exactly one; the event's contents are not examined.
        setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public Drawable getDescriptorIcon () {
        return Resources.getDrawable("ui/icons/quests/ui-quest-watch-ad-icon");
    }
}
