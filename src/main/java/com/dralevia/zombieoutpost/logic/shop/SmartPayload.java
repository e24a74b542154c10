/*
 * A reward that stands in for one of several rewards loaded from XML and forwards granting, texts,
 * icons and counts to whichever one chooseEligible picks. In system mode the choice is an index
 * set from outside, with -1 meaning the default reward; otherwise it is the first eligible entry
 * in the list, falling back to the first default reward. Origin data is copied to both nested
 * lists so the chosen reward carries it, and getChangeEvents gathers the event types after which
 * the choice may change.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.events.SmartPayloadEligibleRewardIndexUpdatedEvent;
import com.dralevia.zombieoutpost.logic.SmartPayloadManager;

import java.util.Iterator;

public class SmartPayload extends ARewardPayload {

    private RewardPayload rewardList;
    private RewardPayload defaultReward;

    private String systemId;
    private String id;
    /**
     * Used only when systemPart is true; -1 selects the default reward, other values index into
     * the reward list.
     */
    private int currentEligibleRewardIndex = 0;

    /**
     * Built on the first getChangeEvents call and kept afterwards.
     */
    private OrderedSet<Class<? extends Event>> changeEvents;

    /**
     * Switches chooseEligible from eligibility checks to the externally set index, and makes
     * silentGrant report the claim.
     */
    private boolean systemPart;

    public RewardPayload getRewardList() {
        return rewardList;
    }

    public RewardPayload getDefaultReward() {
        return defaultReward;
    }

    public boolean isSystemPart() {
        return systemPart;
    }

    public void setSystemPart(boolean systemPart) {
        this.systemPart = systemPart;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);
        // Expects child elements named rewards and default; their contents become the candidate
        // list and the fallback.
        XmlReader.Element rewards = element.getChildByName("rewards");
        rewardList = new RewardPayload(rewards);
        XmlReader.Element defaultXml =element.getChildByName("default");
        defaultReward = new RewardPayload(defaultXml);
    }

    public String getId() {
        return id;
    }

    public void setId(String systemId, int id) {
        this.systemId = systemId;
        // The numeric id is kept as text, so 3 becomes "3".
        this.id = String.valueOf(id);
    }

    public void setCurrentEligibleRewardIndex(int currentEligibleRewardIndex) {
        this.currentEligibleRewardIndex = currentEligibleRewardIndex;

        // The update event fires on every call, even when the index is unchanged.
        SmartPayloadEligibleRewardIndexUpdatedEvent.fire(this);
    }

    public String getSystemId() {
        return systemId;
    }

    public int getCurrentEligibleRewardIndex() {
        return currentEligibleRewardIndex;
    }

    @Override
    public void silentGrant() {
        chooseEligible().silentGrant();
        // The chosen reward is granted first; only in system mode is the manager then told of the
        // claim.
        if(isSystemPart()) {
            API.get(SmartPayloadManager.class).onClaim(this);
        }
    }

    @Override
    public void grantReward(Runnable onComplete) {
        chooseEligible().grantReward(onComplete);
    }

    @Override
    public String getMiniText() {
        return chooseEligible().getMiniText();
    }

    @Override
    public Drawable getMiniDrawable() {
        return chooseEligible().getMiniDrawable();
    }

    @Override
    public CharSequence getTitle() {
        return chooseEligible().getTitle();
    }

    @Override
    public Drawable getIcon() {
        return chooseEligible().getIcon();
    }

    @Override
    public int getCount() {
        return chooseEligible().getCount();
    }

    @Override
    public void setOriginType(String originType) {
        super.setOriginType(originType);
        // Both nested lists receive the origin because either one may supply the reward that is
        // finally granted.
        defaultReward.setOriginType(originType);
        rewardList.setOriginType(originType);
    }

    @Override
    public void setOrigin(String origin) {
        super.setOrigin(origin);
        defaultReward.setOrigin(origin);
        rewardList.setOrigin(origin);
    }

    /**
     * In system mode the index must be -1 or a valid list position. In list mode, with three
     * rewards where only the second is eligible, the second is returned; with none eligible, the
     * first default reward is.
     */
    public ARewardPayload chooseEligible() {
        if(systemPart) {
            if(currentEligibleRewardIndex == -1) {
                return defaultReward.getRewards().first();
            }
            return rewardList.getRewards().get(currentEligibleRewardIndex);
        }

        Iterator<ARewardPayload> iterator = rewardList.getRewards().iterator();
        while(iterator.hasNext()) {
            ARewardPayload reward = iterator.next();
            if(reward.isEligible()) {
                return reward;
            }
        }

        return defaultReward.getRewards().first();
    }

    /**
     * Each reward's change event is added once; the ordered set drops duplicates and keeps
     * first-seen order. The set reflects the reward list as it was on the first call.
     */
    public OrderedSet<Class<? extends Event>> getChangeEvents() {
        if(changeEvents == null) {
            changeEvents = new OrderedSet<>();

            Iterator<ARewardPayload> iterator = rewardList.getRewards().iterator();
            while(iterator.hasNext()) {
                ARewardPayload reward = iterator.next();
                Class<? extends Event> eventClass = reward.getChangeEvent();
                if(eventClass != null) {
                    changeEvents.add(eventClass);
                }
            }
        }
        return changeEvents;
    }

    @Override
    public String getPayloadName() {
        return chooseEligible().getPayloadName();
    }
}
