/*
 * Shows one clan-war day as a dialog: a title tab, both clans' flags with point totals, an
 * action/difference header bar and a scrollable list of action rows. constructContent builds every
 * widget once and keeps the flag widgets, point labels and row container in fields, so it must run
 * before setData or setEmpty, which both dereference them. setData always clears first through
 * setEmpty, then fills the header and obtains one pooled ClanWarDayActionRowWidget per
 * ClanWarDayActionRowWidgetData entry. Row widgets come from Pooling.WIDGET_POOL and row data from
 * Pooling.DATA_POOL; the dialog only reads the row data and never frees it.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.results;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanFlagWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanWarDayActionsDialog extends AUniversalDialog implements IDataContainer<ClanWarDayActionsDialogData> {
    /**
     * Row widgets shown in the scroll pane; setData adds one per data entry and setEmpty releases
     * them all with freeChildren.
     */
    private WidgetsContainer<ClanWarDayActionRowWidget> dayActionRowWidgets;
    private ClanFlagWidget selfClanFlagWidget;
    private ClanFlagWidget opponentClanFlagWidget;
    private ILabel selfPointsLabel;
    private ILabel opponentPointsLabel;


    @Override
    protected void constructContent(Table content) {

        //region constuct
        ILabel title = Labels.make(GameFont.STROKED_28, Color.valueOf("#f4e7de"), I18NKeys.RESULT.getKey());

        Table titleTop = new Table();
        titleTop.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#bdada2")));
        titleTop.add(title).pad(0, 138, 22, 138);

        Table vsSegment = constructVsSegment();
        Table actionDifferenceSegment = constructActionDifferenceSegment();


        dayActionRowWidgets = new WidgetsContainer<>(1258, 131, 1, 26);
        // Uses each row's own setEmpty as the container's reset step, so a row's text and flag are
        // cleared through the same path setData starts with.
        dayActionRowWidgets.setWidgetReset(ClanWarDayActionRowWidget::setEmpty);

        CustomScrollPane scrollPane = new CustomScrollPane(dayActionRowWidgets);


        //endregion

        //region add
        content.pad(0, 31, 54, 31);

        // The negative top padding lifts the title tab 10 units above the content's top edge.
        content.add(titleTop).padTop(-10);
        content.row();

        content.add(vsSegment).spaceTop(34);
        content.row();

        // growX stretches the header bar to the content width, the same width the scroll pane
        // below gets from its own growX.
        content.add(actionDifferenceSegment).growX().height(63).spaceTop(67);
        content.row();

        content.add(scrollPane).growX().height(1090).spaceTop(18);

        //endregion
    }

    /**
     * Creates and stores the two flag widgets and point labels that setData and setEmpty write to;
     * the green label is the own clan's, the red one the opponent's.
     */
    private Table constructVsSegment() {
        selfClanFlagWidget = new ClanFlagWidget();
        opponentClanFlagWidget = new ClanFlagWidget();

        selfPointsLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#8dec2f"));
        opponentPointsLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#f82b2b"));

        Table selfWrapper = new Table();
        selfWrapper.add(selfClanFlagWidget).size(176, 181);
        selfWrapper.row();
        selfWrapper.add(selfPointsLabel);

        Table opponentWrapper = new Table();
        opponentWrapper.add(opponentClanFlagWidget).size(176, 181);
        opponentWrapper.row();
        opponentWrapper.add(opponentPointsLabel).padTop(-7);

        Image vsIcon = new Image(Resources.getDrawable("ui-arena-vs-icon"), Scaling.fit);

        Table vsTable = new Table();
        vsTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
        // defaults().space(40) is set before the three add calls, so it applies to all three cells
        // and leaves 40 units around the vs icon.
        vsTable.pad(30, 27, 25, 27).defaults().space(40);
        vsTable.add(selfWrapper);
        vsTable.add(vsIcon);
        vsTable.add(opponentWrapper);
        return vsTable;
    }

    private Table constructActionDifferenceSegment() {
        ILabel actionsLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#f0e1d7"),I18NKeys.ACTION.getKey());
        ILabel differenceLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#f0e1d7"),I18NKeys.DIFFERENCE.getKey());

        Table actionDifference = new Table();
        actionDifference.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));
        actionDifference.padLeft(200).padRight(47).padBottom(10);
        actionDifference.add(actionsLabel).expandX().left();
        actionDifference.add(differenceLabel).expandX().right();
        return actionDifference;
    }

    @Override
    public void setData(ClanWarDayActionsDialogData data) {
        // Clearing first removes the rows and values of any earlier call; with null data the
        // dialog is simply left blank.
        setEmpty();

        if (data == null) {
            return;
        }

        //set content title
        setTitle(API.get(Localization.class).format(I18NKeys.DAY_N_ACTIONS.getKey(), data.getDay() ));

        //set flag data
        selfClanFlagWidget.setClanFlagData(data.getSelfFlagData());
        opponentClanFlagWidget.setClanFlagData(data.getOpponentFlagData());

        //set points
        selfPointsLabel.setText(data.getSelfPoints());
        opponentPointsLabel.setText(data.getOpponentPoints());

        Array<ClanWarDayActionRowWidgetData> dayActionRowWidgetsData = data.getDayActionRowWidgetsData();
        // Each entry gets its own widget from the pool; the data objects stay owned by the dialog
        // data, whose own setEmpty returns them to DATA_POOL.
        for (int i = 0; i < dayActionRowWidgetsData.size; i++) {
            ClanWarDayActionRowWidgetData dayRowWidgetData = dayActionRowWidgetsData.get(i);

            ClanWarDayActionRowWidget rowWidget = Pooling.WIDGET_POOL.obtain(ClanWarDayActionRowWidget.class);
            rowWidget.setData(dayRowWidgetData);
            dayActionRowWidgets.add(rowWidget);
        }


    }

    @Override
    public void setEmpty() {
        selfClanFlagWidget.setEmpty();
        opponentClanFlagWidget.setEmpty();

        selfPointsLabel.setText("");
        opponentPointsLabel.setText("");

        // Releases every row widget added by setData, so repeated setData calls do not stack rows.
        dayActionRowWidgets.freeChildren();
    }

    /**
     * One action row: an outcome-coloured background, the action text, the flag of the clan that
     * scored and its points, or a draw label in place of both.
     */
    public static class ClanWarDayActionRowWidget extends Table implements IDataContainer<ClanWarDayActionRowWidgetData> {

        static {
            // Registers the constructor as the factory for this widget class in WIDGET_POOL, the
            // pool the dialog's setData obtains rows from.
            Pooling.WIDGET_POOL.addPool(ClanWarDayActionRowWidget::new, ClanWarDayActionRowWidget.class, 100);
        }

        /**
         * Each outcome carries two hex colours: the row background and the points label colour.
         */
        public enum WarDayActionType {
            WON("#c4dcc1", "#8dec2f"), LOST("#e3a5a5", "#fb2b2b"), DRAW("#dccbc1", "#f0e1d7");

            private final String backgroundColor;
            private final String pointsLabelColor;

            WarDayActionType(String backgroundColor, String pointsLabelColor) {
                this.backgroundColor = backgroundColor;
                this.pointsLabelColor = pointsLabelColor;
            }
        }

        private final ILabel actionTextLabel;
        private final ClanFlagWidget flagWidget;
        private final ILabel pointsLabel;

        /**
         * Last applied outcome; setData reads it right after applyWarActionType sets it.
         */
        private WarDayActionType warActionType;

        public ClanWarDayActionRowWidget(){
            actionTextLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#453735"));
            actionTextLabel.setDynamic(true);
            flagWidget = new ClanFlagWidget();
            pointsLabel = Labels.make(GameFont.STROKED_22);
            pointsLabel.setAlignment(Align.right);
            pointsLabel.setDynamic(true);

            // The 825-wide text cell takes the left side, expandX on the flag cell pushes flag and
            // points to the right edge, and the points sit in a 135-wide right-aligned cell.
            padLeft(59).padRight(38);
            add(actionTextLabel).size(825, 32);
            add(flagWidget).size(113, 115).expandX().right();
            add(pointsLabel).spaceLeft(10).size(135, 32);
        }

        /**
         * Parses the outcome's hex colours on each call and applies them to the background and
         * points label.
         */
        private void applyWarActionType(WarDayActionType type) {
            this.warActionType = type;
            setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf(type.backgroundColor)));
            pointsLabel.setColor(Color.valueOf(type.pointsLabelColor));
        }

        @Override
        public void setData(ClanWarDayActionRowWidgetData data) {
            setEmpty();

            if (data == null ) {
                return;
            }

            applyWarActionType(data.warActionType);
            actionTextLabel.setText(data.actionText);

            // A draw hides the flag and shows the DRAW_DIALOG_TITLE key text where points would
            // be; won and lost rows show the flag and signed points.
            if (warActionType == WarDayActionType.DRAW) {
                flagWidget.setVisible(false);
                pointsLabel.setText(I18NKeys.DRAW_DIALOG_TITLE.getKey());
            } else {
                flagWidget.setVisible(true);
                flagWidget.setClanFlagData(data.flagData);
                // Points get a leading plus sign, so "150" is shown as "+150".
                pointsLabel.setText(MiscUtils.append("+", data.points));
            }
        }

        @Override
        public void setEmpty() {
            // Background and points colour are left as they are; the next setData with non-null
            // data reapplies them through applyWarActionType.
            actionTextLabel.setText("");
            flagWidget.setEmpty();
            flagWidget.setVisible(false);
            pointsLabel.setText("");
        }
    }

    /**
     * Input for one action row, kept in DATA_POOL; reset brings a freed instance back to a DRAW
     * row with no text, flag or points.
     */
    public static class ClanWarDayActionRowWidgetData implements Pool.Poolable {
        static {
            Pooling.DATA_POOL.addPool(ClanWarDayActionRowWidgetData::new, ClanWarDayActionRowWidgetData.class);
        }

        private ClanWarDayActionRowWidget.WarDayActionType warActionType;
        private String actionText;
        private ClanFlagData flagData;
        private String points;

        public ClanWarDayActionRowWidget.WarDayActionType getWarActionType() {
            return warActionType;
        }

        public void setWarActionType(ClanWarDayActionRowWidget.WarDayActionType warActionType) {
            this.warActionType = warActionType;
        }

        public String getActionText() {
            return actionText;
        }

        public void setActionText(String actionText) {
            this.actionText = actionText;
        }

        public ClanFlagData getFlagData() {
            return flagData;
        }

        public void setFlagData(ClanFlagData flagData) {
            this.flagData = flagData;
        }

        public String getPoints() {
            return points;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        @Override
        public void reset() {
            this.warActionType = ClanWarDayActionRowWidget.WarDayActionType.DRAW;
            this.actionText = null;
            this.flagData = null;
            this.points = null;
        }
    }

}
