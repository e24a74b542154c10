/*
 * Shows arena reward tiers in a two-tab dialog, seasonal and daily, with one SeasonRewardWidget
 * per ArenaRewardCategory stacked in a vertical scroll pane. constructContent builds the tabs, the
 * content wrapper, the scroll pane and the countdown row once, then loadContent rebuilds the list
 * for the selected tab; show repeats that rebuild on every opening. Only the daily tab shows the
 * countdown row, which reads a TimerManager timer that setNextRewardTime restarts under a shared
 * key. setDailyReward marks one category as claimable, so the daily list is built for the reward's
 * league and scrolls to that category.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.ArenaRewardCategory;
import com.dralevia.zombieoutpost.logic.missions.ArenaRewardType;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.arena.ArenaDailyRewardNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaRewardsDialogTab;

public class RewardsExplanationDialog extends ADialog {

    /**
     * Fixed size given to every reward row, in both tabs.
     */
    public static final float WIDGET_WIDTH = 1_150f;
    /**
     * Links the TimerManager timer to the countdown widget, so restarting the timer under this key
     * updates the widget shown.
     */
    private static final String DAILY_REWARD_COOLDOWN_TIMER_KEY = "daily_reward_cooldown_timer_key";
    /**
     * Selected tab; loadContent switches on it to decide which list to build.
     */
    private ArenaRewardType currentRewardType = ArenaRewardType.Seasonal;
    private ArenaRewardsDialogTab seasonRewardsTab;
    private ArenaRewardsDialogTab dailyRewardsTab;
    private CustomScrollPane rewardsScrollPane;
    private Table rewardsTable;
    private Table nextRewardTimeTable;
    private Table rewardsContentWrapper;
    private int currentLeague;
    private TimerWidget dailyNextInTimerWidget;
    /**
     * Filled only by the daily list build and read by setDailyReward; each rebuild overwrites the
     * entry for each category.
     */
    private ObjectMap<ArenaRewardCategory, SeasonRewardWidget> dailyRewardsMap = new ObjectMap<>();
    /**
     * These three fields are the claim state set by setDailyReward, and they are read when the
     * daily list is rebuilt.
     */
    private ArenaRewardCategory rewardCategory;
    private int rewardLeague;
    private boolean rewardReadyToClaim;

    /**
     * Builds the countdown row that only the daily tab shows, with the localized prefix followed
     * by the timer text.
     */
    private Table constructNextRewardTimeSegment() {
        String nextInLabel = API.get(Localization.class).getTranslatedKey(I18NKeys.NEXT_IN.getKey()) + ": ";

        // The callback given to the widget asks ArenaManager to refresh from the backend, passing
        // false.
        dailyNextInTimerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.BOLD_28, () -> {
            API.get(ArenaManager.class).updateFromBackend(false);
        }, ColorLibrary.DARK_GRAY.getColor(), ColorLibrary.DARK_GRAY.getColor());
        dailyNextInTimerWidget.setTimerKey(DAILY_REWARD_COOLDOWN_TIMER_KEY);

        dailyNextInTimerWidget.setTimeLeftLabel(nextInLabel);

        Table nextRewardTimeTable = new Table();
        nextRewardTimeTable.add(dailyNextInTimerWidget).pad(10f, 50f, 10f, 50f);

        return nextRewardTimeTable;
    }

    /**
     * Each tab's click handler marks itself selected, deselects the other, records the tab type
     * and rebuilds the list at once.
     */
    private Table constructTabs() {
        seasonRewardsTab = new ArenaRewardsDialogTab(I18NKeys.SEASONAL, () -> {
            seasonRewardsTab.selected();
            dailyRewardsTab.deselect();
            currentRewardType = ArenaRewardType.Seasonal;
            loadContentForSeasonReward();
        });

        dailyRewardsTab = new ArenaRewardsDialogTab(I18NKeys.DAILY, () -> {
            dailyRewardsTab.selected();
            seasonRewardsTab.deselect();
            currentRewardType = ArenaRewardType.Daily;

            loadContentForDailyReward();
        });


        Table tabs = new Table();
        tabs.defaults().growY().space(30f);
        tabs.left();
        tabs.add(seasonRewardsTab).growX();
        tabs.add(dailyRewardsTab).growX();

        return tabs;
    }

    /**
     * Reads the player's league fresh from save data on each load, so both tabs follow league
     * changes between openings.
     */
    private void loadContent() {
        currentLeague = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getLeague();

        switch (currentRewardType) {
            case Seasonal -> loadContentForSeasonReward();
            case Daily -> loadContentForDailyReward();
        }
    }

    /**
     * Detaching the scroll pane and clearing the wrapper lets the countdown row go back in above
     * it, because the seasonal tab removes that row.
     */
    private void loadContentForDailyReward() {
        rewardsScrollPane.remove();
        rewardsContentWrapper.clearChildren();

        rewardsContentWrapper.add(nextRewardTimeTable).row();
        rewardsContentWrapper.add(rewardsScrollPane).pad(5, 30, 30, 30).growX().growY();

        // A pending claim shows the league it was earned in: with rewardLeague 3 while the player
        // is now in league 5, the rows are built for league 3.
        int leagueToUse = rewardReadyToClaim ? rewardLeague : currentLeague;

        rewardsTable.clearChildren();

        for (ArenaRewardCategory rewardCategory : ArenaRewardCategory.values()) {
            // Common categories get 230-pixel rows and all other rarities get 330.
            int paneHeight = rewardCategory.getRarity() == Rarity.COMMON ? 230 : 330;
            SeasonRewardWidget widget = new SeasonRewardWidget(rewardCategory, ArenaRewardType.Daily, leagueToUse);
            rewardsTable.add(widget).size(WIDGET_WIDTH, paneHeight);
            rewardsTable.row();
            // Centering is posted to run later on the render thread, after the rows just added to
            // the table are in place.
            dailyRewardsMap.put(rewardCategory, widget);
            // let's center the reward category
            if (rewardReadyToClaim && rewardCategory == this.rewardCategory) {
                // let's init it
                widget.initForClaim();

                // let's scroll to this particular reward
                Gdx.app.postRunnable(() -> rewardsScrollPane.centerActorY(widget));
            }
        }
    }

    /**
     * The seasonal list always uses the current league and has no claim handling; only the
     * countdown row is removed, and the scroll pane stays in the wrapper.
     */
    private void loadContentForSeasonReward() {
        nextRewardTimeTable.remove();

        rewardsTable.clearChildren();

        for (ArenaRewardCategory rewardCategory : ArenaRewardCategory.values()) {
            int paneHeight = rewardCategory.getRarity() == Rarity.COMMON ? 230 : 330;
            SeasonRewardWidget widget = new SeasonRewardWidget(rewardCategory, ArenaRewardType.Seasonal, currentLeague);
            rewardsTable.add(widget).size(WIDGET_WIDTH, paneHeight);

            rewardsTable.row();
        }
    }

    /**
     * Builds the layout in a fixed order: tabs first, so the daily tab exists for notification
     * registration, then the wrapper and scroll pane, then the timer row that the first load may
     * remove.
     */
    @Override
    protected void constructContent(Table contentTable) {
        Table tabsTable = constructTabs();

        // Ties the daily tab to the daily reward notification provider so the notification manager
        // can mark that tab.
        NotificationsManager.registerButton(ArenaDailyRewardNotificationProvider.class, dailyRewardsTab);

        seasonRewardsTab.selected();
        dailyRewardsTab.deselect();

        Table newTabSetupTable = new Table();

        titleSegment.setHeight(60f);

        contentTable.padLeft(23f).padRight(23f).padTop(10f).padBottom(10f);
        contentTable.defaults().spaceBottom(10f);

        // content
        rewardsTable = new Table();
        rewardsTable.padLeft(23f).padRight(23f).padTop(15f).padBottom(56f);
        rewardsTable.defaults().spaceBottom(25f);


        rewardsContentWrapper = new Table();
        rewardsContentWrapper.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAYISH_ORANGE.getColor()));

        rewardsScrollPane = new CustomScrollPane(rewardsTable);
        // Only vertical scrolling is allowed, since rows are as wide as the content.
        rewardsScrollPane.setScrollingDisabled(true, false);
        rewardsScrollPane.setElasticOverscroll(true);

        // Built before the wrapper takes it, because the first loadContent call with the seasonal
        // tab selected removes it again.
        nextRewardTimeTable = constructNextRewardTimeSegment();

        rewardsContentWrapper.add(nextRewardTimeTable).padTop(20f).growX().row();
        rewardsContentWrapper.add(rewardsScrollPane).grow();

        newTabSetupTable.add(tabsTable).height(139f).padLeft(60f).padRight(60f).growX().row();
        newTabSetupTable.add(rewardsContentWrapper).size(1_250f, 1_600f).padBottom(20f);


        // add everything
        contentTable.add(newTabSetupTable).growX();

        // first time open
        this.currentRewardType = ArenaRewardType.Seasonal;

        loadContent();
    }


    @Override
    protected void constructTitleSegment(Table titleSegment) {
        titleLabel = Labels.make(getTitleFontSize(), FontType.BOLD, getTitleFontColor());
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);

        titleLabel.setText(getDialogTitle());

        titleSegment.add(titleLabel).pad(50f).width(850f);
    }

    public ArenaRewardsDialogTab getDailyRewardsTab() {
        return dailyRewardsTab;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.SEASON_REWARDS.getKey();
    }

    public ArenaRewardsDialogTab getSeasonRewardsTab() {
        return seasonRewardsTab;
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.DARK_GRAY.getColor();
    }

    @Override
    protected void initCloseButton() {
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
    }

    /**
     * Maps the arena place to a category and sets the claim flag. If daily widgets were already
     * built, the matching one is prepared for claim and centered at once; otherwise the claim
     * appears the next time the daily list is built.
     */
    public void setDailyReward(int arenaPlace, int rewardLeague) {
        rewardCategory = ArenaRewardCategory.fromArenaPlace(arenaPlace);
        this.rewardLeague = rewardLeague;
        rewardReadyToClaim = true;

        SeasonRewardWidget targetDailyReward = dailyRewardsMap.get(rewardCategory);

        if (targetDailyReward != null) {
            targetDailyReward.initForClaim();
            Gdx.app.postRunnable(() -> rewardsScrollPane.centerActorY(targetDailyReward));
        }
    }

    public void setNextRewardTime(long nextRewardTime) {
        // Converts the epoch-millisecond target into whole seconds from now, truncated: a target
        // 90,500 ms ahead gives 90.
        int secondsLeft = (int) ((nextRewardTime - System.currentTimeMillis()) / 1_000);

        // Removing before starting replaces any countdown already running under the same key
        // instead of leaving the old one.
        API.get(TimerManager.class).removeTimer(DAILY_REWARD_COOLDOWN_TIMER_KEY);

        API.get(TimerManager.class).startTimer(DAILY_REWARD_COOLDOWN_TIMER_KEY, secondsLeft);

        // Resumes the widget so it shows the new timer right away.
        dailyNextInTimerWidget.resume();
    }

    /**
     * Only stores the flag without rebuilding anything, so the change shows on the next
     * loadContent, for example the next show.
     */
    public void setRewardReadyToClaim(boolean rewardReadyToClaim) {
        this.rewardReadyToClaim = rewardReadyToClaim;
    }

    /**
     * Rebuilds on every opening so that the league and the claim state saved since the last
     * opening show up; the tab last selected is kept.
     */
    @Override
    public void show() {
        super.show();

        loadContent();
    }
}
