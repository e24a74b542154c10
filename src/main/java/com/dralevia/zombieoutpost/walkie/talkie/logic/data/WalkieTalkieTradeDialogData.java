/*
 * Holds the setup for a trade walkie-talkie dialog: an optional group name, reward payloads and
 * action-required providers. Both arrays are created once and are only cleared or appended to,
 * never replaced.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.data;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.IActionRequiredDataProvider;

public class WalkieTalkieTradeDialogData {

    private String groupName;
    private final Array<ARewardPayload> rewards = new Array<>();
    private final Array<IActionRequiredDataProvider> actionRequiredDataProviders = new Array<>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Array<ARewardPayload> getRewards() {
        return rewards;
    }

    /**
     * Hands out the array itself, so a caller that adds or removes providers through it edits this
     * object's list directly; the add method appends without checking for duplicates or null.
     */
    public Array<IActionRequiredDataProvider> getActionRequiredDataProviders() {
        return actionRequiredDataProviders;
    }

    public void clearActionRequiredDataProviders(){
        actionRequiredDataProviders.clear();
    }

    public void clearRewards(){
        rewards.clear();
    }

    public void addReward(ARewardPayload reward){
        rewards.add(reward);
    }

    public void addActionRequiredDataProvider(IActionRequiredDataProvider actionRequiredDataProvider) {
        actionRequiredDataProviders.add(actionRequiredDataProvider);
    }
}
