/*
 * Turns the blueprint info dialog into a crafting dialog for a saved blueprint item. setData
 * resets the shared createData, looks up the matching BlueprintData, fills the inherited widgets,
 * and enables Create only when the number of collected items equals the number needed. Create
 * copies the collected items into createData, asks TradeGearManager to create the item, passes the
 * result inputs to BlueprintCreationScreen and hides. While items are still missing,
 * getExtraContent offers a chest inline offer. Hiding clears the required-items inventory.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.data.gears.actiondata.CreateFromBlueprintData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.screens.BlueprintCreationScreen;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ChestInlineOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;

public class CreatePeacefulGearDialog extends BlueprintInfoDialog {

    private ChestInlineOfferWidget chestInlineOfferWidget;

    private TextOffsetButton createButton;

    /**
     * One request object is reused for every opening; setData resets it and stores the blueprint,
     * and the Create click adds the used items.
     */
    private final CreateFromBlueprintData createData = new CreateFromBlueprintData();

    @Override
    protected void constructContent(Table content) {

        super.constructContent(content);

        // The widget is built once with the "legendary" argument and is only returned by
        // getExtraContent when items are missing.
        chestInlineOfferWidget = new ChestInlineOfferWidget("legendary");

        createButton = constructCreateButton();

        content.row();
        content.add(createButton).height(200).minWidth(530);
    }

    private TextOffsetButton constructCreateButton() {
        TextOffsetButton createButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30,
                GameFont.BOLD_36, I18NKeys.CREATE_CAPS.getKey());

        createButton.setTextColorAsBackground();
        createButton.setOnClick(() -> {
            BlueprintCreationScreen screen = CustomScreenManager.get(BlueprintCreationScreen.class);
            CustomScreenManager.show(BlueprintCreationScreen.class);
            Array<ItemSaveData> collectedItems = requiredItemsWidget.getCollectedItems();
            // The items are added to createData before createItemFromBlueprint runs, so the
            // request carries the items used.
            collectedItems.forEach(itemSaveData -> createData.getItemsUsed().add(itemSaveData));
            // trigger the creation
            API.get(TradeGearManager.class).createItemFromBlueprint(createData);

            // The screen receives the gear item the blueprint makes and the same collected-items
            // array that was added to the request.
            screen.setData(createData.getBlueprint().getPeacefulGearItemData(), collectedItems);
            hide();
        });
        return createButton;
    }

    public void setData(ItemSaveData itemSaveData) {
        // Reset comes before setting the blueprint, so a reused createData starts fresh for each
        // blueprint shown.
        createData.reset();
        createData.setBlueprint(itemSaveData);
        BlueprintData blueprintData = GameData.get().getPeacefulGearGameData().getBlueprintMap().get(itemSaveData.getIdentifier());
        super.setData(blueprintData);

        int size = requiredItemsWidget.getCollectedItems().size;
        // The button is enabled only on an exact count match; for example, 2 of 3 needed items
        // collected leaves Create disabled.
        if (size == blueprintData.getNeededItems().size) {
            createButton.enable();
        } else {
            createButton.disable();
        }
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_CREATE_GEAR.getKey() ;
    }

    @Override
    public void hide() {
        super.hide();
        requiredItemsWidget.clearInventory();
    }

    @Override
    protected ExtraContentWidget getExtraContent() {
        ItemSaveData blueprint = createData.getBlueprint();
        // Before any setData there is no blueprint, so no extra content is offered.
        if (blueprint == null) {
            return null;
        }
        GameData gameData = GameData.get();
        String blueprintIdentifier = blueprint.getIdentifier();
        BlueprintData blueprintData = gameData.getPeacefulGearGameData().getBlueprintMap().get(blueprintIdentifier);

        int size = requiredItemsWidget.getCollectedItems().size;
        // The same count check as setData: with all needed items collected the offer is hidden,
        // and with 2 of 3 it is shown.
        if (size == blueprintData.getNeededItems().size) {
            return null;
        }

        return chestInlineOfferWidget;
    }
}
