/*
 * Star image that loops a twinkle while spinning. After startDelay it repeatedly waits, scales and
 * fades in, then scales and fades out, and meanwhile turns a quarter turn every rotationDuration
 * without end. Every setter except size marks the data changed, and the next act rebuilds the
 * actions, so a chain of setters restarts the animation once. Position comes from anchors given as
 * fractions of the parent's size and is reapplied on each layout.
 */
package com.dralevia.zombieoutpost.ui.shop;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.resources.Resources;

public class AnimatedStarWidget extends Image {

	/**
	 * Fractions of the parent's width and height for the star's center, so 0.5 and 0.5 center it.
	 */
	private float anchorX;
	private float anchorY;

	private float startDelay;
	private float cycleDelay;

	private float fadingDelay;

	private float fadeInDuration;
	private float fadeOutDuration;

	private float rotationDuration;

	private boolean clockwiseRotation;

	private boolean dataChanged;

	/**
	 * The star starts fully transparent, so it stays hidden until the first fade-in.
	 */
	private AnimatedStarWidget() {
		setDrawable(Resources.getDrawable("ui/shop/ui-shop-free-star"));
		getColor().a = 0f;
	}

	public static AnimatedStarWidget make(float anchorX, float anchorY, int size) {
		return make(anchorX, anchorY, size, true);
	}

	/**
	 * The start delay is random from 0 to 5 seconds so that stars made together twinkle out of
	 * step.
	 */
	public static AnimatedStarWidget make(float anchorX, float anchorY, int size, boolean clockwiseRotation) {
		AnimatedStarWidget starWidget = new AnimatedStarWidget();

		starWidget
				.clockwiseRotation(clockwiseRotation)
				.fadeInDuration(0.15f)
				.fadeOutDuration(0.15f)
				.startDelay(MathUtils.random(0f, 5f))
				.cycleDelay(0.5f)
				.fadingDelay(0.2f)
				.rotationDuration(0.7f)
				.anchor(anchorX, anchorY)
				.size(size);


		return starWidget;
	}

	private void animate() {
		final float SCALE_DURATION = 0.35f;
		// In scene2d positive degrees turn counterclockwise, so clockwise uses -90.
		int targetRotation = clockwiseRotation ? -90 : 90;

		// With the defaults one cycle lasts 0.5 wait + 0.35 scale-in + 0.35 scale-out = 1.2
		// seconds; the fade-out starts 0.2 into the scale-out and ends at 0.35, together with the
		// shrink.
		Action scalingAndFadingAction = sequence(
				run(() -> setScale(0f, 0f)),
				delay(cycleDelay),
				parallel(
						fadeIn(fadeInDuration),
						Actions.scaleTo(1f, 1f, SCALE_DURATION, Interpolation.pow2Out)
				),
				parallel(
						Actions.scaleTo(0f, 0f, SCALE_DURATION),
						sequence( delay(fadingDelay), fadeOut(fadeOutDuration, Interpolation.pow2In) )
				)
		);
		scalingAndFadingAction = Actions.forever(scalingAndFadingAction);

		Action rotationAction = Actions.forever(
				Actions.rotateBy(targetRotation, rotationDuration)
		);

		// Clearing first keeps a rebuild from stacking a second set of endless loops.
		clearActions();
		Action outAction = sequence(
				delay(startDelay),
				parallel(
						scalingAndFadingAction,
						rotationAction
				));

		addAction(outAction);
	}

	@Override
	public void layout() {
		super.layout();

		updatePosition();
	}

	/**
	 * Example: a parent of 400 by 200 with anchors 0.25 and 0.5 centers the star at (100, 100);
	 * without a parent nothing moves.
	 */
	private void updatePosition() {
		if(!hasParent()) return;

		int alignment = Align.center;
		Group parent = getParent();

		float w = parent.getWidth();
		float ax = anchorX * w;

		float h = parent.getHeight();
		float ay = anchorY * h;

		setPosition(ax, ay, alignment);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// The flag is reset before rebuilding, so the actions restart only once per batch of
		// changes.
		if(dataChanged) {
			dataChanged = false;
			animate();
		}
	}

	public AnimatedStarWidget anchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		dataChanged = true;

		return this;
	}

	public AnimatedStarWidget anchorX(float anchorX) {
		this.anchorX = anchorX;
		dataChanged = true;

		return this;
	}

	public AnimatedStarWidget anchorY(float anchorY) {
		this.anchorY = anchorY;
		dataChanged = true;

		return this;
	}

	public AnimatedStarWidget startDelay(float startDelay) {
		this.startDelay = startDelay;
		dataChanged = true;

		return this;
	}

	public AnimatedStarWidget cycleDelay(float cycleDelay) {
		this.cycleDelay = cycleDelay;
		dataChanged = true;

		return this;
	}

	public AnimatedStarWidget fadingDelay(float fadingDelay) {
		this.fadingDelay = fadingDelay;
		dataChanged = true;

		return this;
	}

	public AnimatedStarWidget fadeInDuration(float fadeInDuration) {
		this.fadeInDuration = fadeInDuration;
		dataChanged = true;

		return this;
	}

	public AnimatedStarWidget fadeOutDuration(float fadeOutDuration) {
		this.fadeOutDuration = fadeOutDuration;
		dataChanged = true;

		return this;
	}

	public AnimatedStarWidget rotationDuration(float rotationDuration) {
		this.rotationDuration = rotationDuration;
		dataChanged = true;

		return this;
	}

	/**
	 * Does not mark data changed; the origin is set after the size so that scaling and rotation
	 * pivot on the new center.
	 */
	public AnimatedStarWidget size(int size) {
		setSize(size, size);
		setOrigin(Align.center);

		return this;
	}

	public AnimatedStarWidget clockwiseRotation(boolean clockwiseRotation) {
		this.clockwiseRotation = clockwiseRotation;
		dataChanged = true;

		return this;
	}

}
