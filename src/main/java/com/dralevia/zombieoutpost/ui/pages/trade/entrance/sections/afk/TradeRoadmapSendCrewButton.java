/*
 * A yellow text button whose content is rebuilt as two centered lines: the send-crew caption on
 * top and a count line beneath it. buildInner replaces the base label with a new one and records
 * that label's cell. setDailyLimit later fills the count line, which exists only once buildInner
 * has run.
 */
package com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.afk;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class TradeRoadmapSendCrewButton extends JuicyTextButton {

    private static final float CONTENT_HORIZONTAL_PAD = 30f;
    private static final float CONTENT_VERTICAL_PAD = 20f;

    private ILabel countLabel;

    public TradeRoadmapSendCrewButton() {
        super(OffsetButton.Style.YELLOW_JUICY_55_30, GameFont.STROKED_36, I18NKeys.SEND_CREW.getKey());

        getLabel().setAlignment(Align.center);
    }

    /**
     * Builds the two-line layout inside root. Both rows share the centered, horizontally expanding
     * defaults, and the count sits 4 units below the caption. The whole block is padded 20 at top
     * and bottom and 30 at left and right.
     */
    @Override
    protected void buildInner(Table root) {
        countLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        countLabel.setAlignment(Align.center);

        label = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.SEND_CREW.getKey());
        label.setAlignment(Align.center);

        Table contentTable = new Table();
        contentTable.defaults().center().expandX();

        Cell labelCell = contentTable.add(label);
        contentTable.row();
        contentTable.add(countLabel).spaceTop(4f);

        root.add(contentTable).grow().pad(CONTENT_VERTICAL_PAD, CONTENT_HORIZONTAL_PAD,
            CONTENT_VERTICAL_PAD, CONTENT_HORIZONTAL_PAD);

        // Points the inherited labelCell field at the cell holding the caption created above.
        this.labelCell = labelCell;
    }

    /**
     * Writes the count as (current/max); for example, 2 and 5 show (2/5).
     */
    public void setDailyLimit(int current, int max) {
        countLabel.setText(MiscUtils.append("(", current, "/", max, ")"));
    }
}
