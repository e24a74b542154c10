/*
 * Shows details of a military gear item owned by another player in a bordered dialog, with no eye
 * button. setData must be called after the content is built, because it forwards the gear to the
 * info component, and show refuses to open until data is set. The skin set icon opens a preview of
 * the skin group that contains the current gear's skin.
 */
package com.dralevia.zombieoutpost.ui.dialogs.playerinfo;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.MilitaryGearInfoComponent;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinGroupPreviewDialog;

public class EnemyMilitaryGearItemDialog extends ADialog {

	private MilitaryGearInfoComponent infoComponent;
	private MilitaryGear data;

	public EnemyMilitaryGearItemDialog() {
		initDialogBorder();
	}

	@Override
	protected void constructContent (Table contentTable) {
		infoComponent = new MilitaryGearInfoComponent();
		infoComponent.getSkinSetIconButton().setOnClick(() -> {
			// The gear is read when the click happens, so the preview follows the most recent
			// setData.
			MilitaryGearSkinGroupData militaryGearSkinGroupData = API.get(GameData.class).getMilitaryGearSkinGroupBySkin(data.getSkin());
			DialogManager.get(SkinGroupPreviewDialog.class).setData(militaryGearSkinGroupData);
			DialogManager.show(SkinGroupPreviewDialog.class);
		});

		contentTable.pad(20, 55, 40, 55);
		contentTable.add(infoComponent).grow();
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.GEAR_INFO.getKey();
	}

	@Override
	public void show() {
		if (data == null) {
			// Opening without data throws IllegalArgumentException rather than showing an empty
			// dialog.
			throw new IllegalArgumentException("Something went wrong and the dialog doesn't have any data to display");
		}

		super.show();
	}

	public void setData(MilitaryGear data) {
		this.data = data;
		// Uses infoComponent, which exists only after constructContent, so calling setData earlier
		// fails with a NullPointerException.
		this.infoComponent.setData(data);
		// Emptying the eye button cell removes that control each time new data is shown.
		this.infoComponent.getEyeButtonCell().setActor(null);
	}
}
