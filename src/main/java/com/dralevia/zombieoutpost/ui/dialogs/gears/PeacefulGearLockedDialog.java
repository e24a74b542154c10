/*
 * Shows a locked gear item with an explanatory label and a confirm button that unlocks the item
 * and then runs the caller's action. SHOW fetches the managed dialog, binds the item and callback
 * through setData, sets the displayed amount and only then shows the dialog. Each setData replaces
 * the confirm click handler, so the button always acts on the item and callback from the latest
 * call.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.PeacefulGearManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.PeacefulGearWidget;

public class PeacefulGearLockedDialog extends ADialog {

	private PeacefulGearWidget gearContainer;
	private TextOffsetButton confirmButton;

	public PeacefulGearLockedDialog () {
		initDialogBorder();
		// The title strip gets a grey background rounded at the top instead of the border's
		// default.
		titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#bebab7")));
	}

	@Override
	protected void constructContent (Table content) {
		gearContainer = new PeacefulGearWidget();

		ILabel label = Labels.make(GameFont.BOLD_28, Color.valueOf("#8e8986"), I18NKeys.ITEM_IS_LOCKED_INFO.getKey());
		label.setWrap(true);
		label.setAlignment(Align.center);

		confirmButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_32, I18NKeys.CONFIRM.getKey());
		confirmButton.getLabelCell().pad(0);
		confirmButton.getLabel().setColor(Color.valueOf("#4e974c"));

		content.top().pad(30, 210, 55, 210);

		content.add(gearContainer).size(300);
		content.row();
		content.add(label).spaceTop(60).width(600);
		content.row();
		content.add(confirmButton).minWidth(530).height(190).spaceTop(30);
	}

	public static void SHOW (ItemSaveData itemSaveData, Runnable onConfirm) {
		// The displayed amount defaults to the item's full count.
		SHOW(itemSaveData, itemSaveData.getCount(), onConfirm);
	}

	public static void SHOW (ItemSaveData itemSaveData, int amount, Runnable onConfirm) {
		PeacefulGearLockedDialog dialog = DialogManager.get(PeacefulGearLockedDialog.class);
		dialog.setData(itemSaveData, onConfirm);
		// The amount is set after setData, so it overrides whatever amount setData left on the
		// widget.
		dialog.gearContainer.setAmount(amount);
		DialogManager.show(PeacefulGearLockedDialog.class);
	}

	private void setData (ItemSaveData itemSaveData, Runnable onConfirm) {
		gearContainer.setData(itemSaveData);
		// The widget always shows the locked look here, whatever the item's current state.
		gearContainer.setLockedView(true);

		confirmButton.setOnClick(() -> {
			PeacefulGearManager manager = API.get(PeacefulGearManager.class);
			// The unlock happens before hide and before the callback, so onConfirm always runs
			// with the item already unlocked.
			manager.setItemLocked(itemSaveData, false);
			hide();
			onConfirm.run();
		});
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.ITEM_IS_LOCKED.getKey();
	}
}
