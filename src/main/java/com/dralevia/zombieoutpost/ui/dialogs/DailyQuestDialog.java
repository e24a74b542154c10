/*
 * Task dialog with weekly and daily point milestones above a sorted, scrolling list of timed
 * quests and a countdown to the daily reset. Each show reloads both point bars from save data and
 * rebuilds the quest rows from TimeQuestSystem. It then scrolls to the first quest whose reward
 * can be collected. Rows are pooled and kept in a map by quest name, which lets a
 * TimeQuestUpdateEvent refresh one row in place. Collecting a reward rebuilds everything and
 * refreshes the task notification. Milestone reward lists and their claim-all actions are set only
 * by the two populate methods, which show does not call.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TimeQuestSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.RequiredProgressPayloadData;
import com.dralevia.zombieoutpost.data.game.TimeQuestGameData;
import com.dralevia.zombieoutpost.events.TimeQuestUpdateEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.timequest.TimeQuestsTaskNotificationProvider;
import com.dralevia.zombieoutpost.logic.quests.TimeQuest;
import com.dralevia.zombieoutpost.logic.timequest.TimeQuestSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.MilestoneProgressionWidget;
import com.dralevia.zombieoutpost.ui.widgets.quests.TimeQuestRowWidget;

import java.util.Comparator;

public class DailyQuestDialog extends ADialog implements EventListener {
    /**
     * The comparator keeps no state, so one shared instance serves every sort.
     */
    private static final QuestOrderComparator COMPARATOR = new QuestOrderComparator();

    private Table questsContent;
    /**
     * Holds the rows currently in questsContent, keyed by quest name; displayQuests returns them
     * all to the pool before building new ones.
     */
    private ObjectMap<String, TimeQuestRowWidget> questWidgetsMap;
    private ILabel timerLabel;

    private PointInfoSegment dailyPointInfoWidget;
    private PointInfoSegment weeklyPointInfoWidget;

    private MilestoneProgressionWidget dailyProgressionWidget;
    private MilestoneProgressionWidget weeklyProgressionWidget;
    private CustomScrollPane scrollPane;

    public PointInfoSegment getDailyPointInfoWidget() {
        return dailyPointInfoWidget;
    }

    public PointInfoSegment getWeeklyPointInfoWidget() {
        return weeklyPointInfoWidget;
    }

    public DailyQuestDialog() {
        // The dialog registers itself as an event listener when it is constructed, so
        // onQuestUpdate events start arriving from then on.
        API.get(EventModule.class).registerEventListener(this);
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table parent) {
        // Created here rather than in the field declaration; displayQuests and onQuestUpdate both
        // read it.
        questWidgetsMap = new ObjectMap<>();

        Table progressionSegment = constructProgressionSegment();
        Table questsSegment = constructQuestsSegment();

        parent.add(progressionSegment).pad(18f, 35f, 58f, 35f);
        parent.row();
        parent.add(questsSegment).grow().maxHeight(1500f);
    }

    private Table constructProgressionSegment() {
        dailyPointInfoWidget = new PointInfoSegment(I18NKeys.DAILY.getKey(),
                Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#9bd781")),
                Resources.getDrawable("ui-daily-task-sp"));

        weeklyPointInfoWidget = new PointInfoSegment(I18NKeys.WEEKLY.getKey(),
                Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#ea5e5e")),
                Resources.getDrawable("ui-weekly-task-sp"));

        dailyProgressionWidget = MilestoneProgressionWidget.makeTimeQuestProgression();
        weeklyProgressionWidget = MilestoneProgressionWidget.makeTimeQuestProgression();

        Table dailyProgressionSegment = new Table();
        dailyProgressionSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));
        dailyProgressionSegment.padRight(16f).defaults().space(16f);
        dailyProgressionSegment.add(dailyPointInfoWidget).size(250f, 300f);
        dailyProgressionSegment.add(dailyProgressionWidget).grow();

        Table weeklyProgressionSegment = new Table();
        weeklyProgressionSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));
        weeklyProgressionSegment.padRight(16f).defaults().space(16f);
        weeklyProgressionSegment.add(weeklyPointInfoWidget).size(250f, 300f);
        weeklyProgressionSegment.add(weeklyProgressionWidget).grow();

        Table segment = new Table();
        segment.defaults().growX().space(24f);
        // Weekly progression is placed above daily.
        segment.add(weeklyProgressionSegment);
        segment.row();
        segment.add(dailyProgressionSegment);

        return segment;
    }

    private Table constructTimerSegment() {
        ILabel questsLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#49403d"), I18NKeys.QUEST_DAILY_TASK.getKey());
        ILabel timeUntilResetLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#69605b"), I18NKeys.RESETS_IN.getKey());
        timerLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#69605b"));
        Table resetTimerSegment = new Table();
        resetTimerSegment.add(timeUntilResetLabel);
        resetTimerSegment.add(timerLabel);
        Table timerSegment = new Table();
        timerSegment.add(questsLabel).growX().left();
        // The title takes the free width on the left, pushing the "resets in" text and countdown
        // to the right edge.
        timerSegment.add(resetTimerSegment).expandX().right();
        return timerSegment;
    }

    private Table constructQuestsSegment() {
        Table timerSegment = constructTimerSegment();

        questsContent = new Table();
        // Rows are a fixed 1250 wide, at least 200 tall and 43 apart, stacked from the top.
        questsContent.padTop(20f).top().defaults().spaceBottom(43f).width(1250f).minHeight(200f);

        scrollPane = WidgetLibrary.SCROLL_PANE(questsContent);

        Table questsSegment = new Table();
        questsSegment.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#c2b8b0")));
        questsSegment.pad(20f, 40f, 50, 40f);
        questsSegment.add(timerSegment).growX().padRight(50f).padLeft(50f);
        questsSegment.row();
        questsSegment.add(scrollPane).grow();
        return questsSegment;
    }

    /**
     * The claim-all action looks up TimeQuestSystem only when it runs, not when the widget is
     * populated.
     */
    public void populateDailyProgression() {
        TimeQuestGameData timeQuestGameData = GameData.get().getTimeQuestGameData();

        Runnable onCollectAllRewards = () -> {
            TimeQuestSystem timeQuestSystem = API.get(TimeQuestSystem.class);
            timeQuestSystem.claimAllDailyRewards();
        };
        Array<RequiredProgressPayloadData> dailyRewards = timeQuestGameData.getDailyRewards();
        dailyProgressionWidget.populateFrom(dailyRewards, onCollectAllRewards);
    }

    public void populateWeeklyProgression() {
        TimeQuestGameData timeQuestGameData = GameData.get().getTimeQuestGameData();

        Runnable onCollectAllRewards = () -> {
            TimeQuestSystem timeQuestSystem = API.get(TimeQuestSystem.class);
            timeQuestSystem.claimAllWeeklyRewards();
        };
        Array<RequiredProgressPayloadData> weeklyRewards = timeQuestGameData.getWeeklyRewards();
        weeklyProgressionWidget.populateFrom(weeklyRewards, onCollectAllRewards);
    }

    /**
     * Rebuilds the quest list from scratch. The table is cleared before the old rows go back to
     * Pools, so no pooled row stays attached while it is reused by the obtain calls below.
     */
    public void displayQuests() {
        questsContent.clearChildren();
        for (TimeQuestRowWidget widget : questWidgetsMap.values()) {
            Pools.free(widget);
        }
        questWidgetsMap.clear();

        Array<TimeQuest> quests = API.get(TimeQuestSystem.class).getQuests();

        // Sorts the Array returned by getQuests in place, so its order afterwards matches the rows
        // on screen.
        quests.sort(COMPARATOR);

        for (TimeQuest quest : quests) {
            TimeQuestRowWidget questRowWidget = Pools.obtain(TimeQuestRowWidget.class);
            questRowWidget.setData(quest);
            // Steps run in this order: points and bars are refreshed first, then the list is
            // rebuilt, which frees this very row. Scrolling then runs against the new map, and
            // finally the notification state is recomputed.
            questRowWidget.setOnCollected(() -> {
                updateRewardsProgression();
                displayQuests();
                scrollToFirstClaimableQuest();
                NotificationsManager.updateNotificationState(TimeQuestsTaskNotificationProvider.class);
            });
            questsContent.add(questRowWidget).row();
            questWidgetsMap.put(quest.getName(), questRowWidget);
        }

        // With no quests left the dialog closes itself, even when this runs from show.
        if (questWidgetsMap.isEmpty()) {
            hide();
        }

        // The outer content is packed and the list invalidated so the scroll pane picks up the new
        // row count.
        content.pack();
        questsContent.invalidateHierarchy();

    }

    /**
     * Walks the quests in their current order, which displayQuests has just sorted, so the first
     * match is the topmost claimable row. If no quest is complete and uncollected, the scroll
     * position is left as it is.
     */
    private void scrollToFirstClaimableQuest() {
        Array<TimeQuest> quests = API.get(TimeQuestSystem.class).getQuests();
        for (TimeQuest quest : quests) {
            if (quest.isQuestComplete() && !quest.isCollected()) {
                TimeQuestRowWidget questRowWidget = questWidgetsMap.get(quest.getName());
                scrollPane.centerActorY(questRowWidget);
                break;
            }
        }
    }

    public void updateRewardsProgression() {
        updateDailyRewardsProgression();
        updateWeeklyRewardsProgression();
    }

    /**
     * Reads the daily point total and the last claimed milestone index from save data. It hands
     * both to the progression bar, and the total also goes to the point badge.
     */
    public void updateDailyRewardsProgression() {
        SaveData saveData = API.get(SaveData.class);
        TimeQuestSaveData saveDataTimeQuestSaveData = saveData.get().getTimeQuestSaveData();
        int dailyPointCount = saveDataTimeQuestSaveData.getDailyPoints();
        int lastClaimedDailyRewardIndex = saveDataTimeQuestSaveData.getLastClaimedDailyRewardIndex();

        dailyProgressionWidget.setData(dailyPointCount, lastClaimedDailyRewardIndex);

        dailyPointInfoWidget.setPoint(dailyPointCount);
    }

    public void updateWeeklyRewardsProgression() {
        SaveData saveData = API.get(SaveData.class);
        TimeQuestSaveData saveDataTimeQuestSaveData = saveData.get().getTimeQuestSaveData();
        // Despite the local names, both values read here are the weekly points and the weekly
        // claim index.
        int dailyPointCount = saveDataTimeQuestSaveData.getWeeklyPoints();
        int lastClaimedDailyRewardIndex = saveDataTimeQuestSaveData.getLastClaimedWeeklyRewardIndex();

        weeklyProgressionWidget.setData(dailyPointCount, lastClaimedDailyRewardIndex);

        weeklyPointInfoWidget.setPoint(dailyPointCount);
    }

    /**
     * Runs every frame, refreshing the countdown from the daily-reset timer. The seconds are
     * truncated by the int cast, so 59.9 remaining shows as 59.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        TimerManager timerManager = API.get(TimerManager.class);

        TimeBasedResetType type = TimeBasedResetType.DAILY_RESET;

        int secondsRemaining = (int) timerManager.getSecondsRemaining(type.getTimerKey());

        CharSequence time = MiscUtils.formatSeconds(secondsRemaining);

        timerLabel.setText(time);
    }

    @Override
    public void show() {
        // The parent shows the dialog first and the data is loaded after, so an empty quest list
        // makes displayQuests hide it again straight away.
        super.show();

        updateData();

    }

    /**
     * Bars are updated before the list is rebuilt, and scrolling comes last because it needs the
     * new rows in the map.
     */
    public void updateData() {
        updateRewardsProgression();
        displayQuests();

        scrollToFirstClaimableQuest();
    }

    @Override
    protected String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.TASKS.getKey());
    }

    @Override
    protected Color getTitleFontColor() {
        return Color.valueOf("#49403d");
    }

    /**
     * Only rows currently displayed are refreshed; an event for a quest with no row is ignored.
     */
    @EventHandler
    public void onQuestUpdate(TimeQuestUpdateEvent timeQuestUpdateEvent) {
        String questName = timeQuestUpdateEvent.getName();

        TimeQuestRowWidget timeQuestRowWidget = questWidgetsMap.get(questName);

        if (timeQuestRowWidget != null) {
            timeQuestRowWidget.update();
        }

    }

    /**
     * Badge showing a title and a point count over an icon. The icon is the only laid-out cell,
     * and the text table is an overlay that fills the badge. Its title is pulled upward by the
     * negative top pad and cut with an ellipsis beyond 250 wide.
     */
    public static class PointInfoSegment extends Table {
        private final ILabel pointLabel;
        private final Image pointIcon;

        public Image getPointIcon() {
            return pointIcon;
        }

        public PointInfoSegment(String title, Drawable background, Drawable icon) {

            ILabel title1 = Labels.make(FontSize.SIZE_32, FontType.STROKED, ColorLibrary.WHITE.getColor(), title);
            title1.setEllipsis(true);
            title1.setAlignment(Align.center);
            pointIcon = new Image(icon, Scaling.fit);
            pointLabel = Labels.make(FontSize.SIZE_32, FontType.STROKED, ColorLibrary.WHITE.getColor());
            pointLabel.setAlignment(Align.center);

            Table textTable = new Table();
            textTable.setFillParent(true);
            textTable.add(title1).padTop(-100f).width(250f);
            textTable.row();
            textTable.add(pointLabel);

            setBackground(background);
            add(pointIcon).size(164f);
            addActor(textTable);
        }

        public void setPoint(int pointsCount) {
            pointLabel.setText(pointsCount);
        }
    }

    /**
     * Orders quests as ready to collect (1), still in progress (2), then anything collected (3).
     * For example, quests [collected, in progress, ready] sort to [ready, in progress, collected].
     * Quests with equal priority compare as equal, so the sort alone decides their order.
     */
    static class QuestOrderComparator implements Comparator<TimeQuest> {
        @Override
        public int compare(TimeQuest timeQuest1, TimeQuest timeQuest2) {
            int priority1 = getQuestPriority(timeQuest1);
            int priority2 = getQuestPriority(timeQuest2);
            return Integer.compare(priority1, priority2);
        }

        private int getQuestPriority(TimeQuest timeQuest) {
            if (timeQuest.isQuestComplete() && !timeQuest.isCollected()) {
                return 1;
            } else if (!timeQuest.isQuestComplete() && !timeQuest.isCollected()) {
                return 2;
            } else {
                return 3;
            }
        }
    }
}
