/*
 * Pops up a badge at the center of the UI effects container. The badge counts clan war points from
 * a start value to a target value, showing the remaining increase, then snaps to the target,
 * pulses, holds, fades and removes itself. show flags the ClanWarPointsJumpEntityManager as
 * showing, and remove clears that flag, so the flag stays set for the whole animation. reset
 * clears actions, restores alpha and shows the increase label again, so a pooled instance can run
 * the sequence again.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ClanWarPointsJumpEntityManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;

public class ClanWarPointsJumpEntity extends SimpleEntity {

	/**
	 * The size is fixed, and the origin set later at (700, 100) is the exact center, so scaling
	 * pops out from the middle.
	 */
	private static final float ENTITY_HEIGHT = 200;
	private static final float ENTITY_WIDTH = 1400;

	// Times
	private static final float JUMP_DURATION = 0.85f;
	private static final float HOLD_DURATION = 0.4f;
	private static final float FADE_DURATION = 0.2f;
	private static final float JUMP_HEIGHT = 60f;

	private final Table pointsLabelWrapper;
	private final Table widget;
	private final ILabel pointsLabel;
	private final ILabel increaseLabel;

	public ClanWarPointsJumpEntity() {
		// ======================== BACKGROUND (mirrored halves that grow to fill) ======
		Image bgLeft = new Image(Resources.getDrawable("ui-power-up-bg-badge"));
		Image bgRight = new Image(Resources.getDrawable("ui-power-up-bg-badge"));
		// The right half is mirrored by scaleX -1 around x = 350, so the two halves meet as a
		// symmetric badge.
		bgRight.setOrigin(350, 0);
		bgRight.setScaleX(-1);

		Table background = new Table();
		background.setFillParent(true);
		background.add(bgLeft).grow();
		background.add(bgRight).grow();

		// ======================== RIGHT-ALIGNED CONTENT ================================
		Image lootIcon = new Image(Resources.getDrawable("ui-looting-power-up"));
		increaseLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#9DD552"));

		Table increaseGroup = new Table();
		increaseGroup.defaults().space(10f);
		increaseGroup.add(lootIcon).size(72, 70);
		increaseGroup.add(increaseLabel).minWidth(150);

		Table rightContent = new Table();
		rightContent.setFillParent(true);
		// A negative right pad equal to the group's preferred width, measured once here, pushes
		// the increase group outward past the right edge by its own width.
		rightContent.add(increaseGroup).expand().align(Align.right)
				.padRight(increaseGroup.getPrefWidth() * -1);

		// ======================== LEFT-ALIGNED CONTENT =================================
		Image pointsIcon = new Image(Resources.getDrawable("ui-clan-tasklist-icon"), Scaling.fit);
		pointsLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());

		pointsLabelWrapper = new Table();
		pointsLabelWrapper.add(pointsLabel);

		Table leftContent = new Table();
		leftContent.padLeft(40).padRight(40);
		leftContent.defaults().space(10f);
		leftContent.add(pointsIcon).size(98, 96);
		leftContent.add(pointsLabelWrapper);
		// Add right content on top of left content within this row
		leftContent.addActor(rightContent);

		// ======================== MAIN WIDGET ====================================
		widget = new Table();
		widget.setTouchable(Touchable.disabled);
		widget.setSize(ENTITY_WIDTH, ENTITY_HEIGHT);
		widget.setOrigin(700, 100);
		// Transform must be on for setScale and the pop animation to affect how the table's
		// children draw.
		widget.setTransform(true);
		widget.addActor(background);
		// The background is a plain child with fill parent, so it stretches under the cell layout
		// rather than taking a cell.
		widget.add(leftContent).expandX().height(ENTITY_HEIGHT);
	}

	public static void show(int startAmount, int targetAmount) {
		Table uiEffectContainer = GameUI.get().getUiEffectsContainer();
		float containerCenterX = uiEffectContainer.getWidth() * 0.5f;
		float containerCenterY = uiEffectContainer.getHeight() * 0.5f;

		ClanWarPointsJumpEntityManager manager = API.get(ClanWarPointsJumpEntityManager.class);
		// The flag is set before the entity is created and stays set until remove clears it.
		manager.setCurrentlyShowing(true);

		ClanWarPointsJumpEntity entity = API.get(EntitySystem.class).createEntity(ClanWarPointsJumpEntity.class);
		entity.start(containerCenterX, containerCenterY, startAmount, targetAmount);

		AudioManager.controller().postGlobalEvent(184790308L);
	}

	//========================================= SIMPLE ENTITY =====================================================

	private void start(float x, float y, int startAmount, int targetAmount) {
		final int fromAmount = startAmount;
		final int toAmount = targetAmount;

		setData(fromAmount, toAmount);
		// x is shifted left by half the width to center the badge; y is the container's center, so
		// the bottom edge starts there.
		setPosition(x - ENTITY_WIDTH * 0.5f, y);

		// === Initial state: tiny scale, emerging from center ===
		widget.setScale(0.2f);

		// The pop scale takes 0.25 s and runs alongside the 0.85 s rise and count-up, so the
		// parallel block lasts 0.85 s. The snap, 0.4 s hold and 0.2 s fade follow, for about 1.45
		// s in total.
		widget.addAction(Actions.sequence(
				// 1. Pop-scale from 0.2 to 1.2, then settle to 1
				Actions.parallel(
						Actions.sequence(
								Actions.scaleTo(1.2f, 1.2f, 0.15f, Interpolation.swingOut),
								Actions.scaleTo(1f, 1f, 0.1f)
						),
						// concurrently move up (bubbly arch)
						Actions.moveBy(0, JUMP_HEIGHT, JUMP_DURATION, Interpolation.sine),
						new TemporalAction(JUMP_DURATION, Interpolation.sineIn) {
							@Override
							protected void update(float percent) {
								// percent has already been eased by sineIn, so counting starts
								// slowly. From 100 to 150 at a percent of 0.5, the label reads 125
								// and the increase reads "+25"; the int cast truncates toward
								// zero.
								int currentAmount = (int) Interpolation.linear.apply(fromAmount, toAmount, percent);
								int difference = toAmount - currentAmount;

								pointsLabel.setText(currentAmount);
								// The increase is clamped at 0, so it never shows a negative value
								// when the target is below the start.
								increaseLabel.setText(MiscUtils.append("+", Math.max(0, difference)));
							}
						}
				),

				// 2. Snap values to final
				Actions.run(() -> {
					// The points label is set to the exact target, whatever value the last
					// counting frame showed.
					pointsLabel.setText(targetAmount);
					// The increase label stays hidden until reset makes it visible again.
					increaseLabel.setVisible(false);

					MiscUtils.boinkActor(pointsLabelWrapper, 1.4f, 0.1f, false);

				}),

				// 3. Hold
				Actions.delay(HOLD_DURATION),

				// 4. Fade out
				Actions.fadeOut(FADE_DURATION, Interpolation.pow5In),

				// 5. Remove
				Actions.run(this::remove)
		));
	}

	private void setData(int startAmount, int targetAmount) {
		// The first values are shown before the animation starts; the increase here is not
		// clamped.
		pointsLabel.setText(startAmount);
		increaseLabel.setText(MiscUtils.append("+", targetAmount - startAmount));
	}

	@Override
	public void create() {
		super.create();

		// The widget joins the UI when the entity is created and leaves it in remove.
		GameUI.addActorEntityToUI(widget);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);

		// The widget takes the entity's position; the rise action later moves only the widget.
		widget.setPosition(x, y);
	}

	@Override
	public void remove() {
		super.remove();

		widget.remove();

		ClanWarPointsJumpEntityManager manager = API.get(ClanWarPointsJumpEntityManager.class);
		// The showing flag is cleared on every removal, matching the set in show.
		manager.setCurrentlyShowing(false);
	}

	@Override
	public void reset() {
		super.reset();

		// Leftover actions are cleared and alpha is reset to 1, undoing the fade-out so a reused
		// instance starts visible.
		widget.clearActions();
		widget.getColor().a = 1;
		increaseLabel.setVisible(true);
	}

	@Override
	public void update(float delta) {

	}

	static {
		// This registers the pool constructor, the same as the other entities; its place at the
		// end of the class does not change when it runs.
		Pooling.ENTITY_POOL.addPool(ClanWarPointsJumpEntity::new, ClanWarPointsJumpEntity.class);
	}
}
