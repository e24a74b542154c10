/*
 * Loads one survey definition from XML: name, title, level and slot numbers, a list of questions
 * and an optional reward. The getters return defaults until loadFrom runs. loadFrom appends to a
 * question list created with the object, so two loads on one instance accumulate questions. Only
 * question elements that have an options child are kept, each stored as
 * MultipleOptionQuestionData.
 */
package com.dralevia.zombieoutpost.data.surveys;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;

public class SurveyData {

    private String name;
    private String title;
    private int globalLevel;
    private int slotIndex;
    private int slotLevel;
    private RewardPayload rewardPayload;
    private final Array<SurveyQuestionData> questions = new Array<>();

    public int getGlobalLevel() {
        return globalLevel;
    }

    public String getName() {
        return name;
    }

    public Array<SurveyQuestionData> getQuestions() {
        return questions;
    }

    public RewardPayload getRewardPayload() {
        return rewardPayload;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public int getSlotLevel() {
        return slotLevel;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True only when loadFrom found a payload child.
     */
    public boolean hasReward() {
        return rewardPayload != null;
    }

    public void loadFrom(XmlReader.Element xml) {
        name = xml.getAttribute("name");
        title = xml.getAttribute("title");
        globalLevel = xml.getIntAttribute("globalLevel");
        slotIndex = xml.getIntAttribute("slotIndex");
        slotLevel = xml.getIntAttribute("slotLevel");

        readQuestions(xml.getChildByName("questions"));

        // Without a payload child rewardPayload stays null, which hasReward reports as false.
        if(xml.hasChild("payload")) {
            rewardPayload = new RewardPayload(xml.getChildByName("payload"));
        }
    }

    /**
     * Walks the direct children in document order and silently skips any without an options
     * element, so the list can be shorter than the child count. For example, three children where
     * only the first and third have options yield two questions.
     */
    private void readQuestions(XmlReader.Element questionsRoot) {
        for (int i = 0; i < questionsRoot.getChildCount(); i++) {
            XmlReader.Element questionEl = questionsRoot.getChild(i);
            if(questionEl.hasChild("options")) {
                MultipleOptionQuestionData multipleOptionQuestionData = new MultipleOptionQuestionData();
                multipleOptionQuestionData.loadFrom(questionEl);
                questions.add(multipleOptionQuestionData);
            }
        }
    }
}
