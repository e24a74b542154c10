/*
 * Shows a peaceful gear drop in the chat. The item name in the message is looked up in GameData's
 * item map. The result fills a clickable gear container and supplies the rarity that goes into the
 * localized sentence. Clicking the container opens the gear info dialog for the same item.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityPeacefulGearMessageDataModel;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.gears.TradeGearInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.containers.TradeGearContainer;

public class ActivityPeacefulGearMessageBox extends ActivityMessageBox<ActivityPeacefulGearMessageDataModel> {

    /**
     * Created in build, which the base constructor calls, so it exists before any setData call.
     */
    private TradeGearContainer peacefulGearContainer;

    @Override
    protected void build(BorderedTable bubble) {
        peacefulGearContainer = new TradeGearContainer();
        // The key text is set once here during construction; setData only applies format to it.
        activityInfoLabel.setText(I18NKeys.DROP_PEACEFUL_GEAR.getKey());

        // Gear tile is fixed at 180 units, then the text column fills the rest with 20 units of
        // gap.
        bubble.add(peacefulGearContainer).size(180);
        bubble.add(userNameInfoWrapper).grow().spaceLeft(20f);

        bubble.add(sentDateLabel).expandY().bottom().width(150).padRight(25);

        // Reads the currently bound model at click time, so a reused box opens the dialog for its
        // latest message; it does nothing when no model is bound or the item name is not in the
        // item map.
        peacefulGearContainer.setOnClick(()->{
            if (model == null) return;
            String itemName = model.getItemName();
            PeacefulGearItemData peacefulGearItemData = GameData.get().getItemMap().get(itemName);
            if (peacefulGearItemData == null) return;
            DialogManager.show(TradeGearInfoDialog.class).setData(peacefulGearItemData);
        });
    }

    @Override
    public void setData(ActivityPeacefulGearMessageDataModel messageData, ChatClient.MessageData data) {
        super.setData(messageData, data);
        // The same item-map lookup as the click handler, keyed by the message's item name.
        String itemName = messageData.getItemName();
        PeacefulGearItemData gearItemData = GameData.get().getItemMap().get(itemName);
        peacefulGearContainer.setGameData(gearItemData);

        // Chain: item data, then its rarity, then that rarity's title key, then the translated
        // text, which is passed to format.
        String title = gearItemData.getRarity().getTitle();
        Localization localization = API.get(Localization.class);
        CharSequence translation = localization.getTranslatedKey(title);
        activityInfoLabel.format(translation);
    }

}
