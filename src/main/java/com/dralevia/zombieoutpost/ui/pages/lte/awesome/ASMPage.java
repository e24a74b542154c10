/*
 * Base for the ASM event pages. It paints a white background, places a 1290 by 164 title bar at
 * the top of the content table, and lists four currencies for the top panel. Subclasses call
 * super.constructContent first, then set the title text and add their own rows below the bar.
 */
package com.dralevia.zombieoutpost.ui.pages.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.main.APage;

public abstract class ASMPage extends APage {

    /**
     * Created without text in constructTitleSegment; each subclass sets it after
     * super.constructContent.
     */
    protected ILabel titleLabel;

    @Override
    protected void constructContent(Table content) {
        setBackground(Resources.getDrawable("ui-white-pixel", ColorLibrary.WHITE.getColor()));

        /*
            title segment
         */
        Table titleTable = constructTitleSegment();

        content.top();
        // content.top() keeps the title bar pinned to the top however tall the page grows.
        content.add(titleTable).expandX().width(1290).height(164);
        content.row();
    }

    protected Table constructTitleSegment() {

        titleLabel = Labels.make(GameFont.BOLD_50, Color.valueOf("#494150"));
        titleLabel.setAlignment(Align.center);

        Table table = new Table();

        // The bar uses a squircle shape that is rounded only at the bottom.
        table.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(Color.valueOf("#cac8c5")));
        // The extra 15 at the bottom lifts the label off the rounded edge.
        table.add(titleLabel).grow().pad(0, 30, 15, 30);

        return table;
    }

    @Override
    protected void initCurrencyArray() {
        topPanelCurrencyArray.add(Currency.SC);
        topPanelCurrencyArray.add(Currency.HC);
        topPanelCurrencyArray.add(Currency.RW);
        topPanelCurrencyArray.add(Currency.UC);
    }
}
