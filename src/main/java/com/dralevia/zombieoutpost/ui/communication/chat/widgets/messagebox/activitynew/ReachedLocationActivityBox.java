/*
 * Chat box for a reached-location activity. It shows a themed panel with a caption, a location
 * number built from the location's position in the game's location list, and the location title.
 * An optional rank descriptor strip sits below the panel. construct() builds the widgets once, and
 * setData() refills them for each message, with both descriptor branches resetting the shared
 * cell. The base class's gift widget is overlaid on the right side of the panel.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activitynew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityRankInfo;
import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.ReachedLocationChatModel;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.ActivityDescriptorWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class ReachedLocationActivityBox extends AChatActivityMessageBox<ReachedLocationChatModel> {
    private ILabel locationNumberLabel;
    private ILabel locationNameLabel;
    private ActivityDescriptorWidget descriptorWidget;
    private Cell<ActivityDescriptorWidget> descriptorCell;

    @Override
    protected void construct() {
        BorderedTable tableInner = new BorderedTable();
        tableInner.setPressedScale(1f);
        ActivityWidgetUtils.applyTheme(tableInner, ActivityWidgetUtils.Theme.REGULAR);
        buildInner(tableInner);

        descriptorWidget = new ActivityDescriptorWidget();
        add(tableInner).grow();

        row();

        // The negative top pad tucks the descriptor under the panel's bottom edge. toBack() draws
        // it first, so the panel covers the overlap.
        descriptorCell = add(descriptorWidget).growX().padTop(-25f).height(108f);
        descriptorWidget.toBack();

        // The overlay is added after the labels, so it draws on top of them.
        ActivityWidgetUtils.addGiftWidget(tableInner, giftWidget, Align.right);
    }

    private void buildInner(Table containerTable) {
        Table infoLabels = buildInfoLabelTable();

        ActivityWidgetUtils.regularPad(containerTable);
        containerTable.left();
        containerTable.add(infoLabels).spaceLeft(27f).growY();
    }

    private Table buildInfoLabelTable() {
        ILabel bottomTitleLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#707070"), I18NKeys.REACHED_LOCATION.getKey());
        locationNumberLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#F3E6DD"));
        locationNameLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#493F3D"));

        Table table = new Table();

        // Only expandY is set here, unlike the level box, so spare height is shared among the rows
        // while the cells take no extra width.
        table.defaults().expandY().left();
        table.add(bottomTitleLabel);
        table.row();

        table.add(locationNumberLabel);
        table.row();

        table.add(locationNameLabel);
        return table;
    }

    @Override
    public void setData(ReachedLocationChatModel data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);

        // setup location
        String locationName = data.getActivityData().getLocationName();
        // The location is looked up by name in the map, then found again in the ordered array to
        // get its position.
        LocationData locationData = GameData.get().getLocationMap().get(locationName);
        // With identity false, indexOf compares by equals(). The result is the zero-based position
        // used for the displayed number.
        int locationOrdinal = GameData.get().getLocationArray().indexOf(locationData, false);

        // A shared builder, so its length is reset before appending. The label reads as the index
        // plus one, then "-1". A location at index 2 shows "3-1".
        CharArray builder = MiscUtils.builderNTA;
        builder.setLength(0);
        builder.append(locationOrdinal + 1).append("-").append("1");
        locationNumberLabel.setText(builder);
        locationNameLabel.setText(locationData.getTitle());

        // Gift visibility is set from messageData. The base refreshData sets it from the model's
        // gift id.
        if (messageData.isGift()) {
            giftWidget.setGiftId(messageData.getGiftId());
            giftWidget.setVisible(true);
        } else {
            giftWidget.setVisible(false);
        }

        Localization localization = API.get(Localization.class);
        ActivityRankInfo activityRankInfo = data.getActivityRankInfo();
        // Any place of 0 or less collapses the row by removing its actor and zeroing its height. A
        // positive place restores both, since this reused box may have collapsed the row for an
        // earlier message.
        if (activityRankInfo.getPlace() > 0) {
            descriptorCell.setActor(descriptorWidget);
            descriptorCell.height(108f);

            CharSequence ordinalPlace = localization.format("ORDINAL", activityRankInfo.getPlace());
            String realmName = API.get(SaveData.class).getCurrentGameAccount().getRealmId();
            // The title passes through getTranslatedKey and is turned into a String before it
            // becomes the third format argument, after the ordinal and the realm id.
            CharSequence translatedLocationName = localization.getTranslatedKey(locationData.getTitle()).toString();
            descriptorWidget.setText(localization.format(I18NKeys.ACTIVITY_REACHED_LOCATION.getKey(), ordinalPlace, realmName, translatedLocationName));
        } else {
            descriptorCell.setActor(null);
            descriptorCell.height(0f);
        }
    }
}
