/*
 * Gives the shared text panel a title row with the announcement caption and its icon, and shows
 * the announcement text from a ClanData. Null ClanData leaves the current text unchanged, while a
 * null announcement clears the text.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;

/**
 * Text segment showing the clan's announcement.
 */
public class ClanAnnouncementContent extends AClanTextSegmentContent{

    @Override
    protected Table constructTitleSegment(){
        final Image image = new Image(Resources.getDrawable("ui-clan-announcement-icon"));

        final ILabel titleLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#514543"),
                I18NKeys.ANNOUNCEMENT.getKey());

        final Table titleSegment = new Table();
        // The defaults bottom-align both cells with a 20 gap. The different bottom pads (11 for
        // the label, 15 for the icon) line the two up visually.
        titleSegment.defaults().space(20).expand().bottom();
        titleSegment.add(titleLabel).padTop(11).padBottom(11);
        titleSegment.add(image).padBottom(15);

        return titleSegment;
    }

    public void update(ClanData clanData) {
        // Unlike setEmpty, null data returns early, so the previously shown text stays.
        if(clanData == null) return;

        String announcement = clanData.getAnnouncement();
        textLabel.setText(announcement == null ? "" : announcement);
    }
}
