/*
 * Base for one pedestal slot on the leaderboard. The constructor stores the owning pedestal widget
 * and then runs initialize and assemble. initialize builds a drifting shadow placeholder and a
 * rank icon that starts on the rank-1 drawable, and it asks the owner for a progress widget.
 * Subclasses lay out the actors and fill pedestal and pedestalCell in assemble, and they map a row
 * view model onto them in applyData. applyRankLayout is an empty hook for changes that depend on
 * rank.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;

public abstract class APedestalWidgetContent extends PressableTable {

    protected Table pedestal;

    protected Image rankIcon;

    protected Cell<Table> pedestalCell;
    protected ARealmLeaderboardPedestalWidget pedestalWidget;

    protected ARealmLeaderboardProgressWidget progressWidget;
    protected Table shadowWrapper;

    public APedestalWidgetContent(ARealmLeaderboardPedestalWidget pedestalWidget) {
        // Assigned before initialize, which calls pedestalWidget.createProgressWidget.
        this.pedestalWidget = pedestalWidget;

        initialize();
        assemble();
    }

    protected void initialize() {
        shadowWrapper = constructShadow();
        rankIcon = new Image(getIconForRank(1), Scaling.fit);

        // When this object is created from the ARealmLeaderboardPedestalWidget constructor, that
        // owner's feed is already set but its content field is still null at this point.
        progressWidget = pedestalWidget.createProgressWidget();
    }

    /**
     * Returns a 204x238 table whose shadow loops forever after a start delay of 0, 1 or 2 whole
     * seconds. Each loop runs three parts at once: an alpha dip and restore, a scale dip and
     * restore, and two random offsets followed by a return to (0,0). Every random value is drawn
     * once, here, so each instance repeats its own fixed path on every loop.
     */
    private Table constructShadow() {
        SequenceAction actionsMove = Actions.sequence(

                Actions.moveBy(MathUtils.cosDeg(MathUtils.random(0f, 360f)) * MathUtils.random(2, 4) * 1.5f, MathUtils.sinDeg(MathUtils.random(0f, 360f)) * MathUtils.random(8, 12) * 1.5f + MathUtils.random(3, 4) * 1.5f, MathUtils.random(1.6f, 2.4f), Interpolation.smooth),
                Actions.moveBy(MathUtils.cosDeg(MathUtils.random(0f, 360f)) * MathUtils.random(2, 4) * 1.5f, MathUtils.sinDeg(MathUtils.random(0f, 360f)) * MathUtils.random(8, 12) * 1.5f + MathUtils.random(3, 4) * 1.5f, MathUtils.random(1.6f, 2.4f), Interpolation.smooth),
                Actions.moveTo(0, 0, MathUtils.random(1.6f, 2.4f), Interpolation.smooth));

        // The move sequence lasts 4.8 to 7.2 s and the alpha and scale sequences last only 3.2 to
        // 4.8 s; the parallel runs as long as its longest child, so alpha and scale stay at rest
        // for the remainder of each loop.
        SequenceAction aplhaActions = Actions.sequence(Actions.alpha(MathUtils.random(0.75f, 0.85f), MathUtils.random(1.6f, 2.4f), Interpolation.fade), Actions.alpha(1f, MathUtils.random(1.6f, 2.4f), Interpolation.fade));

        SequenceAction scaleActions = Actions.sequence(Actions.scaleTo(MathUtils.random(0.96f, 1f), MathUtils.random(0.96f, 1f), MathUtils.random(1.6f, 2.4f), Interpolation.fade), Actions.scaleTo(1f, 1f, MathUtils.random(1.6f, 2.4f), Interpolation.fade));

        SequenceAction finalMoveAction = Actions.sequence(Actions.delay(MathUtils.random(0, 2)), Actions.forever(Actions.parallel(aplhaActions, actionsMove, scaleActions)));

        Image image = new Image(Resources.getDrawable("ui-leaderboard-shadow"), Scaling.fit);
        image.setSize(204, 238);
        image.setOrigin(Align.center);
        Group group = new Group();
        image.setPosition(0, 0);
        group.addActor(image);
        group.setSize(204, 238);
        // The group pivots on its centre (102, 119), so the scale dip shrinks it toward the
        // middle.
        group.setOrigin(204 / 2f, 238 / 2f);
        group.addAction(finalMoveAction);

        Table table = new Table();
        table.add(group).size(204, 238);

        return table;

    }

    public void updateProgress(String progressString) {
        progressWidget.setProgress(progressString);
    }

    protected abstract void assemble();

    /**
     * Builds the key from the rank as given, for example rank 2 gives "ui-arena-2-icon".
     */
    public Drawable getIconForRank(int rank) {
        return Resources.getDrawable("ui-arena-"+rank+"-icon");
    }

    public abstract void applyData(RealmLeaderboardRowViewModel<?> data);

    public void applyRankLayout(int rank) {}
}
