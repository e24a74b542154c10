/*
 * Displays a stat's before and after values, "name before → after", with an optional highlighted
 * "unlocked" look that adds a lock icon in front of the name. Callers fill it with set and may
 * restyle the labels and cells through the getters. Both values go through
 * MissionsManager.formatStatValue, and the arrow turns grey when the values are equal.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class StatImproveRow extends Table {

    private final Image arrow;
    private final Image lockIcon;
    private final Cell<Image> unlockedLockIconCell;

    public ILabel getStatLabel() {
        return statLabel;
    }

    public ILabel getBeforeLabel() {
        return beforeLabel;
    }

    public ILabel getAfterLabel() {
        return afterLabel;
    }

    public Cell<ILabel> getStatLabelCell() {
        return statLabelCell;
    }

    public Cell<ILabel> getBeforeLabelCell() {
        return beforeLabelCell;
    }

    public Cell<ILabel> getAfterLabelCell() {
        return afterLabelCell;
    }

    private ILabel statLabel;
    private ILabel beforeLabel;
    private ILabel afterLabel;
    private Cell<ILabel> statLabelCell;
    private Cell<ILabel> beforeLabelCell;
    private Cell<ILabel> afterLabelCell;

    /**
     * Uses one font for the name and both values.
     */
    public StatImproveRow(GameFont font) {
        this(font, font, font);
    }

    public StatImproveRow(GameFont labelFont, GameFont beforeFont, GameFont afterFont) {
        beforeLabel = Labels.make(beforeFont, ColorLibrary.WHITE.getColor());
        lockIcon = new Image(Resources.getDrawable("ui-locked-stat-unlock-icon"));
        lockIcon.setScaling(Scaling.fit);
        pad(5);

        statLabel = Labels.make(labelFont, ColorLibrary.WHITE.getColor());
        statLabel.setEllipsis(true);
        // The after value is green while the name and before value are white.
        afterLabel = Labels.make(afterFont, Color.valueOf("#99f396"));
        arrow = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);
        Table rightSide = new Table();
        // Empty cell reserved at 47x57 for the lock icon; setRegularView shrinks it to zero and
        // setUnlockedView fills it.
        unlockedLockIconCell = rightSide.add().size(47, 57);
        statLabelCell = rightSide.add(statLabel);
        // This expanding empty cell pushes the before value to the right edge of the left group,
        // away from the name.
        rightSide.add().expandX();
        beforeLabelCell = rightSide.add(beforeLabel);
        add(rightSide);
        add(arrow).size(59, 53).spaceLeft(10).padTop(10).expandX();
        afterLabelCell = add(afterLabel).spaceLeft(10);
    }

    public void set(MStat mStat, float before, float after) {
        statLabel.setText(mStat.getTitle());
        beforeLabel.setText(MissionsManager.formatStatValue(mStat, before));
        afterLabel.setText(MissionsManager.formatStatValue(mStat, after));
        // MathUtils.isEqual compares with a small tolerance: before 1.5 and after 1.5 grey the
        // arrow, while 1.5 and 2 leave it white.
        if(MathUtils.isEqual(before, after)) {
            arrow.setColor(Color.GRAY);
        } else {
            arrow.setColor(Color.WHITE);
        }
    }

    public void setUnlockedView() {
        // Green rounded background plus the lock icon mark the row as the unlocked stat.
        setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#7cb894")));
        unlockedLockIconCell.setActor(lockIcon).size(47, 57);
    }

    public void setRegularView() {
        // The cast selects Table's Drawable overload of setBackground; a bare null would be
        // ambiguous with the String one.
        setBackground((Drawable) null);
        unlockedLockIconCell.setActor(null).size(0);
    }

}
