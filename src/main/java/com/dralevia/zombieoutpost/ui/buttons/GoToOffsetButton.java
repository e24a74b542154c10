/*
 * A text button, labelled with the upper-cased localized "go to" key, that starts navigation
 * through the URSManager when clicked. Each setTarget overload installs a click action that looks
 * up the navigator for a target id and calls tryNavigate on it.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.api.API;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;

public class GoToOffsetButton extends TextOffsetButton {

    private static final String LABEL_KEY = I18NKeys.GO_TO.getKey();

    public GoToOffsetButton() {
        // The no-argument form uses a fixed style and font and then recolours the label, while the
        // two-argument form keeps the label colour the style gives it.
        super(Style.GREEN_PASTEL_35_30, GameFont.BOLD_28, MiscUtils.keyToUpperCase(LABEL_KEY));

        getLabel().setColor(Color.valueOf("#5e8b4a"));
    }

    public GoToOffsetButton(Style style, GameFont font) {
        super(style, font, MiscUtils.keyToUpperCase(LABEL_KEY));
    }

    public void setTarget(URSData.ATargetDataInstance targetDataInstance) {
        setOnClick(() -> {
            // The navigator is looked up when the button is clicked, not when setTarget runs, so
            // each click uses whatever the URSManager returns at that moment.
            ANavigator navigator = API.get(URSManager.class).getNavigator(targetDataInstance.getId());
            // The instance is handed over before tryNavigate so that navigation uses this exact
            // target data.
            navigator.setTargetDataInstance(targetDataInstance);
            navigator.tryNavigate();
        });
    }

    public void setTarget(String targetId) {
        // This variant passes only the id, so the navigator keeps whatever target data it already
        // holds.
        setOnClick(() -> API.get(URSManager.class).getNavigator(targetId).tryNavigate());
    }
}
