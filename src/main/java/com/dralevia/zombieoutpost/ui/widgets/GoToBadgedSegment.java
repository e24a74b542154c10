/*
 * Panel with a wrapped info text, a badge overhanging its top-left corner, and a vertical list of
 * GoToRowWidget rows. setData fills both texts and addRow appends one row at a time. setEmpty
 * returns every row to the widget pool and clears the list so the panel can be filled again.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;

public class GoToBadgedSegment extends Table {

    private Table goToContent;
    private ILabel badgeLabel;
    private ILabel infoLabel;
    public GoToBadgedSegment() {
        Table goToTable = constructContent();

        add(goToTable).width(1160);
    }

    private Table constructContent() {
        badgeLabel = Labels.make(GameFont.STROKED_28);
        infoLabel = Labels.make(GameFont.STROKED_24);
        infoLabel.setAlignment(Align.left);
        infoLabel.setWrap(true);

        goToContent = new Table();
        goToContent.defaults().space(30f).growX();

        Table badge = new Table();
        badge.setBackground(Resources.getDrawable("ui-dialog-panel-badge-left-blue"));
        badge.add(badgeLabel).expand().top().left().padLeft(67f).padTop(5f).padRight(35f);

        Table wrapper = new Table();
        wrapper.setFillParent(true);
        // The badge layer fills the panel and uses negative padding to push the badge 45 units
        // left of the panel and 40 above it; the panel's top padding of 91 keeps the info text
        // clear of the badge.
        wrapper.add(badge).minWidth(390).height(130).expand().top().left().padLeft(-45f).padTop(-40f);

        Table content = new Table();
        content.pad(91f, 36f, 36f, 36f).defaults().space(35f);
        content.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        content.add(infoLabel).width(1066).expandX().left();
        content.row();
        content.add(goToContent).grow();
        content.addActor(wrapper);
        return content;
    }

    public void addRow(GoToRowWidget row) {
        goToContent.add(row).row();
    }

    public void setData(String infoText, String badgeText) {
        infoLabel.setText(infoText);
        badgeLabel.setText(badgeText);
    }

    public void setEmpty() {
        // Each row goes back to the shared widget pool first, and only then are all rows detached
        // from the list.
        for (Actor gotToWidget: goToContent.getChildren()) {
            Pooling.WIDGET_POOL.free(gotToWidget);
        }
        goToContent.clearChildren();
    }
}
