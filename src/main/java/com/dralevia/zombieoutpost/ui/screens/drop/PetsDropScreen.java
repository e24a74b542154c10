/*
 * Builds and animates the result screen shown after a pet selection round. setData turns the
 * picked bundles, plus the spawned bundles that were not picked and whose constraints are not
 * violated, into a grid of pooled pet tiles, then computes the success rate and score and fires
 * the points event. startDisplay animates the banner, fades in the score block and starts one star
 * Spine tier animation with a counting score label. Picked pets whose rarity qualifies are wrapped
 * in RarityDropSlot and revealed through DropSpecialTreatmentManager, which also drives partial
 * skipping. A Spine "text-appear" event at a success rate of at least 115% plays a flawless label
 * and reveal effect over a UI highlight.
 */
package com.dralevia.zombieoutpost.ui.screens.drop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.events.missions.pets.TinderPointsGrantedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.pets.data.tinder.Cluster;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.ui.widgets.PetContainer;
import com.dralevia.zombieoutpost.pets.ui.widgets.PetMissedContainer;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.screens.ListScreen;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.reward.RarityDropSlot;

/**
 * Tiles appear through ListScreen's display sequence. The score block is added as an actor in
 * startDisplay or skipDisplay, not in the constructor.
 */
public class PetsDropScreen extends ListScreen<Table> implements IAnimatable {
	/**
	 * SCORE_SPINE_WIDTH and SCORE_SPINE_HEIGHT set the cell size of the star Spine. Half the width
	 * is also passed to setSpineScale.
	 */
	private static final float SCORE_SPINE_WIDTH = 260f;
	private static final float SCORE_SPINE_HEIGHT = 120f;
	/**
	 * Length of the score count-up, and also the length of each boink pulse it adds.
	 */
	private static final float SCORE_COUNT_DURATION = 0.8f;
	/**
	 * Both score sequences in startDisplay wait this long, so the count-up starts as the fade-in
	 * begins.
	 */
	private static final float SCORE_REVEAL_DELAY = 0.3f;
	private static final String SCORE_EMPTY_ANIMATION_NAME = "star-empty";
	/**
	 * Subtracted from the label start delay to get the highlight-disable delay: 0.35 - 0.4 =
	 * -0.05, which is clamped to 0.
	 */
	private static final float FLAWLESS_HIGHLIGHT_FADE_LEAD = 0.4f;
	private static final float FLAWLESS_LABEL_START_DELAY = 0.35f;
	private static final float FLAWLESS_LABEL_TARGET_Y_OFFSET = 12f;

	/**
	 * Reused scratch vectors for the flawless label positions, so each reveal allocates nothing.
	 */
	private final Vector2 tmpFlawlessLabelTarget = new Vector2();
	private final Vector2 tmpFlawlessLabelStart = new Vector2();
	private final JuicyBanner banner;
	private final Table scoreWrapper;
	private final Table scoreLabelWrapper;
	private final Table scoreCountLabelWrapper;
	private final ILabel scoreCountLabel;
	private final SpineActor scoreSpine;
	private final FlawlessRevealLabelFx flawlessLabelFx;
	private final FlawlessRevealSpineFx flawlessRevealFx;
	private final Table flawlessHighlightAnchor;

	/**
	 * Pooled tile containers owned by this screen. They are freed back to WIDGET_POOL on the next
	 * setData.
	 */
	private final Array<PetContainer> itemContainers = new Array<>();
	/**
	 * Display list handed to ListScreen, in grid order. Each entry is either a bare container or
	 * the RarityDropSlot wrapping it.
	 */
	private final Array<Table> itemWidgets = new Array<>();
	/**
	 * The subset of itemWidgets that gets the special rarity reveal. Membership is checked by
	 * identity.
	 */
	private final Array<RarityDropSlot<PetContainer>> specialTreatmentWidgets = new Array<>();
	private final Array<Bundle> tmpMissedNonDecoys = new Array<>();

	/**
	 * targetScorePoints and targetSuccessRate are set by setData and read by every reveal path.
	 * resetScreen zeroes them.
	 */
	private int targetScorePoints = 0;
	private float targetSuccessRate = 0f;
	/**
	 * Makes startScoreReveal run once per reset, even though both startDisplay and animate call
	 * it.
	 */
	private boolean scoreRevealStarted;
	/**
	 * True from a partial skip until the targeted special reveal starts. While true, further skips
	 * are refused.
	 */
	private boolean waitingForSpecialRevealStart;
	/**
	 * The cell of the anchor inside the effects container, which the highlight system needs. It
	 * stays null until the first flawless reveal.
	 */
	private Cell<Table> flawlessHighlightAnchorCell;

