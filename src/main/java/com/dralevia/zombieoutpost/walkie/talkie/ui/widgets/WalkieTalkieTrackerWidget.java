/*
 * Shows one tracker statistic as a rounded, translucent row with a centered stroked label and a
 * large icon laid over its left edge. setData fills the icon and text from an
 * IWalkieTalkieTracker, or leaves both blank when given null. Instances come from
 * Pooling.WIDGET_POOL.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.IWalkieTalkieTracker;

public class WalkieTalkieTrackerWidget extends Table {

    static {
        // Registers the no-argument constructor as this class's factory in the shared widget pool;
        // it runs once, when the class is first initialised, before any obtain call for this type.
        Pooling.WIDGET_POOL.addPool(WalkieTalkieTrackerWidget::new, WalkieTalkieTrackerWidget.class);
    }

    private final Image trackerIcon = new Image();
    private final ILabel trackerLabel;

    public WalkieTalkieTrackerWidget() {
        trackerIcon.setScaling(Scaling.fit);
        trackerLabel = Labels.make(GameFont.STROKED_24);
        trackerLabel.setAlignment(Align.center);

        Table row = constructTrackerContent();
        add(row).size(280, 83);
    }

    private Table constructTrackerContent() {
        Table iconWrapper = new Table();
        iconWrapper.setFillParent(true);
        // The negative paddings push the 115-unit icon past the row's left, top and bottom edges,
        // so it hangs over the background.
        iconWrapper.add(trackerIcon).size(115).padLeft(-50).padTop(-20).padBottom(-15).expand().left();

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#4a3427b3")));
        table.add(trackerLabel).padLeft(40);
        // Added with addActor after the label cell, so the fill-parent icon wrapper takes no
        // layout cell and is drawn over the label.
        table.addActor(iconWrapper);

        return table;
    }

    public void setData(IWalkieTalkieTracker tracker) {
        // Clearing first means a later null tracker never leaves the previous icon or text behind.
        setEmpty();
        if (tracker == null) return;

        trackerIcon.setDrawable(Resources.getDrawable(tracker.getIconPath()));

        trackerLabel.setText(tracker.getDisplayValue());
    }

    private void setEmpty() {
        trackerIcon.setDrawable(null);
        trackerLabel.setText("");
    }
}
