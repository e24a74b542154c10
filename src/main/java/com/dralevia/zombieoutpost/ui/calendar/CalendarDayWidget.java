/*
 * Lays out one calendar row: a day segment with the weekday name and day of month, and a
 * fixed-width highlights column. Each calendar entry overlapping that day becomes a bar whose left
 * offset and width are proportional to the part of the 24-hour day it covers. setData must run
 * before the first layout, because the bar and tracker Values read the day start from data each
 * time they are evaluated. setCurrentDay attaches an orange overlay bar and dot over the
 * highlights column, setRegularDay detaches it, and free resets the row and releases its highlight
 * children so the pooled widget can be reused. The nested HighlightWidget draws a single entry as
 * a clickable rounded label with an icon or Spine animation chosen from the entry's JSON payload.
 */
package com.dralevia.zombieoutpost.ui.calendar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.zombieoutpost.data.calendar.CalendarDayData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushController;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarDayWidget extends Table {
    private static final Logger log = LoggerFactory.getLogger(CalendarDayWidget.class);
    static {
        // Registers a no-arg factory with the widget pool when the class is first loaded, so
        // Pooling.WIDGET_POOL.obtain(CalendarDayWidget.class) can build instances.
        Pooling.WIDGET_POOL.addPool(CalendarDayWidget::new, CalendarDayWidget.class);
    }
    private ILabel dayLabel, weekDayLabel;
    public CalendarDayData getData() {
        return data;
    }

    /**
     * Set by setData and null until then; every timestamp Value built in this class dereferences
     * it when layout runs.
     */
    private CalendarDayData data;
    private Table daySegment = new Table();
    /**
     * Floor for a highlight bar's width in pixels. It also keeps the bar's left offset far enough
     * from the right edge that the bar still fits.
     */
    private static final int HIGHLIGHT_MIN_WIDTH = 100;
    /**
     * Single-column container, so highlights stack vertically, one per entry.
     */
    private final WidgetsContainer<HighlightWidget> highlightsContainer = new WidgetsContainer<>(1);
    private static final Color CURRENT_DAY_OVERLAY_COLOR = Color.valueOf("#ea773e");
    private static final int HIGHLIGHT_LEFT_PADDING = 55;
    /**
     * Shared by the column cell and getHighlightContainerInnerWidth; both must agree or bars are
     * scaled against the wrong width.
     */
    private static final int HIGHLIGHT_CONTAINER_WIDTH = 960;

    private static final int DEFAULT_SPACE = 30;


    public CalendarDayWidget() {
        highlightsContainer.setBackground(Resources.getDrawable("ui-white-pixel", ColorLibrary.WHITE.getColor()));
        highlightsContainer.defaults().space(42f).growX();
        // Left and right padding (55 and 40) leave an inner width of 960 - 55 - 40 = 865 px, the
        // span that represents one full day.
        highlightsContainer.pad(40, 55, 50, 40);

        // Built once and reused; setCurrentDay and setRegularDay only attach or detach it.
        overlay = constructOverlay();

        daySegment = constructDaySegment();
        daySegment.top().padTop(20);


        // DEFAULT_SPACE is both this left padding and the gap between the day segment and the
        // highlights column; the tracker dot offset adds the same 30.
        pad(0, DEFAULT_SPACE, 0, 0);
        defaults().space(DEFAULT_SPACE);
        add(daySegment).width(120).growY().minHeight(140);

        add(highlightsContainer).width(HIGHLIGHT_CONTAINER_WIDTH).growY();
    }

    private Table constructDaySegment() {
        weekDayLabel = Labels.make(GameFont.BOLD_24);
        dayLabel = Labels.make(GameFont.BOLD_36);
        Table segment = new Table();
        segment.add(weekDayLabel);
        segment.row();
        segment.add(dayLabel);

        return segment;
    }
    /**
     * Stores the data and refreshes both labels. The widget keeps the reference, so the data must
     * stay valid while the row is shown.
     */
    public final void setData(CalendarDayData data) {
        this.data = data;
        long dayStartTimestamp = data.getDayStartTimestamp();
        int dayOfWeek = CalendarUtils.getDayOfWeek(dayStartTimestamp);
        int dayOfMonth = CalendarUtils.getDayOfMonth(dayStartTimestamp);
        // dayOfWeek is treated as 1-based: a value of 1 reads weekNames[0].
        String weekDayName = CalendarUtils.weekNames[dayOfWeek - 1];
        dayLabel.setText(dayOfMonth);
        weekDayLabel.setText(weekDayName);
    }

    /**
     * One entry's bar: a pressable rounded background holding an ellipsized label, plus a layer on
     * top that shows either a static icon or a Spine animation hanging past the left edge.
     */
    public static final class HighlightWidget extends Table {
        private static final int SHOW_HIGHLIGHT_THRESHOLD = 4;
        static {
            Pooling.WIDGET_POOL.addPool(HighlightWidget::new, HighlightWidget.class);
        }
        private final Table iconSpineContainer = new Table();
        private final SpineActor spineActor;
        private final Image icon;
        private final ILabel label;
        private final PressableTable content;
        /**
         * Exposed so CalendarDayWidget.addHighlight can set the time-based left padding and width
         * on this cell after setData.
         */
        private final Cell<?> contentCell;
        public Cell<?> getContentCell() {
            return contentCell;
        }

        private CalendarEntry data;

        /**
         * Builds the fixed structure once; setData only swaps text, background and icon or Spine
         * content, which suits pooled reuse.
         */
        public HighlightWidget() {
            // The icon layer fills content and is added with addActor, so it draws over the
            // background without taking a layout cell.
            iconSpineContainer.setFillParent(true);

            spineActor = new SpineActor();
            spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

            icon = new Image();
            icon.setScaling(Scaling.fit);
            label = Labels.make(GameFont.BOLD_20, Color.valueOf("#48403d"));
            label.setEllipsis(true);

            // Label width is the bar's current width minus 100 px reserved for the icon. It is
            // evaluated at layout time, so it tracks the width that addHighlight sets.
            Value labelWidth = new Value() {
                @Override
                public float get(Actor context) {
                    return content.getWidth() - 100;
                }
            };
            // Left padding is labelWidth clamped to 50..90. A 300 px bar gives width 200 and
            // padding 90; a 120 px bar gives width 20 and padding 50.
            Value labelPadLeft = new Value() {
                @Override
                public float get(Actor context) {
                    return MathUtils.clamp(labelWidth.get(context), 50, 90);
                }
            };

            content = new PressableTable();
            content.setPressedScale(0.98f);
            content.add(label).expandX().left().padLeft(labelPadLeft).width(labelWidth);
            // Reads the field data at click time, so the toast describes whichever entry was set
            // last.
            content.setOnClick(() -> {
                ToastSystem.getInstance().showToast(content, CalendarManager.getEventInformation(data), 480, GameFont.BOLD_24);
            });
            content.addActor(iconSpineContainer);

            contentCell = add(content).height(60).expandX().left();

        }
        /**
         * A null drawable clears the icon layer and shows nothing. Otherwise the icon goes in a 90
         * px box whose negative padding makes it overhang the bar's left, top and bottom edges.
         */
        private void setIconView(Drawable drawable) {
            icon.setDrawable(drawable);
            iconSpineContainer.clearChildren();
            if (drawable == null) return;
            iconSpineContainer.add(icon).expand().left()
                    .padLeft(-20).padTop(-15).padBottom(-15).size(90);
        }

        /**
         * Returns early on a null path and leaves the layer as it is. Otherwise it loads the
         * skeleton, loops its "animation" track and places it in the same 90 px overhanging slot
         * as the icon.
         */
        private void setSpineView(String spinePath) {
            if (spinePath == null) return;
            spineActor.setFromAssetRepository(spinePath);
            spineActor.addAnimation("animation", true);
            spineActor.setSpineScale(0.55f, 45, 0);
            iconSpineContainer.clearChildren();
            iconSpineContainer.add(spineActor).expand().left()
                    .padLeft(-20).padTop(-15).padBottom(-15).size(90);
        }

        /**
         * this.data is assigned before initIconOrSpine because setRushIcon reads the field, not
         * its argument.
         */
        public void setData(CalendarEntry data, Color color) {
            this.data = data;
            initIconOrSpine(data);
            label.setText(CalendarManager.getDescriptorText(data));
            Drawable squircle25 = Squircle.SQUIRCLE_25.getDrawable(color);
            content.setBackground(squircle25);
        }

        /**
         * Picks the visual from the payload's "type": ASM uses a map-specific icon and RUSH defers
         * to setRushIcon. A null entry, a missing payload or an unknown type leaves the layer
         * unchanged, and an unknown type is also logged as an error.
         */
        private void initIconOrSpine(CalendarEntry calendarEntry) {
            if (calendarEntry == null) return;
            JsonValue payloadJsonFromEntry = CalendarManager.getPayloadJsonFromEntry(calendarEntry);
            if (payloadJsonFromEntry == null) {
                return;
            }

            String eventTypeString = payloadJsonFromEntry.getString("type", "");
            CalendarManager.EntryEventType entryEventType = CalendarManager.EntryEventType.fromString(eventTypeString);

            if (entryEventType == null) {
                log.error("Unknown event type: {}", eventTypeString);
                return;
            }

            // ASM
            if (entryEventType == CalendarManager.EntryEventType.ASM) {
                // No default is given, so ASM payloads are expected to carry a "mapName" key.
                String mapName = payloadJsonFromEntry.getString("mapName");
                Drawable drawable = Resources.getDrawable("global/ui-rush-event-asm-" + mapName);
                setIconView(drawable);
            }
            // RUSH
            else if (entryEventType == CalendarManager.EntryEventType.RUSH) {
                setRushIcon(payloadJsonFromEntry);
            }
        }

        /**
         * Spinner rushes get a Spine button chosen by "eventSubtype". Other rushes show a generic
         * calendar icon when shouldShowInfo is false. Otherwise they show an icon named after the
         * rush, or no icon if the event id maps to no rush name.
         */
        private void setRushIcon(JsonValue payloadJsonFromEntry) {
            String viewIdString = payloadJsonFromEntry.getString("viewId", "");
            CalendarManager.RushSubType rushSubType = CalendarManager.RushSubType.fromString(viewIdString);

            // SPINNER
            if (rushSubType == CalendarManager.RushSubType.SPINNER) {
                String eventSubtypeString = payloadJsonFromEntry.getString("eventSubtype", "");
                FlagshipRushController.EventSubtype eventSubtype = FlagshipRushController.EventSubtype.fromIdentifier(eventSubtypeString);
                String buttonSpinePath = LuckySpinnerRushController.getButtonSpinePath(eventSubtype);
                setSpineView(buttonSpinePath);
                return;
            }

            if (!CalendarManager.shouldShowInfo(data)) {
                 setIconView(Resources.getDrawable("ui-rush-event-calendar-icon"));
                 return;
            }
            String rushNameFromEventId = QuestRushController.getRushNameFromEventId(data.getEventId());
            if (rushNameFromEventId == null) {
                setIconView(null);
            } else {
                setIconView(Resources.getDrawable("global/ui-calendar-" + rushNameFromEventId + "-icon"));
            }
        }
    }
    /**
     * Obtains a pooled HighlightWidget and sizes its content cell with Values. These are
     * recomputed on each layout from the entry's timestamps and this row's day start.
     */
    public final void addHighlight(CalendarEntry entry, Color color) {
        HighlightWidget widget = Pooling.WIDGET_POOL.obtain(HighlightWidget.class);
        widget.setData(entry, color);
        Value padLeftValue  = new Value() {
            @Override
            public float get(Actor context) {
                long dayStart = getDayStartTimestamp();
                long startTimestamp = entry.getStartTimestamp();
                // Entries that began on or before this day's start sit flush left.
                if (startTimestamp <= dayStart) return 0;
                float highlightContainerInnerWidth = getHighlightContainerInnerWidth();
                // Offset is the start's fraction of the day times the inner width, kept within
                // 0..(inner width - 100). With 865 px, a start 6 hours in gives 0.25 × 865 =
                // 216.25, and a start 23.5 hours in gives about 847, clamped to 765.
                return MathUtils.clamp((startTimestamp - dayStart) / (float) CalendarUtils.DAY_IN_MILLIS * highlightContainerInnerWidth, 0, highlightContainerInnerWidth - HIGHLIGHT_MIN_WIDTH);
            }
        };

        Value widthValue = new Value() {
            @Override
            public float get(Actor context) {
                // Clips the entry to this day: the later of day start and entry start, and the
                // earlier of day end and entry end.
                long dayStartTimestamp = Math.max(getDayStartTimestamp(), entry.getStartTimestamp());
                long dayEndTimestamp = Math.min(getDayEndTimestamp(), entry.getEndTimestamp());
                // A 12-hour overlap gives 0.5 × 865 = 432.5 px. A 1-hour overlap gives about 36
                // px, which the next line raises to 100.
                float width = (dayEndTimestamp - dayStartTimestamp) / (float) CalendarUtils.DAY_IN_MILLIS * getHighlightContainerInnerWidth();
                return Math.max(HIGHLIGHT_MIN_WIDTH, width);
            }
        };

        widget.getContentCell().padLeft(padLeftValue)
                .width(widthValue);
        // The column has one cell per row, so highlights appear in the order addHighlight is
        // called.
        highlightsContainer.add(widget);
    }

    /**
     * Uses the constant width rather than the actor's measured width, so the result is the same
     * before and after layout: 960 - 55 - 40 = 865.
     */
    public float getHighlightContainerInnerWidth() {
        return HIGHLIGHT_CONTAINER_WIDTH - highlightsContainer.getPadLeft() - highlightsContainer.getPadRight();
    }
    private long getDayStartTimestamp() {
        return data.getDayStartTimestamp();
    }

    private long getDayEndTimestamp() {
        return getDayStartTimestamp() + CalendarUtils.DAY_IN_MILLIS;
    }

    /**
     * Resets to the regular look first, so a pooled widget does not carry the current-day overlay
     * or colors into its next use.
     */
    public final void free() {
        setRegularDay();
        highlightsContainer.freeChildren();
    }


    /**
     * Calling removeActor when the overlay is not attached just returns false in scene2d, so this
     * can run on any row.
     */
    public final void setRegularDay() {
        daySegment.setBackground((Drawable) null);
        dayLabel.setColor(Color.valueOf("#49403d"));
        weekDayLabel.setColor(Color.valueOf("#707070"));

        highlightsContainer.removeActor(overlay);
    }

    /**
     * Assigned once in the constructor from constructOverlay.
     */
    private final Table overlay;
    /**
     * Builds a full-size layer with a 10 px bar along the top, plus a 30 px dot on a second layer
     * whose left offset marks the current server time within the day.
     */
    private Table constructOverlay() {
        Table bar = new Table();
        Color color = CURRENT_DAY_OVERLAY_COLOR;
        bar.setBackground(Resources.getDrawable("ui-white-pixel", color));
        Image image = new Image(Resources.getDrawable("ui-white-circle", color), Scaling.fit);

        Table circleLayer = new Table();
        circleLayer.setFillParent(true);

        Table overlayRoot = new Table();
        overlayRoot.setFillParent(true);

        // Negative left padding extends the bar 30 px past the highlights container's left edge.
        overlayRoot.add(bar).height(10).growX().expand().top().padLeft(-30);

        Value padLeftValue = new Value() {
            @Override
            public float get(Actor context) {
                long dayStart = getDayStartTimestamp();
                long currentTime = CalendarUtils.currentServerTimeMillis() - dayStart;
                float highlightContainerInnerWidth = getHighlightContainerInnerWidth();
                // Elapsed time since day start as a fraction of 865 px, clamped to 0..835 so the
                // 30 px dot stays inside; at 12 hours this is 432.5.
                float clamp = MathUtils.clamp((currentTime) / (float) CalendarUtils.DAY_IN_MILLIS * highlightContainerInnerWidth, 0, highlightContainerInnerWidth - TRACKER_DOT_SIZE);
                // Adds 55 + 30 = 85, so at 12 hours the dot sits 517.5 px from the left of its
                // layer.
                float v = HIGHLIGHT_LEFT_PADDING + DEFAULT_SPACE;

                return clamp + v;
            }
        };
        // Negative top padding of 10 px, a third of the dot size, raises the dot so it sits over
        // the bar.
        circleLayer.add(image)
                .padTop(-(TRACKER_DOT_SIZE / 3f))
                .size(TRACKER_DOT_SIZE).expand().top().left().padLeft(padLeftValue);
        overlayRoot.addActor(circleLayer);

        return overlayRoot;
    }

    private static final int TRACKER_DOT_SIZE = 30;
    /**
     * The overlay is added with addActor, so it covers the highlights column without becoming a
     * layout cell or shifting the stacked highlights.
     */
    public final void setCurrentDay() {
        daySegment.setBackground(Resources.getDrawable("ui-rush-calendar-current-day", CURRENT_DAY_OVERLAY_COLOR));
        updateDayTracker();
        highlightsContainer.addActor(overlay);

        dayLabel.setColor(Color.valueOf("#f4e7de"));
        weekDayLabel.setColor(Color.valueOf("#f4e7de"));
    }

    public void updateDayTracker() {
    }

}