	public PetsDropScreen() {
		blackLayer.remove();

		ZombieHeadMovingBackground movingBackground = new ZombieHeadMovingBackground();
		movingBackground.setOffsetY(GameUI.get().getBaseUILayout().getBottomPanel().getPrefHeight());
		addActor(movingBackground);
		// Moves the background to the bottom of the child list so every other child draws over it.
		movingBackground.toBack();

		ILabel scoreLabel = Labels.make(GameFont.STROKED_40, Color.WHITE, I18NKeys.PET_TINDER_SCORE.getKey());
		scoreLabel.setAlignment(Align.center);

		scoreCountLabel = Labels.make(GameFont.STROKED_40, Color.WHITE);
		scoreCountLabel.setAlignment(Align.center);

		this.scoreCountLabelWrapper = new Table();
		// Transform and a centered origin let the boink actions scale the count label around its
		// middle.
		this.scoreCountLabelWrapper.setTransform(true);
		this.scoreCountLabelWrapper.setOrigin(Align.center);
		this.scoreCountLabelWrapper.add(scoreCountLabel);

		this.scoreLabelWrapper = new Table();
		this.scoreLabelWrapper.add(scoreLabel).spaceRight(30);
		this.scoreLabelWrapper.add(scoreCountLabelWrapper);

		scoreSpine = createScoreSpine();
		// Only the top tier (index 3) at a rate of at least 1.15 triggers the flawless effect. For
		// example, a rate of 1.2 is clamped to 115%, giving index 3, and passes. A rate of 1.0
		// also gives index 3 but shows no label.
		scoreSpine.setOnEvent("text-appear", () -> {
			if (getScoreAnimationIndex(targetSuccessRate) == SCORE_ANIMATION_NAMES.size - 1 && shouldShowFlawlessLabel(targetSuccessRate)) {
				playFlawlessLabelFx();
			}
		});
		flawlessLabelFx = new FlawlessRevealLabelFx();
		flawlessRevealFx = new FlawlessRevealSpineFx();
		flawlessHighlightAnchor = new Table();
		flawlessHighlightAnchor.setFillParent(true);
		flawlessHighlightAnchor.setTouchable(Touchable.disabled);

		// scoreWrapper fills the screen and pins the score block 470 units from the top.
		Table scoreWidget = constructScoreWidget();
		scoreWrapper = new Table();
		scoreWrapper.setFillParent(true);
		scoreWrapper.add(scoreWidget).expand().top().padTop(470);

		banner = new JuicyBanner(I18NKeys.PETS_RECEIVED.getKey());

		Table bannerWrapper = new Table();
		bannerWrapper.setFillParent(true);
		bannerWrapper.add(banner).size(841, 269).expand().top().padTop(115);
		addActor(bannerWrapper);

		// The button must exist before populateBottomSegment styles it and adds it to
		// bottomSegment.
		initConfirmationButton();
		initBottomSegment();
		populateBottomSegment(bottomSegment);
	}

	@Override
	protected void initBottomSegment() {
		super.initBottomSegment();
		bottomSegment.setSize(1200, 420);
	}

	private Table constructScoreWidget() {
		final float SCORE_CONTENT_WIDTH = 750f;
		final float SCORE_LABEL_HEIGHT = 93f;
		final float SCORE_SPINE_LABEL_OVERLAP_Y = 12f;

		Table block = new Table();
		block.defaults().growX().center();

		Table scoreSpineWrapper = new Table();
		scoreSpineWrapper.defaults().expandX().center();
		scoreSpineWrapper.add(scoreSpine).size(SCORE_SPINE_WIDTH, SCORE_SPINE_HEIGHT);

		// The negative bottom padding pulls the score label up by 12 so it overlaps the spine
		// cell.
		block.add(scoreSpineWrapper).width(SCORE_CONTENT_WIDTH).height(SCORE_SPINE_HEIGHT).padBottom(-SCORE_SPINE_LABEL_OVERLAP_Y).row();
		block.add(scoreLabelWrapper).width(SCORE_CONTENT_WIDTH).height(SCORE_LABEL_HEIGHT).center();

		return block;
	}

	private SpineActor createScoreSpine() {
		SpineActor spineActor = new SpineActor();
		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		spineActor.setFromAssetRepository("star-success");
		spineActor.setSpineScale(1f, SCORE_SPINE_WIDTH / 2f, 0f);
		// Loops the empty star until a reveal picks a tier.
		spineActor.playAnimation(0, SCORE_EMPTY_ANIMATION_NAME, true);
		return spineActor;
	}

	@Override
	protected void populateBottomSegment(Table table) {
		confirmationButton.setStyle(OffsetButton.Style.YELLOW_JUICY_55_20);
		confirmationButton.setFont(GameFont.STROKED_32);
		confirmationButton.setText(I18NKeys.CONTINUE.getKey());
		table.add(confirmationButton).size(360, 198);
	}

