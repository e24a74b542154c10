/*
 * Renders a chat activity entry that announces a blueprint drop, laid out as one row: a blueprint
 * container, the sender info wrapper and the sent date. setData passes the model to the parent,
 * then looks the item name up in the game item map to fill the container and to build the
 * localized drop text from the item's translated rarity title. Clicking the container looks the
 * same name up in the blueprint map and opens the blueprint info dialog for it.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityBlueprintDropMessageDataModel;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.gears.BlueprintInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.containers.BlueprintContainer;

public class ActivityBlueprintDropMessageBox extends ActivityMessageBox<ActivityBlueprintDropMessageDataModel> {
    private BlueprintContainer blueprintContainer;

    @Override
    protected void build(BorderedTable table) {
        // The field is assigned inline here, and setBlueprintItemData dereferences it, so build
        // must have run before any setData call.
        table.add(blueprintContainer = new BlueprintContainer()).size(180);
        table.add(userNameInfoWrapper).grow().spaceLeft(20);
        table.add(sentDateLabel).expandY().bottom().padRight(25f).width(150f);
        blueprintContainer.setOnClick(() -> {
            // A click can arrive before any data was set; with no model nothing opens.
            if(model == null) return;
            String itemName = model.getItemName();
            BlueprintData blueprintData = GameData.get().getPeacefulGearGameData().getBlueprintMap().get(itemName);
            // If the name has no entry in the blueprint map, the click is ignored and no dialog
            // opens.
            if(blueprintData == null) return;
            DialogManager.show(BlueprintInfoDialog.class).setData(blueprintData);
        });
    }

    @Override
    public void setData(ActivityBlueprintDropMessageDataModel data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);
        // The item name from the model keys both the item map used here and the blueprint map used
        // by the click handler.
        setBlueprintItemData(data.getItemName());
    }

    private void setBlueprintItemData(String gearDataName) {
        PeacefulGearItemData peacefulGearItemData = GameData.get().getItemMap().get(gearDataName);

        blueprintContainer.setGameData(peacefulGearItemData);
        Localization localization = API.get(Localization.class);
        // The rarity title is a localization key: it is translated first and then passed as the
        // only argument of the DROPPED_RARITY_BLUEPRINT format.
        CharSequence title = localization.getTranslatedKey(peacefulGearItemData.getRarity().getTitle());
        setActivityText(localization.format(I18NKeys.DROPPED_RARITY_BLUEPRINT.getKey(), title));
    }
}
