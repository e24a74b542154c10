/*
 * Shows a scrolling column of calendar rows, from the day before the current calendar day to ten
 * days after it. A header shows the date, a live server clock and the realm time zone. update
 * pulls the ASM and RUSH entries from CalendarManager, rebuilds all rows from pooled day data and
 * widgets, then places a highlight for each entry in every row it overlaps. On show the dialog
 * rebuilds if the day has rolled over, centers the current row and fires RushCalendarVisitedEvent,
 * while act refreshes the clock label every frame.
 */
package com.dralevia.zombieoutpost.ui.calendar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.calendar.CalendarDayData;
import com.dralevia.zombieoutpost.events.RushCalendarVisitedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

import java.util.concurrent.TimeUnit;

public class CalendarDialog extends ADialog {

    /**
     * Reused by each update call and cleared first, so entries from an earlier call do not pile
     * up.
     */
    private final Array<CalendarEntry> tmpCurrentScheduledEvents = new Array<>();

    private WidgetsContainer<CalendarDayWidget> calendarDayWidgetsContainer;
    private ILabel formattedDayLabel;
    private ILabel serverTimeLabel;
    private CalendarDayWidget currentDayWidget;
    private CustomScrollPane scrollPane;

    /**
     * The loop starts at -1, so this yields 12 rows: the previous day, the current day and ten
     * following days.
     */
    private static final int MAX_ADDITIONAL_DAYS_TO_SHOW = 10;

    private boolean validDataSet = false;

    /**
     * Remembers the color given to each entry, so an entry keeps the same color in every row it
     * spans.
     */
    private final ObjectMap<CalendarEntry, Color> calendarEntryColorObjectMap = new ObjectMap<>();
    /**
     * Keys are the pooled day data and values are their row widgets. populateHighlight walks this
     * map, so rows must be built before highlights are added.
     */
    private final ObjectMap<CalendarDayData, CalendarDayWidget> calendarDayWidgetsMap = new ObjectMap<>();
    /**
     * Entries lasting under 2 hours (7,200,000 ms) are left out of the calendar.
     */
    private static final int SHOW_ENTRY_THRESHOLD_HOURS = 2;

    /**
     * Group names passed to findByType; only these two entry groups are fetched.
     */
    private static final Array<String> CALENDAR_TYPES_TO_SHOW = new Array<>();

    static {
        CALENDAR_TYPES_TO_SHOW.add(CalendarManager.EntryEventType.ASM.getGroupName());
        CALENDAR_TYPES_TO_SHOW.add(CalendarManager.EntryEventType.RUSH.getGroupName());
    }

    /**
     * Shifts each calendar day to begin 8 hours after the boundary that
     * CalendarUtils.getDayStartTimeStamp returns.
     */
    public static final long DAY_START_OFFSET_HOURS = TimeUnit.HOURS.toMillis(8);
    /**
     * initCalendarDayWidgets needs calendarDayWidgetsContainer, which constructContent creates.
     */
    public CalendarDialog() {
        initDialogBorder();
        initCalendarDayWidgets();

    }

    public boolean isValidDataSet() {
        return validDataSet;
    }

