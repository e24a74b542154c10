/*
 * Yellow "go to" text button with a trailing arrow that navigates to a target found through
 * URSManager. The button is enabled and clickable only when a navigator exists for the target. The
 * arrow tint follows the visual enable state.
 */
package com.dralevia.zombieoutpost.ui.buttons;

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
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class GoToJuicyButton extends JuicyTextButton {

    private Image arrowIcon;

    public GoToJuicyButton() {
        super(OffsetButton.Style.YELLOW_JUICY_55_20, GameFont.STROKED_28, I18NKeys.GO_TO.getKey());

        setEnabledLabelColor(ColorLibrary.WHITE.getColor());
    }

    @Override
    protected void buildInner(Table table) {
        super.buildInner(table);

        // Stops the label cell from expanding and removes its padding, so the label and the arrow
        // sit together.
        labelCell.expand(false, false).pad(0f);

        // Created here rather than in a field initializer; visuallyEnable and visuallyDisable rely
        // on buildInner having run first.
        arrowIcon = new Image(Resources.getDrawable("ui-white-arrow-right"), Scaling.fit);

        table.add(arrowIcon).size(38, 52).spaceLeft(15f).padTop(8f);
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();

        arrowIcon.setColor(Color.RED);
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();

        arrowIcon.setColor(Color.WHITE);
    }

    /**
     * Looks up a navigator by id; if none is found, the button is disabled and its click handler
     * cleared, so a stale target cannot be navigated to.
     */
    public void setTarget(String target) {
        URSManager ursManager = API.get(URSManager.class);

        ANavigator navigator = ursManager.getNavigator(target);

        if (navigator == null) {
            disable();
            setOnClick(null);
        } else {
            enable();
            setOnClick(navigator::tryNavigate);
        }
    }

    /**
     * A null instance disables the button without touching URSManager.
     */
    public void setTarget(URSData.ATargetDataInstance targetDataInstance) {

        if (targetDataInstance == null) { // aka there will be no targetDataInstance, so just disable it
            disable();
            setOnClick(null);
            return;
        }
        URSManager ursManager = API.get(URSManager.class);

        ANavigator navigator = ursManager.getNavigator(targetDataInstance.getId());

        if (navigator == null) {
            disable();
            setOnClick(null);
        } else {
            enable();
            setOnClick(() -> {
                // The instance is handed to the navigator only when clicked, just before
                // tryNavigate, so it is set at the moment it is used.
                navigator.setTargetDataInstance(targetDataInstance);
                navigator.tryNavigate();
            });
        }
    }
}
