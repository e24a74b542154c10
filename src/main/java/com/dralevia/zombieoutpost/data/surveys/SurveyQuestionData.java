/*
 * Holds a survey question's key, taken from the text of the element's required text child.
 */
package com.dralevia.zombieoutpost.data.surveys;

import com.badlogic.gdx.utils.XmlReader;

public class SurveyQuestionData {


    private String questionKey;


    public String getQuestionKey() {
        return questionKey;
    }

    public void loadFrom(XmlReader.Element element) {

        XmlReader.Element textElement = element.getChildByName("text");

        this.questionKey = textElement.getText();

    }
}
