/*
 * Lays out a bold gray label that takes the spare width, next to a SwitchWidget fixed at 160x80,
 * the track size SwitchWidget assumes when it places its knob. switchOn and switchOff pass
 * straight through to the widget, so they change its look without running the click callbacks.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class SwitchWidgetRow extends Table {

	private final SwitchWidget switchWidget;

	public SwitchWidgetRow(String labelString, Runnable onSwitchedOn, Runnable onSwitchedOff) {

		ILabel label = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), labelString);

		switchWidget = new SwitchWidget(onSwitchedOn, onSwitchedOff);

		add(label).growX();
		add(switchWidget).width(160).height(80);
	}

	public void switchOff(boolean animate) {
		switchWidget.switchOff(animate);
	}

	public void switchOn(boolean animate) {
		switchWidget.switchOn(animate);
	}
}
