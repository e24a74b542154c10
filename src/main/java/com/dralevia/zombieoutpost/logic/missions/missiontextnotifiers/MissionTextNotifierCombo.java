/*
 * Shows the combo banner with a second image beside it that holds the hit count. update keeps the
 * hit-count image beside the banner every frame. Each new hit swaps its drawable and restarts both
 * animations, so a rising combo keeps the banner on screen instead of letting it expire.
 */
package com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.worlds.AMissionWorld;

public class MissionTextNotifierCombo extends MissionTextNotifierEntity {
	Image comboImage;

	/**
	 * The banner's current fly-out sequence, kept so the next hit can cancel it.
	 */
	private SequenceAction interruptableAction;

	public MissionTextNotifierCombo() {
		super();

		comboImage = new Image();
		comboImage.setScaling(Scaling.fit);

		// Fit scaling and a centre origin make the punch scale and rotation pivot around the
		// image's middle.
		comboImage.setSize(160, 160);


		comboImage.setOrigin(Align.center);
	}

	@Override
	protected String getAssetName() {
		return "ui-missions-combo";
	}

	/**
	 * Builds the drawable name from the count; for example, 3 gives
	 * "ui/missionstextflyout/ui-missions-combo-3X".
	 */
	public void updateHitCounter(int hitNum) {
		comboImage.setDrawable(API.get(Resources.class).obtainDrawable("ui/missionstextflyout/ui-missions-combo-" + hitNum + "X"));

		animate();
	}

	/**
	 * A separate overload from the five-argument start: it ignores x, centres the banner on the
	 * effect layer's width and leaves timeScale unchanged. Example: a 1000-wide layer and a
	 * 500-wide banner put it at x 250.
	 */
	public void start(AMissionWorld missionWorld, float x, float y, float offsetY) {


		float xOffset = -image.getWidth() / 2f;

		float xPos = missionWorld.getEffectLayer().getWidth()/2f;

		position.set(xPos + xOffset, y + offsetY);

		image.setPosition(position.x, position.y);

		// The hit count sits 50 right of the banner's right edge and 50 above its bottom.
		comboImage.setPosition(position.x + image.getWidth() + 50, position.y + 50);

		missionWorld.getEffectLayer().addActor(image);
		missionWorld.getEffectLayer().addActor(comboImage);

		image.setScale(1f, 1f);
		comboImage.setScale(1f, 1f);



		animate();
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		// Needed because the banner moves by its own actions; this keeps the hit count beside it
		// while it rises.
		comboImage.setPosition(image.getX() + image.getWidth() + 50, image.getY() + 50);
	}

	/**
	 * Complex animate, different than parent class.
	 */
	@Override
	protected void animate() {
		float dur = 0.1f;
		float pauseDur = 4f;

		comboImage.clearActions();
		comboImage.addAction(sequence(
				delay(dur),
				parallel(
						scaleTo(1.6f, 1.6f, dur, Interpolation.sineIn),
						rotateTo(15f, dur)
				),
				parallel(
						scaleTo(1.1f, 1.1f, dur, Interpolation.sineOut),
						rotateTo(0f, dur)
				)
		));

		// Removing the previous sequence stops an old fly-out from removing the entity partway
		// through a new combo.
		if(interruptableAction != null) {
			image.removeAction(interruptableAction);
			interruptableAction = null;
		}

		// These durations ignore timeScale: 0.1 s up, 0.1 s back, a 4 s rise of 40, then a 0.25 s
		// shrink of both images, about 4.45 s before removal.
		interruptableAction = sequence(
				parallel(
						scaleTo(1.34f, 1.3f, dur, Interpolation.sineIn),
						rotateTo(15f, dur)
				),
				parallel(
						scaleTo(1.1f, 1.1f, dur, Interpolation.sineOut),
						rotateTo(0f, dur)
				),
				sequence(
						moveTo(position.x, position.y + 40, pauseDur),
						run(new Runnable() {
							@Override
							public void run () {
								comboImage.addAction(scaleTo(0f, 0f, (dur * 2.5f)));
							}
						}),
						scaleTo(0f, 0f, (dur * 2.5f))

				),

				run(new Runnable() {
					@Override
					public void run () {
						remove();
					}
				})
		);

		image.addAction(interruptableAction);
	}

	@Override
	public void reset() {
		super.reset();

		comboImage.remove();
	}
}
