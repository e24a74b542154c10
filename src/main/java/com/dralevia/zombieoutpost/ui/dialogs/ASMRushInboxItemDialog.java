/*
 * Shows one inbox message in the "dlg-inbox-item-asm-rush" UIX scene. The title and short
 * description go through BackendTranslationParser. Rank, stage and two reward rows are read from
 * the message's JSON metadata. The nested presenter fills the views by their IDs. show first marks
 * the message read, both with the inbox client and on the cached model. It then publishes the
 * model on the MVPBus and only after that opens the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.dralevia.zombieoutpost.ui.uix.MVPUIXDialog;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.engine.sceneuix.elements.UIXStack;
import com.dralevia.zombieoutpost.data.inbox.ASMInboxItemMetadata;
import com.dralevia.zombieoutpost.rush.RushTranslationsArgumentContextProvider;
import com.dralevia.zombieoutpost.ui.uix.components.UIXRewardsRow;
import com.dralevia.zombieoutpost.utils.BackendTranslationParser;

public class ASMRushInboxItemDialog extends MVPUIXDialog<InboxItemDataModel, InboxDialog.AItemPresenter>{

    @Override
    protected InboxDialog.AItemPresenter createPresenter() {
        return new ItemPresenter();
    }

    @Override
    protected String getSceneUID() {
        return "dlg-inbox-item-asm-rush";
    }

    @Override
    protected void setTitleFromModel(InboxItemDataModel dataModel) {
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);
        // A wrapped label needs a fixed cell width to break lines; the 100 px right pad narrows
        // the usable title area further.
        titleLabelCell.width(900f).padRight(100f);
        setTitle(BackendTranslationParser.parse(dataModel.getTitle(), RushTranslationsArgumentContextProvider.TITLE));
    }

    @Override
    public void show() {
        // Only unread messages trigger the inbox client call, so reopening a read message sends no
        // request.
        if (!cachedModel.isRead()) {
            API.get(InboxClient.class).setMessageRead(cachedModel.getId(), (inboxItemDataModel, success) -> {
                // On failure the model passed to the callback is returned to the libGDX pool; on
                // success it is left untouched here.
                if (!success) {
                    Pools.free(inboxItemDataModel);
                }
            });
        }

        // The local model is marked read right away, without waiting for the server reply and
        // whatever its outcome, then reported on the bus.
        cachedModel.setRead(true);
        API.get(MVPBus.class).report(cachedModel);

        // Opened last, so the dialog shows a model that is already flagged as read.
        super.show();
    }

    public static class ItemPresenter extends InboxDialog.AItemPresenter {

        /**
         * One metadata object per presenter, reused: each apply overwrites it through load instead
         * of allocating a new one.
         */
        protected ASMInboxItemMetadata asmInboxItemMetadata = new ASMInboxItemMetadata();

        @Override
        public void apply(InboxItemDataModel dataModel) {
            // The base presenter's apply runs first, before the rank, stage and reward views
            // specific to this scene are filled.
            super.apply(dataModel);

            UIXLabel inboxMessageRank = findView("inboxMessageRank", UIXLabel.class);
            UIXLabel inboxMessageStage = findView("inboxMessageStage", UIXLabel.class);


            UIXRewardsRow leaderboardRewardsRow = findView("leaderboardRewardContainer", UIXRewardsRow.class);
            UIXRewardsRow stagesRewardsRow = findView("stageRewardContainer", UIXRewardsRow.class);
            UIXStack stageWidgetContainer = findView("stageMainContainer", UIXStack.class);

            // The short description is parsed with the same TITLE argument context that
            // setTitleFromModel uses for the title.
            String description = BackendTranslationParser.parse(dataModel.getShortDescription(), RushTranslationsArgumentContextProvider.TITLE);
            UIXLabel descriptionLabel = findView("descriptionLbl", UIXLabel.class);
            descriptionLabel.setText(description);

            JsonValue metadata = dataModel.getMetadataJson();
            asmInboxItemMetadata.load(metadata);


            inboxMessageRank.format(asmInboxItemMetadata.getRank());
            inboxMessageStage.format(asmInboxItemMetadata.getStage());

            leaderboardRewardsRow.initFromPayload(asmInboxItemMetadata.getLeaderboardRewards());
            stagesRewardsRow.initFromPayload(asmInboxItemMetadata.getStageRewards());

            // The stage block is hidden when the stage reward list is empty (size 0) and shown for
            // one or more rewards; the leaderboard row has no such check.
            stageWidgetContainer.setVisible(asmInboxItemMetadata.getStageRewards().getRewards().size != 0);
        }
    }
}
