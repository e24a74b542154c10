/*
 * Draws the head-to-head war result card: two SingleClanWarResultWidget halves side by side, a
 * "self : opponent" score line added through UIUtils.wrap, and layered backgrounds. The overlay
 * table and OwnClanPageHeaderBackground are added as plain actors before any cells, so they are
 * drawn beneath the halves, and bringBorderFront runs last to keep the border above everything.
 * setData clears both halves and both scores first, then passes each side's data to its half and
 * sets the two score labels.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.results;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.clans.pages.OwnClanPageHeaderBackground;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanWarResultWidget extends BorderedTable implements IDataContainer<ClanWarResultWidgetData> {

    private final SingleClanWarResultWidget selfWidget;
    private final SingleClanWarResultWidget opponentWidget;

    private ILabel selfScoreLabel;
    private ILabel opponentScoreLabel;

    public ClanWarResultWidget(){
        setPressedScale(1);
        selfWidget = new SingleClanWarResultWidget();
        opponentWidget = new SingleClanWarResultWidget();

        //construct
        Table backgroundOverlay = constructBackgroundOverlay();
        OwnClanPageHeaderBackground mainBackground = new OwnClanPageHeaderBackground();

        // Added in this order, so the main background is drawn over the coloured overlay.
        addActor(backgroundOverlay);
        addActor(mainBackground);

        Table scoreTable = constructScoreSegment();

        //style
        setBackground(Squircle.SQUIRCLE_90.getDrawable(Color.valueOf("#5c7170")));
        setBorderDrawable(Squircle.SQUIRCLE_90_BORDER.getDrawable(Color.valueOf("#2d1d1a")));

        //add
        defaults().grow();

        add(selfWidget);
        add(opponentWidget);

        UIUtils.wrap(scoreTable, this);

        // Runs after all children are added, so no later actor is drawn over the border.
        bringBorderFront();
    }

    private Table constructScoreSegment() {
        selfScoreLabel = Labels.make(GameFont.STROKED_36);
        selfScoreLabel.setAlignment(Align.right);

        opponentScoreLabel = Labels.make(GameFont.STROKED_36);

        ILabel dotLabel = Labels.make(GameFont.STROKED_36, ":");
        dotLabel.setAlignment(Align.center);

        Table actual = new Table();

        // uniformX gives both score cells the same width, so the colon stays centred whatever the
        // digit counts, as with "12" against "3".
        actual.add(selfScoreLabel).expandX().fillX().uniformX().right();
        actual.add(dotLabel).padLeft(3).padRight(3);
        actual.add(opponentScoreLabel).expandX().fillX().uniformX().left();

        return actual;
    }

    private Table constructBackgroundOverlay() {
        Table right = new Table();
        right.setBackground(Squircle.SQUIRCLE_90_RIGHT.getDrawable(Color.valueOf("#98280e")));

        Table left = new Table();

        Table bottomDark = new Table();
        // Semi-transparent black band, laid along the bottom by darkPosTable.
        bottomDark.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#00000050")));

        Table darkPosTable = new Table();
        darkPosTable.setFillParent(true);
        // Fills the parent and pins a 282-high band to its bottom across the full width.
        darkPosTable.add(bottomDark).growX().expandY().bottom().height(282);

        Table wrap = new Table();
        wrap.setFillParent(true);
        // uniform makes the empty left cell and the red right cell equal halves, so the red tint
        // covers exactly the right half, where the opponent's widget sits.
        wrap.defaults().grow().uniform();

        wrap.add(left);
        wrap.add(right);

        wrap.addActor(darkPosTable);

        return wrap;
    }

    @Override
    public void setData(ClanWarResultWidgetData data) {
        setEmpty();

        if (data == null){
            return;
        }

        selfWidget.setData(data.getSelfData());
        opponentWidget.setData(data.getOpponentData());

        selfScoreLabel.setText(data.getSelfScore());
        opponentScoreLabel.setText(data.getOpponentScore());
    }

    @Override
    public void setEmpty() {
        selfWidget.setEmpty();
        opponentWidget.setEmpty();

        selfScoreLabel.setText("");
        opponentScoreLabel.setText("");
    }
}
