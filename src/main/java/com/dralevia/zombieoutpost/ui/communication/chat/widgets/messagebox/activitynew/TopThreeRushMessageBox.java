/*
 * Chat box for a top-three rush result. An upper panel shows the event icon and name, the place
 * icon with its ordinal, and an "earned rewards" caption. Below it, a metal panel scrolls a
 * horizontal row of reward widgets. construct() creates the widgets once. setData() re-themes the
 * upper panel by place, swaps the icons and texts, and rebuilds the reward row from the activity's
 * reward XML. The reward panel is pulled up under the upper panel, and the upper panel is brought
 * to the front, so the two appear stacked with an overlap.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activitynew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.communication.activity.types.TopThreeRushActivityModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.TopThreeRushChatModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class TopThreeRushMessageBox extends AChatActivityMessageBox<TopThreeRushChatModel> {
    private Image rushIcon;
    private Image placeIcon;
    private ILabel rushNameLabel;
    private ILabel placeLabel;
    private WidgetsContainer<ARewardWidget<?>> rewardWidgetContainer;
    private BorderedTable upperPanel;

    @Override
    protected void construct() {
        rushIcon = new Image();
        rushIcon.setScaling(Scaling.fit);
        placeIcon = new Image();
        placeIcon.setScaling(Scaling.fit);
        rushNameLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        // The label is created with the ordinal-place key. setData later fills it through format()
        // with the localized ordinal.
        placeLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.ORDINAL_PLACE.getKey());

        rewardWidgetContainer = WidgetsContainer.makeHorizontal();
        // Input is disabled for the whole reward row, so its reward widgets receive no touches.
        rewardWidgetContainer.setTouchable(Touchable.disabled);
        // Each reward widget gets a 175 by 175 cell, with 28 between neighbours.
        rewardWidgetContainer.defaults().size(175f).space(28f);

        upperPanel = constructUpperPanel();
        Table rewardSegment = constructRewardSegment();
        add(upperPanel).grow();

        row();
        // The -55 top pad overlaps the upper panel. The reward panel's own 83 top pad keeps its
        // content below the overlap, leaving 83 - 55 = 28 of visible space above the rewards.
        add(rewardSegment).padTop(-55f).grow();
        // This must follow both add() calls so the upper panel draws over the overlapping top of
        // the reward panel.
        upperPanel.toFront();
    }

    private BorderedTable constructUpperPanel() {
        BorderedTable tableInner = new BorderedTable();
        tableInner.setPressedScale(1f);
        // Gold is only the starting look. setData reapplies a theme for every place.
        ActivityWidgetUtils.applyTheme(tableInner, ActivityWidgetUtils.Theme.GOLD);

        ActivityWidgetUtils.regularPad(tableInner);
        ILabel bottomTitleLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#493F3D"), MiscUtils.keyToUpperCase(I18NKeys.EARNED_REWARDS.getKey()));

        Table placeTable = new Table();
        placeTable.add(placeIcon).size(112f);
        placeTable.add(placeLabel).spaceLeft(10f).expandY().padBottom(7f);

        Table labelTable = new Table();
        labelTable.defaults().expandY().left().spaceTop(10f);
        labelTable.add(rushNameLabel);
        labelTable.row();
        labelTable.add(placeTable);
        labelTable.row();
        labelTable.add(bottomTitleLabel);

        tableInner.left();
        tableInner.add(rushIcon).size(ActivityWidgetUtils.DEFAULT_ICON_SIZE);
        tableInner.add(labelTable).spaceLeft(27f).growY();

        giftWidget.addListener(UIUtils.getTouchdownConsumeListener());
        // The gift overlay is added after the icon and label cells, so it draws above them on the
        // right side.
        ActivityWidgetUtils.addGiftWidget(tableInner, giftWidget, Align.right);

        return tableInner;
    }

    private Table constructRewardSegment() {
        BorderedTable tableInner = new BorderedTable();
        tableInner.addListener(UIUtils.getTouchdownConsumeListener());
        ActivityWidgetUtils.applyTheme(tableInner, ActivityWidgetUtils.Theme.METAL);

        tableInner.pad(83f, 60f, 23f, 60f);
        tableInner.setPressedScale(1f);

        // The scroll pane wraps the reward container, so a row wider than the panel can be
        // scrolled horizontally.
        CustomScrollPane scrollPaneInner = WidgetLibrary.SCROLL_PANE_HORIZONTAL(rewardWidgetContainer);

        Table scrollPaneWrapper = new Table();
        scrollPaneWrapper.padLeft(5f).padRight(5f);
        scrollPaneWrapper.add(scrollPaneInner).grow();

        tableInner.add(scrollPaneWrapper).grow();

        return tableInner;
    }

    @Override
    public void setData(TopThreeRushChatModel data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);

        if (messageData.isGift()) {
            giftWidget.setGiftId(messageData.getGiftId());
            giftWidget.setVisible(true);
        } else {
            giftWidget.setVisible(false);
        }

        TopThreeRushActivityModel activityData = data.getActivityData();

        // update place
        int place = activityData.getPlace();
        // Only first place gets the gold theme; second and third get the regular one. The theme is
        // reapplied on every call because the same box may show a different place next.
        if (place == 1) {
            ActivityWidgetUtils.applyTheme(upperPanel, ActivityWidgetUtils.Theme.GOLD);
        } else {
            ActivityWidgetUtils.applyTheme(upperPanel, ActivityWidgetUtils.Theme.REGULAR);
        }
        Localization localization = API.get(Localization.class);
        CharSequence ordinalPlaceFormatted = localization.format("ORDINAL", place);
        // The icon name embeds the place number. For example, place 2 gives "ui-arena-2-icon".
        placeIcon.setDrawable(Resources.getDrawable("ui-arena-" + place + "-icon"));
        placeLabel.format(ordinalPlaceFormatted);

        // update rush data
        String rushViewId = activityData.getRushViewId();
        String titleFromName = CalendarManager.getTitleFromName(rushViewId);
        rushNameLabel.setText(localization.getTranslatedKey(titleFromName));
        rushIcon.setDrawable(CalendarManager.getEventBigIcon(rushViewId));

        // update rewards
        applyRewards(activityData.getRewardString());
    }

    private void applyRewards(String rewardString) {
        // This runs before any new widget is added, so the container starts each call by freeing
        // what it held for the previous message.
        rewardWidgetContainer.freeChildren();

        // The shared parser turns the reward string into an element. A string that is not valid
        // XML makes parse() throw.
        XmlReader.Element rewardElement = MiscUtils.xmlReader.parse(rewardString);

        RewardPayload rewardPayload = ActivityWidgetUtils.tempRewardPayload;
        // The payload is shared through ActivityWidgetUtils, so its reward list is cleared before
        // addFrom fills it. Otherwise rewards from earlier messages would still be listed.
        rewardPayload.getRewards().clear();
        rewardPayload.addFrom(rewardElement);

        for (ARewardPayload rewardEntry : rewardPayload.getRewards()) {
            // One widget is obtained per reward entry and appended to the horizontal row in the
            // payload's order.
            ARewardWidget widget = (ARewardWidget) ARewardWidget.obtain(rewardEntry);
            rewardWidgetContainer.add(widget);
        }
    }
}
