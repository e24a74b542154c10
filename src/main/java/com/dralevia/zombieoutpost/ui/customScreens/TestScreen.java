/*
 * Black full-screen backdrop for previewing one actor: setTestOffer replaces whatever was shown
 * before with the given actor in a 1000 by 1000 cell.
 */
package com.dralevia.zombieoutpost.ui.customScreens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.resources.Resources;

public class TestScreen extends ACustomScreen {



    public TestScreen() {
        super();

        setBackground(Resources.getDrawable("ui-white-pixel", Color.BLACK));
    }

    public void setTestOffer (Actor test) {
        clearChildren();

        add(test).size(1000);
    }
}
