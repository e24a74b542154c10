/*
 * Handle variant of the shovel level card, supplying the handle icon, description and level label
 * keys. Its info toast shows the wrapped description above a single gear icon tile. The
 * constructor builds the toast content once and replaces the base click handler, so every tap
 * shows the same Table instance instead of building a new one.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ToastSystem;

public class ShovelHandleLevelInfoContainer extends ShovelLevelInfoContainer {

    public static Builder<ShovelHandleLevelInfoContainer> builder() {
        return new Builder<>(ShovelHandleLevelInfoContainer::new);
    }

    /**
     * Private, yet builder() can still create instances because the constructor reference is
     * written inside this class.
     */
    private ShovelHandleLevelInfoContainer() {
        Table contentTable = constructInfoToastContent();
        infoButton.setOnClick(() ->
                ToastSystem.getInstance().showToast(infoButton, contentTable));
    }

    @Override
    protected Table constructInfoToastContent() {
        ILabel description = Labels.make(GameFont.BOLD_22, Color.valueOf("#514543"),
                I18NKeys.HANDLE_UPGRADE_DESCRIPTION.getKey());
        description.setWrap(true);
        description.setAlignment(Align.center);

        Image icon = new Image(Resources.getDrawable("ui-gear-skin-icon"));
        icon.setScaling(Scaling.fit);

        Table iconContainer = new Table();
        iconContainer.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#bdada2")));
        iconContainer.add(icon).size(38f);

        Table toastContentTable = new Table();

        toastContentTable.pad(37f, 58f, 37f, 58f).defaults().space(10f);

        toastContentTable.add(description).width(795f);
        toastContentTable.row();
        // The size applies to the container cell, so the squircle is 67 and the icon inside it 38,
        // the same as the blade tiles.
        toastContentTable.add(iconContainer).size(67f);

        return toastContentTable;
    }

    @Override
    protected String getIconDrawablePath() {
        return "ui-shovel-upgrade-handle-icon";
    }

    @Override
    protected String getDescriptionKey() {
        return I18NKeys.HANDLE_UPGRADE_DESCRIPTION.getKey();
    }

    @Override
    protected String getLevelLabelKey() {
        return I18NKeys.HANDLE_LV_X.getKey();
    }
}
