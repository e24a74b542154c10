/*
 * Chat box for a passed-level activity. It shows a themed panel with a fixed caption, the
 * formatted level number and the level title, and below it an optional descriptor strip that
 * states the player's rank. construct() builds the widgets once and setData() refills them for
 * each message, so each branch in setData restores what the other branch changes. The base class's
 * gift widget is overlaid on the right of the panel.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activitynew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityRankInfo;
import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.LevelPassChatModel;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.ActivityDescriptorWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class LevelPassActivityBox extends AChatActivityMessageBox<LevelPassChatModel> {
    private ILabel levelNumberLabel;
    private ILabel levelNameLabel;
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

        // The negative top pad pulls the descriptor up under the panel's lower edge. toBack() then
        // draws it before the panel, so the overlapping strip sits behind it.
        descriptorCell = add(descriptorWidget).growX().padTop(-25f).height(108f);
        descriptorWidget.toBack();

        // The overlay table is added after the label table, so it is the panel's last child and
        // draws above the labels.
        ActivityWidgetUtils.addGiftWidget(tableInner, giftWidget, Align.right);
    }

    private void buildInner(Table containerTable) {
        Table infoLabels = buildInfoLabelTable();

        ActivityWidgetUtils.regularPad(containerTable);
        containerTable.left();
        containerTable.add(infoLabels).spaceLeft(27f).growY();
    }

    private Table buildInfoLabelTable() {
        ILabel bottomTitleLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#707070"), I18NKeys.PASSED_LEVEL.getKey());
        levelNumberLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#F3E6DD"));
        levelNameLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#493F3D"));

        Table table = new Table();

        // expand() on every cell spreads the three rows over the panel's height and width, with
        // each label left aligned.
        table.defaults().expand().left();
        table.add(bottomTitleLabel);
        table.row();

        table.add(levelNumberLabel);
        table.row();

        table.add(levelNameLabel);
        return table;
    }

    @Override
    public void setData(LevelPassChatModel data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);

        // setup level
        int globalLevel = data.getActivityData().getPassedGlobalLevel();
        CharSequence formattedLevelNumber = GameData.get().getFormattedLevelNumber(globalLevel);
        levelNumberLabel.setText(formattedLevelNumber);

        String levelTitleFormatted = GameData.get().getLevelTitleFromGlobalLevel(globalLevel);
        levelNameLabel.setText(levelTitleFormatted);

        // Here visibility follows messageData.isGift(), while the base refreshData decides it from
        // the model's gift id.
        if (messageData.isGift()) {
            giftWidget.setGiftId(messageData.getGiftId());
            giftWidget.setVisible(true);
        } else {
            giftWidget.setVisible(false);
        }

        Localization localization = API.get(Localization.class);
        ActivityRankInfo activityRankInfo = data.getActivityRankInfo();
        // A place of 0 or less means no rank. The cell's actor is then removed and its height set
        // to 0, so the row collapses. The positive branch puts the widget and the 108 height back,
        // because an earlier message may have collapsed the row of this reused box.
        if (activityRankInfo.getPlace() > 0) {
            descriptorCell.setActor(descriptorWidget);
            descriptorCell.height(108f);

            CharSequence ordinalPlace = localization.format("ORDINAL", activityRankInfo.getPlace());
            // The account's realm id is what fills the realm slot of the text.
            String realmName = API.get(SaveData.class).getCurrentGameAccount().getRealmId();
            // The third format argument is the formatted level number, the same value shown in
            // levelNumberLabel, not the level title.
            String levelTitle = GameData.get().getFormattedLevelNumber(globalLevel);
            descriptorWidget.setText(localization.format(I18NKeys.ACTIVITY_PASSED_LEVEL.getKey(), ordinalPlace, realmName, levelTitle));
        } else {
            descriptorCell.setActor(null);
            descriptorCell.height(0f);
        }
    }
}