	/**
	 * Must run before startDisplay. It rebuilds tiles and score from scratch, so repeated calls
	 * replace the earlier data. The points event fires on every call.
	 */
	public void setData(Array<Bundle> pickedBundles, Array<Bundle> allSpawnedBundles) {
		// This runs before specialTreatmentWidgets is cleared, so the manager can reset the slots
		// from the previous data.
		clearSpecialTreatmentState();

		// Only the containers return to the pool. The RarityDropSlot wrappers were created with
		// new and are simply dropped.
		for (PetContainer itemContainer : itemContainers) {
			Pooling.WIDGET_POOL.free(itemContainer);
		}
		itemContainers.clear();
		itemWidgets.clear();
		specialTreatmentWidgets.clear();
		waitingForSpecialRevealStart = false;

		// Picked tiles are added first, so they come before missed tiles in the grid.
		addPickedBundleGroupedRewards(pickedBundles);
		getMissedNonDecoyBundles(pickedBundles, allSpawnedBundles, tmpMissedNonDecoys);
		addMissedNonDecoyGroupedRewards(tmpMissedNonDecoys);

		setData(itemWidgets, 192, 192, 5, 40);

		// Counts zombies only in bundles whose constraints are not violated, and treats negative
		// cluster counts as 0. For example, clusters of 3, -1 and 2 give 5.
		int totalSpawnedZombies = 0;
		for (Bundle spawnedBundle : allSpawnedBundles) {
			if (spawnedBundle.isConstraintViolated()) {
				continue;
			}
			for (Cluster spawnedCluster : spawnedBundle.getClusters()) {
				totalSpawnedZombies += Math.max(0, spawnedCluster.getCount());
			}
		}

		targetSuccessRate = PetsManager.calculateSuccessRate(pickedBundles, allSpawnedBundles);
		targetScorePoints = PetsManager.calculateScorePoints(targetSuccessRate, totalSpawnedZombies);
		TinderPointsGrantedEvent.fire(targetScorePoints);
	}

	/**
	 * Fills out with spawned bundles that are neither picked nor constraint-violated.
	 * contains(..., true) compares by identity, so only the same Bundle instance counts as picked.
	 */
	private void getMissedNonDecoyBundles(Array<Bundle> pickedBundles, Array<Bundle> allSpawnedBundles, Array<Bundle> out) {
		out.clear();
		for (Bundle spawnedBundle : allSpawnedBundles) {
			if (pickedBundles.contains(spawnedBundle, true) || spawnedBundle.isConstraintViolated()) {
				continue;
			}
			out.add(spawnedBundle);
		}
	}

	private void addMissedNonDecoyGroupedRewards(Array<Bundle> missedNonDecoyBundles) {
		for (Bundle missedBundle : missedNonDecoyBundles) {
			addBundleGroupedRewards(missedBundle, true);
		}
	}

	private void addPickedBundleGroupedRewards(Array<Bundle> pickedBundles) {
		for (Bundle pickedBundle : pickedBundles) {
			addBundleGroupedRewards(pickedBundle, false);
		}
	}

	/**
	 * Merges clusters that share a PetItemData into one tile with the summed count, in first-seen
	 * order. For example, clusters A×2, B×1, A×3 give tiles A×5 and B×1. The map is new for each
	 * bundle, so the same pet in two bundles yields two tiles.
	 */
	private void addBundleGroupedRewards(Bundle bundle, boolean missed) {
		ObjectIntMap<PetItemData> countsByPetItemData = new ObjectIntMap<>();
		Array<PetItemData> orderedPetItemData = new Array<>();

		for (Cluster cluster : bundle.getClusters()) {
			PetItemData petItemData = cluster.getPetItemData();
			int seenIndex = countsByPetItemData.get(petItemData, 0);
			if (seenIndex == 0) {
				orderedPetItemData.add(petItemData);
			}
			countsByPetItemData.put(petItemData, seenIndex + cluster.getCount());
		}

		for (PetItemData petItemData : orderedPetItemData) {
			PetContainer itemContainer = createItemContainer(petItemData, countsByPetItemData.get(petItemData, 1), missed);
			// A cluster without PetItemData yields no tile.
			if (itemContainer == null) {
				continue;
			}
			itemContainers.add(itemContainer);
			itemWidgets.add(wrapItemContainer(itemContainer, missed));
		}
	}

