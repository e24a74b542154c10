/*
 * Presents a rush inbox entry that carries leaderboard rewards. After the default row setup, it
 * sets a backend-translated title and loads the entry's metadata JSON into a reused metadata
 * object. It then shows that metadata's leaderboard rewards, and opening the entry uses
 * ASMRushInboxItemDialog.
 */
package com.dralevia.zombieoutpost.ui.presenters.inbox;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.zombieoutpost.data.inbox.ASMInboxItemMetadata;
import com.dralevia.zombieoutpost.rush.RushTranslationsArgumentContextProvider;
import com.dralevia.zombieoutpost.ui.dialogs.ASMRushInboxItemDialog;
import com.dralevia.zombieoutpost.ui.dialogs.InboxDialog;
import com.dralevia.zombieoutpost.ui.dialogs.MVPUIXDialog;
import com.dralevia.zombieoutpost.utils.BackendTranslationParser;

public class ASMRushInboxItemPresenter extends DefaultInboxItemPresenter {

    private final ASMInboxItemMetadata metadata = new ASMInboxItemMetadata();

    /**
     * The open present icon is used for read rows and the closed present icon for unread rows.
     */
    public ASMRushInboxItemPresenter() {
        this.readDrawable = API.get(Resources.class).obtainDrawable("ui/icons/ui-inbox-present-open-icon");
        this.unreadDrawable = API.get(Resources.class).obtainDrawable("ui/icons/ui-inbox-present-icon");
    }

    @Override
    public void apply(InboxItemDataModel dataModel) {
        // When delegate handles the model, none of the row setup below runs.
        if (delegate(dataModel)) return;

        super.apply(dataModel);

        UIXLabel titleLbl = findView("titleLbl", UIXLabel.class);
        titleLbl.setText(BackendTranslationParser.parse(dataModel.getTitle(), RushTranslationsArgumentContextProvider.TITLE));

        JsonValue metaJson = dataModel.getMetadataJson();
        // The same metadata instance is reloaded on every apply, so the rewards shown come from
        // the model applied last.
        this.metadata.load(metaJson);

        setRewards(this.metadata.getLeaderboardRewards());
    }

    @Override
    protected Class<? extends MVPUIXDialog<InboxItemDataModel, InboxDialog.AItemPresenter>> getDialogClass() {
        return ASMRushInboxItemDialog.class;
    }
}
