/*
 * Welcome dialog for a limited-time event: an event icon above one blue button that only hides the
 * dialog, with the standard close button hidden. The title is a wrapped, centred label built from
 * the EVENT_WELCOME key, and setData formats it with the event name and sets the icon, so it must
 * be called after both construct methods have run.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.lte.LTEDescriptor;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.TextButtonWithOffset;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class EventWelcomeDialog extends ADialog {

    private Image eventImage;

    @Override
    protected void constructContent (Table content) {
        eventImage = new Image();
        eventImage.setScaling(Scaling.fit);

        TextButtonWithOffset okayButton = WidgetLibrary.BLUE_TEXT_BUTTON_WITH_OFFSET(I18NKeys.OPEN.getKey());
        // The button is labelled with the OPEN key but only hides the dialog; it opens nothing
        // itself.
        okayButton.setOnClick(this::hide);

        content.pad(50, 20, 150, 20).defaults().space(30);

        content.add(eventImage).size(300f);
        content.row();
        content.add(okayButton).minWidth(420);

        hideCloseButton();
    }

    @Override
    protected void constructTitleSegment (Table titleSegment) {
        // This replaces the inherited titleLabel, so the format call in setData acts on this
        // label.
        titleLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.EVENT_WELCOME.getKey());
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        titleSegment.add(titleLabel).width(800).pad(80, 50, 0, 50);
    }

    public void setData (LTEDescriptor lteDescriptor) {
        titleLabel.format(lteDescriptor.getName());
        eventImage.setDrawable(lteDescriptor.getIcon());
    }
}
