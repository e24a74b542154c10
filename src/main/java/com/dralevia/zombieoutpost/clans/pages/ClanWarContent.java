/*
 * Builds a clan war screen as a scene2d Table: a header fixed at 700 units high, stacked above a
 * tasklist segment that takes the remaining height. The header is a layered decorative backdrop.
 * The tasklist segment wraps a bordered, scrollable TaskList over a moving background, with a
 * button below it. update() forwards to the TaskList, which refills its rows from the shared
 * widget pool on each call, so the constructor must have run first because it assigns taskList.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;

public class ClanWarContent extends Table {

    private final Table headerSegment;
    private final Table checklistSegment;

    /**
     * Not final because constructTasklistSegment assigns it, rather than the constructor body,
     * before update() can reach it.
     */
    private TaskList taskList;

    public ClanWarContent() {
        headerSegment = constructHeaderSegment();
        checklistSegment = constructTasklistSegment();

        // Defaults apply only to cells added afterwards, so this must come before both add calls
        // for the two segments to stretch horizontally.
        defaults().growX();

        // The header height is fixed, and growY on the checklist cell gives that segment all the
        // leftover vertical space.
        add(headerSegment).height(700);
        row();
        add(checklistSegment).growY();
    }

    /**
     * The returned table's only child is the decoration border, attached with addActor rather than
     * as a cell. It therefore sizes itself to contentTable through its own setFillParent instead
     * of through cell layout.
     */
    private Table constructHeaderSegment() {
        Table outerBorder = constructHeaderSegmentDecorations();

        ILabel titleLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#f1c866"),
                I18NKeys.WAR_PROGRESS.getKey());
        ILabel currentWarDayLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(), I18NKeys.DAY_N.getKey());

        Image leftFlag = new Image(Squircle.SQUIRCLE_35.getDrawable(Color.YELLOW));
        ILabel leftClanTitle = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        ILabel leftScoreTitle = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        ILabel rightScoreTitle = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        Table clanInfo = new Table();
        Image rightFlag = new Image(Squircle.SQUIRCLE_35.getDrawable(Color.YELLOW));

        Table warProgressTable = new Table();

        Table clanStuffTable = new Table();
        clanStuffTable.setFillParent(true);
        clanStuffTable.add(leftFlag).size(200, 400).expandX().left();
        clanStuffTable.add(rightFlag).size(200 ,400);

        Table bottomContainer = new Table();
        bottomContainer.setBackground(Squircle.SQUIRCLE_5.getDrawable(ColorLibrary.WHITE.getColor()));
        bottomContainer.addActor(clanStuffTable);

        Table contentTable = new Table();

        contentTable.addActor(outerBorder);

        return contentTable;
    }

    /**
     * Children draw in the order they are added, so the grey pixel background comes first, then
     * infoTable, and OwnClanPageHeaderBackground is drawn on top of both. Negative pads pull the
     * two pattern images, drawn at 3x and 5x scale, into each other.
     */
    private Table constructHeaderSegmentDecorations() {
        OwnClanPageHeaderBackground background = new OwnClanPageHeaderBackground();

        Table leftImageTable = new Table();
        Image leftImage = new Image(Resources.getDrawable("ui-clan-versus-pattern", Color.valueOf("#6b1c0a")));
        leftImage.setScale(3);
        Image rightImage = new Image(Resources.getDrawable("ui-clan-versus-pattern", Color.valueOf("#6b1c0a")));
        rightImage.setScale(5);

        Table decorationsTable = new Table();
        decorationsTable.add(leftImage).padRight(-150).padBottom(100);
        decorationsTable.add(rightImage).padBottom(-550).padLeft(-200).growX();

        Table infoTable = new Table();
        infoTable.setFillParent(true);
        infoTable.defaults().grow();
        infoTable.add(leftImageTable);
        infoTable.add(decorationsTable).padLeft(-100);

        Table outerBorder = new Table();
        outerBorder.setFillParent(true);
        outerBorder.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#5c7070")));
        outerBorder.addActor(infoTable);
        outerBorder.addActor(background);

        return outerBorder;
    }

    /**
     * The background is attached with addActor before any cell, so it draws behind the task list
     * and the button. The list has a fixed width of 1320 and grows vertically, and the button sits
     * on the next row, pushed right by expandX().right().
     */
    private Table constructTasklistSegment() {
        ZombieHeadMovingBackground background = new ZombieHeadMovingBackground();

        taskList = new TaskList();

        JuicyIconButton askForHelpButton = new JuicyIconButton(OffsetButton.Style.BLUE_JUICY_50_20, "ui-clan-tasklist-icon");
        askForHelpButton.setOnClick(() -> {});

        Table container = new Table();
        container.pad(67, 62, 32, 62).defaults().space(30);
        container.addActor(background);
        container.add(taskList).width(1320).growY();
        container.row();
        container.add(askForHelpButton).size(176, 200).expandX().right();
        return container;
    }

    /**
     * The task list stays empty until this is called.
     */
    public void update() {
        taskList.update();
    }

    /**
     * A bordered panel with a header table holding the title and the timer, and under it a scroll
     * pane over the row container.
     */
    private static class TaskList extends BorderedTable {

        private final ILabel taskListTitleLabel;
        private final ILabel taskListTimerLabel;
        private final WidgetsContainer<TaskRowWidget> tasksContainer;

        public TaskList() {
            taskListTitleLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.CLAN_DAY_N_CHECKLIST.getKey());
            taskListTimerLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#8dec2f"));

            tasksContainer = new WidgetsContainer<>(1200, 131, 1, 26);

            CustomScrollPane tasksList = WidgetLibrary.SCROLL_PANE(tasksContainer);

            Table headerTable = new Table();
            headerTable.setBackground(Squircle.SQUIRCLE_60_TOP.getDrawable(Color.valueOf("#bdada2")));

            headerTable.add(taskListTitleLabel);
            headerTable.row();
            headerTable.add(taskListTimerLabel);

            set(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f4e7de")),
                    Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2d1d1a")));

            setPressedScale(1);

            add(headerTable).growX().height(151);
            row();
            add(tasksList).growY().pad(31);
        }

        /**
         * Calls freeChildren before refilling, so each call rebuilds the container from scratch
         * with 15 rows taken from Pooling.WIDGET_POOL. Each row is set up through init.
         */
        public void update() {
            tasksContainer.freeChildren();

            taskListTitleLabel.format(3); // todo: day n checklist
            taskListTimerLabel.setText("15h 30m");

            for (int i = 0; i < 15; i++) {
                TaskRowWidget taskRowWidget = Pooling.WIDGET_POOL.obtain(TaskRowWidget.class);
                taskRowWidget.init("Acquire 100 shovels", 1);
                tasksContainer.add(taskRowWidget);
            }
        }

        /**
         * The static initializer registers a constructor reference with Pooling.WIDGET_POOL under
         * this class. Rows are reused, so init overwrites both labels on every use.
         */
        private static class TaskRowWidget extends Table {

            static {
                Pooling.WIDGET_POOL.addPool(TaskRowWidget::new, TaskRowWidget.class);
            }

            /**
             * Field initializers run before the constructor body, so titleLabel already exists
             * when its ellipsis and alignment are set.
             */
            private final ILabel titleLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#453735"));
            private final ILabel countLabel;

            public TaskRowWidget() {
                titleLabel.setEllipsis(true);
                titleLabel.setAlignment(Align.left);

                countLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());

                setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));

                // With a fixed width of 1000 and ellipsis on, long titles are cut short instead of
                // pushing countLabel out of the row.
                add(titleLabel).width(1000).padLeft(56);
                add(countLabel).padRight(65);
            }

            /**
             * The count text is built by appending count to "+". The update loop passes 1 for
             * every row.
             */
            public void init(String title, int count) {
                titleLabel.setText(title);
                countLabel.setText(MiscUtils.append("+", count));
            }

        }

    }

}
