/*
 * A clock icon beside a bold silver label whose text comes from the supplied GetTimeRunnable. act
 * asks it for a string on every frame and writes the result into the label. The callback therefore
 * decides the formatting and runs once per frame for as long as the widget is acting.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

@Deprecated
public class TimerWithIconWidget extends Table {

	private final ILabel timerLabel;

	public final GetTimeRunnable getCurrentTime;

	public interface GetTimeRunnable {
		String getTime();
	}

	public TimerWithIconWidget(GetTimeRunnable getCurrentTime) {
		this.getCurrentTime = getCurrentTime;

		Image timerIcon = new Image(Resources.getDrawable("ui-time-icon"), Scaling.fit);
		timerLabel = Labels.make(FontSize.SIZE_28 , FontType.BOLD, ColorLibrary.OLD_SILVER.getColor());

		defaults().space(5);
		add(timerIcon);
		add(timerLabel);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		String time = getCurrentTime.getTime();
		timerLabel.setText(time);
	}

	public void setTimerColor(Color color) {
		timerLabel.setColor(color);
	}
}
