/*
 * Dialog for a single inbox message, built from the scene dlg-inbox-item. Showing an unread
 * message asks the inbox client to mark it read. On a successful reply, the cached model is
 * flagged read, also flagged claimed when it has no rewards, and reported to the MVP bus so
 * subscribers refresh. ItemPresenter fills the description and the reward row. It keeps the reward
 * and claim sections in the scene only for messages that have rewards.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.dralevia.zombieoutpost.ui.uix.MVPUIXDialog;
import com.dralevia.engine.api.API;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.ui.uix.components.UIXRewardsRow;

public class InboxItemDialog extends MVPUIXDialog<InboxItemDataModel, InboxDialog.AItemPresenter> {

    @Override
    protected InboxDialog.AItemPresenter createPresenter() {
        return new ItemPresenter();
    }

    @Override
    protected String getSceneUID() {
        return "dlg-inbox-item";
    }

    @Override
    protected void setTitleFromModel(InboxItemDataModel cachedModel) {
        // Ellipsis needs a bounded width, so the title cell is fixed at 700 to cut long titles to
        // one line.
        titleLabel.setEllipsis(true);
        titleLabelCell.width(700f);
        setTitle(cachedModel.getTitle());
    }

    @Override
    public void show() {
        // super.show runs at once, and the read flag changes only later in the callback. An error
        // leaves the model unread, so the next show asks again.
        if (!cachedModel.isRead()) {
            InboxClient inboxClient = API.get(InboxClient.class);
            inboxClient.setMessageRead(cachedModel.getId(), (model, error) -> {
                if (error) {
                    return;
                }

                cachedModel.setRead(true);

                // messages without rewards count as claimed once read
                if (!cachedModel.hasRewards()) {
                    cachedModel.setClaimed(true);
                }
                API.get(MVPBus.class).report(cachedModel);
            });
        }

        super.show();
    }

    public static class ItemPresenter extends InboxDialog.AItemPresenter {

        public ItemPresenter() {
        }

        @Override
        public void apply(InboxItemDataModel cacheModel) {
            super.apply(cacheModel);

            UIXLabel descriptionLbl = findView("descriptionLbl", UIXLabel.class);
            UIXRewardsRow rewardContainer = findView("rewardContainer", UIXRewardsRow.class);

            descriptionLbl.setText(cacheModel.getShortDescription());
            rewardContainer.initFromPayload(cacheModel.getPayload());

            // toggle parts of scene
            boolean hasRewards = cacheModel.hasRewards();

            UIXTable contentRewards = findView("rewardsContent", UIXTable.class);
            UIXTable contentClaim = findView("claimContent", UIXTable.class);

            UIXTable contentRewardWrapper = findView("rewardsContentWrapper", UIXTable.class);
            UIXTable contentClaimWrapper = findView("claimContentWrapper", UIXTable.class);

            // Both wrappers are emptied first, so a model applied after one with rewards does not
            // keep the old sections. The content tables are added back only when hasRewards is
            // true.
            contentRewardWrapper.clearChildren();
            contentClaimWrapper.clearChildren();

            if (!hasRewards) {
                return;
            }

            contentClaimWrapper.add(contentClaim).growX();
            contentRewardWrapper.add(contentRewards).growX();
        }
    }
}
