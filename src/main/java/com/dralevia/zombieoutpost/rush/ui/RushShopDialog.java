/*
 * Shows the rush shop: the player's rush-coin balance, a countdown to the end of the current
 * rotation, and a scrolling two-column grid of item widgets for that rotation's rewards.
 * RushShopController supplies the current rotation index and remaining time, and GameData's rush
 * config supplies each rotation's rewards. Showing the dialog, or a rotation change while it is
 * shown, rebuilds the grid from pooled widgets. act refreshes the timer every frame.
 */
package com.dralevia.zombieoutpost.rush.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rush.RushRotationData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.rush.RushShopController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;

import java.util.Iterator;

public class RushShopDialog extends ARushDialog {
    private Table itemsContent;
    private ILabel timerLabel;
    private CustomScrollPane scrollPane;

    /**
     * Maps a payload's exact runtime class to a specialized widget. Any payload class with no
     * entry, subclasses of mapped classes included, falls back to the base RushShopItemWidget.
     */
    private final ObjectMap<Class<? extends ARewardPayload>, Class<? extends RushShopItemWidget>>
            payloadWidgetMap = new ObjectMap<>();

    public RushShopDialog() {
        payloadWidgetMap.put(MilitaryGearItemSkinPayload.class, RushShopItemWidget.RushShopSkinWidget.class);
    }

    @Override
    protected void constructContent(Table content) {
        // Must run first: the superclass creates currencyWidget, which is added to the title row
        // below.
        super.constructContent(content);

        Table itemsContainer = constructItemsSegment();
        Table timeLeftContainer = constructTimeSegment();

        Table titleContent = new Table();

        titleContent.defaults();
        titleContent.add(currencyWidget).expandX().left().height(80).minWidth(300);
        titleContent.add(timeLeftContainer).expandX().right().minWidth(400);

        // The negative top pad pulls the content 50 pixels up toward the header.
        content.pad(-50, 40, 62, 40);
        content.add(titleContent).expandX().grow();
        content.row();
        content.add(itemsContainer).spaceTop(37).grow();
    }

    public void onRotationChanged() {
        // Skipped while hidden because show reloads the current rotation anyway.
        if (isShown()) {
            loadCurrentRotationData();
        }
    }

    @Override
    public void show() {
        super.show();
        // The scroll reset runs on a later frame, after the items loaded on the next line are
        // already in place.
        Gdx.app.postRunnable(() -> scrollPane.setScrollY(0));
        loadCurrentRotationData();
    }

    private void loadCurrentRotationData() {
        RushShopController rushShopController = API.get(RushShopController.class);
        int currentRotationIndex = rushShopController.getCurrentRotationIndex();

        // The controller's index must lie within the configured rotation array, or Array.get
        // throws.
        RushRotationData currentRotationData =
                GameData.get().getRushConfig().getRushRotationDataArray().get(currentRotationIndex);
        setData(currentRotationData);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        long timeLeftUntilRotationEnd = API.get(RushShopController.class).getTimeLeftUntilRotationEnd();
        // Milliseconds become whole seconds by truncation, so 90,500 ms shows as 90 seconds.
        timerLabel.setText(MiscUtils.formatSeconds((int) (timeLeftUntilRotationEnd / 1000f)));
    }

