/*
 * Extends a survey question with a choice type and the options listed under the element's options
 * child; loadFrom reads the base question text first, then these fields.
 */
package com.dralevia.zombieoutpost.data.surveys;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class MultipleOptionQuestionData extends SurveyQuestionData {


    private Type type;

    private final Array<SurveyOptionData> options = new Array<>();

    public Array<SurveyOptionData> getOptions() {
        return options;
    }

    public Type getType() {
        return type;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        // A missing type attribute means single choice; any other value must match a Type constant
        // name exactly, or valueOf throws.
        if(element.hasAttribute("type")) {
            type = Type.valueOf(element.getAttribute("type"));
        } else {
            type = Type.SINGLE_CHOICE;
        }

        if(element.hasChild("options")) {
            XmlReader.Element optionsElement = element.getChildByName("options");
            Array<XmlReader.Element> byName = optionsElement.getChildrenByName("option");

            // Options are appended in document order; with no options child the list stays empty.
            for (XmlReader.Element option : byName) {
                SurveyOptionData data = new SurveyOptionData();
                data.loadFrom(option);
                options.add(data);
            }
        }


    }

    public static enum Type {
        SINGLE_CHOICE, MULTIPLE_CHOICE
    }
}
