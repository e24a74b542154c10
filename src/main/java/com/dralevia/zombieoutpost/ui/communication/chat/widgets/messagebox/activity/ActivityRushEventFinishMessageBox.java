/*
 * Shows how a player finished a rush event. Its custom layout has a place badge on the left, the
 * text column in the middle and a rush icon above the date on the right. setData takes the rank
 * and uses it three times: to fill the sentence, to build the name of the place image and to
 * choose badge colours for the top three places.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityFinishedRushMessageDataModel;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class ActivityRushEventFinishMessageBox extends ActivityMessageBox<ActivityFinishedRushMessageDataModel> {

    /**
     * Place badge image and its bordered frame; both are created in build and restyled per rank in
     * setFromRank.
     */
    private Image placeImage;
    private BorderedTable placeTable;

    @Override
    protected void build(BorderedTable bubble) {
        placeImage = new Image();
        placeImage.setScaling(Scaling.fit);

        placeTable = new BorderedTable();
        placeTable.add(placeImage).size(150);

        // Fixed rush icon; its drawable never changes after construction.
        Image icon = new Image(Resources.getDrawable("ui-rush-icon-main"), Scaling.fit);

        // Stacks the rush icon over the date label with 8 units of spacing; minWidth 150 keeps the
        // date column from shrinking.
        Table infoTable = new Table();
        infoTable.defaults().space(8);
        infoTable.add(icon).size(145);
        infoTable.row();
        infoTable.add(sentDateLabel).minWidth(150);

        // Set once during construction; setFromRank later only formats it with the rank.
        activityInfoLabel.setText(I18NKeys.FINISH_RUSH_EVENT.getKey());

        bubble.add(placeTable).size(180);
        bubble.add(userNameInfoWrapper).spaceLeft(20f).growX();
        // expandX with right pushes the info column to the bubble's right edge, and growY lets it
        // fill the bubble's height.
        bubble.add(infoTable).expandX().growY().right().spaceLeft(10);
    }

    @Override
    public void setData(ActivityFinishedRushMessageDataModel messageData, ChatClient.MessageData data) {
        super.setData(messageData, data);
        int rank = messageData.getRank();
        setFromRank(rank);
    }

    /**
     * The rank is used for the text, the image name and the colours, in that order.
     */
    private void setFromRank(int rank) {
        activityInfoLabel.format(rank);

        // The drawable name embeds the rank, so rank 2 looks up "ui-arena-2-icon".
        Drawable drawable = Resources.getDrawable("ui-arena-" + rank + "-icon");
        placeImage.setDrawable(drawable);

        // Only ranks 1, 2 and 3 get their own background and border pairs; for any other rank no
        // branch runs, and placeTable keeps the background and border it already had.
        if (rank == 1) {
            placeTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#d7902b")));
            placeTable.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#9a6629")));
        } else if (rank == 2) {
            placeTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#87A3B7")));
            placeTable.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#4B667B")));
        } else if (rank == 3) {
            placeTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#B87E66")));
            placeTable.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#935D47")));
        }
    }

}
