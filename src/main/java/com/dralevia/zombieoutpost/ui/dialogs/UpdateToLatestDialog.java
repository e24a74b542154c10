/*
 * Builds a dialog that asks the player to update, with a wrapped bold heading above a green button
 * that opens the platform store page and then hides the dialog. The label field is only assigned
 * in constructContent, so getLabel returns null until that has run.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.TextButtonWithOffset;

public class UpdateToLatestDialog extends ADialog{

    private Label label;

    private TextButtonWithOffset updateButton;




    public Label getLabel() {
        return label;
    }



    @Override
    protected void constructContent(Table contentContainer) {
        label = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
        label.setText("Update to latest version");

        label.setWrap(true);
        label.setAlignment(Align.top);


        updateButton = WidgetLibrary.GREEN_BUTTON_WITH_OFFSET("Update");
        // The store navigation is requested first, and only then does the dialog close.
        updateButton.setOnClick(() -> {
            API.get(PlatformUtils.class).UrlNavigator().navigateToStore();
            this.hide();
        });

        updateButton.setOffset(37f);

        contentContainer.pad(0, 60, 70, 60);
        contentContainer.defaults().space(30);

        // A fixed 1200 width gives setWrap a width to break the text at, and minHeight keeps space
        // for the top-aligned text.
        contentContainer.add(label).width(1200).minHeight(150);
        contentContainer.row();
        contentContainer.add(updateButton).width(350);
    }

}
