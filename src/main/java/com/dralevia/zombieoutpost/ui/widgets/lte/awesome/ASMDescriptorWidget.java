/*
 * Labelled manager badge: a colored background behind a centered label, with an
 * `ASMDescriptorIcon` overlaid at the left. `setManager` passes the manager to the icon and picks
 * the label text and background color by manager type. `setRenovation` shows a fixed gear icon
 * with no badge and the station's type name on a gray background.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.TimeManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;

public class ASMDescriptorWidget extends Table {

	private final ASMDescriptorIcon descriptorIcon;
	private final ILabel label;

	private final Cell<ASMDescriptorIcon> descriptorIconCell;

	public ASMDescriptorIcon getDescriptorIcon() {
		return descriptorIcon;
	}

	public ILabel getLabel() {
		return label;
	}

	public Cell<ASMDescriptorIcon> getDescriptorIconCell() {
		return descriptorIconCell;
	}

	public ASMDescriptorWidget(GameFont font) {
		// Callers that only give a font get this dark label color.
		this(font, Color.valueOf("#49403d"));
	}

	public ASMDescriptorWidget(GameFont font, Color labelColor) {
		descriptorIcon = new ASMDescriptorIcon();
		label = Labels.make(font, labelColor);
		label.setAlignment(Align.center);

		Table table = new Table();
		table.setFillParent(true);
		// The icon lives in a fill-parent overlay, so it takes no layout space; the -30 left pad
		// hangs it past the left edge while the label keeps 15px of left padding.
		descriptorIconCell = table.add(descriptorIcon).expand().left().size(120).padLeft(-30);
		add(label).growX().padLeft(15);

		addActor(table);
	}

	public ASMDescriptorWidget() {
		this(GameFont.BOLD_28);
	}

	public void setRenovation(ASMStation<?> station) {
		// Passing null as the mini icon clears the badge.
		descriptorIcon.setIconsOverride(Resources.getDrawable("ui-asm-renovation-house-gear-icon"), null);
		label.setText(station.getTypeName());
		setBackground(Resources.getDrawable("ui-lte-manager-bg-gray"));
	}

	public void setManager(Manager<?> manager) {
		descriptorIcon.setManager(manager);

		ManagerData data = manager.getData();
		label.setText(data.getTypeName());
		// Station managers get gray, time managers (including currency and card ones) get yellow,
		// and every other manager gets green.
		if (manager instanceof StationManager) {
			setBackground(Resources.getDrawable("ui-lte-manager-bg-gray"));
		} else if (manager instanceof TimeManager) {
			setBackground(Resources.getDrawable("ui-lte-manager-bg-yellow"));
		} else {
			setBackground(Resources.getDrawable("ui-lte-manager-bg-green"));
		}
	}
}
