/*
 * Shows arena rewards in a dialog with a seasonal and a daily tab, each tied to its own scrollable
 * segment of rank-range reward rows. On show, both segments are filled for the league in the
 * cached arena data, the seasonal tab is selected, and the league slider is reset. Picking a
 * league on the slider refills both segments for that league. Only one segment is on screen at a
 * time: selectTab swaps it into a shared cell. Tapping the player's own row scrolls the selected
 * segment to the row that covers their rank.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaDailyRewardNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.TabWidget;
import com.dralevia.zombieoutpost.ui.pages.ArenaLeaderboardOwnRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class ArenaRewardsDialog extends ADialog {

    /**
     * Passed to both segments, which apply it as left and right padding on the timer row and on
     * the row container.
     */
    private static final int INNER_PAD = 40;

    /**
     * Empty cell above the own-row widget that selectTab fills with the selected tab's segment; it
     * grows vertically, so the segment takes the height the own row leaves free.
     */
    private Cell<?> rewardsContanetCell;
    /**
     * Insertion order sets the on-screen tab order, seasonal then daily, because
     * constructTabsSegment iterates this map to add the tab widgets.
     */
    private OrderedMap<TabWidget, ArenaRewardsSegment> tabGroup;
    /**
     * Null until selectTab first runs; scrollToRankReward uses it to find which segment to scroll.
     */
    private TabWidget currentSelectedTab;

    private TabWidget seasonRewardsTab;
    private TabWidget dailyRewardsTab;

    private LeagueSelectorSliderWidget leagueSelectorSlider;
    private ArenaLeaderboardOwnRowWidget ownRowWidget;

    public TabWidget getSeasonRewardsTab() {
        return seasonRewardsTab;
    }

    public TabWidget getDailyRewardsTab() {
        return dailyRewardsTab;
    }

    public ArenaRewardsDialog() {
        wrapTitle(800);
        initDialog();
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table content) {
        // Built first so that tabGroup and both tab fields exist before the slider or the own row
        // can call back into this dialog.
        Table tabSegment = constructTabsSegment();

        leagueSelectorSlider = new LeagueSelectorSliderWidget();


        // The slider starts at the league stored in the cached enter data, the same value
        // updateData uses.
        int currentLeague = API.get(ArenaManager.class).getCachedArenaEnterData().getLeague();
        leagueSelectorSlider.setCurrentIndex(currentLeague);
        // Each league picked on the slider refills both segments and the own row through
        // setRewards.
        leagueSelectorSlider.addOnLeagueSelected(this::setRewards);

        ownRowWidget = new ArenaLeaderboardOwnRowWidget();
        // Does nothing while the own row has no data; otherwise scrolls the selected segment to
        // the player's rank and moves the slider back to the current league.
        ownRowWidget.setOnClick(() -> {
            ILeaderboardPlayerData data = ownRowWidget.getData();
            if (data == null) {
                return;
            }

            int rank = data.getRank();

            scrollToRankReward(rank);
            leagueSelectorSlider.setCurrentLeague();
        });

        Table rewardsContainer = new Table();
        rewardsContainer.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAYISH_ORANGE.getColor()));
        rewardsContainer.padTop(20).defaults().growX();
        // Placeholder for the segment; the own row goes in the next row, 42 units below it.
        rewardsContanetCell = rewardsContainer.add().growY();

        rewardsContainer.row();

        rewardsContainer.add(ownRowWidget).height(220)
                .spaceTop(42f).padLeft(40).padRight(40).padBottom(40);

        // Stacks three rows: the tabs, the 1500-high rewards panel, and the league slider.
        content.pad(10f, 23f, 70f, 23f).defaults().growX();

        content.add(tabSegment).height(144).padLeft(111).padRight(111);
        content.row();
        content.add(rewardsContainer).height(1500);
        content.row();
        content.add(leagueSelectorSlider).spaceTop(70f);
    }

    private Table constructTabsSegment() {

        ArenaRewardsSegment seasonalRewardsSegment = new ArenaRewardsSegment(INNER_PAD);
        ArenaRewardsSegment dailyRewardsSegment = new ArenaRewardsSegment(INNER_PAD);

        // Each segment's timer gets its own key, so the daily and seasonal countdowns run
        // separately.
        dailyRewardsSegment.setTimerKey("arena-daily-end");
        seasonalRewardsSegment.setTimerKey("arena-seasonal-end");

        dailyRewardsTab = TabWidget.makeForArenaRewards(I18NKeys.DAILY.getKey());
        dailyRewardsTab.setOnClick(() -> selectTab(dailyRewardsTab));

        seasonRewardsTab = TabWidget.makeForArenaRewards(I18NKeys.SEASONAL.getKey());
        seasonRewardsTab.setOnClick(() -> selectTab(seasonRewardsTab));

        tabGroup = new OrderedMap<>();

        tabGroup.put(seasonRewardsTab, seasonalRewardsSegment);
        tabGroup.put(dailyRewardsTab, dailyRewardsSegment);

        // Links the daily tab to the daily-reward notification provider, so its notification is
        // shown on that tab.
        NotificationsManager.registerButton(ArenaDailyRewardNotificationProvider.class, dailyRewardsTab);


        Table tabsTable = new Table();
        // uniform() gives both tabs the same size, each capped at 532 wide.
        tabsTable.defaults().uniform().grow().maxWidth(532).spaceLeft(70);

        for (ObjectMap.Entry<TabWidget, ArenaRewardsSegment> tabWidgetSegmentEntry : tabGroup) {
            tabsTable.add(tabWidgetSegmentEntry.key);
        }

        return tabsTable;
    }

    /**
     * Does nothing when the tab is already selected. Otherwise it deselects the old tab, selects
     * the new one and puts that tab's segment in the shared cell. On the first show nothing is
     * selected yet, so the deselect step is skipped.
     */
    private void selectTab(TabWidget tab) {
        if (currentSelectedTab == tab)
            return;

        if (currentSelectedTab != null) {
            currentSelectedTab.deselect();
        }

        currentSelectedTab = tab;
        currentSelectedTab.select();

        rewardsContanetCell.setActor(tabGroup.get(currentSelectedTab));
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.ARENA_REWARDS.getKey();
    }

    @Override
    public void show() {
        super.show();

        // Fills both segments before selectTab places one, so a segment never appears empty
        // because its data came late.
        updateData();

        selectTab(seasonRewardsTab);

        // The slider is reset on every show, even if the user moved it the last time the dialog
        // was open.
        leagueSelectorSlider.setCurrentLeague();
    }

    public void updateData() {
        ArenaManager arenaManager = API.get(ArenaManager.class);

        int league = arenaManager.getCachedArenaEnterData().getLeague();

        setRewards(league);
    }

    /**
     * The league chooses which data both segments show, but the own row always comes from the
     * cached arena data, whatever league is passed.
     */
    public void setRewards(int league) {
        updateDailyReward(league);
        updateSeasonReward(league);

        updateOwnData();
    }

    private void updateDailyReward(int league) {
        // Keys are the first rank of each reward range, in the order that
        // ArenaRewardsSegment.setData turns into rows.
        OrderedMap<Integer, RewardPayload> dailyRewardsData = GameData.get().getArenaRewardsData().getLeagueRewards(league)
                .getDailyRewardsData();
        ArenaRewardsSegment dailyRewardsSegment = tabGroup.get(dailyRewardsTab);
        dailyRewardsSegment.setData(dailyRewardsData);
    }

    private void updateSeasonReward(int league) {
        OrderedMap<Integer, RewardPayload> seasonRewardsData = GameData.get().getArenaRewardsData().getLeagueRewards(league)
                .getSeasonRewardsData();
        // Looked up through tabGroup, so this needs constructTabsSegment to have run.
        ArenaRewardsSegment seasonalRewardsSegment = tabGroup.get(seasonRewardsTab);
        seasonalRewardsSegment.setData(seasonRewardsData);
    }

    private void updateOwnData() {
        ArenaManager arenaManager = API.get(ArenaManager.class);

        ILeaderboardPlayerData ownData = arenaManager.getCachedArenaEnterData()
                .getLeaderboardResponseModel().getOwnData();

        ownRowWidget.setData(ownData);
    }

    public void scrollToRankReward(int rank) {
        // The lookup runs in a runnable posted to the render thread, so it uses the tab that is
        // selected when the runnable runs, not when the call was made.
        Gdx.app.postRunnable(() -> {
            ArenaRewardsSegment arenaRewardsSegment = tabGroup.get(currentSelectedTab);
            arenaRewardsSegment.scrollToRankReward(rank);
        });
    }

    /**
     * A countdown timer row above a scroll pane that holds one pooled row for each rank range.
     */
    public static class ArenaRewardsSegment extends Table {

        private final WidgetsContainer<ArenaRewardRowWidget> rewardsContainer;

        private final CustomScrollPane scrollPane;
        private TimerWidget timerWidget;

        public ArenaRewardsSegment(int pad) {
            Table timerSegment = constructTimerSegment();

            rewardsContainer = new WidgetsContainer<>(1);
            rewardsContainer.padLeft(pad).padRight(pad).defaults().growX().space(32);
            scrollPane = WidgetLibrary.SCROLL_PANE(rewardsContainer);

            defaults().growX().space(20);


            add(timerSegment).padLeft(pad).padRight(pad);
            row();
            add(scrollPane).growY();
        }

        /**
         * Sets the countdown key, then resumes the timer created by constructTimerSegment during
         * construction.
         */
        public void setTimerKey(String key) {
            timerWidget.setTimerKey(key);
            timerWidget.resume();
        }

        private Table constructTimerSegment() {
            Color color = ColorLibrary.DARK_GRAY.getColor();

            // Assigned in this helper instead of the constructor, so the field can't be final.
            timerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.BOLD_28, color, color);
            timerWidget.setTimeLeftLabel(I18NKeys.ENDS_IN.getKey());

            Table timer = new Table();
            timer.add(timerWidget).pad(10, 50, 10, 50);

            return timer;
        }

        // Each key starts a rank range that ends right before the next key; the last range is open-ended.
        public void setData(OrderedMap<Integer, RewardPayload> rewardsData) {
            // Old rows are cleared first, so an empty map leaves the segment with no rows.
            rewardsContainer.freeChildren();

            if (rewardsData.isEmpty()) {
                return;
            }

            Array<Integer> orderedKeys = rewardsData.orderedKeys();
            // rankTo holds the key that starts the current range and is passed to the row as its
            // lower bound. For keys 1, 2, 4, 11 the loop makes rows 1-1, 2-3 and 4-10, and the
            // code after it adds 11 to Integer.MAX_VALUE.
            int rankTo = orderedKeys.first();

            for (int i = 1; i < orderedKeys.size; i++) {
                int rankFrom = orderedKeys.get(i);
                RewardPayload rewardPayload = rewardsData.get(rankTo);

                ArenaRewardRowWidget rowWidget = Pooling.WIDGET_POOL.obtain(ArenaRewardRowWidget.class);
                rowWidget.setData(rankTo, rankFrom - 1, rewardPayload);

                // The row's position, starting at 1, staggers its reward animations; the last row
                // gets orderedKeys.size, so the stagger carries on past the loop.
                rowWidget.animate(i);

                rewardsContainer.add(rowWidget);

                rankTo = rankFrom;
            }

            // With a single key the loop is skipped, and this one row covers that rank and
            // everything above it.
            int lastRankTo = orderedKeys.peek();
            RewardPayload lastReward = rewardsData.get(lastRankTo);
            ArenaRewardRowWidget lastRowWidget = Pooling.WIDGET_POOL.obtain(ArenaRewardRowWidget.class);
            lastRowWidget.setData(lastRankTo, Integer.MAX_VALUE, lastReward);

            lastRowWidget.animate(orderedKeys.size);

            rewardsContainer.add(lastRowWidget);
        }

        /**
         * Finds the row whose range holds the rank and falls back to the first row when none does.
         * Rank 7 with rows 1-1, 2-3 and 4-10 picks the 4-10 row; rank 0 falls back to 1-1.
         */
        public void scrollToRankReward(int rank) {

            ArenaRewardRowWidget widgetOfThatRank = null;

            Array<ArenaRewardRowWidget> items = rewardsContainer.getWidgets();

            widgetOfThatRank = items.first();

            for (ArenaRewardRowWidget item : items) {
                int rankTo = item.getRankTo();
                int rankFrom = item.getRankFrom();

                if (rankTo >= rank && rank >= rankFrom) {
                    widgetOfThatRank = item;
                    break;
                }
            }

            // Centres the chosen row in the scroll pane, then plays a bounce on it.
            scrollPane.centerActorY(widgetOfThatRank);
            MiscUtils.boinkActor(widgetOfThatRank, 0.20f, 0.48f, false);
        }
    }

    /**
     * A row is a fixed rank cell, a divider, then the reward widgets. Rows are pooled, and setData
     * overwrites all the state a row shows.
     */
    public static class ArenaRewardRowWidget extends Table  {

        private int rankFrom, rankTo;
        private final Cell<?> rankCell;
        private final WidgetsContainer<ARewardWidget<?>> rewardsContainer;

        private Table specialRankSegment;
        private Image specialRankIcon;

        private Table regularRankSegment;
        private ILabel regularRankLabel;

        static {
            // Registers a factory under this class's key when the class is initialised, which is
            // what lets WIDGET_POOL.obtain build these rows.
            Pooling.WIDGET_POOL.addPool(ArenaRewardRowWidget::new, ArenaRewardRowWidget.class);
        }

        public int getRankFrom() {
            return rankFrom;
        }

        public int getRankTo() {
            return rankTo;
        }

        public ArenaRewardRowWidget() {
            initSpecialRankSegment();
            initRegularRankSegment();

            Image divider = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#acacac")));

            rewardsContainer = new WidgetsContainer<>(5);
            rewardsContainer.left().defaults().size(175).space(22);

            setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));

            left().pad(30, 30, 30, 35);

            // Holds either the icon segment or the label segment, swapped by the two set*RankView
            // methods.
            rankCell = add().size(170);
            add(divider).growY().width(10).spaceLeft(30);
            add(rewardsContainer).growX().spaceLeft(40);
        }

        private void initSpecialRankSegment() {
            specialRankIcon = new Image();
            specialRankIcon.setScaling(Scaling.fit);
            specialRankSegment = new Table();
            specialRankSegment.add(specialRankIcon).grow();
        }

        private void initRegularRankSegment() {
            regularRankLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"));
            regularRankLabel.setAlignment(1);
            regularRankSegment = new Table();
            regularRankSegment.add(regularRankLabel).grow();
        }

        public void setSpecialRankView(int rank) {
            // The drawable name is built from the rank, for example rank 2 gives
            // "ui-arena-2-icon".
            specialRankIcon.setDrawable(Resources.getDrawable(MiscUtils.append("ui-arena-", rank, "-icon").toString()));
            rankCell.setActor(specialRankSegment);
        }

        /**
         * (5, 5) shows "5", (11, Integer.MAX_VALUE) shows "11+", and (4, 10) shows "4-10".
         */
        public void setRegularRankView(int rankFrom, int rankTo) {
            if (rankFrom == rankTo) {
                regularRankLabel.setText(rankFrom);
            } else if (rankTo == Integer.MAX_VALUE) {
                regularRankLabel.setText(MiscUtils.append(rankFrom, "+"));
            } else {
                regularRankLabel.setText(MiscUtils.append(rankFrom, "-", rankTo));
            }
            rankCell.setActor(regularRankSegment);
        }

        public void setData(int rankFrom, int rankTo, RewardPayload rewardPayload) {
            this.rankFrom = rankFrom;
            this.rankTo = rankTo;

            // Icons appear only for single-rank rows 1, 2 and 3. A range that starts at 1, such as
            // 1-3, gets the text label instead.
            if (rankFrom == rankTo) {
                if (rankFrom == 1 || rankFrom == 2 || rankFrom == 3) {
                    setSpecialRankView(rankFrom);
                } else {
                    setRegularRankView(rankFrom, rankTo);
                }
            } else {
                setRegularRankView(rankFrom, rankTo);
            }

            // Reward widgets from the row's previous use are cleared before the new rewards are
            // added; rewardPayload must not be null.
            rewardsContainer.freeChildren();

            Array<ARewardPayload> rewards = rewardPayload.getRewards();
            for (ARewardPayload reward : rewards) {
                ARewardWidget<?> rewardWidget = ARewardWidget.obtain(reward);
                rewardsContainer.add(rewardWidget);
            }
        }

        /**
         * The delay grows by 0.05 for each row and each reward adds i * 0.05 to it. For row 3, the
         * third reward (i = 2) gets 0.1 + 0.1 = 0.2.
         */
        public void animate(int index) {
            float delay = (index - 1) * 0.05f;
            Array<ARewardWidget<?>> rewards = rewardsContainer.getWidgets();

            for (int i = 0; i < rewards.size; i++) {
                ARewardWidget<?> currentReward = rewards.get(i);
                MiscUtils.boinkActor(currentReward, 0.50f, i * 0.05f + delay, 0.1f, false);
            }
        }

    }
}
