/*
 * Shows a full-screen, dimmed overlay with a looping connecting animation and a reason label, and
 * it cannot be closed from outside. SHOW displays it, marks the save as broken for good, clears
 * every task of the shared Timer, pauses the World and then sets the label text.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;

public class CheaterScreen extends ACustomScreen {

	private ILabel label;
	private final Table mainView;

	public CheaterScreen () {
		setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000bf")));

		// Stops the screen manager from closing this screen from outside.
		allowExternalClose = false;
		this.mainView = constructView();
		add(mainView);


		// ensure all touch events stop here
		setTouchable(Touchable.enabled);
		addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
		});
	}

	@Deprecated
	@Override
	public void show () {
		super.show();
	}

	public static void SHOW(String reason) {
		CheaterScreen cheaterScreen = CustomScreenManager.get(CheaterScreen.class);
		cheaterScreen.show();

		API.get(SaveData.class).breakGameForever();

		// Clears all tasks scheduled on the shared Timer instance, so pending timed logic does not
		// run.
		Timer.instance().clear();

		API.get(World.class).setPaused(true);

		// The label already exists at this point because constructView created it in the
		// constructor.
		cheaterScreen.label.setText(reason);
	}

	public static void SHOW() {
		// Shows the screen with an empty reason label.
		SHOW("");
	}

	private Table constructView() {
		SpineActor spineActor = new SpineActor();
		spineActor.setFromAssetRepository("ui-connecting");
		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		spineActor.playAnimation("connecting");

		label = Labels.make(GameFont.BOLD_40);

		Table mainTable = new Table();
		mainTable.add(spineActor)
				.spaceBottom(40);
		mainTable.row();
		mainTable.add(label);
		return mainTable;
	}

}
