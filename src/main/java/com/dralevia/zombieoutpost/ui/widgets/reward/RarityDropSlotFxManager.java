/*
 * Layers two Spine effect skeletons around one item actor to play rarity-based idle and reveal
 * effects. The content table holds the back skeleton table, then the item container cell, then the
 * front skeleton table, so the item is drawn between the two effects. Reveal hides the item, and
 * the item stays hidden until the back skeleton fires its payload-reveal event. Idle shows the
 * item at once. resetAnimations removes the item and hides both skeletons, and they stay hidden
 * until the next idle or reveal call whose style names an effect.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class RarityDropSlotFxManager<C extends Table> {

	private static final String PAYLOAD_REVEAL_EVENT_NAME = "payload-reveal";
	private static final String IDLE_ANIMATION_NAME = "idle";
	private static final String REVEAL_ANIMATION_NAME = "reveal";

	/**
	 * Set to fill in the constructor, so the item actor stretches over the whole container cell.
	 */
	private final Container<C> itemContainer = new Container<>();

	private final SpineActor backgroundSpine;
	private final SpineActor foregroundSpine;

	private final Table content;

	public RarityDropSlotFxManager () {
		itemContainer.fill();

		backgroundSpine = new SpineActor();
		backgroundSpine.setFromAssetRepository("ui-reward-fx-back");
		backgroundSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		// Only the back skeleton has this listener, so it alone can make the item visible again
		// after a reveal. If a style has no background effect name, the item stays hidden until
		// enableItemContainer or playIdle runs.
		backgroundSpine.getState().addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void event (AnimationState.TrackEntry entry, Event event) {
				super.event(entry, event);
				if (PAYLOAD_REVEAL_EVENT_NAME.equals(event.getData().getName())) {
					enableItemContainer();
				}
			}
		});
		Table backSpineTable = new Table();
		backSpineTable.setFillParent(true);
		backSpineTable.add(backgroundSpine);

		foregroundSpine = new SpineActor();
		foregroundSpine.setFromAssetRepository("ui-reward-fx-front");
		foregroundSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		Table frontSpineTable = new Table();
		frontSpineTable.setFillParent(true);
		frontSpineTable.add(foregroundSpine);

		content = new Table();
		// The fill-parent spine tables are added as plain actors, not cells, so they cover the
		// whole table without joining the cell layout. The order of these three calls is the draw
		// order.
		content.addActor(backSpineTable);
		content.add(itemContainer).grow();
		content.addActor(frontSpineTable);
	}

	public Table getContent () {
		return content;
	}

	public void applyLayoutScale (ScaleProvider scaleProvider) {
		// A null provider leaves both skeletons at whatever scale they were last given.
		if (scaleProvider == null) {
			return;
		}
		float scale = scaleProvider.getScale();
		backgroundSpine.setSpineScale(scale, 0f, 0f);
		foregroundSpine.setSpineScale(scale, 0f, 0f);
	}

	public void playIdle (RarityStyle rarityStyle) {
		enableItemContainer();
		playRarityAnimation(rarityStyle, IDLE_ANIMATION_NAME, true);
	}

	public void playReveal (RarityStyle rarityStyle) {
		disableItemContainer();
		playRarityAnimation(rarityStyle, REVEAL_ANIMATION_NAME, false);
		if (rarityStyle != null) {
			// The sound depends only on a non-null style, so it plays even when the style names
			// neither effect.
			AudioManager.controller().postGlobalEvent(394412615L);
		}
	}

	private void playRarityAnimation (RarityStyle rarityStyle, String animationName, boolean looping) {
		// With a null style both skeletons keep their current tracks and visibility.
		if (rarityStyle == null) return;
		String backFxName = rarityStyle.getBackgroundRewardFXName();
		if (backFxName != null) {
			backgroundSpine.setVisible(true);
			// Track 0 loops the rarity-specific effect, while track 1 plays the shared animation
			// above it. For a reveal, track 1 runs "reveal" once; for idle, it loops "idle".
			backgroundSpine.playAnimation(0, backFxName, true);
			backgroundSpine.playAnimation(1, animationName, looping);
		}
		String frontFxName = rarityStyle.getForegroundRewardFXName();
		if (frontFxName != null) {
			foregroundSpine.setVisible(true);
			foregroundSpine.playAnimation(0, frontFxName, true);
			foregroundSpine.playAnimation(1, animationName, looping);
		}
	}

	public void setItemContainer (C actor) {
		itemContainer.setActor(actor);
	}

	public C getItemContainer () {
		return itemContainer.getActor();
	}

	public void disableItemContainer () {
		itemContainer.setVisible(false);
	}

	public void enableItemContainer () {
		itemContainer.setVisible(true);
	}

	public void resetAnimations () {
		// Removing the actor here does not free it. RewardDropSlot.setEmpty returns its widget to
		// the pool before calling this.
		itemContainer.setActor(null);
		enableItemContainer();

		backgroundSpine.clearActions();
		backgroundSpine.getState().clearTracks();
		// Returning to the setup pose keeps the next effect from starting at the last frame of the
		// cleared one.
		backgroundSpine.getSkeleton().setToSetupPose();
		backgroundSpine.setVisible(false);

		foregroundSpine.clearActions();
		foregroundSpine.getState().clearTracks();
		foregroundSpine.getSkeleton().setToSetupPose();
		foregroundSpine.setVisible(false);
	}
}
