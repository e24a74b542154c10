/*
 * Builds a gear info dialog with a rarity label, a gear widget, a max-profit widget and stats, and
 * fills them from item data in setData. constructContent creates these widgets and stacks them in
 * rows. constructLayout then adds one empty cell below the content, and an item-origin attachment
 * is later injected into it. setData writes into the widgets, so it only works after construction.
 * It ends by passing the dialog to the attachment manager, which reads the reserved cell back
 * through the interface getter.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.IItemOriginAttachmentDialogHandler;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.widgets.ItemOriginDialogAttachment;
import com.dralevia.zombieoutpost.ui.widgets.gear.PeacefulGearMaxProfitWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.StatsInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.PeacefulGearWidget;

public class MinimalGearInfoDialog extends ADialog implements IItemOriginAttachmentDialogHandler {

	protected ILabel rarityLabel;

	protected PeacefulGearWidget container;
	protected StatsInfoWidget statsInfoWidget;
	protected PeacefulGearMaxProfitWidget maxProfitWidget;
	/**
	 * Empty cell below the content that receives the origin attachment; it is null until
	 * constructLayout runs.
	 */
	private Cell<ItemOriginDialogAttachment.Widget> itemOriginAttachmentReservedCell;

	@Override
	public Cell<ItemOriginDialogAttachment.Widget> getItemOriginAttachmentReservedCell () {
		return itemOriginAttachmentReservedCell;
	}

	public MinimalGearInfoDialog () {
		initDialogBorder();
	}

	@Override
	protected void constructContent (Table content) {
		rarityLabel = Labels.make(GameFont.BOLD_32);

		container = new PeacefulGearWidget();
		maxProfitWidget = new PeacefulGearMaxProfitWidget();
		statsInfoWidget = new StatsInfoWidget();

		Table containerSegment = new Table();
		constructContainerSegment(containerSegment);

		content.pad(0, 80, 80, 80).defaults().space(34);

		content.add(rarityLabel);
		content.row();
		content.add(containerSegment).spaceTop(20).growX();
		content.row();
		content.add(maxProfitWidget).growX();
		content.row();
		content.add(statsInfoWidget).width(1000);
	}

	/**
	 * Hook for subclasses that put more widgets beside the gear widget; by default the segment
	 * holds only the widget at 300 by 300.
	 */
	protected void constructContainerSegment (Table containerSegment) {
		containerSegment.add(container).size(300);
	}

	/**
	 * Shows the item at level 0, and that 0 is the level maxProfitWidget receives.
	 */
	public void setData (PeacefulGearItemData itemData) {
		setData(itemData, 0);
	}

	public void setData (PeacefulGearItemData itemData, int level) {
		container.setData(itemData);
		// The gear widget never shows a level here; only maxProfitWidget is given the level.
		container.setShowLevel(false);
		statsInfoWidget.setData(itemData);
		maxProfitWidget.setData(itemData, level);

		setTitle(itemData.getTitle());
		setRarity(itemData.getRarity());

		// inject itemOriginAttachment
		ItemOriginInfoDialogAttachmentManager attachmentManager = API.get(ItemOriginInfoDialogAttachmentManager.class);
		// The item name decides which origin attachment the manager puts into the reserved cell.
		attachmentManager.injectDialogData(this, itemData.getName());
	}

	protected void setRarity (Rarity rarity) {
		rarityLabel.setColor(ColorLibrary.RarityStyle.getTextColor(rarity));
		rarityLabel.setText(MRarity.getTitle(rarity));
	}

	@Override
	protected void constructLayout () {
		super.constructLayout();

		row();
		// The width is a Value rather than a fixed number, so it is read from content on every
		// layout pass and the attachment stays as wide as the content above it.
		itemOriginAttachmentReservedCell = add().spaceTop(25).width(new Value() {
			@Override
			public float get (Actor context) {
				return content.getWidth();
			}
		});
	}
}
