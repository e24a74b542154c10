/*
 * Binds one inbox message to its list-item table: title, short description, send time, reward
 * image, a dark layer and a notification marker, all looked up by name in the view. Each apply
 * rewires the item's touch handling. A press shrinks the item slightly, and a click opens the
 * custom news dialog with the presenter's cached data.
 */
package com.dralevia.zombieoutpost.ui.presenters.inbox;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.sceneuix.AUIXPresenter;
import com.dralevia.engine.sceneuix.elements.UIXImage;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.logic.notification.providers.burger.InboxNotificationProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.news.CustomNewsDialog;
import com.dralevia.zombieoutpost.ui.uix.components.UIXNotificationWidget;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public class DefaultInboxItemPresenter extends AUIXPresenter<Table, InboxItemDataModel> {


    /**
     * One instance is shared by every apply on this presenter; apply clears the view's listeners
     * before adding it, so it is never attached twice.
     */
    private final ClickListener clickListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);

            CustomNewsDialog customNewsDialog = DialogManager.get(CustomNewsDialog.class);
            customNewsDialog.setData(dataCache);
            DialogManager.show(customNewsDialog);
        }

        // Scaling a table only shows while transform is on, so transform is enabled here and
        // switched off again in touchUp along with the scale reset.
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            Table itemView = view();
            itemView.setTransform(true);
            itemView.setOrigin(Align.center);
            itemView.setScale(0.98f);

            return super.touchDown(event, x, y, pointer, button);
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            Table itemView = view();

            itemView.setTransform(false);
            itemView.setScale(1f);

        }
    };

    @Override
    public void apply(InboxItemDataModel in) {
        // When delegate reports true, none of the binding below runs.
        if(delegate(in)) return;

        super.apply(in);

        UIXLabel titleLbl = findView("titleLbl", UIXLabel.class);
        UIXLabel descriptionLbl = findView("shortDescription", UIXLabel.class);

        boolean read = in.isRead();
        boolean claimed = in.isClaimed();

        setRewards(in.getPayload());

        UIXTable blackLayer = findView("blackLayer", UIXTable.class);
        UIXNotificationWidget uixNotificationWidget = findView("notification", UIXNotificationWidget.class);

        UIXLabel timeLbl = findView("timeLbl", UIXLabel.class);

        // Left unchanged when the label is missing or the send time is not positive.
        if (timeLbl != null && in.getSendTime() > 0) {
            timeLbl.setText(TimeFormatter.timeAgo(in.getSendTime()));
        }

        // Only a message that is both read and claimed is dimmed and loses its marker; a message
        // that is read but unclaimed still shows the marker.
        if (read && claimed) {
            blackLayer.setVisible(true);
            uixNotificationWidget.setVisible(false);
        } else {
            blackLayer.setVisible(false);
            uixNotificationWidget.setVisible(true);
        }

        // A null description leaves whatever text the label already had.
        if(in.getShortDescription()  != null) {
            descriptionLbl.setText(in.getShortDescription());
        }

        if (titleLbl != null) {
            titleLbl.setText(in.getTitle());
        }

        Table itemView = view();
        // Clearing first also drops any other listeners that were on the view.
        itemView.clearListeners();
        itemView.addListener(clickListener);
        itemView.setTouchable(Touchable.enabled);

        // Runs on every apply, so once for each item bound.
        InboxNotificationProvider.resetCountFromInboxDialog();


    }

    /**
     * Shows the reward image only when the payload's reward list is non-empty; subclasses can
     * override this to fill in the rewards.
     */
    protected void setRewards (RewardPayload payload) {
        UIXImage rewardImage = findView("rewardImage", UIXImage.class);
        rewardImage.setVisible(payload.getRewards().notEmpty());
    }
}