	/**
	 * Missed pets use the PetMissedContainer subtype, which is flagged with setMissed. Both kinds
	 * are obtained from WIDGET_POOL and sized to the 192 grid cell.
	 */
	private PetContainer createItemContainer(PetItemData petItemData, int count, boolean missed) {
		if (petItemData == null) {
			return null;
		}

		PetContainer itemContainer;
		if (missed) {
			PetMissedContainer missedContainer = Pooling.WIDGET_POOL.obtain(PetMissedContainer.class);
			itemContainer = missedContainer;
			missedContainer.setGameData(petItemData);
			missedContainer.setCount(count);
			missedContainer.setMissed();

		} else {
			itemContainer = Pooling.WIDGET_POOL.obtain(PetContainer.class);
			itemContainer.setGameData(petItemData);
			itemContainer.setCount(count);
		}
		itemContainer.setSize(192, 192);
		return itemContainer;
	}

	private Table wrapItemContainer(PetContainer itemContainer, boolean missed) {
		// Missed tiles never get special treatment. Only picked tiles whose rarity qualifies are
		// wrapped and recorded.
		if (itemContainer == null || missed) {
			return itemContainer;
		}
		if (!shouldHaveSpecialTreatment(itemContainer.getGameData())) {
			return itemContainer;
		}

		RarityDropSlot<PetContainer> specialSlot = new RarityDropSlot<>();
		// The slot takes the rarity's style and the container's scale provider.
		specialSlot.setData(itemContainer, itemContainer.getGameData().getRarity().getStyle(),
				itemContainer.getScaleProvider());
		specialSlot.setSize(192, 192);
		specialTreatmentWidgets.add(specialSlot);
		return specialSlot;
	}

	private boolean shouldHaveSpecialTreatment(PetItemData petItemData) {
		// A missing item or rarity means no special treatment, so the tile is shown bare.
		if (petItemData == null || petItemData.getRarity() == null) {
			return false;
		}
		return DropSpecialTreatmentManager.shouldHaveSpecialTreatment(petItemData.getRarity(), PetsManager.getDropRateInfoProvider());
	}

	@Override
	protected SequenceAction getWidgetDisplayAction(Table widget, float delay) {
		SequenceAction displayAction = super.getWidgetDisplayAction(widget, delay);
		RarityDropSlot<PetContainer> specialSlot = getSpecialTreatmentWidget(widget);
		if (specialSlot == null) {
			return displayAction;
		}

		return DropSpecialTreatmentManager.wrapSpecialTreatmentAction(displayAction, specialSlot, this::syncScrollPaneVisualState, this::onSpecialRevealStarted);
	}

	@Override
	protected float getWidgetDisplayDelay(Table widget) {
		boolean isSpecialReveal = getSpecialTreatmentWidget(widget) != null;
		float baseDelay = super.getWidgetDisplayDelay(widget);
		float parallelMultiplier = getDropRevealParallelismMultiplier();
		return DropSpecialTreatmentManager.getWidgetDisplayDelay(isSpecialReveal, baseDelay, parallelMultiplier);
	}

	@Override
	protected boolean tryHandlePartialSkip() {
		if (waitingForSpecialRevealStart) {
			return false;
		}

		int nextSpecialIndex = findNextPendingSpecialWidgetIndex();
		if (nextSpecialIndex < 0) {
			return false;
		}

		// Stale highlight or slot state from a reveal in progress is cleared before jumping.
		clearSpecialTreatmentState();
		waitingForSpecialRevealStart = true;
		return skipToDisplayIndex(nextSpecialIndex);
	}

	@Override
	protected boolean shouldBlockSkipDisplay() {
		return waitingForSpecialRevealStart;
	}

	@Override
	protected void startDisplay() {
		banner.display(0.2f);

		scoreWrapper.setScale(0.9f);
		scoreWrapper.getColor().a = 0f;

		scoreWrapper.addAction(Actions.sequence(
			Actions.delay(SCORE_REVEAL_DELAY),
			Actions.parallel(
				Actions.scaleTo(1f, 1f, 0.24f, Interpolation.sine),
				CustomActions.fadeIn(0.24f, Interpolation.sine)
			),
			Actions.delay(0.1f)
		));
		scoreWrapper.addAction(Actions.sequence(
			Actions.delay(SCORE_REVEAL_DELAY),
			Actions.run(this::startScoreReveal)
		));
		addActor(scoreWrapper);

		super.startDisplay();
	}

	@Override
	protected void resetScreen() {
		clearSpecialTreatmentState();
		super.resetScreen();

		scoreWrapper.remove();
		scoreWrapper.clearActions();
		targetScorePoints = 0;
		targetSuccessRate = 0f;
		scoreRevealStarted = false;
		scoreCountLabel.setText(0);
		scoreCountLabel.clearActions();
		scoreSpine.removeAllOnAnimationComplete();
		scoreSpine.playAnimation(SCORE_ANIMATION_TRACK_INDEX, SCORE_EMPTY_ANIMATION_NAME, true);
		resetFlawlessFx();
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		// Centers the bottom segment horizontally and lifts it by 20% of containerBottomOffset.
		final float bottomSegY = containerBottomOffset * 0.2f;
		bottomSegment.setPosition((getWidth() - bottomSegment.getWidth()) / 2f, bottomSegY);
	}