    private Table constructTimeSegment() {
        Table container = new Table();
        container.pad(6, 12, 6, 24);
        container.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#c2b8b0")));

        Image clockIcon = new Image(Resources.getDrawable("ui-time-icon-big"), Scaling.fit);
        ILabel timeLeftTitleLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(),
                I18NKeys.RESETS_IN.getKey());
        timerLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());

        container.add(clockIcon).size(71, 68);
        container.add(timeLeftTitleLabel).spaceLeft(20).padBottom(6);
        container.add(timerLabel).spaceLeft(8).padBottom(6);

        return container;
    }

    private Table constructItemsSegment() {
        Resources resources = API.get(Resources.class);
        TextureRegion bgTextureRegion = resources.getRegion("ui-rush-shop-bg-pattern");
        int patternHeight = bgTextureRegion.getRegionHeight();
        int patternWidth = bgTextureRegion.getRegionWidth();

        Table container = new Table() {
            final int TARGET_AMOUNT_PER_ROW = 4;
            final int ROW_AMOUNT = 8;
            final float SPACE = 220; // horizontal gap between pattern tiles

            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                // The pattern is drawn after the squircle background and at fixed container
                // coordinates, so it stays still behind the scroll pane while the items scroll.
                super.drawBackground(batch, parentAlpha, x, y);

                // rows alternate between a shifted row of three and a row of four tiles
                for (int i = 0; i < ROW_AMOUNT; i++) {
                    float offset = 80;
                    // Row i starts 30 pixels above the bottom, and each row sits patternHeight
                    // plus 80 higher. All eight rows are drawn without regard to the container's
                    // height.
                    float posY = y + 30 + i * (patternHeight + offset);
                    int currentAmountInTheRow = i % 2 == 0 ? TARGET_AMOUNT_PER_ROW - 1 : TARGET_AMOUNT_PER_ROW;
                    for (int t = 0; t < currentAmountInTheRow; t++) {
                        // Even rows start half a tile plus half a gap in, so their three tiles
                        // fall between the four tiles of the odd rows. For a 100-wide pattern,
                        // even rows draw at x+160, x+480 and x+800, and odd rows at x+5, x+325,
                        // x+645 and x+965.
                        float posX = i % 2 == 0 ? x + patternWidth * 0.5f + SPACE * 0.5f : x + 5;

                        batch.draw(bgTextureRegion, posX + t * (patternWidth + SPACE), posY,
                                patternWidth * 1f, patternHeight * 1f);
                    }
                }
            }
        };
        container.pad(20, 0, 22, 0);

        itemsContent = new Table();
        itemsContent.pad(75, 80, 22, 80);
        // Every item cell is 430 by 594, with 116 pixels of horizontal and 93 of vertical spacing
        // between cells.
        itemsContent.defaults().spaceLeft(116).spaceTop(93).size(430, 594);

        scrollPane = WidgetLibrary.SCROLL_PANE(itemsContent);

        container.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c2b8b0")));


        container.add(scrollPane).growX().height(1460);

        return container;
    }

    private void setData(RushRotationData rushRotationData) {
        Iterator<Actor> it = itemsContent.getChildren().iterator();
        while (it.hasNext()) {
            final Actor actor = it.next();
            // Pools.free returns each widget to the pool for its own class, which matches the
            // class it was obtained with below.
            Pools.free(actor);
        }
        itemsContent.clearChildren();

        Array<RushRotationData.RushShopRewardData> rewards = rushRotationData.getRewards();

        for (int i = 0; i < rewards.size; i++) {
            final RushRotationData.RushShopRewardData template = rewards.get(i);

            final ARewardPayload singleReward = template.getSingleReward();
            final Class<? extends RushShopItemWidget> widgetClass =
                    payloadWidgetMap.get(singleReward.getClass());
            final RushShopItemWidget shopItemWidget;
            if (widgetClass == null) {
                shopItemWidget = Pools.obtain(RushShopItemWidget.class);
            } else {
                shopItemWidget = Pools.obtain(widgetClass);
            }

            // A pooled widget may still carry actions from an earlier showing. Clearing them lets
            // the pop-in start fresh, staggered by 0.09 s per item.
            shopItemWidget.clearActions();
            MiscUtils.boinkActor(shopItemWidget, 0.3f, i * 0.09f, true);
            shopItemWidget.setData(template);

            itemsContent.add(shopItemWidget);

            // The child count includes the widget just added, so a row break follows every second
            // item, giving two columns.
            if (itemsContent.getChildren().size % 2 == 0) {
                itemsContent.row();
            }
        }
    }

    @Override
    protected String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.RUSH_SHOP.getKey());
    }
}