    @Override
    protected void constructContent(Table contentTable) {
        calendarDayWidgetsContainer = new WidgetsContainer<>(1);
        calendarDayWidgetsContainer.defaults().growX().space(10f);

        Color overlayColor = Color.valueOf("#c2b8b0");
        scrollPane = WidgetLibrary.SCROLL_PANE(calendarDayWidgetsContainer);
        scrollPane.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#e8dcd3")));
        Image mask = new Image(Squircle.SQUIRCLE_35_CORNERS.getDrawable(overlayColor));
        mask.setTouchable(Touchable.childrenOnly);

        contentTable.pad(60f, 55f, 55f, 55f);
        contentTable.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(overlayColor));
        contentTable.stack(scrollPane, mask).width(1130).height(1575);
    }

    @Override
    protected void constructTitleSegment(Table titleTable) {
        Table table = constructHeaderOverlay();
        // Disabled so the header's icon and labels do not intercept input over the Spine header.
        table.setTouchable(Touchable.disabled);

        SpineActor spine = new SpineActor();
        spine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spine.setFromAssetRepository("rush-calendar-header");
        spine.addAnimation("idle", true);
        titleTable.add(spine).padBottom(-3f).height(454);
        titleTable.addActor(table);
    }

    private Table constructHeaderOverlay() {
        Table root = new Table();
        root.setFillParent(true);
        Image iconImage = new Image(Resources.getDrawable("ui-rush-calendar-icon"), Scaling.fit);
        formattedDayLabel = Labels.make(GameFont.STROKED_20,ColorLibrary.WHITE.getColor());
        formattedDayLabel.setAlignment(Align.right);
        serverTimeLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor());
        ILabel timeZoneLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor());
        timeZoneLabel.setText(CalendarManager.getRealmZoneFormatted());
        serverTimeLabel.setAlignment(Align.right);

        Table timeAndZoneSegment = new Table();
        timeAndZoneSegment.bottom();
        timeAndZoneSegment.defaults().growX();
        timeAndZoneSegment.add(formattedDayLabel).colspan(2).right();
        timeAndZoneSegment.row();
        timeAndZoneSegment.add(serverTimeLabel);
        timeAndZoneSegment.add(timeZoneLabel);

        Table container = new Table();
        container.defaults().expandX();
        container.add(iconImage).size(138, 145).left();
        container.add(timeAndZoneSegment).right().growY();
        root.padBottom(15f);
        root.add(container).growX().expandY().bottom().padLeft(34).padRight(41f);

        return root;
    }

    /**
     * Resets each row and frees both its day data and its widget. It then empties the container
     * and the map, so the next build starts from no rows.
     */
    public void freeCalendarDayWidgetsAndData() {
        for (ObjectMap.Entry<CalendarDayData, CalendarDayWidget> entry : calendarDayWidgetsMap) {
            CalendarDayData key = entry.key;
            CalendarDayWidget value = entry.value;
            value.free();
            Pools.free(key);
            Pools.free(value);
        }
        calendarDayWidgetsContainer.clearChildren();
        calendarDayWidgetsMap.clear();
    }

    /**
     * Computes the start of the current calendar day and builds one pooled row per day, marking
     * the i == 0 row as current.
     */
    public void initCalendarDayWidgets() {
        freeCalendarDayWidgetsAndData();
        long currentServerTimeMillis = CalendarUtils.currentServerTimeMillis();
        // Subtracting the offset before taking the day start, then adding it back, moves the
        // boundary. If getDayStartTimeStamp returns midnight, 05:00 maps to 08:00 of the previous
        // day, while 10:00 maps to 08:00 of the same day.
        long dayStartTimeStampInFirstDay = CalendarUtils.getDayStartTimeStamp(currentServerTimeMillis - DAY_START_OFFSET_HOURS);
        dayStartTimeStampInFirstDay += DAY_START_OFFSET_HOURS;

        for (int i = -1; i <= MAX_ADDITIONAL_DAYS_TO_SHOW; i++) {
            // Each row starts exactly DAY_IN_MILLIS after the previous one; i = -1 is the day
            // before the current one.
            long dayStartTimeStamp = (dayStartTimeStampInFirstDay + i * CalendarUtils.DAY_IN_MILLIS);
            CalendarDayData data = Pooling.DATA_POOL.obtain(CalendarDayData.class);
            CalendarDayWidget calendarDayWidget = Pooling.WIDGET_POOL.obtain(CalendarDayWidget.class);
            data.setDayStartTimestamp(dayStartTimeStamp);
            calendarDayWidget.setData(data);
            calendarDayWidgetsMap.put(data, calendarDayWidget);
            calendarDayWidgetsContainer.add(calendarDayWidget);
            // show and checkAndUpdate read currentDayWidget, so this row must exist before either
            // runs.
            if (i == 0) {
                calendarDayWidget.setCurrentDay();
                currentDayWidget = calendarDayWidget;
            }
        }
    }

    /**
     * Fetches ASM and RUSH entries, sorts them, rebuilds every row, then adds highlights. The rows
     * come first because populateHighlight iterates the rebuilt map.
     */
    public void update() {
        tmpCurrentScheduledEvents.clear();
        CalendarManager calendarManager = API.get(CalendarManager.class);
        calendarManager.findByType(CALENDAR_TYPES_TO_SHOW, tmpCurrentScheduledEvents);
        // Sorting uses CalendarEntry's own ordering, which sets the order in which highlights
        // stack within each row.
        tmpCurrentScheduledEvents.sort();
        initCalendarDayWidgets();
        populateHighlights(tmpCurrentScheduledEvents);
        validDataSet = true;
    }

    @Override
    public void show() {
        super.show();

        long currentServerTimeMillis = CalendarUtils.currentServerTimeMillis();
        formattedDayLabel.setText(CustomDateFormatter.yearMonthDaySlash(currentServerTimeMillis));

        dialogBorder.toFront();
        // May call update, which replaces currentDayWidget, so the tracker and scroll below act on
        // the rebuilt current row.
        checkAndUpdate();
        currentDayWidget.updateDayTracker();

        // Deferred to a later frame so the scroll pane can lay out the rows before centering on
        // the current one.
        Gdx.app.postRunnable(() -> {
            scrollPane.centerActorY(currentDayWidget);
        });

        RushCalendarVisitedEvent.fire();
    }

    /**
     * Rebuilds only when the day of month of the current row's start differs from that of now,
     * with both shifted by the offset.
     */
    private void checkAndUpdate() {
        CalendarDayData data = currentDayWidget.getData();
        long dayStartTimestamp = data.getDayStartTimestamp();
        int dayOfMonth = CalendarUtils.getDayOfMonth(dayStartTimestamp + DAY_START_OFFSET_HOURS);

        long currentServerTimeMillis = CalendarUtils.currentServerTimeMillis();
        int currentDayOfMonth = CalendarUtils.getDayOfMonth(currentServerTimeMillis + DAY_START_OFFSET_HOURS);

        if (dayOfMonth != currentDayOfMonth) {
            update();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        long currentServerTimeMillis = CalendarUtils.currentServerTimeMillis();
        serverTimeLabel.setText(CustomDateFormatter.regularTimeFormat(currentServerTimeMillis));
    }

    /**
     * Skips short entries and shifts the start of a copy of each remaining entry by the realm
     * offset; for example, 3600 s adds 3,600,000 ms. Working on the copy leaves the fetched entry
     * unchanged.
     */
    public void populateHighlights(Array<CalendarEntry> calendarEntries) {
        long realmOffsetSeconds = CalendarManager.getRealmOffsetSeconds();
        for (CalendarEntry entry : calendarEntries) {
            if (entry.getDurationMillis() < TimeUnit.HOURS.toMillis(SHOW_ENTRY_THRESHOLD_HOURS)) continue;
            CalendarEntry copy = entry.copy();
            copy.setStartTimestamp(copy.getStartTimestamp() + realmOffsetSeconds * 1000);
            populateHighlight(copy);
        }
    }

    /**
     * Adds a highlight to every row whose day overlaps the entry.
     */
    private void populateHighlight(CalendarEntry entry) {
        long startTimestamp = entry.getStartTimestamp();
        long endTimestamp = entry.getEndTimestamp();

        // No 8-hour offset is applied to this start of today, unlike the row starts.
        long nowServerTimeStamp = CalendarUtils.getDayStartTimeStamp(CalendarUtils.currentServerTimeMillis());
        Color highlightColor = getHighlightColor(entry);
        for (ObjectMap.Entry<CalendarDayData, CalendarDayWidget> tuple : calendarDayWidgetsMap) {
            CalendarDayData data = tuple.key;
            CalendarDayWidget widget = tuple.value;
            long dayStartTimeStamp = data.getDayStartTimestamp();
            // Rows and entries are treated as half-open ranges. An entry ending exactly at a row's
            // start, or starting exactly at the next row's start, is skipped.
            long nextDayStart = dayStartTimeStamp + CalendarUtils.DAY_IN_MILLIS;
            // not intersecting
            if (dayStartTimeStamp >= endTimestamp || nextDayStart <= startTimestamp) continue;

            // Rows starting at or after today's start get the entry's color when shouldShowInfo
            // allows. Earlier rows and hidden entries get #c2b8b0, the same color as the content
            // background.
            if (nowServerTimeStamp <= dayStartTimeStamp && CalendarManager.shouldShowInfo(entry)) {
                widget.addHighlight(entry, highlightColor);
            } else {
                widget.addHighlight(entry, Color.valueOf("#c2b8b0"));
            }
        }
    }

    /**
     * Palette of six colors cycled by getHighlightColor.
     */
    private static final Color[] HIGHLIGHT_COLORS = new Color[]{
            Color.valueOf("#C0D9EC"),
            Color.valueOf("#EA8F5E"),
            Color.valueOf("#98E377"),
            Color.valueOf("#D4AFE3"),
            Color.valueOf("#ECC674"),
            Color.valueOf("#EC7496"),
    };

    /**
     * Static, so the rotation continues across dialog instances and repeated updates.
     */
    private static int LATEST_USED_COLOR_INDEX = 0;

    /**
     * Advances before reading, so the first call returns index 1 (#EA8F5E) and the sixth call
     * wraps to index 0.
     */
    private static Color getHighlightColor() {
        LATEST_USED_COLOR_INDEX = ++LATEST_USED_COLOR_INDEX;
        LATEST_USED_COLOR_INDEX = LATEST_USED_COLOR_INDEX % HIGHLIGHT_COLORS.length;
        return HIGHLIGHT_COLORS[LATEST_USED_COLOR_INDEX];
    }

    /**
     * Assigns the next palette color the first time an entry is seen and returns the stored color
     * afterwards. The lookup relies on CalendarEntry's equality and hashing.
     */
    public Color getHighlightColor(CalendarEntry entry) {
        if (!calendarEntryColorObjectMap.containsKey(entry)) {
            Color colorToAssign = getHighlightColor();
            calendarEntryColorObjectMap.put(entry, colorToAssign);
        }
        return calendarEntryColorObjectMap.get(entry);
    }
}
