/*
 * A tappable square swatch that previews one flag icon color, supplied as a Color by its option
 * data, and shows a checkmark while selected. The checkmark's visibility is the only selection
 * state. matchesClanFlagIconColorOptionData lets the parent row pick the swatch for an option by
 * id.
 */
package com.dralevia.zombieoutpost.clans.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanFlagIconColorOptionData;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Selectable;

public class ClanFlagIconColorOptionWidget extends BorderedTable implements Selectable {

    private static final float CHECKMARK_WIDTH_PERCENT = 0.6f;
    private static final float CHECKMARK_HEIGHT_PERCENT = 0.6f;
    private static final float CHECKMARK_PAD_WIDTH_PERCENT = -0.2f;
    /**
     * Negative values let the checkmark hang past the bottom-right corner by a fifth of the
     * swatch's width and height.
     */
    private static final float CHECKMARK_PAD_HEIGHT_PERCENT = -0.2f;

    private final ClanFlagIconColorOptionData clanFlagIconColorOptionData;
    private final ClanTagColorSelectedComponent selectedComponent;

    public ClanFlagIconColorOptionData getClanFlagIconColorOptionData() {
        return clanFlagIconColorOptionData;
    }

    public ClanFlagIconColorOptionWidget(ClanFlagIconColorOptionData clanFlagIconColorOptionData) {
        this.clanFlagIconColorOptionData = clanFlagIconColorOptionData;

        setBackground(Squircle.SQUIRCLE_30.getDrawable(resolvePreviewColor(clanFlagIconColorOptionData)));
        setBorderDrawable(Squircle.SQUIRCLE_30_BORDER.getDrawable(Color.valueOf("#4a3427")));

        selectedComponent = new ClanTagColorSelectedComponent();
        // For a 106-pixel swatch the checkmark is about 64 pixels square and overhangs each edge
        // by about 21 pixels.
        UIUtils.wrap(selectedComponent, this)
            .bottom()
            .right()
            .width(Value.percentWidth(CHECKMARK_WIDTH_PERCENT, this))
            .height(Value.percentHeight(CHECKMARK_HEIGHT_PERCENT, this))
            .padRight(Value.percentWidth(CHECKMARK_PAD_WIDTH_PERCENT, this))
            .padBottom(Value.percentHeight(CHECKMARK_PAD_HEIGHT_PERCENT, this));
        // Hidden at first, so isSelected reports false until the parent selects this swatch.
        selectedComponent.setVisible(false);

        // expand gives this cell the spare room, so top-left alignment and padding pin the
        // fixed-size shine near that corner.
        UIUtils.wrap(new Image(Resources.getDrawable("ui-main-screen-button-shine"), Scaling.fit), this)
            .size(19, 18)
            .expand()
            .top()
            .left()
            .padTop(13)
            .padLeft(19);
    }

    /**
     * Ids are compared by value, so distinct objects with the same id match; null data or a null
     * id on either side never matches.
     */
    public boolean matchesClanFlagIconColorOptionData(ClanFlagIconColorOptionData data) {
        return clanFlagIconColorOptionData != null
            && clanFlagIconColorOptionData.getId() != null
            && data != null
            && data.getId() != null
            && clanFlagIconColorOptionData.getId().equals(data.getId());
    }

    @Override
    public void setSelected() {
        selectedComponent.setVisible(true);
    }

    @Override
    public void setUnselected() {
        selectedComponent.setVisible(false);
    }

    @Override
    public boolean isSelected() {
        return selectedComponent.isVisible();
    }

    private Color resolvePreviewColor(ClanFlagIconColorOptionData clanFlagIconColorOptionData) {
        // Only null data falls back to white; otherwise the option's own Color is used as is.
        if (clanFlagIconColorOptionData == null) {
            return Color.WHITE;
        }
        return clanFlagIconColorOptionData.getPreviewColor();
    }
}
