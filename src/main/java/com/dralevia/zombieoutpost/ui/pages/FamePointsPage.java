/*
 * Shows the fame-point reward track as a scrolling column of reward rows over an animated tiled
 * background, with a marker for the player's current fame that slides between rows.
 * constructContent builds the rows and the marker once. Both show and fame-point currency events
 * run updateView, which refreshes each row's availability, moves the marker and scrolls toward the
 * lowest unclaimed reward. The inner table's act advances the startOffsetX/startOffsetY fields
 * that its drawBackground reads, so the pattern drifts every frame. Gem and fight-voucher widgets
 * are borrowed from the main top panel and placed into cells that initTopPanelView creates.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionCurrencyType;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.arena.FamePointTaskNotificationProvider;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.MainCurrencyWidget;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.arena.FamePointTasksDialog;
import com.dralevia.zombieoutpost.ui.main.AFullScreenPage;
import com.dralevia.zombieoutpost.ui.widgets.CurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.FamePointRewardWidget;

public class FamePointsPage extends AFullScreenPage implements EventListener {

    private CurrentFameWidget currentFameWidget;

    private Table topPanelView;
    private Cell<CurrencyWidget> gemCell;
    private Cell<CurrencyWidget> fightVoucherCell;
    /**
     * Keyed by fame threshold. Insertion order follows the rows from top to bottom, so orderedKeys
     * runs from the last data key back to the first.
     */
    private OrderedMap<Integer, FamePointRewardWidget> widgets;
    private CustomScrollPane scrollPane;
    private TextureRegion patternRegion;

    private final float VERTICAL_SPACE = 70;
    private final float HORIZONTAL_SPACE = 90;
    private final float PATTERN_SIZE = 210;
    /**
     * Pattern scroll offsets, advanced by the inner table's act and read by its drawBackground;
     * the anonymous table shares them through the page.
     */
    private float startOffsetY = -280;
    private float startOffsetX = -300;

    /**
     * Row height and gap; getYPositionForIndex and the scroll math in updateView assume every row
     * uses exactly these.
     */
    private final float WIDGET_HEIGHT = 334;
    private final float WIDGET_SPACE = 44;

    public FamePointsPage() {
        // Registers the page so onMissionCurrencyChanged receives currency events.
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    @Override
    protected void constructContent(Table container) {
        topPanelView = initTopPanelView();
        widgets = new OrderedMap<>();
        currentFameWidget = new CurrentFameWidget();

        this.setBackground(Resources.getDrawable("ui/ui-white-pixel", Color.valueOf("#c6bdce")));
        setPageToOpenLater(ArenaPage.class);

        Table rewardTable = initInnerTable();
        rewardTable.right().padRight(35);
        rewardTable.defaults().spaceTop(WIDGET_SPACE);
        scrollPane = new CustomScrollPane(rewardTable);

        OrderedMap<Integer, RewardPayload> rewardMap = GameData.get().getFamePointRewardData();
        // Walks the keys backwards, so the last data key becomes the top row and data index 0 the
        // bottom row, which getYPositionForIndex relies on when it measures from the table's
        // bottom edge.
        for (int i = rewardMap.orderedKeys().size - 1; i >= 0; i--) {
            int fameAmount = rewardMap.orderedKeys().get(i);
            ILabel label = Labels.make(GameFont.BOLD_36, Color.valueOf("#48403d"));
            label.setText(MiscUtils.formatNumber(fameAmount));
            label.setAlignment(Align.center);

            FamePointRewardWidget famePointRewardWidget = new FamePointRewardWidget();
            famePointRewardWidget.setReward(fameAmount);

            Table widget = new Table();
            widget.add(label).expand().left().padLeft(23);
            widget.add(famePointRewardWidget).expand().size(1065, WIDGET_HEIGHT).right();
            widgets.put(fameAmount, famePointRewardWidget);

            rewardTable.add(widget).grow();

            rewardTable.row();
        }

        patternRegion = new TextureRegion(API.get(Resources.class).getRegion("ui/icons/arena/ui-fame-reward-pattern"));


        container.add(scrollPane).grow();

        currentFameWidget.setSize(283, 134);
        // Added as a free actor rather than a cell, so setCurrentWidgetPosition can place it at
        // any Y over the rows without disturbing the layout.
        rewardTable.addActor(currentFameWidget);
    }

    private Table initInnerTable() {
        return new Table() {

            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                super.drawBackground(batch, parentAlpha, x, y);

                batch.setColor(Color.valueOf("#bab1c3"));

                float totalSpaceX = HORIZONTAL_SPACE + PATTERN_SIZE;
                float totalSpaceY = VERTICAL_SPACE + PATTERN_SIZE;

                int spaceX = MathUtils.floor((getWidth() + HORIZONTAL_SPACE) / totalSpaceX);
                // The three extra rows cover the vertical start offset, which can reach -560, two
                // row periods of 280 below the table.
                int spaceY = MathUtils.floor((getHeight() + VERTICAL_SPACE) / totalSpaceY + 3f);

                for (int i = 0; i < spaceY; i++) {
                    float Yplace = y + (i * totalSpaceY);

                    float offset = 0;

                    // Alternate rows shift horizontally by plus or minus 60 (210 / 3.5), which
                    // staggers the pattern.
                    if (i % 2 == 0) {
                        offset = PATTERN_SIZE / 3.5f;
                    } else {
                        offset = -PATTERN_SIZE / 3.5f;
                    }

                    for (int j = 0; j < spaceX; j++) {
                        float xPlace = x + (j * totalSpaceX);

                        batch.draw(patternRegion, xPlace + offset + startOffsetX, Yplace + startOffsetY, PATTERN_SIZE, PATTERN_SIZE);
                    }
                }
                // Resets the tint so later draws in the batch are not tinted.
                batch.setColor(Color.WHITE);
            }

            @Override
            public void act(float delta) {
                super.act(delta);

                // Drifts the pattern 90 px per second on X and 60 px per second on Y.
                startOffsetX += delta * (HORIZONTAL_SPACE);
                startOffsetY += delta * (PATTERN_SIZE / 3.5f);

                // Wrapping X by 300 matches one column period (90 + 210). Wrapping Y by 560
                // matches two row periods, which keeps the alternating row offset on the same
                // parity, so the jump does not show.
                if (startOffsetX >= 0) {
                    startOffsetX = -300;
                }
                if (startOffsetY >= 0) {
                    startOffsetY = -560;
                }
            }
        };
    }

    @Override
    protected void initCurrencyArray() {
        // Leaves the inherited currency list empty; the gem and fight-voucher widgets arrive
        // through getCustomTopPanelViewTable instead.
        this.topPanelCurrencyArray = new Array<>();
    }


    private void refreshAll() {
        for (ObjectMap.Entry<Integer, FamePointRewardWidget> widget : widgets) {
            widget.value.refreshAvailability();
        }
    }

    private void updateView() {
        refreshAll();
        setCurrentWidgetPosition();
        int scrollIndex = getScrollWidgetIndex();
        // scrollIndex counts rows from the bottom, so each step moves 378 px (334 + 44) away from
        // maxY. For example, index 2 gives maxY - 378 + 334 = maxY - 44. The scroll is posted to
        // run on a later frame.
        Gdx.app.postRunnable(() -> {
            scrollPane.setScrollY(scrollPane.getMaxY() - (scrollIndex - 1) * (WIDGET_HEIGHT + WIDGET_SPACE) + WIDGET_HEIGHT);
        });
    }

    /**
     * Counts rows from the bottom (0 is the lowest-fame row) and returns the position of the
     * lowest unclaimed reward. With rows 300, 200, 100 and only 100 claimed, i=1 is the first
     * unclaimed row, giving 3 - 1 - 1 = 1. When every reward is claimed it returns the row count.
     */
    private int getScrollWidgetIndex() {
        ObjectSet<Integer> claimedTasks = API.get(SaveData.class).get().getMissionsData().getFamePointsSaveData().getClaimedFamePointRewards();
        Array<Integer> array = widgets.orderedKeys();

        int lastClaimedIndex = 0;
        int arraySize = array.size;
        for (int i = arraySize - 1; i >= 0; i--) {
            int widgetFame = array.get(i);
            if (!claimedTasks.contains(widgetFame)) {
                return arraySize - i - 1;
            }
            lastClaimedIndex = i;
        }
        return arraySize - lastClaimedIndex;
    }


    private void setCurrentWidgetPosition() {
        int currentFameCount = API.get(SaveData.class).get().getMissionsData().getBank().getAmount(MissionCurrencyType.FAME_POINTS);
        currentFameWidget.setAmount(currentFameCount);

        OrderedMap<Integer, RewardPayload> rewardData = GameData.get().getFamePointRewardData();

        int w1Count = rewardData.orderedKeys().size;

        // Defaults to the last key, so fame above every key leaves t = 1 and the marker sits on
        // the last row.
        int closestHigherAmount = rewardData.orderedKeys().peek();
        int closestLowerAmount = 0;

        int w1Index = 0;
        int w2Index = w1Count - 1;

        // Walks the keys in data order: the last key at or below the fame sets the lower bound,
        // and the first key at or above it sets the upper bound and ends the search. With keys
        // 100, 200, 300 and fame 150, the bounds are index 0 and index 1, t = 0.5, and Y = 167 +
        // (545 - 167) * 0.5 = 356.
        for (int i = 0; i < w1Count; i++) {
            int rewardKey = rewardData.orderedKeys().get(i);

            if (currentFameCount >= rewardKey) {
                closestLowerAmount = rewardKey;
                w1Index = i;
            }
            if (currentFameCount <= rewardKey) {
                closestHigherAmount = rewardKey;
                w2Index = i;
                break;
            }
        }
        float t;
        // Fame exactly on a key makes both bounds equal; setting t = 1 avoids dividing by zero.
        if (closestHigherAmount == closestLowerAmount) {
            t = 1;
        } else {
            t = (float)(currentFameCount - closestLowerAmount) / (closestHigherAmount - closestLowerAmount);
        }

        float startY = getYPositionForIndex(w1Index);
        float endY = getYPositionForIndex(w2Index);

        // Below the first key both indices are 0, so interpolation starts from the table bottom.
        // Fame 50 against a first key of 100 gives t = 0.5 and Y = 83.5.
        if (w1Index == 0 && w2Index == 0) startY = 0;

        float currentY = startY + (endY - startY) * t;

        // Keeps the marker at or above 70, for example at zero fame.
        if (currentY < VERTICAL_SPACE) currentY = VERTICAL_SPACE;

        currentFameWidget.setX(10);
        currentFameWidget.setY(currentY, Align.center);
    }

    @Override
    public void show() {
        super.show();
        updateView();
        // Once the view is refreshed, opens the tasks dialog automatically when completed tasks
        // are still unclaimed.
        if (API.get(SaveData.class).get().getMissionsData().getFamePointsSaveData().getNonClaimedCompletedQuests().size > 0) {
            GameUI.showDialog(FamePointTasksDialog.class);
        }
    }

    private Table initTopPanelView() {
        EasyTextButton tasksButton = new EasyTextButton(EasyOffsetButton.Style.MAIN_UI_WHITE_BLUE, GameFont.BOLD_28, I18NKeys.TASKS.getKey());
        tasksButton.setPad(10f);
        tasksButton.setEnabledLabelColor(Color.valueOf("#2871ab"));
        tasksButton.setOnClick(() -> {
            GameUI.showDialog(FamePointTasksDialog.class);
        });
        // Lets the task notification provider put its badge on this button.
        NotificationsManager.registerButton(FamePointTaskNotificationProvider.class, tasksButton);
        tasksButton.setNotificationAlignment(Align.topRight);

        Table topPanel = new Table();
        topPanel.left();
        topPanel.defaults().space(30).minWidth(280);

        topPanel.add(tasksButton).height(153);
        // Empty placeholders filled by getCustomTopPanelViewTable; initTopPanelView must run
        // before that method, or these cells are null.
        gemCell = topPanel.add().expandY().bottom().padBottom(15);
        fightVoucherCell = topPanel.add().expandY().bottom().padBottom(15);
        return topPanel;
    }

    @Override
    protected Table getCustomTopPanelViewTable() {
        // Reuses the main top panel's widgets, placing them into this page's cells on each call.
        MainCurrencyWidget gemArray = GameUI.get().getMainLayout().getTopPanel().getGemWidget();
        CurrencyWidget fightVoucher = GameUI.get().getMainLayout().getTopPanel().getCurrencyWidget(MissionCurrencyType.FIGHT_VOUCHER);
        gemCell.setActor(gemArray);
        fightVoucherCell.setActor(fightVoucher);

        return topPanelView;
    }

    @EventHandler
    public void onMissionCurrencyChanged (MissionCurrencyChangedEvent event) {
        if (event.getCurrencyType() == MissionCurrencyType.FAME_POINTS) {
            updateView();
        }
    }

    /**
     * Returns the center Y of the row for data index w1Index, measured from the table bottom:
     * index 0 gives 167 and index 1 gives 545.
     */
    private float getYPositionForIndex(int w1Index) {
        return w1Index * WIDGET_HEIGHT + w1Index * WIDGET_SPACE + WIDGET_HEIGHT/2f;
    }


    /**
     * Marker that shows the fame icon beside the player's fame count.
     */
    private static class CurrentFameWidget extends Table {

        private final ILabel countLabel;
        CurrentFameWidget () {
            setBackground(Resources.getDrawable("ui/icons/arena/ui-fame-point-counter-bg"));

            // Add the fame.
            Image fameIcon = new Image(MissionCurrencyType.FAME_POINTS.getDrawable(), Scaling.fit);

            // Add the amount.
            countLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#48403d"));
            pad(15, 30, 15, 10);
            add(fameIcon).size(75);
            add(countLabel).spaceLeft(8);
        }

        void setAmount (int amount) {
            // Shows the count in abbreviated form to fit the small counter.
            countLabel.setText(MiscUtils.numberToAbbreviation(amount));
        }
    }
}
