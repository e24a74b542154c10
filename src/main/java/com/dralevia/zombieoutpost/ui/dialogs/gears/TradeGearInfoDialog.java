/*
 * Shows details of one trade gear item and serves as the base for the equip dialog.
 * constructContent builds the rarity label, item view, max-profit widget and stats widget. It
 * hands the item row to constructContainerSegment so subclasses can place extra widgets beside it.
 * The setData overloads fill those widgets either from a saved item or from static game data with
 * an amount. They then have ItemOriginInfoDialogAttachmentManager inject origin data keyed by the
 * item's name into the cell that constructLayout reserves below the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.ui.IItemOriginAttachmentDialogHandler;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.ItemOriginDialogAttachment;
import com.dralevia.zombieoutpost.ui.widgets.containers.TradeGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.gear.PeacefulGearMaxProfitWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.StatsInfoWidget;

public class TradeGearInfoDialog extends AUniversalDialog implements IItemOriginAttachmentDialogHandler {
    protected TradeGearContainer container;
    protected PeacefulGearMaxProfitWidget maxProfitWidget;
    protected StatsInfoWidget statsInfoWidget;
    protected ILabel rarityLabel;

    /**
     * Cell reserved under the content for the origin attachment widget; null until constructLayout
     * runs.
     */
    private Cell<ItemOriginDialogAttachment.Widget> itemOriginAttachmentReservedCell;

    public TradeGearInfoDialog() {
        super();
        makeTitleFancy();
    }

    @Override
    public Cell<ItemOriginDialogAttachment.Widget> getItemOriginAttachmentReservedCell() {
        return itemOriginAttachmentReservedCell;
    }

    @Override
    protected void constructContent(Table content) {
        rarityLabel = Labels.make(GameFont.BOLD_32);
        container = new TradeGearContainer();
        maxProfitWidget = new PeacefulGearMaxProfitWidget();
        statsInfoWidget = new StatsInfoWidget();

        Table containerWithMore = new Table();
        // The widgets above are created first so that overrides can already place this.container.
        constructContainerSegment(containerWithMore);

        // No top padding, 80 on the other sides, and 34 spacing between rows.
        content.pad(0, 80f, 80f, 80f).defaults().space(34f);

        content.add(rarityLabel);
        content.row();
        content.add(containerWithMore).spaceTop(20f).growX();
        content.row();
        content.add(maxProfitWidget).growX();
        content.row();
        content.add(statsInfoWidget).width(1000f);
    }

    protected void constructContainerSegment(Table container) {
        // The parameter shadows the field; this.container is the item view.
        container.add(this.container).size(300);
    }

    public void setData(PeacefulGearItemData data) {
        // Without an amount, the max-profit widget is given 0.
        setData(data, 0);
    }

    public void setData(ItemSaveData itemSaveData) {
        // Null is ignored and the dialog keeps its previous contents.
        if (itemSaveData == null) {
            return;
        }

        PeacefulGearItemData peacefulGearItemData = itemSaveData.getPeacefulGearItemData();
        container.setData(itemSaveData);
        statsInfoWidget.setData(itemSaveData);
        maxProfitWidget.setData(itemSaveData);
        setTitle(peacefulGearItemData.getTitle());
        setRarity(peacefulGearItemData.getRarity());
        ItemOriginInfoDialogAttachmentManager originInfoDialogAttachmentManager = API.get(ItemOriginInfoDialogAttachmentManager.class);
        originInfoDialogAttachmentManager.injectDialogData(this, peacefulGearItemData.getName());
    }

    public void setData(PeacefulGearItemData data, int amount) {
        if (data == null) {
            return;
        }

        container.setGameData(data);
        statsInfoWidget.setData(data);
        maxProfitWidget.setData(data, amount);
        setTitle(data.getTitle());
        setRarity(data.getRarity());
        ItemOriginInfoDialogAttachmentManager originInfoDialogAttachmentManager = API.get(ItemOriginInfoDialogAttachmentManager.class);
        originInfoDialogAttachmentManager.injectDialogData(this, data.getName());
    }

    @Override
    protected void constructLayout() {
        super.constructLayout();

        row();

        // The width is recomputed on each layout from the content's current width, so the
        // attachment always lines up with the content.
        itemOriginAttachmentReservedCell = add().spaceTop(25).width(new Value() {
            @Override
            public float get(Actor context) {
                return TradeGearInfoDialog.this.content.getWidth();
            }
        });
    }

    protected void setRarity(PeacefulRarity rarity) {
        // Colour comes from the rarity's style, and text from its title.
        rarityLabel.setColor(rarity.getStyle().getTextColor());
        rarityLabel.setText(rarity.getTitle());
    }
}
