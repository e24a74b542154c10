/*
 * Builds the rush leaderboard pedestal's content style once in a static block. It registers that
 * style in the shared pedestal style cache and applies it to the content of every new pedestal
 * widget.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultPedestalWidget;

public class ASMPedestalWidget extends DefaultPedestalWidget {
    public static final PedestalWidgetContent.Style style;

    static {
        style = new PedestalWidgetContent.Style();
        String backgroundDrawable = Squircle.SQUIRCLE_35_TOP.getRegionName();
        String borderDrawable = Squircle.SQUIRCLE_35_BORDER_TOP.getRegionName();
        String markDrawable = "ui-leaderboard-wall-mark";
        // The masks and stripes colours are null and never set on the style, but they still take
        // their places in the cache hash.
        String masksColor = null;
        String backgroundColor = "#b192cc";
        String borderColor = "#8f6cae";
        String markColor = "#9975b7";
        String stripesColor = null;

        style.setBackgroundDrawablePath(backgroundDrawable);
        style.setBorderDrawablePath(borderDrawable);
        style.setMarkDrawablePath(markDrawable);
        style.setBackgroundColor(Color.valueOf(backgroundColor));
        style.setBorderColor(Color.valueOf(borderColor));
        style.setMarkColor(Color.valueOf(markColor));

        // Eight hash arguments in this order: the three drawables, then the masks, background,
        // border, mark and stripes colours.
        PedestalWidgetContent.Style.styleCache.put(
                PedestalWidgetContent.Style.hash(backgroundDrawable, borderDrawable, markDrawable, masksColor, backgroundColor, borderColor, markColor, stripesColor),
                style);
    }

    public ASMPedestalWidget() {
        content.setStyle(style);
    }
}
