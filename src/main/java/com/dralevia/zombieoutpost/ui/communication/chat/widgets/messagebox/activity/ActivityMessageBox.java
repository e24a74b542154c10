/*
 * Activity messages in the chat are drawn as one rounded bubble, and this abstract base builds the
 * parts every variant shares. The constructor styles the bubble and puts the wrapping info label
 * into userNameInfoWrapper. It then lets the subclass place content through build and adds the
 * gift container last, so the gift area sits after the subclass content in the bubble's row.
 * refreshData updates the sender lookup and then shows or hides the gift widget for the bound
 * message. The gift widget's listener sends both dialog and claim requests to the ChatManager's
 * gift manager, which it fetches through API.get at click time.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.GiftWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.AMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.GiftWidgetListener;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

/** Base class for most activity messages in the chat
 *  This class offers all the needed features for showing activity messages
 *  to the user in the chat */
public abstract class ActivityMessageBox <T extends ActivityMessageDataModel> extends AMessageBox<T> {

    public GiftWidget getActivityGiftWidget() {
        return activityGiftWidget;
    }

    public Cell<ILabel> getActivityInfoLabelCell() {
        return activityInfoLabelCell;
    }

    public BorderedTable getBubble () {
        return bubble;
    }

    /**
     * Holds the cell made by buildTextSegment, so subclasses and callers can change how the info
     * label is laid out; it is null until buildTextSegment runs in the constructor.
     */
    protected Cell<ILabel> activityInfoLabelCell;

    protected final GiftWidget activityGiftWidget;

    /**
     * Empty table that holds the gift widget only while the bound message is a gift; it is emptied
     * otherwise, so the bubble keeps the same cell layout either way.
     */
    protected final Table giftWidgetContainer;

    protected final ILabel sentDateLabel;
    protected final ILabel activityInfoLabel;

    /**
     * The outer visual box; subclasses fill it in build, and the base then appends
     * giftWidgetContainer.
     */
    protected final BorderedTable bubble;

    /**
     * Text column that subclasses place in their bubble layout; it already holds the info label by
     * the time build is called.
     */
    protected final Table userNameInfoWrapper;

    /**
     * Pressed scale 1 on both this box and the bubble means pressing a message does not scale it.
     */
    public ActivityMessageBox() {
        setPressedScale(1f);

        activityGiftWidget = new GiftWidget(new GiftWidgetListener() {
            @Override
            public void showGiftClaimDialog(String giftId) {
                ChatManager chatManager = API.get(ChatManager.class);
                chatManager.getChatGiftManager().showGiftClaimDialog(giftId);
            }

            @Override
            public void claimGift(String giftId, Actor sourceActor) {
                // The source actor is stored before claimGift is called, so the gift manager
                // already has it while the claim runs.
                ChatManager chatManager = API.get(ChatManager.class);
                chatManager.getChatGiftManager().setClaimSourceActor(sourceActor);
                chatManager.getChatGiftManager().claimGift(giftId);
            }
        });

        giftWidgetContainer = new Table();



        sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#707070"));

        activityInfoLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#707070"));

        // Wrapping with top-left alignment lets long activity sentences break over several lines
        // inside the growX cell.
        activityInfoLabel.setWrap(true);
        activityInfoLabel.setAlignment(Align.topLeft);


        bubble = new BorderedTable();
        bubble.setPressedScale(1f);
        bubble.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dbc4b4")));
        bubble.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#b9a190")));
        // Right padding is 0, so subclasses add their own right padding on the date label.
        bubble.pad(20,20,20,0);

        userNameInfoWrapper = new Table();

        // Must run before build, because subclasses add userNameInfoWrapper to the bubble and
        // expect the info label already inside it.
        buildTextSegment(userNameInfoWrapper);

        sentDateLabel.setAlignment(Align.bottomRight);

        // Subclass layout hook; it runs inside this constructor, so subclass fields must be
        // created in build itself, not by field initializers.
        build(bubble);

        // Added after build, so the gift widget takes the last cell of the subclass row.
        bubble.add(giftWidgetContainer);

        add(bubble).grow();

    }

    /**
     * Subclasses may override this to put other or extra text into the wrapper, but
     * activityInfoLabelCell should still be assigned.
     */
    protected void buildTextSegment(Table textTable) {
        textTable.top();
        activityInfoLabelCell = textTable.add(activityInfoLabel).growX();
    }

    @Override
    public void refreshData () {
        // The base refresh runs first, then sender info, then the gift state.
        super.refreshData();
        updateUserData();
        updateGiftData();
    }

    /**
     * Message data decides gift state each refresh, so a reused box that switches from a gift to a
     * non-gift message loses its widget.
     */
    private void updateGiftData() {
        if (messageData.isGift()) {
            activityGiftWidget.setGiftId(messageData.getGiftId());
            showGiftWidget();
        } else {
            hideGiftWidget();
        }
    }
    public void updateUserData() {
        // Reads the sender uid and looks up its cache entry through ChatManager.
        String uid = messageData.getSender().getUid();
        API.get(ChatManager.class).getUserCacheInfo(uid).getUserInfoModel();
    }

    private void showGiftWidget() {
        // Clearing first keeps the widget from being added twice when refresh runs again for a
        // gift message.
        giftWidgetContainer.clearChildren();
        giftWidgetContainer.add(activityGiftWidget).grow();
    }

    private void hideGiftWidget() {
        giftWidgetContainer.clearChildren();
    }


    @Override
    public void refreshDateLabel() {
        // Returns early when no message is bound yet, leaving the label text unchanged.
        if (messageData == null) {
            return;
        }
        long timestamp = messageData.getTimestamp();

        // timeAgo turns the message timestamp into relative text, which replaces the label content
        // on each call.
        CharSequence text = TimeFormatter.timeAgo(timestamp);

        sentDateLabel.setText(text);
    }

    /**
     * Receives the same object as the bubble field, already styled and padded.
     */
    protected abstract void build (final BorderedTable bubble);

    /**
     * Replaces the info label text directly; subclasses that call format after setText work on the
     * text set here.
     */
    protected void setActivityText (final CharSequence text) {
        activityInfoLabel.setText(text);
    }
}
