/*
 * Builds a yellow tile with a wrapped, centred, localized title above a fitted ad-tickets icon,
 * and lays the count over the tile's bottom-right corner.
 */
package com.dralevia.zombieoutpost.ui.widgets.bunkerclub;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class BunkerAdTicketsWidget extends ABunkerClubWidget {

    public BunkerAdTicketsWidget(int count) {
        setBackground(Resources.getDrawable("ui-shiny-yellow-background"));

        ILabel title = Labels.make(GameFont.BOLD_20, ColorLibrary.DARK_GOLDENROD.getColor(), I18NKeys.AD_TICKETS.getKey());
        title.setAlignment(Align.center);
        title.setWrap(true);

        Image icon = new Image(Resources.getDrawable("ui-bordered-ad-tickets-icon"), Scaling.fit);
        // The placeholder "x10" is replaced by setCount(count) at the end of the constructor.
        countLabel = Labels.make(GameFont.XNUMBER_36, ColorLibrary.WHITE.getColor(), "x10");

        // detailsTable fills the whole widget as a free child rather than a cell, so the count
        // sits over the icon instead of taking a row of its own.
        Table detailsTable = new Table();
        detailsTable.setFillParent(true);
        detailsTable.add(countLabel).expand().bottom().right().padBottom(5).padRight(20);

        pad(20);
        // defaults() only affects cells added after it, so it must come before the add calls for
        // both the title and icon cells to grow.
        defaults().grow();
        add(title).row();
        add(icon);
        addActor(detailsTable);

        setCount(count);
    }

}
