/*
 * A text button whose label is the upper-cased go-to key; once a target is set, each click looks
 * that target up in URSManager.navMap and asks the navigator wrapper it finds to navigate.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.AbstractNavigatorWrapper;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;

public class GoToButton extends EasyTextButton {

    private static final String LABEL_KEY = I18NKeys.GO_TO.getKey();


    public GoToButton(EasyOffsetButton.Style style, GameFont font) {
        super(style, font, MiscUtils.keyToUpperCase(LABEL_KEY));
    }

    public GoToButton() {
        super(EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_15, GameFont.BOLD_28, MiscUtils.keyToUpperCase(LABEL_KEY));
        getLabel().setColor(Color.valueOf("#5e8b4a"));
    }

    public void setTarget(String target) {
        // The lookup runs on every click rather than here, so the map entry only has to exist when
        // the button is pressed.
        setOnClick(() -> {
            AbstractNavigatorWrapper abstractNavigatorWrapper = (AbstractNavigatorWrapper) URSManager.navMap.get(target);
            abstractNavigatorWrapper.tryNavigate();
        });
    }
}
