/*
 * Slogan segment of a clan text panel. It supplies a title row made of the localized slogan label
 * and an icon, and update copies the clan's slogan into the inherited text label.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ClanSloganContent extends AClanTextSegmentContent {

    @Override
    protected Table constructTitleSegment() {
        Drawable sloganIcon = Resources.getDrawable("ui-clan-slogan-icon");
        Image image = new Image(sloganIcon, Scaling.fit);
        ILabel titleLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#514543"), I18NKeys.SLOGAN.getKey());

        Table titleTable = new Table();
        // Every cell expands and aligns to the bottom, so the label and the icon share a bottom
        // edge, with 20 of spacing between them.
        titleTable.defaults().space(20f).expand().bottom();
        titleTable.add(titleLabel).padTop(11f).padBottom(11f);
        titleTable.add(image).padBottom(15f);

        return titleTable;
    }

    public void update(ClanData clan) {
        if (clan == null) return;
        String slogan = clan.getSlogan();
        // A null slogan is shown as empty text, while a null clan leaves the previous text
        // unchanged.
        textLabel.setText(slogan == null ? "" : slogan);
    }

}