	@Override
	protected void skipDisplay() {
		super.skipDisplay();
		clearSpecialTreatmentState();
		resetFlawlessFx();

		// Fast-forward all one-shot visuals to their resting state.
		banner.forceDisplay();

		scoreWrapper.clearActions();
		scoreWrapper.setScale(1f);
		scoreWrapper.getColor().a = 1f;
		scoreCountLabel.clearActions();
		scoreCountLabel.setText(targetScorePoints);
		scoreSpine.removeAllOnAnimationComplete();
		scoreSpine.clearActions();

		addActor(scoreWrapper);
		showFinalScoreIdleState();
	}

	@Override
	public void hide() {
		clearSpecialTreatmentState();
		resetFlawlessFx();
		super.hide();
	}

	@Override
	public void animate(float deltaTime) {
		startScoreReveal();
	}

	@Override
	protected void buttonAnimation() {

	}

	/**
	 * Returns the slot only if it was registered in specialTreatmentWidgets by this screen. The
	 * cast is unchecked, and only RarityDropSlot<PetContainer> instances are ever added to that
	 * list.
	 */
	private RarityDropSlot<PetContainer> getSpecialTreatmentWidget(Table widget) {
		if (!(widget instanceof RarityDropSlot)) {
			return null;
		}

		RarityDropSlot<PetContainer> specialSlot = (RarityDropSlot<PetContainer>) widget;
		return specialTreatmentWidgets.contains(specialSlot, true) ? specialSlot : null;
	}

	private void clearSpecialTreatmentState() {
		// Forcing the highlight system off also cancels any flawless highlight still in progress.
		DropSpecialTreatmentManager.clearWidgetsState(specialTreatmentWidgets);
		GameUI.getUIHighlightSystem().forceDisable();
	}

	private float getDropRevealParallelismMultiplier() {
		// Values below 1 are raised to 1.
		return Math.max(1f, PetsManager.getDropRateInfoProvider().getRevealParallelismMultiplier());
	}

