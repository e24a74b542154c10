/*
 * Chest reward tile that shows a manager. setData looks the manager up by id in the rush
 * controller's saved state and hands it to a mini manager card and to a descriptor strip laid over
 * the card's top edge. The reported rarity is that manager's.
 */
package com.dralevia.zombieoutpost.ui.widgets.chest;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Rarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMDescriptorWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMMiniManagerWidget;

public class ManagerChestDropWidget extends ChestDropWidget {

	private Manager<?> manager;

	private ASMMiniManagerWidget widget;
	private ASMDescriptorWidget descriptorWidget;

	public ManagerChestDropWidget() {
		// The label was put inside labelWrapper by the super constructor; adding it here moves it
		// into a new row under the card.
		row();
		add(label);
	}

	@Override
	public void setData (String data) {
		// The controller is cast to ASMRushController to reach its save state; the manager is kept
		// so that getRarity can read it.
		Manager<ManagerData> manager = ((ASMRushController)ASMRushController.get()).getSaveState().getState().getManager(data);
		this.manager = manager;
		widget.setData(manager);
		descriptorWidget.setManager(manager);
	}

	@Override
	protected void initContent () {
		setPressedScale(1f);

		set(null, null);

		widget = new ASMMiniManagerWidget();
		widget.showTypeLabel(false);

		descriptorWidget = new ASMDescriptorWidget(GameFont.BOLD_22);
		descriptorWidget.getDescriptorIconCell().size(115).padLeft(-45);
		// Packed so the descriptor has its preferred size before it is placed into the overlay
		// table.
		descriptorWidget.pack();
		final Table table = new Table();
		table.setFillParent(true);
		table.add(descriptorWidget).expand().top().padTop(-25).growX().padRight(-22).height(84).padLeft(-10);
		widget.addActor(table);

		add(widget).grow();
	}

	@Override
	public Rarity getRarity () {
		return manager.getRarity();
	}
}
