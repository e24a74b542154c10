/*
 * Draws a pill showing an "every" caption and a time manager's interval. An item icon hangs off
 * the pill's left edge, with a clock badge on the icon's top-right corner. setManager reads the
 * action duration for the manager's current level and the icon from its data.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.TimeManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ManagerTimeWidget extends Table {

    private final Image itemIcon;
    private final ILabel timeLabel;

    public ManagerTimeWidget() {
        setBackground(Squircle.SQUIRCLE_16.getDrawable(Color.valueOf("#6b6b6b")));
        pad(10f);

        //item icon
        itemIcon = new Image();
        itemIcon.setScaling(Scaling.fit);

        //time icon
        Image timeIcon = new Image(Resources.getDrawable("ui-time-icon"), Scaling.fit);

        Table timeIconTable = new Table();
        timeIconTable.setFillParent(true);
        // Negative padding pushes the clock badge 15 units past the icon's top-right corner.
        timeIconTable.add(timeIcon).expand().top().right().size(50, 47).pad(-15);

        Image image = new Image();
        image.setFillParent(true);
        // A fill-parent border is drawn over the pill. It is added before iconTable, so the icon
        // is drawn above the border.
        image.setDrawable(Squircle.SQUIRCLE_25_BORDER.getDrawable(Color.valueOf("#404040")));

        Table table = new Table();
        table.add(itemIcon).size(94, 90);
        table.addActor(timeIconTable);

        Table iconTable = new Table();
        iconTable.setFillParent(true);
        // The -30 left pad shifts the icon out past the pill's left edge. The caption's 60-unit
        // left pad keeps the text clear of it.
        iconTable.add(table).expand().left().padLeft(-30);

        ILabel everyLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(), I18NKeys.EVERY.getKey());

        timeLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor());

        // The caption sits at the left and the time at the right, each taking half the spare width
        // through expandX.
        add(everyLabel).expandX().left().padLeft(60);
        add(timeLabel).expandX().right().padBottom(7f).padRight(10f);

        addActor(image);
        addActor(iconTable);
    }

    public void setManager(TimeManager<?> manager) {
        int level = manager.getLevel();
        // Duration in seconds at the manager's current level, passed to formatSeconds for display.
        int sec = manager.getData().getActionDuration(level);

        timeLabel.setText(MiscUtils.formatSeconds(sec));

        itemIcon.setDrawable(manager.getData().getValueIcon());
    }
}
