/*
 * Holds one survey option read from an option element: its name attribute, and its text as the
 * key.
 */
package com.dralevia.zombieoutpost.data.surveys;

import com.badlogic.gdx.utils.XmlReader;

public class SurveyOptionData {

    private String name;
    private String key;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public void loadFrom(XmlReader.Element element) {

        name = element.getAttribute("name");
        key = element.getText();

    }
}
