/*
 * Base class for fame-point quests. Progress is compared with getRequiredProgress, and reaching it
 * marks the quest complete. Each progress or completion change refreshes the attached row widget,
 * if one is set. FamePointsSystem records by quest name whether the quest was collected. A streak
 * attribute in XML switches the quest to STREAK type and sets how many times per day it may be
 * collected.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.quests.QuestTypeEnum;
import com.dralevia.zombieoutpost.logic.arena.FamePointsSystem;
import com.dralevia.zombieoutpost.ui.widgets.quests.FamePointQuestRow;
import lombok.Getter;

public abstract class FamePointQuest extends AQuest {

    public enum FamePointQuestType {
        REGULAR, STREAK
    }

    /**
     * Stays null until setWidget is called, and every refresh is skipped while it is null.
     */
    private FamePointQuestRow widget;

    @Getter
    private FamePointQuestType questType = FamePointQuestType.REGULAR;

    @Getter
    protected int streakPerDay = 0;

    public FamePointQuest() {
        setTypeEnum(QuestTypeEnum.FAME_TASK);
    }

    public void setWidget(FamePointQuestRow famePointQuestRow) {
        this.widget = famePointQuestRow;
    }

    public abstract CharSequence getTitle();

    public abstract Drawable getDrawable();

    @Override
    public String getQuestFinishRewardType() {
        return "fame_task_completion";
    }

    @Override
    public CharSequence getDescription() {
        return "";
    }

    @Override
    public boolean isQuestCompleteImpl() {
        return getQuestProgress() >= getRequiredProgress();
    }

    public boolean isCollected() {
        return API.get(FamePointsSystem.class).isQuestCollected(getName());
    }

    /**
     * Completion is triggered on every update at or above the target, not only when the target is
     * first crossed; in that case the widget is refreshed twice, once inside setQuestComplete and
     * once below.
     */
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

    @Override
    public void setQuestComplete() {
        super.setQuestComplete();

        if (widget != null) {
            widget.update();
        }
    }

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
        // Without the attribute the quest stays REGULAR with a streak limit of 0.
        if (element.hasAttribute("streak")) {
            this.streakPerDay = element.getInt("streak");
            questType = FamePointQuestType.STREAK;
        }
    }
}
