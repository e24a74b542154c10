/*
 * Confirmation dialog for a locked gear item: it shows the item with a count and an explanatory
 * text, and its confirm button unlocks the item. The static SHOW methods get the dialog from
 * DialogManager, set the item, callback and amount, then show it. On confirm, the item is unlocked
 * before the dialog hides and the caller's callback runs.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.TradeGearInventoryContainer;

public class TradeGearLockedDialog extends AUniversalDialog {
    private TradeGearInventoryContainer gearContainer;
    private JuicyTextButton confirmButton;

    @Override
    protected void constructContent(Table content) {
        gearContainer = new TradeGearInventoryContainer();
        // Wrapped, centred explanatory text in a fixed brown-grey colour, limited to 600 wide
        // below.
        ILabel lockedInfo = Labels.make(GameFont.BOLD_28, Color.valueOf("#514543"), I18NKeys.ITEM_IS_LOCKED_INFO.getKey());
        lockedInfo.setWrap(true);
        lockedInfo.setAlignment(Align.center);

        confirmButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32, I18NKeys.CONFIRM.getKey());

        content.top().pad(40f, 210f, 55f, 210f);
        content.add(gearContainer).size(300f);
        content.row();
        content.add(lockedInfo).spaceTop(60f).width(600f);
        content.row();
        content.add(confirmButton).minWidth(530f).height(190f).spaceTop(30f);
    }

    public static void SHOW(ItemSaveData itemSaveData, Runnable onClick) {
        int count = itemSaveData.getCount();
        // Defaults the displayed amount to the item's own stack count.
        SHOW(itemSaveData, count, onClick);
    }

    public static void SHOW(ItemSaveData itemSaveData, int count, Runnable onClick) {
        TradeGearLockedDialog dialog = DialogManager.get(TradeGearLockedDialog.class);
        dialog.setData(itemSaveData, onClick);
        dialog.gearContainer.setAmount(count);

        DialogManager.show(TradeGearLockedDialog.class);
    }

    private void setData(ItemSaveData itemSaveData, Runnable onClick) {
        gearContainer.setData(itemSaveData);

        // The handler is replaced on each setData call, so only the latest item and callback are
        // used.
        confirmButton.setOnClick(() -> {
            TradeGearManager tradeGearManager = API.get(TradeGearManager.class);
            // The item is unlocked before the callback runs, so the callback sees it unlocked;
            // onClick must be non-null.
            tradeGearManager.setItemLocked(itemSaveData, false);

            hide();
            onClick.run();
        });
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.ITEM_IS_LOCKED.getKey();
    }
}
