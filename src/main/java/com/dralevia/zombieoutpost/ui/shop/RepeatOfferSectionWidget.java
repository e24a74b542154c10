/*
 * Builds a shop section with a title bar (reward icon, ellipsized title, rotated refresh icon and
 * a countdown timer over tinted decoration) above a two-column grid of offer widgets. The
 * constructor creates the title bar and an empty grid once and registers the instance for events.
 * build then refills the grid from section data each time, returning the old widgets to their
 * pools and recording each new one by item name so that registerItems can hand them to the caller.
 * Subclasses supply the timer key through getTimerKey, which is called while the base constructor
 * runs.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

public abstract class RepeatOfferSectionWidget extends AShopSectionWidget implements EventListener {
    /**
     * Tint for the decoration shapes in the title bar; it is assigned before constructTitleSegment
     * because the decoration overlay reads it.
     */
    private final Color styleColor;

    protected final Table content;
    protected ILabel titleLabel;
    private Shadow shadow;
    /**
     * Null until build first runs, then replaced with a fresh map on every build, so it holds only
     * the current section's widgets, keyed by item name.
     */
    protected ObjectMap<String, AShopWidget> itemMap;

    public RepeatOfferSectionWidget(Color styleColor) {
        this.styleColor = styleColor;

        final BorderedTable titleSegment = constructTitleSegment();

        content = new Table();
        // These defaults apply to every widget cell added in build: 38 units of vertical and 48 of
        // horizontal space between cells, and uniform gives all cells the size of the largest one.
        content.padLeft(45).padRight(45).defaults().space(38, 48, 38, 48).growX();
        content.defaults().uniform();

        add(titleSegment).growX().padLeft(45).padRight(45);
        row();
        add(content).grow().spaceTop(30);
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void build(ShopOffersData.SectionData sectionData) {
        super.build(sectionData);
        itemMap = new ObjectMap<>();

        titleLabel.setText(sectionData.getTitle());

        // Old widgets go back to their pools before the table drops them, so they can be obtained
        // from the pools again.
        for (Actor child : content.getChildren()) {
            Pools.free(child);
        }
        content.clearChildren();

        // Position in the current grid row: 1 is the left column, 2 the right column, and 0 means
        // the row is closed. For three plain items A, B and C, the trace is A=1 (right-aligned, no
        // new row), B=2 (left-aligned, row closed), then C=1, which starts the next row.
        int counter = 0;
        for (ShopOffersData.ShopItemData shopItemData : sectionData.getItems()) {
            counter++;

            AShopWidget widget = shopItemData.createWidget();

            if (widget == null) {
                continue;
            }

            widget.setSectionName(sectionData.getName());

            Cell add = content.add(widget);

            // A fillRow item spans two columns and resets the counter, so its row closes right
            // after it. It only gets a row of its own when the previous row was already closed, as
            // when it comes first or follows an even number of plain items.
            if (shopItemData.getTags().contains("fillRow")) {
                add.colspan(2);
                counter = 0;
            }


            // The left item hugs the right edge of its cell and the right item hugs the left edge,
            // so each pair sits together at the centre.
            if (counter == 1) {
                add.right();
            } else if (counter == 2) {
                add.left();
                counter = 0;
            }


            if (counter == 0) {
                content.row();
            }

            itemMap.put(shopItemData.getName(), widget);
        }
    }

    @Override
    public void registerItems(ObjectMap<String, AShopWidget> items) {
        items.putAll(itemMap);
    }

    private BorderedTable constructTitleSegment() {
        Image rewardImage = new Image(ShopManager.ShopTab.REPEAT_OFFERS.getData().getActiveIcon(), Scaling.fit);

        titleLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        titleLabel.setEllipsis(true);

        // Rotated 90 degrees about its centre. Rotation does not change the actor's own size, so
        // its cell is sized with height and width swapped to fit the turned icon.
        Image refresh = new Image(Resources.getDrawable("ui/icons/ui-arena-refresh-icon", Color.valueOf("#5c5650")));
        refresh.setSize(56, 61);
        refresh.setOrigin(Align.center);
        refresh.setRotation(90);

        TimerWidget timer = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_28, () -> {
        }, Color.valueOf("#5c5650"), Color.valueOf("#5c5650"));
        timer.setTimeLeftLabel(I18NKeys.ENDS_IN.getKey());
        // This calls the subclass method during the base constructor, before the subclass's own
        // fields are initialised, so getTimerKey must not read them.
        timer.setTimerKey(getTimerKey());
        timer.getTimeLeftLabelCell().width(200);
        timer.getTimeLeftLabel().setEllipsis(true);
        timer.setActive(true);

        Table decorationOverlay = constructTitleDecorationOverlay();

        // Draws the drop shadow before the background. The shadow field is assigned only after
        // this table is built, which works because drawing happens after the constructor returns.
        BorderedTable titleSegment = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                shadow.drawShadow(batch, parentAlpha, x, y);

                super.drawBackground(batch, parentAlpha, x, y);
            }
        };

        titleSegment.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f4e7de")));
        titleSegment.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));
        titleSegment.setPressedScale(1f);
        titleSegment.padLeft(45).padRight(33).padBottom(22);
        titleSegment.addActor(decorationOverlay);
        titleSegment.add(rewardImage).size(rewardImage.getWidth(), rewardImage.getHeight());
        titleSegment.add(titleLabel).width(470).spaceLeft(25);
        titleSegment.add(refresh).expandX().size(refresh.getHeight(), refresh.getWidth()).right().padTop(10);
        titleSegment.add(timer).spaceLeft(20);
        titleSegment.bringBorderFront();

        shadow = new Shadow(titleSegment, Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#00000066")), 160, 20);

        return titleSegment;
    }

    private Table constructTitleDecorationOverlay() {
        Image shadowImage = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));

        Table bottomShadowWrapper = new Table();
        bottomShadowWrapper.setFillParent(true);
        bottomShadowWrapper.add(shadowImage).growX().expandY().bottom();

        Image left = new Image(Squircle.SQUIRCLE_80_LEFT.getDrawable(styleColor));
        Image right = new Image(Squircle.SQUIRCLE_80_RIGHT.getDrawable(styleColor));
        Image right35 = new Image(Squircle.SQUIRCLE_35_RIGHT.getDrawable(styleColor));

        // Added with addActor rather than into a cell, so the table does not size it and its width
        // is set by hand.
        right35.setWidth(250);

        Table rightTable = new Table();
        rightTable.add(right).width(150);
        rightTable.addActor(right35);

        Table layer = new Table();
        layer.setFillParent(true);
        // Fills the title bar, inset by one unit; the left shape takes a fixed 300 width and the
        // right group starts right after it.
        layer.pad(1);

        layer.add(left).width(300);
        layer.add(rightTable).expandX().left();
        layer.toBack();

        layer.addActor(bottomShadowWrapper);

        return layer;
    }

    protected abstract String getTimerKey();
}