	/**
	 * Scans forward from ListScreen's next display index and returns the first special tile's
	 * index, or -1 if there is none.
	 */
	private int findNextPendingSpecialWidgetIndex() {
		int nextDisplayIndex = getNextWidgetDisplayIndex();
		for (int i = nextDisplayIndex; i < itemWidgets.size; ++i) {
			Table widget = itemWidgets.get(i);
			if (getSpecialTreatmentWidget(widget) != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Called by the manager when a special reveal begins. It lifts the skip block and starts the
	 * skip cooldown.
	 */
	private void onSpecialRevealStarted() {
		waitingForSpecialRevealStart = false;
		startSkipDisplayCooldown(DropSpecialTreatmentManager.getSpecialDropSkipCooldownSeconds());
	}

	/**
	 * The spine tier animates even when the score is 0. In that case the label is set to 0 and not
	 * animated.
	 */
	private void startScoreReveal() {
		if (scoreRevealStarted) {
			return;
		}

		scoreRevealStarted = true;
		animateScoreSpine();
		if (targetScorePoints <= 0) {
			scoreCountLabel.setText(0);
			return;
		}

		scoreCountLabel.clearActions();
		scoreCountLabel.addAction(createScoreCountAction());
	}

	/**
	 * Captures targetScorePoints when created. Each rise in the rounded value adds another boink
	 * to the wrapper. lastScore starts at -1, so the first frame's 0 also boinks.
	 */
	private Action createScoreCountAction() {
		return new TemporalAction(SCORE_COUNT_DURATION, Interpolation.sineOut) {
			private final int finalScorePoints = targetScorePoints;
			private int lastScore = -1;

			@Override
			protected void update(float percent) {
				int currentValue = MathUtils.round(MathUtils.lerp(0, finalScorePoints, percent));
				scoreCountLabel.setText(currentValue);
				if (currentValue > lastScore) {
					lastScore = currentValue;
					scoreCountLabelWrapper.addAction(MiscUtils.getBoinkAction(SCORE_COUNT_DURATION, 0f, 0.045f, false, Interpolation.sineOut));
				}
			}
		};
	}

	private void animateScoreSpine() {
		// Clears any earlier flawless label and completion callbacks so a replayed reveal starts
		// clean.
		flawlessLabelFx.setEmpty();
		scoreSpine.removeAllOnAnimationComplete();
		scoreSpine.clearActions();
		if (targetSuccessRate <= 0f) {
			scoreSpine.playAnimation(SCORE_ANIMATION_TRACK_INDEX, SCORE_EMPTY_ANIMATION_NAME, true);
			return;
		}

		int animationIndex = getScoreAnimationIndex(targetSuccessRate);
		// An index outside the name list falls back to the looping idle state with no intro or
		// sound.
		if (animationIndex < 0 || animationIndex >= SCORE_ANIMATION_NAMES.size) {
			showFinalScoreIdleState();
			return;
		}

		// Clearing the track drops the looping empty star. The tier intro then plays once with its
		// sound, and its "-idle" loop is queued after it.
		scoreSpine.getState().clearTrack(SCORE_ANIMATION_TRACK_INDEX);

		scoreSpine.playAnimation(SCORE_ANIMATION_TRACK_INDEX, SCORE_ANIMATION_NAMES.get(animationIndex), false);
		AudioManager.controller().postGlobalEvent(SCORE_ANIMATION_SOUNDS.get(animationIndex));
		scoreSpine.addAnimation(SCORE_ANIMATION_NAMES.get(animationIndex) + "-idle", true);
	}

	/**
	 * Loops the idle variant of the final tier, or the empty star when the rate is 0 or below.
	 */
	private void showFinalScoreIdleState() {
		scoreSpine.removeAllOnAnimationComplete();
		if (targetSuccessRate <= 0f) {
			scoreSpine.playAnimation(SCORE_ANIMATION_TRACK_INDEX, SCORE_EMPTY_ANIMATION_NAME, true);
			return;
		}

		int animationIndex = getScoreAnimationIndex(targetSuccessRate);
		scoreSpine.playAnimation(SCORE_ANIMATION_TRACK_INDEX, SCORE_ANIMATION_NAMES.get(animationIndex) + "-idle", true);
	}

	/**
	 * Maps the rate in percent, clamped to 0..115, to a tier index. Below 80 gives 0, below 85
	 * gives 1, below 95 gives 2, and anything else gives 3. For example, a rate of 0.9 is 90%, so
	 * index 2 plays "star-3".
	 */
	private int getScoreAnimationIndex(float successRate) {
		float successRatePercent = MathUtils.clamp(successRate * 100f, 0f, 115f);
		if (successRatePercent < 80f) {
			return 0;
		}
		if (successRatePercent < 85f) {
			return 1;
		}
		if (successRatePercent < 95f) {
			return 2;
		}
		return 3;
	}

	/**
	 * Needs a stage and both GameUI containers, or does nothing. The target is computed in rootUI
	 * coordinates. The label starts 100 units above the target, and the reveal spine is placed 125
	 * units below it.
	 */
	private void playFlawlessLabelFx() {
		if (getStage() == null) {
			return;
		}

		Table effectsContainer = GameUI.get().getUiEffectsContainer();
		Table rootUI = GameUI.get().getRootUI();
		if (effectsContainer == null || rootUI == null) {
			return;
		}

		flawlessLabelFx.setEmpty();
		ensureFlawlessHighlightAnchor(effectsContainer);
		updateFlawlessLabelTarget(rootUI);
		updateFlawlessLabelStart();
		flawlessRevealFx.prepare(tmpFlawlessLabelTarget.x, tmpFlawlessLabelTarget.y - 125f);
		flawlessLabelFx.prepare(
			I18NKeys.PET_TINDER_FLAWLESS.getKey(),
			tmpFlawlessLabelStart.x,
			tmpFlawlessLabelStart.y,
			tmpFlawlessLabelTarget.x,
			tmpFlawlessLabelTarget.y
		);
		startFlawlessHighlight(rootUI);
	}

	private void updateFlawlessLabelTarget(Actor rootUI) {
		// validate refreshes the layout so the spine size is current. The point 80 units above the
		// spine's top center is converted from stage to rootUI coordinates and raised by 12.
		validate();
		tmpFlawlessLabelTarget.set(scoreSpine.getWidth() * 0.5f, scoreSpine.getHeight() + 80f);
		scoreSpine.localToStageCoordinates(tmpFlawlessLabelTarget);
		rootUI.stageToLocalCoordinates(tmpFlawlessLabelTarget);
		tmpFlawlessLabelTarget.y += FLAWLESS_LABEL_TARGET_Y_OFFSET;
	}

	private void updateFlawlessLabelStart() {
		tmpFlawlessLabelStart.set(tmpFlawlessLabelTarget.x, tmpFlawlessLabelTarget.y + FlawlessRevealLabelFx.DROP_START_Y_OFFSET);
	}

	private void resetFlawlessFx() {
		flawlessRevealFx.setEmpty();
		flawlessLabelFx.setEmpty();
	}

	/**
	 * The anchor moves into host only when its parent differs. Clearing its children there also
	 * detaches the reveal fx, which the second check then puts back.
	 */
	private void ensureFlawlessHighlightAnchor(Table host) {
		if (flawlessHighlightAnchor.getParent() != host) {
			flawlessHighlightAnchor.remove();
			flawlessHighlightAnchor.clearChildren();
			flawlessHighlightAnchorCell = host.add(flawlessHighlightAnchor).expand().fill();
		}

		if (flawlessRevealFx.getParent() != flawlessHighlightAnchor) {
			flawlessRevealFx.remove();
			flawlessHighlightAnchor.addActor(flawlessRevealFx);
		}
	}

	/**
	 * Starts a highlight only if the system exists, is not already active, and the anchor cell
	 * exists. highlightWasStarted ensures the callback turns off only a highlight this method
	 * started.
	 */
	private void startFlawlessHighlight(Table rootUI) {
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		boolean activated = false;

		if (highlightSystem != null && !highlightSystem.isActive() && flawlessHighlightAnchorCell != null) {
			activated = true;
			highlightSystem.setFadeOutTime(FlawlessRevealSpineFx.HIGHLIGHT_FADE_OUT_TIME);
			highlightSystem.highlight(flawlessHighlightAnchor, flawlessHighlightAnchorCell);
		}

		flawlessRevealFx.toFront();
		flawlessRevealFx.play();

		final boolean highlightWasStarted = activated;
		final float labelDelay = Math.max(0f, FLAWLESS_LABEL_START_DELAY);
		// With the current constants this is max(0, 0.35 - 0.4) = 0, so the highlight is disabled
		// right as the label appears.
		final float fadeDelay = Math.max(0f, labelDelay - FLAWLESS_HIGHLIGHT_FADE_LEAD);

		startFlawlessLabelFx(rootUI, labelDelay, fadeDelay, () -> {
			if (highlightWasStarted && highlightSystem.isActive()) {
				highlightSystem.disableHighlight();
			}
		});
	}

	private void startFlawlessLabelFx(Table host, float startDelay, float disableDelay, Runnable onDisable) {
		// The label is added to rootUI, not the anchor. It removes itself at the end of its
		// sequence.
		host.addActor(flawlessLabelFx);
		flawlessLabelFx.toFront();
		flawlessLabelFx.clearActions();
		flawlessLabelFx.play(startDelay, disableDelay, onDisable);
	}

	private boolean shouldShowFlawlessLabel(float successRate) {
		// 1.15 is 115%, the same value at which getScoreAnimationIndex clamps the rate.
		return successRate >= 1.15f;
	}

	private static final int SCORE_ANIMATION_TRACK_INDEX = 0;
	private static final float SCORE_RATE_STAR_2_MIN = 80f;
	private static final float SCORE_RATE_STAR_3_MIN = 85f;
	private static final float SCORE_RATE_FLAWLESS_MIN = 95f;

	/**
	 * Indexed by getScoreAnimationIndex. Each name also needs a matching "-idle" animation in the
	 * star-success Spine asset.
	 */
	private static final Array<String> SCORE_ANIMATION_NAMES = new Array<>(new String[]{
		"star-1",
		"star-2",
		"star-3",
		"star-3-flawless"
	});

	/**
	 * Audio event ids posted through postGlobalEvent. Entries follow the same order as
	 * SCORE_ANIMATION_NAMES.
	 */
	private static final Array<Long> SCORE_ANIMATION_SOUNDS = new Array<>(new Long[]{
		1753073535L,
		1753073532L,
		1753073533L,
		3436011587L
	});

	/**
	 * With start delay 0.35 and disable delay 0, one play lasts 0.35 + 0.1 + 0.1 + 0.06 + 0.02 +
	 * 0.07 + 0.4 + 0.2 = 1.3 s. The first parallel step lasts as long as its longer child, so a
	 * disable delay above 0.1 would stretch it.
	 */
	private static class FlawlessRevealLabelFx extends Table {
		private static final float START_SCALE = 1.6800001f;
		private static final float TARGET_SCALE = 0.56f;
		private static final float AIR_TIME_SCALE = 1.932f;
		private static final float IMPACT_SCALE_X = 0.4928f;
		private static final float IMPACT_SCALE_Y = 0.4928f;
		private static final float DROP_SCALE_TARGET = 0.58239996f;
		private static final float DROP_START_Y_OFFSET = 100f;
		private static final float AUTO_HIDE_DELAY = 0.4f;
		private static final float FADE_OUT_DURATION = 0.2f;

		private static final float AIR_TIME_DURATION = 0.1f;
		private static final float IMPACT_DURATION = 0.02f;
		private static final float DROP_DURATION = 0.06f;
		private static final float SETTLE_DURATION = 0.07f;
		private static final float AIR_TIME_DELAY = 0.10f;
		private static final Color FLAWLESS_TARGET_COLOR = Color.valueOf("#ff4536");
		private final ILabel label;
		/**
		 * Reused every frame for the white-to-red tint blend.
		 */
		private final Color tmpColor = new Color();

		private float targetX;
		private float targetY;

		private FlawlessRevealLabelFx() {
			setTransform(true);
			setTouchable(Touchable.disabled);
			label = Labels.make(GameFont.STROKED_50);
			label.setAlignment(Align.center);
			add(label);
			pack();
			setOrigin(Align.center);
			setVisible(false);
		}

		/**
		 * The color is reset to white because an earlier play left the label tinted. pack resizes
		 * the fx to the new text before the origin is centered.
		 */
		private void prepare(CharSequence value, float startX, float startY, float targetX, float targetY) {
			clearActions();
			label.setText(value);
			label.setColor(Color.WHITE);
			pack();
			setOrigin(Align.center);
			this.targetX = targetX;
			this.targetY = targetY;
			setPosition(startX, startY, Align.center);
			setScale(START_SCALE);
			setVisible(false);
		}

		private void play(float startDelay, float disableDelay, Runnable onDisable) {
			clearActions();
			addAction(Actions.sequence(
				Actions.delay(startDelay),
				Actions.run(() -> {
					setVisible(true);
					// Alpha is restored because the previous run ended with a fade-out to 0.
					getColor().a = 1f;
				}),
				Actions.parallel(
					Actions.scaleTo(AIR_TIME_SCALE, AIR_TIME_SCALE, AIR_TIME_DURATION, Interpolation.sine),
					Actions.sequence(
						Actions.delay(disableDelay),
						Actions.run(() -> {
							if (onDisable != null) {
								onDisable.run();
							}
						})
					)
				),
				Actions.delay(AIR_TIME_DELAY),
				Actions.parallel(
					Actions.moveToAligned(targetX, targetY, Align.center, DROP_DURATION, Interpolation.sine),
					Actions.scaleTo(DROP_SCALE_TARGET, DROP_SCALE_TARGET, DROP_DURATION, Interpolation.sine),
					new TemporalAction(DROP_DURATION, Interpolation.sine) {
						@Override
						protected void update(float percent) {
							tmpColor.set(Color.WHITE).lerp(FLAWLESS_TARGET_COLOR, percent);
							label.setColor(tmpColor);
						}
					}
				),
				Actions.scaleTo(IMPACT_SCALE_X, IMPACT_SCALE_Y, IMPACT_DURATION, Interpolation.sineOut),
				Actions.scaleTo(TARGET_SCALE, TARGET_SCALE, SETTLE_DURATION, Interpolation.swingOut),
				Actions.delay(AUTO_HIDE_DELAY),
				Actions.fadeOut(FADE_OUT_DURATION, Interpolation.sine),
				Actions.run(this::setEmpty)
			));
		}

		/**
		 * Hides the fx and detaches it from its parent. The same method ends a normal play.
		 */
		private void setEmpty() {
			clearActions();
			setVisible(false);
			remove();
		}
	}

	/**
	 * One-shot reveal spine shown behind the flawless label. It hides and detaches itself
	 * AUTO_HIDE_DELAY after play. HIGHLIGHT_FADE_OUT_TIME is passed to the highlight system as its
	 * fade-out time.
	 */
	private static class FlawlessRevealSpineFx extends Table {
		public static final float HIGHLIGHT_FADE_OUT_TIME = 0.38f;
		private static final float AUTO_HIDE_DELAY = 1.4f;
		private static final String REVEAL_ANIMATION_NAME = "reveal";
		private final SpineActor revealSpine;

		private FlawlessRevealSpineFx() {
			setTransform(true);
			setTouchable(Touchable.disabled);
			revealSpine = new SpineActor();
			revealSpine.setFromAssetRepository("ui-reward-fx-front");
			revealSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
			revealSpine.setSpineScale(1f, 0f, 160f);
			add(revealSpine);
			pack();
			setOrigin(Align.center);
			setVisible(false);
		}

		/**
		 * Places the center at the given point but stays hidden until play.
		 */
		private void prepare(float x, float y) {
			clearActions();
			setPosition(x, y, Align.center);
			setVisible(false);
		}

		/**
		 * Restarts the reveal animation from the beginning and queues the auto-hide.
		 */
		private void play() {
			clearActions();
			setVisible(true);
			revealSpine.playAnimation(0, REVEAL_ANIMATION_NAME, false);
			addAction(Actions.sequence(
				Actions.delay(AUTO_HIDE_DELAY),
				Actions.run(() -> {
					setVisible(false);
					remove();
				})
			));
		}

		private void setEmpty() {
			clearActions();
			setVisible(false);
			remove();
		}
	}
}
