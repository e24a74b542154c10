/*
 * Shows a dialog explaining how to obtain something through a calendar event: a card with the
 * event name, start date and icon, a line holding either a countdown or an ended notice, and a
 * button that navigates to the event. setData stores the event, fills the card and calls
 * reevaluate. reevaluate swaps the actor in the timer cell and enables the button only while the
 * calendar reports the event active. When a countdown finishes, reevaluate runs again, so an open
 * dialog moves from starts-in to ends-in without being reopened. Pressing the button either
 * navigates or, if the navigator is locked, shows a toast built from the event title and unlock
 * criteria.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager.EventData;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushController;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.calendar.CustomDateFormatter;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.CellContainer;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HowToGetDialog extends ADialog {

    private static final Logger log = LoggerFactory.getLogger(HowToGetDialog.class);
    /**
     * Navigation button; configureButton sets its enabled state from whether the event is
     * currently active.
     */
    private BottomPanelGoToButton bottomPanelGoToButton;
    private TimerWidget timerWidget;
    /**
     * Shown in the timer's cell in place of the countdown when the event is in the past.
     */
    private Table eventEndedSegment;
    private EventCard eventCard;
    private EventData data;
    /**
     * The single layout cell between the card and the button; configureTimer swaps its actor
     * between timerWidget and eventEndedSegment.
     */
    private Cell<?> timerWidgetCell;

    public HowToGetDialog() {
        initDialogBorder(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#4a3427")));

        // Draw order is content at the back, title above it and border on top, so the border
        // frames both.
        content.setZIndex(0);
        dialogBorder.setZIndex(2);

        // There may be no title segment, so it is only raised when present.
        if (titleSegment != null) {
            titleSegment.setZIndex(1);
        }
    }

    /**
     * Left empty, so the dialog builds no overlay.
     */
    @Override
    protected void constructOverlay(Table contentTable) {
    }

    @Override
    protected void constructContent(Table contentTable) {
        Image shadowTex = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#a4958c")));
        // The shadow sits in a fill-parent table added with addActor, so it spans the whole
        // content area without taking a layout cell and draws behind the cells added after it.
        Table shadowTable = new Table();
        shadowTable.setFillParent(true);
        shadowTable.add(shadowTex).expand().bottom().growX();

        // <-- Bottom panel
        bottomPanelGoToButton = new BottomPanelGoToButton();
        bottomPanelGoToButton.setOnClick(() -> {
            // Both the data and its navigator are checked, because the button can be pressed
            // before setData or for an event without a navigator; either case only logs.
            if (data == null) {
                log.error("Failed to open navigate because data was null");
                return;
            }

            ANavigator<?> navigator = data.getNavigator();

            if (navigator == null) {
                log.error("Failed to open navigate because navigator was null");
                return;
            }

            // A navigator that cannot navigate yet gets an explanatory toast instead of doing
            // nothing.
            if (navigator.canNavigate()) {
                navigator.tryNavigate();
            } else {
                showLockedNavigatorToast(navigator);
            }
        });
        // --> Bottom panel

        timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.STROKED_20, Color.valueOf("#f4e7de"));
        // Fires when the countdown reaches its target; re-running reevaluate lets the open dialog
        // switch from a starts-in countdown to an ends-in one and update the button.
        timerWidget.setOnTimerCompleted(() -> {
            if (data != null) {
                reevaluate();
            }
        });

        eventCard = new EventCard();

        ILabel eventEnded = Labels.make(GameFont.STROKED_24, Color.valueOf("#f23e3e"), I18NKeys.EVENT_ENDED.getKey());
        Image timeIcon = new Image(Resources.getDrawable("ui-time-icon"), Scaling.fit);
        // Built once and kept out of the layout until configureTimer puts it into timerWidgetCell.
        eventEndedSegment = new Table();
        eventEndedSegment.add(timeIcon).size(70f);
        eventEndedSegment.add(eventEnded).expandX().spaceLeft(10f);

        // <-- Table layout setup
        contentTable.addActor(shadowTable);
        // Padding order is top, left, bottom, right.
        contentTable.pad(75f, 65f, 65f, 65f);

        contentTable.add(eventCard).size(760f, 250f);
        contentTable.row();
        // Keeping the returned cell lets configureTimer replace the timer without rebuilding the
        // layout; right() pins the timer to the right edge.
        timerWidgetCell = contentTable.add(timerWidget).expandX().right().spaceTop(30f);
        contentTable.row();
        contentTable.add(bottomPanelGoToButton).size(380f, 185f).spaceTop(95f);
        // --> Table layout setup
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(ColorLibrary.WHITE.getColor());
    }

    @Override
    protected Color getTitleFontColor() {
        return Color.valueOf("#9e5f24");
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.HOW_TO_GET.getKey();
    }

    @Override
    protected void constructTitleSegment(Table title) {
        super.constructTitleSegment(title);

        // titleLabelCell is set up by the superclass, so it is only adjusted after
        // super.constructTitleSegment has run.
        titleLabelCell.padTop(25f).padBottom(10f);
        Table accent = new Table();
        accent.setFillParent(true);
        final Image accentImage = new Image(Squircle.SQUIRCLE_10.getDrawable(Color.valueOf("#ffd187")));
        // The accent's height is the drawable's own minimum height, and expand().left().top() with
        // this padding pins it near the title's top-left corner.
        accent.add(accentImage).size(95f, accentImage.getDrawable().getMinHeight()).expand().left().top().pad(30f, 105f, 20f, 20f);
        title.addActor(accent);

        title.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#ffbb4b")));
    }

    /**
     * Expects non-null data, since the card and reevaluate read it directly; the field is stored
     * first because reevaluate reads the field, not the parameter.
     */
    public void setData(EventData data) {
        this.data = data;
        eventCard.setData(data);
        reevaluate();
    }


    private void configureTimer(EventData data) {
        // Past events never show a countdown: the cell gets the ended notice and nothing else is
        // configured.
        if (data.isPastEvent()) {
            timerWidgetCell.setActor(eventEndedSegment);
            return;
        }

        // The timer is put back first, because an earlier call for a past event may have left the
        // ended notice in the cell.
        timerWidgetCell.setActor(timerWidget);

        String id = data.getEventId();
        CalendarManager calendarManager = API.get(CalendarManager.class);

        // An active event counts down to its end, while a scheduled event that has not started
        // counts down to its start; when the start countdown completes, reevaluate finds the event
        // active and switches to ends-in.
        if (API.get(CalendarManager.class).isActive(id)) {
            long endMS = calendarManager.getEndTimestamp(id);
            timerWidget.setUntilTimestampMode(endMS);
            timerWidget.setTimeLeftLabel(I18NKeys.ENDS_IN.getKey());
        } else if (API.get(CalendarManager.class).isScheduledToStart(id)) {
            long startMS = calendarManager.getStartTimeStamp(id);
            timerWidget.setUntilTimestampMode(startMS);
            timerWidget.setTimeLeftLabel(I18NKeys.STARTS_IN.getKey());
        }
    }

    /**
     * Enabled only while the event is active, so scheduled and past events both leave the button
     * disabled.
     */
    private void configureButton(EventData data) {
        CalendarManager calendarManager = API.get(CalendarManager.class);

        if (calendarManager.isActive(data.getEventId())) {
            bottomPanelGoToButton.enable();
        } else {
            bottomPanelGoToButton.disable();
        }
    }

    /**
     * Recomputes the timer and button from the stored data, so data must already be set.
     */
    public void reevaluate() {
        configureTimer(data);
        configureButton(data);
    }

    /**
     * Builds the locked-feature toast, anchored to the navigation button.
     */
    private void showLockedNavigatorToast(ANavigator<?> activeNav) {
        URSManager ursManager = API.get(URSManager.class);
        String unlockText = ursManager.buildUnlockCriteriaText(activeNav);

        Localization loc = API.get(Localization.class);

        // The title comes first from the event's scheduler id; if that is missing or empty, it
        // falls back to the translated title key that the URS manager resolves for the navigator.
        CharSequence title = null;
        if (data != null && data.getSchedulerId() != null) {
            title = CalendarManager.getTitleFromSchedulerId(data.getSchedulerId());
        }

        if (title == null || title.length() == 0) {
            String navId = ursManager.getNavigatorId(activeNav);
            String titleKey = ursManager.resolveNavigatorTitleKey(navId);
            if (titleKey != null && !titleKey.isEmpty()) {
                title = loc.getTranslatedKey(titleKey);
            }
        }

        // Without both a title and unlock text the specific message cannot be formatted, so a
        // generic locked message is shown instead.
        if (unlockText == null || unlockText.isEmpty() || title == null || title.length() == 0) {
            CharSequence unlockMessage = loc.getTranslatedKey(I18NKeys.THIS_FEATURE_LOCKED.getKey());
            ToastSystem.getInstance().showButtonUnlockToast(bottomPanelGoToButton, unlockMessage, Color.GRAY);
            return;
        }

        // The unlock-toast key is formatted with the title as its first argument and the unlock
        // criteria as its second.
        String msg = loc.format(I18NKeys.FEATURE_UNLOCK_TOAST.getKey(), title, unlockText).toString();
        ToastSystem.getInstance().showButtonUnlockToast(bottomPanelGoToButton, msg, Color.GRAY);
    }

    /**
     * Event summary card with the icon on the left and, on the right, the name, a
     * limited-time-event caption and the start date.
     */
    public static class EventCard extends PressableTable {
        private static final Logger log = LoggerFactory.getLogger(EventCard.class);
        private final ILabel eventNameLabel;

        private final ILabel dateLabel;
        private final RushIcon icon;

        public EventCard() {
            setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#bebab7")));
            setPressedScale(1f);

            eventNameLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#ffbb4b"));
            ILabel eventType = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"), I18NKeys.LIMITED_TIME_EVENT.getKey());
            dateLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#f4e7de"));
            dateLabel.setAlignment(Align.bottomRight);

            icon = new RushIcon();

            Table textTable = new Table();
            textTable.padTop(10f);
            textTable.top();
            textTable.defaults().growX();
            textTable.add(eventNameLabel);
            textTable.row();
            textTable.add(eventType).expand().top().spaceTop(5f);
            textTable.row();
            textTable.add(dateLabel).spaceTop(15f);

            Table table = new Table();
            table.pad(22f, 47f, 24f, 30f);
            table.setFillParent(true);
            table.add(icon).size(190f);
            table.add(textTable).grow().spaceLeft(50f);

            Table bg = new Table();
            bg.setBackground(Resources.getDrawable("ui-inbox-reward-item-bg", Color.valueOf("#ffbb4b")));

            // The background strip takes a fixed-width cell on the left, and the content table is
            // added on top of it as a fill-parent child rather than as a cell.
            add(bg).width(330f).growY().expand().left();

            addActor(table);
        }

        public void setData(EventData data) {
            // The displayed name is looked up from the scheduler id, not the event id.
            CharSequence swapIcon = CalendarManager.getTitleFromSchedulerId(data.getSchedulerId());
            eventNameLabel.setText(swapIcon);

            // Past events hide the date; all others show the month and day of the calendar entry's
            // start timestamp.
            if (data.isPastEvent()) {
                dateLabel.setVisible(false);
            } else {
                // Assumes the calendar has an entry for this event id.
                CalendarEntry entry = API.get(CalendarManager.class).getEntryFromEventId(data.getEventId());

                CharSequence formatted = CustomDateFormatter.monthNameDay(entry.getStartTimestamp());
                dateLabel.setText(formatted);
                dateLabel.setVisible(true);
            }


            icon.setData(data.getEventId());
        }
    }

    /**
     * Icon holder that shows either a static image or a looping Spine animation, chosen from the
     * calendar entry's payload.
     */
    private static class RushIcon extends CellContainer<Actor> {
        /**
         * One Spine actor and one image are reused across setData calls; only the drawable or the
         * animation changes.
         */
        private final SpineActor spineActor = new SpineActor();
        private final Image icon;

        public RushIcon() {
            spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

            icon = new Image();
            icon.setScaling(Scaling.fit);

            // Makes whichever actor is shown fill the container.
            cell.grow();
        }

        private void setData(String eventId) {
            // Resets to an empty image first, so every early return below leaves a blank icon
            // rather than the previous event's.
            setIconView(null);
            CalendarManager calendarManager = API.get(CalendarManager.class);
            CalendarEntry entry = calendarManager.getEntryFromEventId(eventId);
            if (entry == null) {
                return;
            }

            // The payload's type field selects the view; a missing entry, payload or type ends
            // with the blank icon.
            JsonValue json = CalendarManager.getPayloadJsonFromEntry(entry);
            if (json == null) {
                return;
            }

            String eventType = json.getString("type", null);
            if (eventType == null) {
                return;
            }

            CalendarManager.EntryEventType type = CalendarManager.EntryEventType.fromString(eventType);

            // Unlike the missing cases above, a type string that is not recognised is logged.
            if (type == null) {
                log.error("Failed to get the event type from the calendar entry");
                return;
            }

            switch (type) {
                case RUSH -> {
                    String viewId = json.getString("viewId", null);
                    if (viewId == null) {
                        return;
                    }
                    CalendarManager.RushSubType subtype = CalendarManager.RushSubType.fromString(viewId);

                    // Spinner rushes use an animation chosen by the payload's eventSubType, which
                    // defaults to an empty string when absent.
                    if (subtype == CalendarManager.RushSubType.SPINNER) {
                        String spinePath = LuckySpinnerRushController.getButtonSpinePath(FlagshipRushController.EventSubtype.fromIdentifier(json.getString("eventSubType", "")));
                        setSpineView(spinePath, "animation", 1.3f, 100, 0);
                        return;
                    }

                    // Other rush kinds use a calendar icon drawable named after the rush name
                    // looked up from the event id.
                    String rushType = QuestRushController.getRushNameFromEventId(eventId);
                    if (rushType == null) {
                        setIconView(null);
                        return;
                    }

                    Drawable drawable = Resources.getDrawable("global/ui-calendar-" + rushType + "-icon");
                    setIconView(drawable);
                }
                // Flagship events use a fixed roadmap animation, ASM events use an icon path
                // derived from the entry's scheduler id, and other types keep the blank icon.
                case FLAGSHIP -> setSpineView("roadmap-icon-general", "idle", 1.3f, 100, 0);
                case ASM -> setIconView(Resources.getDrawable(CalendarManager.getASMIconPathFromSchedulerId(entry.getSchedulerEntryId())));
                default -> {
                }
            }
        }

        /**
         * Passing null clears the image, which still becomes the shown actor.
         */
        private void setIconView(Drawable icon){
            this.icon.setDrawable(icon);
            this.setActor(this.icon);
        }

        private void setSpineView(String spinePath, String animation, float scale, int xOffset, int yOffset){
            // A null or empty path leaves the current actor in place, which after setData's reset
            // is the blank image.
            if(spinePath != null && !spinePath.isEmpty()) {
                spineActor.setFromAssetRepository(spinePath);
                spineActor.addAnimation(animation, true);
                spineActor.setSpineScale(scale, xOffset, yOffset);
                setActor(spineActor);
            }
        }
    }
}
