/*
 * Base class for zombie pass quests. The target count is read from the requiredProgress XML
 * attribute. Reaching it marks the quest complete and deactivates it, and each change refreshes
 * the attached row widget. Collecting the reward passes the first reward's count to
 * ZombiePassSystem, which also tracks which quests have been collected.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.quests.QuestTypeEnum;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassSystem;
import com.dralevia.zombieoutpost.ui.widgets.quests.ZombiePassQuestRowWidget;

public abstract class PassQuest extends AQuest {

    private int requiredProgress;
    private ZombiePassQuestRowWidget widget;

    public void collectQuestReward() {
        // Only the first reward in the payload is used, and it is cast to ARewardPayload; its
        // count is the amount granted.
        ARewardPayload rewardPayload = (ARewardPayload) getRewardPayload().getRewards().first();
        int amountToGrant = rewardPayload.getCount();
        ZombiePassSystem zps = API.get(ZombiePassSystem.class);
        zps.collectQuestReward(amountToGrant);
    }

    @Override
    public void fireAnalyticsEvent(String type, String id, int zsTaken, QuestTypeEnum questType, int level) {
        // Sends an analytics event only when level is 8, as a battle_pass reward claim with the
        // quest id; the other arguments are not used.
        if (level == 8) {
            RewardClaimEvent.fire("battle_pass", id, null);
        }
    }

    public Drawable getDescriptorIcon() {
        return Resources.getDrawable("ui/icons/quests/ui-quest-upgrade-icon");
    }

    @Override
    public int getRequiredProgress() {
        return requiredProgress;
    }

    public boolean isCollected() {
        ZombiePassSystem zbs = API.get(ZombiePassSystem.class);
        return zbs.isQuestCollected(getName());
    }

    @Override
    public boolean isQuestCompleteImpl() {
        return getQuestProgress() >= getRequiredProgress();
    }

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
        // The attribute must be present and hold an integer, otherwise loading throws.
        requiredProgress = Integer.parseInt(element.getAttribute("requiredProgress"));
    }

    /**
     * Completion also deactivates the quest, and then the widget is refreshed to show the final
     * state.
     */
    @Override
    public void setQuestComplete() {
        super.setQuestComplete();
        deActivate();
        if (widget != null) {
            widget.update();
        }
    }

    @Override
    public void setQuestProgress(float questProgress) {
        super.setQuestProgress(questProgress);
        if (getQuestProgress() >= getRequiredProgress()) {
            setQuestComplete();
        }

        if (widget != null) {
            widget.update();
        }
    }

    /**
     * Unlike the fame quest version, this refreshes the widget at once, so the argument must not
     * be null.
     */
    public void setWidget(ZombiePassQuestRowWidget widget) {
        this.widget = widget;
        widget.update();
    }
}
