package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MainQuestClaimEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

/**
 * Base for main-game quests: progress auto-completes at the required amount, but completion only
 * takes effect in the trade state.
 */
public abstract class MainGameQuest extends AQuest {

    //this global level defines up to which player global level this quest applies
    private int globalLevel = -1;


    public int getGlobalLevel() {
        return globalLevel;
    }

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);

        // Without "global-level" the value stays -1, so any saved global level of 0 or more
        // retires the quest on activation.
        if (element.hasAttribute("global-level")) {
            globalLevel = Integer.parseInt(element.getAttribute("global-level"));
        }
    }

    @Override
    public boolean isQuestCompleteImpl() {
        // Float progress is compared against the int target; overshooting still counts as
        // complete.
        return getQuestProgress() >= getRequiredProgress();
    }

    @Override
    public void setQuestProgress(float progress) {

        // Progress is frozen while inside the ASM rush, so events there count for nothing.
        if (ASMRushController.isInside()) return;

        super.setQuestProgress(progress);

        // Checked after the parent stores the value, so the comparison sees the stored progress.
        if (getQuestProgress() >= getRequiredProgress()) {
            setQuestComplete();
        }

    }

    public abstract Drawable getIcon();

    @Override
    public void setQuestComplete() {
        if (API.get(Navigation.class).getState() != Navigation.NavigationState.TRADE) {
            // We have to be in the trade state in order to complete quest!
            return;
        }

        super.setQuestComplete();

        // Deactivates only after the parent has marked completion.
        deActivate();
    }

    /**
     * Checking if the conditions are met to activate this quest
     * @return true if activated, false otherwise
     */
    public boolean checkLevelAndActivate() {
        // check if the quest is at level to appear
        if (API.get(SaveData.class).get().globalLevel > globalLevel) {
            // this quest does not apply for this player anymore
            setQuestComplete();
            return false;
        }

        // Progress that reached the target while outside the trade state lands here in the claim
        // state.
        if (!isQuestCompleteImpl()) {
            // if it's not complete then start it
            super.activate();
        } else {
            // if it's complete, this is the claim state
            activateCompletedQuest();
        }
        return true;
    }

    /**
     * get the table that will be the child of the icon stack
     * @return the table holding the descriptor icon
     */
    public Table getIconTable() {

        Table table = new Table();
        table.setFillParent(true);
        Drawable descriptorIcon = getDescriptorIcon();
        table.add(new Image(descriptorIcon, Scaling.fit)).expand().bottom().left().padBottom(-10f);

        return table;
    }

    public void claim() {
        // The rewards event fires before the claim event that carries the quest name.
        super.checkAndFireRewardsCollectedEvent();
        MainQuestClaimEvent.fire(getName());
    }

    public Drawable getDescriptorIcon() {
        return null;
    };

    public boolean navigateToQuestSource() {
        // By default the quest is always visible with no navigation; subclasses only move the
        // camera or open a page when this returns true.
        return true;
    };
}
