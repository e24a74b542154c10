/*
 * Extends the base offer row with a duration readout. The inherited label shows the duration key
 * text. A bold time value and a large time icon are then appended after it in the same inner
 * table, so the row reads icon, label, time, image.
 */
package com.dralevia.zombieoutpost.ui.widgets.offer;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class DurationOfferWidget extends OfferWidget {

    private final ILabel durationLabel;

    public DurationOfferWidget() {

        Image image = new Image(Resources.getDrawable("ui-time-icon-big"), Scaling.fit);
        label.setText(I18NKeys.DURATION.getKey());

        durationLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.LAPIS_LAZULI.getColor());

        // re-layout label
        labelCell.padLeft(25).padRight(10);
        // The bottom padding of 6 matches the label's own padBottom, so both texts sit on the same
        // line.
        content.add(durationLabel).spaceLeft(10).padBottom(6);

        content.add(image).spaceLeft(10).size(92);
    }

    /**
     * Only the time label changes here; the key text set in the constructor stays the same.
     */
    public void setDuration(int seconds) {
        durationLabel.setText(MiscUtils.formatSeconds(seconds));
    }
}
