/*
 * Shows a dimmed overlay with the animated clan fight win or lose banner above a single okay
 * button. setData chooses which banner animation plays, and the button hides the overlay and
 * closes the top page.
 */
package com.dralevia.zombieoutpost.ui.winlosetable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.widgets.fight.WinLoseAnimatedWidget;

public class ClanFightWinLoseScreen extends ACustomScreen {
	private final WinLoseAnimatedWidget winLoseAnimatedWidget;

	public ClanFightWinLoseScreen() {
		winLoseAnimatedWidget = new WinLoseAnimatedWidget();
		Table buttonsSegment = constructButtonsSegment();

		setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000bf")));
		top().setFillParent(true);
		add(winLoseAnimatedWidget).height(834).padTop(50f);
		row();
		add(buttonsSegment).growX().expand().padTop(140f);
	}

	public void setData(FightSimResult fightSimResult) {
		// Any result other than WIN plays the lose animation.
		if(fightSimResult.getFightResult() == FightSimResult.FightResult.WIN) {
			winLoseAnimatedWidget.playWinAnimation();
		} else {
			winLoseAnimatedWidget.playLoseAnimation();
		}
	}

	private Table constructButtonsSegment() {
		JuicyTextButton okayButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_20, GameFont.STROKED_32, I18NKeys.OKAY.getKey());
		// The same button serves both outcomes; it hides this screen first and then closes one
		// page.
		okayButton.setOnClick(() -> {
			hide();
			PageManager.close();
		});

		Table table = new Table();
		table.add(okayButton).width(497f).height(214f);
		return table;
	}
}
