/*
 * Previews what a gear item breaks down into and, when confirmed, passes the breakdown to
 * TradeGearManager. SHOW first asks the manager whether the item's rarity can be broken down and
 * quietly does nothing if it cannot. Otherwise it fills the dialog's GearBreakDownData from the
 * item, shows the item, and rebuilds one token widget for each rarity with a positive refund
 * before opening the dialog. The level-down button later hands that same GearBreakDownData object
 * to the manager, so the refund shown and the breakdown performed come from one object.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.PeacefulGearGameData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.gears.actiondata.GearBreakDownData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.TradeGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.TokenInventoryContainer;

public class GearBreakDownDialog extends ADialog {

    private TradeGearContainer gearContainer;

    /**
     * Holds token widgets taken from Pooling.WIDGET_POOL; refreshRefundWidgets clears them and
     * obtains new ones on every refresh instead of updating them in place.
     */
    private WidgetsContainer<TokenInventoryContainer> refundTokenWidgets;


    /**
     * One instance lasts for the dialog's lifetime; setData overwrites it on each SHOW, and the
     * level-down button reads it.
     */
    private final GearBreakDownData breakDownData;

    public GearBreakDownDialog() {
        breakDownData = new GearBreakDownData();

        initDialogBorder();
    }

    @Override
    protected void constructContent(Table contentTable) {
        gearContainer = new TradeGearContainer();
        Image arrow = new Image(Resources.getDrawable("ui-gear-arrow-icon"), Scaling.fit);
        arrow.setSize(143f, 132f);
        // The origin is set after setSize because Align.center is worked out from the current
        // size, so the rotation below pivots on the real centre of the 143 by 132 icon.
        arrow.setOrigin(Align.center);
        arrow.setRotation(-90);

        ILabel downgradingInfo = Labels.make(GameFont.BOLD_28, Color.valueOf("#8e8986"), I18NKeys.DOWNGRADING_INFO.getKey());
        downgradingInfo.setWrap(true);
        downgradingInfo.setAlignment(Align.center);

        TextOffsetButton levelDownButton = initLevelDownButton();

        Table refundSegment = constructRefundSegment();


        contentTable.pad(0,23, 58, 23);
        contentTable.add(gearContainer).size(300f);

        contentTable.row();
        contentTable.add(arrow).spaceTop(27f).size(143f, 132f);

        contentTable.row();
        contentTable.add(refundSegment).spaceTop(16f);

        contentTable.row();
        contentTable.add(downgradingInfo).spaceTop(48f).width(792f);

        contentTable.row();
        contentTable.add(levelDownButton).spaceTop(41).minWidth(626f);
    }


    private TextOffsetButton initLevelDownButton() {
        TextOffsetButton levelDownButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_28, I18NKeys.LEVEL_DOWN.getKey());
        levelDownButton.getLabel().setColor(Color.valueOf("#5e8b4a"));
        levelDownButton.setOnClick(() -> {
            // If no item has been set yet, the click is ignored and the dialog stays open.
            if (breakDownData.getBreakingDownItem() == null) return;

            TradeGearManager gearManager = API.get(TradeGearManager.class);
            // The breakdown is carried out before hide(), using the data that setData last stored.
            gearManager.breakDownItem(breakDownData);
            hide();
        });
        return levelDownButton;
    }

    private Table constructRefundSegment() {
        Table root = new Table();
        root.pad(19, 16, 29, 16).top();
        root.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));

        ILabel youWillGetLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#48403d"), I18NKeys.YOU_WILL_GET.getKey());
        youWillGetLabel.setAlignment(Align.top);

        refundTokenWidgets = WidgetsContainer.makeHorizontal();
        refundTokenWidgets.defaults().size(222f).space(29f);
        // Registers setEmpty as the reset the container applies to the widgets it frees.
        refundTokenWidgets.setWidgetReset(TokenInventoryContainer::setEmpty);

        root.add(youWillGetLabel).grow();
        root.row();
        root.add(refundTokenWidgets).grow().spaceTop(15f);

        return root;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DOWNGRADE_ITEM.getKey();
    }



    public static void SHOW(ItemSaveData itemSaveData) {
        // If the manager rejects the item's rarity, the dialog is neither filled nor opened.
        if (!API.get(TradeGearManager.class).canBreakDownRarity(itemSaveData.getRarity())) return;

        GearBreakDownDialog breakDownDialog = DialogManager.get(GearBreakDownDialog.class);
        breakDownDialog.setData(itemSaveData);
        DialogManager.show(GearBreakDownDialog.class);
    }

    private void setData(ItemSaveData itemSaveData) {
        // This has to run before refreshRefundWidgets, because refund amounts are read from
        // breakDownData and not from the item.
        breakDownData.setFrom(itemSaveData);

        PeacefulGearItemData gearData = itemSaveData.getPeacefulGearItemData();
        // Relies on gearContainer and refundTokenWidgets, which constructContent creates, so
        // content must be built before data is set.
        gearContainer.setData(itemSaveData);

        PeacefulGearSlot slot = gearData.getGearSlot();

        // The token items depend on the broken item's slot as well as on rarity, so the slot is
        // passed along.
        refreshRefundWidgets(breakDownData, slot);
    }

    private void refreshRefundWidgets(GearBreakDownData breakDownData, PeacefulGearSlot peacefulGearSlot) {
        PeacefulGearGameData gearGameData = GameData.get().getPeacefulGearGameData();
        // Clears the previous item's widgets first so they do not pile up across SHOW calls.
        refundTokenWidgets.freeChildren();
        // highest rarity first
        for (int i = PeacefulRarity.CACHE.length - 1; i >= 0; i--) {
            // Example: if CACHE has four entries and the refund map holds 5 for index 3 and 2 for
            // index 1, the widget for index 3 is added first with 5, then index 1 with 2; indexes
            // 0 and 2 fall back to 0 and are skipped.
            PeacefulRarity rarity = PeacefulRarity.CACHE[i];
            int amount = breakDownData.getReturnTokens().get(rarity, 0);
            if (amount <= 0) continue;

            PeacefulGearItemData tokenData = gearGameData.getItemDataForToken(rarity, peacefulGearSlot);
            TokenInventoryContainer tokenWidget = Pooling.WIDGET_POOL.obtain(TokenInventoryContainer.class);
            // A widget from the pool may still carry earlier data, so it is emptied before new
            // data and amount are set.
            tokenWidget.setEmpty();
            tokenWidget.setGameData(tokenData);
            tokenWidget.setAmount(amount);

            refundTokenWidgets.add(tokenWidget);
        }
    }
}
