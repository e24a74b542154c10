/*
 * A fame quest with no title, no icon and a required progress of 0, so the completion check passes
 * at any progress of zero or more.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;

public class FamePointStreakQuest extends FamePointQuest {

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public int getRequiredProgress() {
        return 0;
    }

    @Override
    public Drawable getDrawable() {
        return null;
    }

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
    }
}
