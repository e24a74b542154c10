/*
 * Card for a running quest rush event, bound to a QuestRushController through setController. After
 * binding, act refreshes the countdown every frame from CalendarManager. updateProgress and
 * refreshDataFromController push the point total or the rank into the info view. The base
 * constructor builds the info and time views through the overridden hooks. Call setController
 * before the other controller-based methods: updateProgress, refreshDataFromController and
 * getTargetTime read controllerRef without a null check, while act skips its work until it is set.
 */
package com.dralevia.zombieoutpost.ui.widgets.rush;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Skeleton;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.RushRankBadge;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class ActiveRushEventWidget extends RushEventWidget {

    /**
     * Has no initializer on purpose, like the other fields assigned from the hooks, so nothing
     * resets it after the base constructor.
     */
    private QuestRushController controllerRef;

    /**
     * Assigned inside constructTimeTable during super(). Giving it, rankBadge, progressLabel or
     * rankBadgeCell a field initializer would overwrite the value after the base constructor
     * returns.
     */
    private ILabel timeLeftLabel;

    private RushRankBadge rankBadge;
    private ILabel progressLabel;

    /**
     * Empty 300-wide cell in the info view; setController puts either the rank badge or the points
     * label into it.
     */
    private Cell<?> rankBadgeCell;

    /**
     * Unlike the hook-assigned fields, this initializer runs after super(), so the widget exists
     * by the time the constructor body lays it out.
     */
    private final NotificationWidget notificationWidget = new NotificationWidget();

    static {
        Pooling.WIDGET_POOL.addPool(ActiveRushEventWidget::new, ActiveRushEventWidget.class);
    }

    public QuestRushController getControllerRef() {
        return controllerRef;
    }

    public NotificationWidget getNotificationWidget() {
        return notificationWidget;
    }

    public ActiveRushEventWidget() {
        super();

        Table container = new Table();
        container.setFillParent(true);
        container.setTouchable(Touchable.disabled);
        // The fill-parent, untouchable overlay pins the badge to the top-right corner; the
        // negative pad pushes it 15 past the card's edge.
        container.add(notificationWidget).expand().top().right().pad(-15f).size(70f);
        showNotification(false);
        addActor(container);
    }

    @Override
    protected void constructInfoView(Table table) {
        rankBadge = new RushRankBadge();
        rankBadge.setKey(I18NKeys.RUSH_RANK.getKey());
        rankBadge.construct("rush-rankchange", 150, -95);

        progressLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.X_POINTS.getKey());
        progressLabel.setAlignment(Align.center);

        // The cell starts empty because which actor goes in depends on whether the controller has
        // a leaderboard.
        rankBadgeCell = table.add().width(300f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Pooled cards can tick before setController, so nothing is updated until a controller is
        // bound.
        if(controllerRef == null) return;


        CalendarManager calendarManager = API.get(CalendarManager.class);
        // Integer division truncates toward zero, so -1500 ms gives -1 s before the clamp below
        // turns it into 0.
        long timeLeftSeconds = calendarManager.getTimeLeftMillis(controllerRef.getModel().getEventId()) / 1000L;

        // Ensure non-negative time left
        timeLeftSeconds = (timeLeftSeconds < 0) ? 0 : timeLeftSeconds;

        // Update time left label
        timeLeftLabel.setText(MiscUtils.formatSeconds((int) timeLeftSeconds));
    }

    /**
     * Shows the saved total with getFriendlyString, or 0 when no total has been saved.
     */
    public void updateProgress() {

        BigNumber totalProgress = controllerRef.getSaveState().getTotalValue();
        if(totalProgress != null) {
            progressLabel.format(totalProgress.getFriendlyString(3, true, true));
        } else {
            progressLabel.format(0);
        }
    }

    public void refreshDataFromController(int rank) {
        // Update rank
        if (controllerRef.hasLeaderboard()) {
            // Animates from the cached rank in the save state to the new rank before the badge is
            // set to it; cards without a leaderboard ignore rank updates.
            rankBadge.animateRankChange(controllerRef.getSaveState().getRankCache(), rank);

            rankBadge.setRank(rank);

        }

    }

    /**
     * Binds the card to an event. It picks rank badge or points label for the info cell, loads the
     * optional preview skeleton, and sets the title looked up from the model's view id.
     */
    public void setController(QuestRushController controller) {
        controllerRef = controller;

        rankBadge.attachController(controller);

        if(controllerRef.hasLeaderboard()) {
            rankBadgeCell.setActor(rankBadge).padBottom(0f);
        } else {
            rankBadgeCell.setActor(progressLabel).padBottom(10f);
        }

        // get spine data
        Skeleton skeleton = controller.getResourceProvider().getSkeleton("rush-preview");
        // A missing skeleton leaves the spine actor as it was.
        if(skeleton != null) {
            spineActor.setFromData(skeleton);
            spineActor.playAnimation("idle", true);
            spineActor.setSpineScale(0.682f, 0f, 4f);
        }

        String targetTitle = CalendarManager.getTitleFromName(controllerRef.getModel().getViewId());
        eventNameLabel.setText(MiscUtils.append("@", targetTitle));
    }

    /**
     * Indents the time table by 26 and lays out the "ends in" text and the countdown label side by
     * side, 5 apart.
     */
    @Override
    protected void constructTimeTable(Table table) {
        table.padLeft(26);
        table.defaults().expandX().left().top();

        final ILabel endsInLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), I18NKeys.ENDS_IN.getKey());

        timeLeftLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor());

        Table labelsInlineTable = new Table();
        labelsInlineTable.add(endsInLabel);
        labelsInlineTable.add(timeLeftLabel).spaceLeft(5);

        table.add(labelsInlineTable);
    }

    @Override
    public long getTargetTime() {
        final String eventId = controllerRef.getModel().getEventId();

        final CalendarManager calendarManager = API.get(CalendarManager.class);
        final CalendarEntry targetEntry = calendarManager.getEntryFromEventId(eventId);
        if (targetEntry == null) return 0;
        return targetEntry.getEndTimestamp();
    }

    public void showNotification(boolean show) {
        notificationWidget.setVisible(show);
    }

    public void setNotificationPriority(INotificationProvider.Priority priority) {
        notificationWidget.setPriority(priority);
    }
}
