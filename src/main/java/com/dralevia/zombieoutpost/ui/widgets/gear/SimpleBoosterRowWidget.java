/*
 * A pooled row showing one booster: an icon, a title, a description, and on the right either a
 * countdown progress bar or a multiplier badge. setData(PerkBooster) chooses between these by
 * whether the TimerManager holds a timer under the booster's name. That name is kept in timerKey,
 * and act refreshes the bar from the timer on every frame while the timer runs. Rows come from
 * obtain, which chooses the global-manager subclass when needed; resetData unlinks the timer.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PerkData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.GlobalManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;

public class SimpleBoosterRowWidget extends Table {

    protected Image boostIcon;

    protected ILabel boosterTitleLabel;
    protected ILabel boosterDescriptionLabel;
    protected BorderedLabeledProgressBar progressBar;
    protected Cell<BorderedLabeledProgressBar> progressBarCell;
    protected Cell<Table> rightSideCell;
    protected final Table boostedView;
    protected final ILabel increaseLabel;
    protected final Container<Actor> boostIconContainer;
    /**
     * Name of the TimerManager timer that drives the bar. When it is null, act stops polling.
     */
    protected String timerKey;

    public SimpleBoosterRowWidget() {
        setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#c2b8b0")));

        left().padLeft(20);
        boosterTitleLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#4a423f"));
        boosterDescriptionLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#4a423f"));
        boostIcon = new Image();
        boostIcon.setScaling(Scaling.fit);
        boostIcon.setSize(150, 150);

        boostedView = new Table();
        boostedView.setBackground(Resources.getDrawable("ui-white-squircle-right-25", Color.valueOf("#6fa2c7")));
        increaseLabel = Labels.make(GameFont.STROKED_40);
        boostedView.add(increaseLabel).expand();

        Table middle = new Table();
        // Built through an overridable hook before the cells are added, so subclasses can lay out
        // the middle part differently. The hook sets progressBarCell, which enableProgressBar
        // depends on.
        constructMiddlePart(middle);

        boostIconContainer = new Container<>(boostIcon);
        boostIconContainer.fill();
        // Negative bottom padding lets the 150-pixel icon sit 10 pixels below its cell.
        add(boostIconContainer).size(150).padBottom(-10);
        add(middle).spaceLeft(30).growX().padRight(20);
        // An empty cell reserved for the multiplier badge; setData and setBoostedView fill or
        // empty it later.
        rightSideCell = add();
    }

    protected void constructMiddlePart(Table middle) {
        progressBar = BorderedLabeledProgressBar.MAKE_SMALL_GRAY_BLUE();
        // A maximum of 1 makes progress a plain fraction of the time remaining.
        progressBar.setMaxProgress(1f);
        middle.add(boosterTitleLabel).expandX().left();
        middle.row();
        middle.add(boosterDescriptionLabel).expandX().left();
        middle.row();
        progressBarCell = middle.add(progressBar).growX().height(40).padBottom(30).spaceTop(12);
    }

    protected void setBoostedView() {
        // Uses a fixed width of 262, whereas setData sets 262 as a minimum width.
        rightSideCell.setActor(boostedView).width(262).growY().padTop(8).padRight(10).padBottom(8);
        enableProgressBar(true);
    }

    protected void setNotBoostedView() {
        enableProgressBar(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // look for timer and update progress bar

        if (timerKey == null) return;

        TimerManager timerManager = API.get(TimerManager.class);
        // Polling only while the timer is active leaves the bar at its last value once the timer
        // stops.
        if (timerManager.isTimerActive(timerKey)) {
            updateProgressBar();
        }

    }

    protected void updateProgressBar() {
        TimerManager timerManager = API.get(TimerManager.class);

        // Gives the fraction of time left, with duration treated as milliseconds. For example,
        // 15.5 s remaining of a 60000 duration gives 15500 / 60000, about 0.26. The text shows 15
        // because the cast to int truncates.
        long duration = timerManager.getTimer(timerKey).getDuration();
        float secondsRemaining = (timerManager.getSecondsRemaining(timerKey));
        long msRemaining = (long) (secondsRemaining * 1000f);
        progressBar.setCurrentProgress((float) msRemaining / duration);
        progressBar.setCustomText(MiscUtils.formatSeconds((int) secondsRemaining).toString());
    }


    public void setData(PerkBooster perkBooster) {
        // Without an override the icon keeps its previous drawable, which carries over when a
        // pooled row is reused.
        if (perkBooster.getIconOverride() != null) {
            boostIcon.setDrawable(Resources.getDrawable(perkBooster.getIconOverride()));
        }

        boosterTitleLabel.setText(perkBooster.getGeneratedTitle());

        IBoosterOwner perkData = null;
        boosterDescriptionLabel.setText(perkBooster.getGeneratedDescription(perkData));

        timerKey = perkBooster.getName();
        TimerManager timerManager = API.get(TimerManager.class);
        // No timer under the booster's name means there is no countdown, so the right cell shows
        // the multiplier badge and the bar collapses.
        if (timerManager.getTimer(timerKey) == null){
            // it is not used

            rightSideCell.pad(0);
            // Size 0 and zero spacing wipe any earlier sizing before minWidth and padding are
            // applied, so a reused row starts from a known cell state.
            rightSideCell.size(0).space(0);
            rightSideCell.setActor(boostedView).minWidth(262).growY().padTop(8).padRight(10).padBottom(8);
            enableProgressBar(false);

            if (perkBooster instanceof Manager) {
                // then we have to use value string which starts with x
                Manager manager = (Manager) perkBooster;
                // builder2 is a shared builder, so its length is reset before appending.
                MiscUtils.builder2.setLength(0);
                MiscUtils.builder2.append("x");
                MiscUtils.builder2.append(manager.getValueString());
                increaseLabel.setText(MiscUtils.builder2);
            } else {
                increaseLabel.setText("x" + MiscUtils.simplifyFloat(perkBooster.getValue()));
            }

        } else {
            // Timed boosters drop the badge and collapse its cell to zero, which leaves the width
            // to the middle part.
            rightSideCell.setActor(null);
            rightSideCell.pad(0);
            rightSideCell.size(0).space(0);
            enableProgressBar(true);
        }
    }

    /**
     * Sets only the icon, the texts and the timer name; the badge and bar layout stay as they
     * were.
     */
    public void setData(PerkData perkData) {
        if (perkData.getIconOverride() != null) {
            boostIcon.setDrawable(Resources.getDrawable(perkData.getIconOverride()));
        }

        boosterTitleLabel.setText(perkData.getTitleOverride());
        boosterDescriptionLabel.setText(perkData.getDescription());

        timerKey = perkData.getName();

    }

    public void enableProgressBar(boolean value) {
        if (value) {
            // Reapplies the sizing from constructMiddlePart, because hiding the bar zeroes it.
            progressBarCell.setActor(progressBar).growX().height(40).padBottom(30).spaceTop(12);
        } else {
            progressBarCell.setActor(null);
            // Zeroing size, padding and spacing makes the empty cell take no room at all.
            progressBarCell.size(0).pad(0).space(0);
        }
    }

    public void resetData() {
        // Clearing timerKey stops act from polling a timer on a reused row.
        timerKey = null;
        progressBar.setCurrentProgress(0);
    }

    /**
     * GlobalManager boosters get their subclass row and all others get the base row. Both come
     * from the libGDX pools and are filled before they are returned.
     */
    public static SimpleBoosterRowWidget obtain(PerkBooster perkBooster) {
        SimpleBoosterRowWidget result;
        if (perkBooster instanceof GlobalManager) {
            result = Pools.obtain(GlobalManagerBoosterRowWidget.class);
        } else {
            result = Pools.obtain(SimpleBoosterRowWidget.class);
        }
        result.setData(perkBooster);

        return result;
    }


}
