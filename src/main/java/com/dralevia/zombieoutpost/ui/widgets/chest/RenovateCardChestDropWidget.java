/*
 * Chest reward tile for a station renovation card. setData parses the id as a number, looks that
 * station up in the rush controller's saved stations, and shows it in a mini renovation card with
 * a descriptor strip over its top edge. The reported rarity is always COMMON.
 */
package com.dralevia.zombieoutpost.ui.widgets.chest;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Rarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMDescriptorWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation.ASMMiniRenovationWidget;

public class RenovateCardChestDropWidget extends ChestDropWidget {

	private ASMMiniRenovationWidget widget;
	private ASMDescriptorWidget descriptorWidget;

	public RenovateCardChestDropWidget() {
		// Moves the label out of the overlay built by the super constructor into a row under the
		// card.
		row();
		add(label);
	}


	@Override
	public void setData (String data) {
		// A non-numeric id makes Integer.parseInt throw NumberFormatException; e.g. "2" looks up
		// station 2.
		final ASMStation station = ASMRushController.get().getSaveState().getState().getStations().get(Integer.parseInt(data));
		widget.setData(station);
		descriptorWidget.setRenovation(station);
	}

	@Override
	protected void initContent () {
		setPressedScale(1f);

		set(null, null);

		widget = new ASMMiniRenovationWidget();

		descriptorWidget = new ASMDescriptorWidget(GameFont.BOLD_22);
		descriptorWidget.getDescriptorIconCell().padLeft(-42);

		final Table table = new Table();
		table.setFillParent(true);
		table.add(descriptorWidget).expand().top().padTop(-25).growX().padRight(-22).height(84).padLeft(-10);
		widget.addActor(table);

		add(widget).grow();
	}

	@Override
	public Rarity getRarity () {
		return Rarity.COMMON;
	}
}
