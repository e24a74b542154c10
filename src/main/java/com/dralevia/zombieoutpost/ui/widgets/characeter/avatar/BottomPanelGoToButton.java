/*
 * Yellow go-to button with a text label and an arrow icon that sends the player to a target
 * through the URS navigation system. setTarget either enables it with a click action that hands
 * the target to its navigator and navigates, or disables it and clears the click action when there
 * is nothing to navigate to.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class BottomPanelGoToButton extends JuicyTextButton {
    private Image arrowIcon;

    public BottomPanelGoToButton() {
        super(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.BOLD_32, I18NKeys.GO_TO.getKey());

        setEnabledLabelColor(Color.valueOf("#9e5f24"));
    }

    @Override
    protected void buildInner(Table inner) {
        super.buildInner(inner);

        // Stops the label cell from expanding so the label and the arrow sit side by side.
        labelCell.expand(false, false).pad(0f);

        arrowIcon = new Image(Resources.getDrawable("ui-button-go-to-arrow"), Scaling.fit);
        inner.add(arrowIcon).size(40f).spaceLeft(20f).padTop(8f);
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();

        // The arrow turns red while disabled and white again when enabled, on top of whatever the
        // base class changes.
        arrowIcon.setColor(Color.RED);
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();

        arrowIcon.setColor(Color.WHITE);
    }

    public void setTarget(URSData.ATargetDataInstance targetDataInstance) {
        // A null target and a target id with no navigator both end disabled with no click action.
        if (targetDataInstance == null) {
            disable();
            setOnClick(null);
            return;
        }

        URSManager ursManager = API.get(URSManager.class);
        ANavigator navigator = ursManager.getNavigator(targetDataInstance.getId());

        if (navigator == null) {
            disable();
            setOnClick(null);
            return;
        }

        enable();
        // The navigator found now is captured in the click action, so the lookup is not repeated
        // on click; the target is set on it just before navigating.
        setOnClick(() -> {
            navigator.setTargetDataInstance(targetDataInstance);
            navigator.tryNavigate();
        });
    }
}
