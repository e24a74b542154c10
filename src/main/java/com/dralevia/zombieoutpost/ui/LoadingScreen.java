/*
 * Shows a full-screen translucent black overlay with a looping spine animation above a connecting
 * label whose trailing dots cycle. It takes every touch-down on itself, so taps do not reach the
 * widgets underneath while it is shown.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;

public class LoadingScreen extends ACustomScreen {

	public LoadingScreen () {
		// The last hex pair, bf, is the alpha, so the black is partly see-through.
		setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000bf")));

		add(constructLoadingView());

		// Without enabled touch, the listener below would never receive the touch-down it
		// consumes.
		setTouchable(Touchable.enabled);
		addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// deliberately consume
				return true;
			}
		});
	}

	protected Table constructLoadingView () {
		SpineActor spineActor = constructSpineActor();
		ILabel connectingLabel = constructConnectingLabel();

		Table info = new Table();
		// Leaves a 40-unit gap between the animation and the label.
		info.add(spineActor).spaceBottom(40);
		info.row();
		info.add(connectingLabel);

		return info;
	}

	protected SpineActor constructSpineActor () {
		SpineActor spineActor = new SpineActor();
		spineActor.setFromAssetRepository("ui-connecting");
		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		spineActor.playAnimation("connecting");

		return spineActor;
	}

	protected ILabel constructConnectingLabel () {
		ILabel connectingLabel = Labels.make(GameFont.BOLD_40);
		connectingLabel.setText(I18NKeys.CONNECTING.getKey());
		// Starts the label with an empty argument, which matches the first step of the dot cycle.
		connectingLabel.format("");

		// Each step waits 0.25 seconds and then sets "", ".", ".." and "...", so one full cycle
		// lasts 1 second and the forever wrapper repeats it for as long as the label exists.
		connectingLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(0.25f), Actions.run(() -> {
			connectingLabel.format("");
		}), Actions.delay(0.25f), Actions.run(() -> {
			connectingLabel.format(".");
		}), Actions.delay(0.25f), Actions.run(() -> {
			connectingLabel.format("..");
		}), Actions.delay(0.25f), Actions.run(() -> {
			connectingLabel.format("...");
		}))));

		return connectingLabel;
	}


}
