/*
 * Passes arena shop item data to a dialog of a given class, which must also handle that data,
 * fetching the dialog from DialogManager on each call instead of holding a reference to it.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info;

import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class ArenaDialogHandler<T extends ADialog & IArenaDialogDataHandler> implements IArenaDialogDataHandler {

	private final Class<T> dialogClass;

	public ArenaDialogHandler (Class<T> dialogClass) {
		this.dialogClass = dialogClass;
	}

	public T getDialog () {
		return DialogManager.get(dialogClass);
	}

	@Override
	public void setData (boolean canBuy, ARewardPayload rewardPayload, Cost cost, Runnable onClick) {
		getDialog().setData(canBuy, rewardPayload, cost, onClick);
	}
}
