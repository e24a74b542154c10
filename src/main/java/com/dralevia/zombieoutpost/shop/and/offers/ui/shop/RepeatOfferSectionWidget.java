/*
 * Section that keeps a registry of offer widgets and lays the visible ones out in a two-column
 * grid. The order is weight descending, then priority ascending, then registration order. The
 * constructor builds a header with an icon, the title label, a refresh icon and a countdown timer
 * keyed by the subclass's getTimerKey, and registers the section as an event listener. addOffer
 * and removeOffer update the registry and three lookup maps, then rebuild the grid through
 * repopulate. Widgets that ask for a full row span both columns.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

public abstract class RepeatOfferSectionWidget extends AShopSectionWidget implements EventListener {
    /**
     * Registry of offers, each held at most once by identity. Sort order is re-derived from the
     * maps on every repopulate.
     */
    private final Array<Actor> dynamicItems = new Array<>();
    /**
     * Priority per offer. Lower sorts first, and an absent entry reads as Integer.MAX_VALUE.
     */
    private final ObjectIntMap<Actor> itemOrderMap = new ObjectIntMap<>();
    /**
     * Weight per offer. Higher sorts first, and an absent entry reads as 0.
     */
    private final ObjectIntMap<Actor> itemWeightMap = new ObjectIntMap<>();
    /**
     * Registration order per offer, used as the final tie-break.
     */
    private final ObjectIntMap<Actor> itemSequenceMap = new ObjectIntMap<>();
    /**
     * Only ever increases, so a removed and re-added offer gets a later sequence than offers
     * registered before it.
     */
    private int nextSequence = 0;
    /**
     * Number of half-width offers in the current grid row, always 0 or 1.
     */
    private int dynamicPerRow;

    private final Color styleColor;

    protected final Table content;
    protected ILabel titleLabel;

    private Shadow shadow;

    public RepeatOfferSectionWidget(Color styleColor) {
        this.styleColor = styleColor;

        // The title segment is built before content exists. It calls getTimerKey, so the subclass
        // override runs before the subclass constructor body.
        Table titleSegment = constructTitleSegment();

        this.content = new Table();
        // Spacing is 38 vertically and 48 horizontally, and uniformX keeps both columns the same
        // width.
        this.content.padLeft(45).padRight(45).defaults().space(38, 48, 38, 48).growX().uniformX();

        this.add(titleSegment).growX().padLeft(45).padRight(45);
        this.row();
        this.add(this.content).grow().spaceTop(30);

        // register this as event listener
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    /**
     * Sets the title text, returns the actors currently laid out to the widget pool and empties
     * the layout. It then rebuilds from the registered offers through repopulate.
     */
    public void initialize(ShopSectionData sectionData) {
        super.initialize(sectionData);
        titleLabel.setText(sectionData.getTitle());
        for (Actor actor : content.getChildren()) {
            Pooling.WIDGET_POOL.free(actor);
        }
        content.clearChildren();
        dynamicPerRow = 0;
        repopulate();
    }

    @Override
    public boolean addOffer(Actor widget) {
        // Offers added without a priority get Integer.MAX_VALUE, so they sort after every offer
        // with an explicit priority of equal weight.
        return addOffer(widget, Integer.MAX_VALUE, 0);
    }

    @Override
    public boolean addOffer(Actor widget, int priority) {
        return addOffer(widget, priority, 0);
    }

    @Override
    public boolean addOffer(Actor widget, int priority, int weight) {
        if (widget == null) {
            return false;
        }

        registerOffer(widget, priority, weight);

        if (content == null) {
            return true; // Not built yet, sort on repopulate
        }

        repopulate();
        return true;
    }

    @Override
    public boolean removeOffer(Actor widget) {
        if (widget == null) {
            return false;
        }
        // Removal compares by identity. An unregistered widget returns false and leaves the maps
        // untouched.
        if (!dynamicItems.removeValue(widget, true)) {
            return false;
        }
        itemOrderMap.remove(widget, Integer.MAX_VALUE);
        itemWeightMap.remove(widget, 0);
        itemSequenceMap.remove(widget, 0);
        if (content != null) {
            repopulate();
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Invisible offers stay registered but do not count. A section whose offers are all hidden
        // reports empty, just like one with none.
        for (Actor actor : dynamicItems) {
            if (actor == null) {
                continue;
            }
            if (actor.isVisible()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void repopulate() {
        if (content == null) {
            return;
        }

        // Clearing and resetting the row counter before re-adding keeps column placement starting
        // fresh each rebuild.
        content.clearChildren();
        dynamicPerRow = 0;
        sortDynamicItems();

        for (Actor actor : dynamicItems) {
            if (actor == null || !actor.isVisible()) {
                continue;
            }
            addDynamicActor(actor);
        }
    }

    /**
     * Places one offer in the grid. With offers half, full, half, half: the first half sets the
     * counter to 1; the full offer closes that row early, spans two columns and ends its own row;
     * the next two halves fill one row, taking the counter 1 then 0.
     */
    private void addDynamicActor(Actor widget) {
        boolean fillRow = isFillRowItem(widget);
        if (fillRow && dynamicPerRow != 0) {
            content.row();
            dynamicPerRow = 0;
        }

        Cell<Actor> cell = content.add(widget).top();
        if (fillRow) {
            cell.colspan(2);
            content.row();
            dynamicPerRow = 0;
            return;
        }

        cell.fillY();
        // The counter alternates between 0 and 1, and a return to 0 means two half-width offers
        // filled the row.
        dynamicPerRow = (dynamicPerRow + 1) % 2;
        if (dynamicPerRow == 0) {
            content.row();
        }
    }

    private void registerOffer(Actor offer, int priority, int weight) {
        // Only a new offer gets a sequence number, so re-registration keeps its place among equal
        // weight and priority.
        if (!dynamicItems.contains(offer, true)) {
            dynamicItems.add(offer);
            itemSequenceMap.put(offer, nextSequence++);
        }
        itemOrderMap.put(offer, priority);
        itemWeightMap.put(offer, weight);
    }

    private void sortDynamicItems() {
        // For example, A (weight 5, priority 10), B (weight 5, priority 2) and C (weight 0,
        // priority 0) sort as B, A, C. Weight is compared first with higher values first, then
        // priority with lower values first.
        dynamicItems.sort((left, right) -> {
            int leftWeight = itemWeightMap.get(left, 0);
            int rightWeight = itemWeightMap.get(right, 0);
            if (leftWeight != rightWeight) {
                return Integer.compare(rightWeight, leftWeight);
            }

            int leftOrder = itemOrderMap.get(left, Integer.MAX_VALUE);
            int rightOrder = itemOrderMap.get(right, Integer.MAX_VALUE);
            if (leftOrder != rightOrder) {
                return Integer.compare(leftOrder, rightOrder);
            }

            // Two offers with equal weight and priority keep the order in which they were first
            // registered.
            int leftSequence = itemSequenceMap.get(left, 0);
            int rightSequence = itemSequenceMap.get(right, 0);
            return Integer.compare(leftSequence, rightSequence);
        });
    }

    private boolean isFillRowItem(Actor widget) {
        // Only ANewShopWidget offers can request a full row. Any other actor takes half a row.
        if (!(widget instanceof ANewShopWidget)) {
            return false;
        }
        ANewShopWidget shopWidget = (ANewShopWidget) widget;
        return shopWidget.isFillRow();
    }

    private BorderedTable constructTitleSegment() {
        Table titleTable;

        Drawable icon = ShopManager.ShopTab.LIMITED_OFFERS.getData().getActiveIcon();
        Image image = new Image(icon, Scaling.fit);

        this.titleLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        // Same label object as titleLabel, so the ellipsis applies to the section title.
        ILabel timeLeftLabel = this.titleLabel;
        timeLeftLabel.setEllipsis(true);

        Drawable refreshIconDrawable = Resources.getDrawable("ui-arena-refresh-icon", Color.valueOf("#5c5650"));
        Image refreshIcon = new Image(refreshIconDrawable);
        refreshIcon.setSize(56, 61);
        refreshIcon.setOrigin(Align.center);
        // The icon is rotated 90 degrees around its center, so its cell size below swaps width and
        // height to match the rotated bounds.
        refreshIcon.setRotation(90);

        // The timer's completion callback does nothing. It shows the time left until the reset
        // named by getTimerKey.
        TimerWidget timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_28, () -> {
        }, Color.valueOf("#5c5650"), Color.valueOf("#5c5650"));
        timerWidget.setTimeLeftLabel(I18NKeys.ENDS_IN.getKey());
        // getTimerKey is called here, during the superclass constructor.
        timerWidget.setTimerKey(getTimerKey());
        timerWidget.getTimeLeftLabelCell().width(200);
        timerWidget.getTimeLeftLabel().setEllipsis(true);
        timerWidget.setActive(true);

        Table decorationOverlay = constructTitleDecorationOverlay();
        BorderedTable mainWrapper = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                // The shadow is drawn before the background so it sits beneath the header. The
                // shadow field is assigned further down in this method, before any draw can
                // happen.
                RepeatOfferSectionWidget.this.shadow.drawShadow(batch, parentAlpha, x, y);
                super.drawBackground(batch, parentAlpha, x, y);
            }
        };
        mainWrapper.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f4e7de")));
        mainWrapper.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));
        mainWrapper.setPressedScale(1f);
        titleTable = mainWrapper;

        titleTable.padLeft(45).padRight(33).padBottom(22);

        // The overlay is added as a plain child rather than a cell, so it sits outside the row
        // layout and sizes itself to the header through setFillParent.
        titleTable.addActor(decorationOverlay);
        titleTable.add(image).size(image.getWidth(), image.getHeight());
        titleTable.add(titleLabel).width(470).spaceLeft(25);

        // expandX pushes the refresh icon and the timer to the right edge, leaving the icon and
        // title on the left.
        titleTable.add(refreshIcon).expandX()
            .size(refreshIcon.getHeight(), refreshIcon.getWidth())
            .right().padTop(10);

        titleTable.add(timerWidget).spaceLeft(20);

        // Brings the border in front of the children, including the decoration overlay, so they do
        // not cover it.
        mainWrapper.bringBorderFront();

        shadow = new Shadow(mainWrapper, Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#00000066")), 160, 20);

        return mainWrapper;
    }

    /**
     * Builds the tinted header decoration. A 300-wide left shape and a 150-wide right shape in
     * styleColor are followed by a bottom shadow strip stretched across the full width.
     */
    private Table constructTitleDecorationOverlay() {
        Table overlay;

        Image bottomShadow = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));
        Table bottomShadowTable = new Table();
        bottomShadowTable.setFillParent(true);

        bottomShadowTable.add(bottomShadow).growX().expandY().bottom();

        Image left = new Image(Squircle.SQUIRCLE_80_LEFT.getDrawable(styleColor));
        Image right = new Image(Squircle.SQUIRCLE_80_RIGHT.getDrawable(styleColor));
        Image rightRadius = new Image(Squircle.SQUIRCLE_35_RIGHT.getDrawable(styleColor));
        // rightRadius is added as a plain child, not a cell, so the right table's layout ignores
        // it and this width is its own.
        rightRadius.setWidth(250);

        Table rightTable = new Table();
        rightTable.add(right).width(150);
        rightTable.addActor(rightRadius);

        overlay = new Table();
        overlay.setFillParent(true);
        overlay.pad(1);

        overlay.add(left).width(300);
        overlay.add(rightTable).expandX().left();
        overlay.toBack();

        overlay.addActor(bottomShadowTable);
        return overlay;
    }

    /**
     * Called from the constructor before subclass fields are assigned, so implementations must not
     * read their own instance fields.
     */
    protected abstract String getTimerKey();
}
