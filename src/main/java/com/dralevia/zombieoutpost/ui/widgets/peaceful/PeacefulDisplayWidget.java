/*
 * Shows a percentage profit label and a "Profit" caption as UI labels placed over a Spine-animated
 * object in the home world, and animates the number when the player's total global profit changes.
 * Navigation and gear-inventory events attach it to or detach it from the home overlay, and a gear
 * update also triggers refresh. refresh reads the new profit and queues a change-up or change-down
 * Spine animation. The animation listener then snapshots the start value, the "color-change" event
 * lets act start moving the number, and completion snaps it to the target. act does nothing until
 * setPeacefulPrefabGO has supplied the prefab and its "text" placeholder.
 */
package com.dralevia.zombieoutpost.ui.widgets.peaceful;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.GearInventoryUpdatedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.HomeWorld;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.TotalBoostWidget;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseUILayout;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class PeacefulDisplayWidget extends Table implements EventListener {

	/**
	 * Single-cell wrapper around this widget; addWidget and removeWidget attach and detach this
	 * wrapper, not the widget itself.
	 */
	final Table hackyTable = new Table();

	Vector3 temp = new Vector3();

	private GameObject peacefulPrefabGO, mannekinGo;
	private GameObject textplaceholder;
	private GameObject profitPlaceholder;

	private SpineRendererComponent spineComponent;

	private final ILabel amountLabel = Labels.make(GameFont.STROKED_36);

	private final ILabel profitLabel;

	Vector2 temp2 = new Vector2();

	/**
	 * visualAmount is the value currently printed; startAmount and targetAmount bound the running
	 * interpolation.
	 */
	private float startAmount, targetAmount, visualAmount;
	private float trackTime;
	private boolean animating;
	/**
	 * Set by the Spine "color-change" event; until then act re-renders the label but does not
	 * advance the count.
	 */
	private boolean canChangeNumber;
	private boolean animatingUp;
	private boolean animatingDown;
	/**
	 * Records that "change-appear" has been played, so refresh plays it only the first time.
	 */
	private boolean shown;

	public GameObject getPeacefulPrefabGO() {
		return peacefulPrefabGO;
	}

	public GameObject getMannekinGo() {
		return mannekinGo;
	}


	public ILabel getProfitLabel() {
		return profitLabel;
	}

	private final Cell<PeacefulDisplayWidget> hackyCell;
	public Cell<PeacefulDisplayWidget> getHackyCell() {
		return hackyCell;
	}

	public PeacefulDisplayWidget() {
		amountLabel.setText("+0%");

		profitLabel = Labels.make(GameFont.STROKED_28);
		profitLabel.setText("Profit");
		profitLabel.setAlignment(Align.center);
		profitLabel.setColor(Color.valueOf("#FFE2B2"));

		addActor(profitLabel);
		addActor(amountLabel);

		API.get(EventModule.class).registerEventListener(this);

		hackyCell = hackyTable.add(this);

		PlayerData playerData = API.get(SaveData.class).get();

		// Seeds the shown value from the saved profit, so the first refresh animates only if
		// profit changed after construction.
		visualAmount = API.get(BalanceFormulas.class).getPlayerTotalGlobalProfit(playerData);
	}

	private void recalculateGlobalProfit() {
		// The pooled BigNumber only formats the float and is freed straight after, returning it to
		// the pool.
		BigNumber profit = BigNumber.pool(visualAmount);
		amountLabel.setText("+" + profit.getFriendlyString() + "%");
		profit.free();

		// Colour follows the boost state of the visual amount, so it can shift partway through a
		// count.
		TotalBoostWidget.BoostState state = API.get(TradeGearManager.class).getBoostState(visualAmount);

		amountLabel.setColor(TradeGearManager.getColorFromState(state));

	}

	@EventHandler
	public void onNav (NavigationCompletedEvent event) {
		boolean isHome = event.getState() == Navigation.NavigationState.HOME;
		syncVisibility(isHome);
	}

	@EventHandler
	public void onGearInventoryUpdated (GearInventoryUpdatedEvent event) {
		Navigation navigation = API.get(Navigation.class);
		// Ignored away from home; at home, visibility follows whether trade gear exists, and a
		// refresh runs only when it does.
		if(navigation.getState() != Navigation.NavigationState.HOME) return;
		syncVisibility(true);
		if (TradeGearManager.hasTradeGear()) {
			refresh();
		}
	}

	private void syncVisibility (boolean state) {
		// Shown only when requested and trade gear exists; every other case hides it.
		if(state && TradeGearManager.hasTradeGear()) {
			addWidget();
		} else {
			removeWidget();
		}
	}

	public void setPeacefulPrefabGO (GameObject peacefulPrefabGO, GameObject mannekinGo) {
		this.peacefulPrefabGO = peacefulPrefabGO;
		this.mannekinGo = mannekinGo;
		// These children mark the world positions that act projects the amount and caption labels
		// onto.
		this.textplaceholder = peacefulPrefabGO.getChildByName("text", true);
		this.profitPlaceholder = peacefulPrefabGO.getChildByName("profit-text", true);
		this.spineComponent = peacefulPrefabGO.getComponent(SpineRendererComponent.class);

		// Spine stays hidden until addWidget or forceAppearTut shows it.
		spineComponent.visible = false;

		spineComponent.animationState.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void event (AnimationState.TrackEntry entry, Event event) {
				super.event(entry, event);
				// Marks the moment in a change animation where act may begin moving the number.
				if(event.getData().getName().equalsIgnoreCase("color-change")) {
					canChangeNumber = true;
				}
			}

			@Override
			public void start (AnimationState.TrackEntry entry) {
				super.start(entry);
				if(entry.getAnimation().getName().equalsIgnoreCase("change-down")) {
					startAnim();
				} else if (entry.getAnimation().getName().equalsIgnoreCase("change-up")) {
					startAnim();
				}
			}

			@Override
			public void complete (AnimationState.TrackEntry entry) {
				super.complete(entry);
				if(entry.getAnimation().getName().equalsIgnoreCase("change-down")) {
					finishAnim();
				} else if (entry.getAnimation().getName().equalsIgnoreCase("change-up")) {
					finishAnim();
				}
			}
		});

	}

	private void startAnim () {
		animating = true;
		startAmount = visualAmount;
		// trackTime only grows after color-change, so it restarts at zero for each change
		// animation.
		trackTime = 0f;
		canChangeNumber = false;
	}

	private void finishAnim () {
		// Snapping guarantees the final text equals targetAmount even if interpolation had not
		// reached alpha 1 by completion.
		visualAmount = targetAmount;
		animating = false;
		trackTime = 0f;
		recalculateGlobalProfit();
	}


	@Override
	public void act (float delta) {
		super.act(delta);
		if(peacefulPrefabGO == null) return;

		if(textplaceholder == null) return;

		if(animating) {
			if(canChangeNumber) {
				trackTime += delta;
				// Count length in seconds: about 0.633 up, 0.367 + 0.2 = 0.567 down. Example: down
				// from 10 to 4, after 0.283 s alpha is 0.5 and visualAmount is 7. With neither
				// flag set, endTime is 0 and any positive trackTime gives an infinite ratio that
				// the clamp turns into 1.
				float endTime = 0f;
				if(animatingUp) {
					endTime = 0.6333333333333333f;
				} else if (animatingDown) {
					endTime = 0.36666666666666666f + 0.2f;
				} else {
					endTime = 0f;
				}
				float alpha = trackTime / endTime;
				// The clamp holds the value at targetAmount until the complete callback fires.
				alpha =  alpha > 1 ? 1 : alpha;
				visualAmount = Interpolation.linear.apply(startAmount, targetAmount, alpha);
			}
			// Runs every animating frame, so before color-change the label keeps showing
			// startAmount.
			recalculateGlobalProfit();
		}

		// Projects the placeholder's world position through the home world viewport to screen
		// pixels, flips y (height - y - 1) to top-down screen space, then converts into the base
		// UI layout's local coordinates.
		TransformComponent transformComponent = textplaceholder.getComponent(TransformComponent.class);
		Vector3 projectedCoords = temp.set(transformComponent.worldPosition.x, transformComponent.worldPosition.y, 0);
		API.get(HomeWorld.class).getViewport().project(projectedCoords);
		BaseUILayout baseUILayout = API.get(GameUI.class).getBaseUILayout();
		temp2.set(projectedCoords.x, Gdx.graphics.getHeight() - projectedCoords.y - 1);
		baseUILayout.screenToLocalCoordinates(temp2);

		if(animating) {
			setTransform(true);
		} else {
			setTransform(false);
		}

		// Label scale follows the placeholder's world scale divided by 1.8; a world scale of 0.9
		// gives 0.5.
		amountLabel.setScale(transformComponent.worldScale.x / 1.8f, transformComponent.worldScale.y / 1.8f);



		// Centred horizontally by half its preferred width and raised 40 units; both coordinates
		// are truncated to whole units.
		amountLabel.setPosition((int)temp2.x - amountLabel.getPrefWidth() / 2f, (int)(temp2.y + 40));

		// The same projection for the caption. temp and temp2 are reused, so the amount label must
		// be positioned before this point.
		TransformComponent transformComponentProfit = profitPlaceholder.getComponent(TransformComponent.class);
		Vector3 projectedCoordsProfit = temp.set(transformComponentProfit.worldPosition.x, transformComponentProfit.worldPosition.y, 0);
		API.get(HomeWorld.class).getViewport().project(projectedCoordsProfit);
		temp2.set(projectedCoordsProfit.x, Gdx.graphics.getHeight() - projectedCoordsProfit.y - 1);
		baseUILayout.screenToLocalCoordinates(temp2);

		profitLabel.setScale(transformComponentProfit.worldScale.x / 1.8f, transformComponentProfit.worldScale.y / 1.8f);
		// Unlike the amount, the caption's x is the projected point itself, shifted up 30 units.
		profitLabel.setPosition((int)temp2.x, (int)(temp2.y + 30));

	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	public void addWidget () {
		// In scene2d, addActor on a new parent first detaches the actor from any previous parent,
		// so repeated calls do not duplicate it.
		GameUI.get().getHomeOverlay().addActor(hackyTable);
		if(spineComponent != null) {
			spineComponent.visible = true;
		}
	}

	public void removeWidget () {
		hackyTable.remove();
		if(spineComponent != null) {
			spineComponent.visible = false;
		}
	}

	public void forceAppearTut () {
		// No effect until setPeacefulPrefabGO has run.
		if(spineComponent == null) return;

		spineComponent.visible = true;
		GameObject top = spineComponent.getGameObject().getTopParent(null);
		top.hierarchyDirty = true;
		// Plays the appear animation, then loops idle; setting shown stops refresh from replaying
		// the appear animation.
		spineComponent.animationState.setAnimation(0, "change-appear", false);
		spineComponent.animationState.addAnimation(0, "idle", true, 0f);
		recalculateGlobalProfit();
		shown = true;
	}

	public void refresh () {
		PlayerData playerData = API.get(SaveData.class).get();
		// Profit is read first but kept only when no change is running; a refresh during a count
		// is dropped and the running target stands.
		float totalGlobalProfit = API.get(BalanceFormulas.class).getPlayerTotalGlobalProfit(playerData);

		if(animating) return;

		targetAmount = totalGlobalProfit;

		// Before the prefab is set, the target is stored but no animation is queued.
		if(spineComponent == null) return;


		if(!shown) {
			spineComponent.animationState.setAnimation(0, "change-appear", false);
		}
		shown = true;

		animatingUp = false;
		animatingDown = false;

		// Example: visual 12, target 15 queues change-up then looping idle, and the start listener
		// snapshots 12 as startAmount. Values equal within MathUtils tolerance just repaint the
		// label.
		if(!MathUtils.isEqual(visualAmount, targetAmount)) {

			if(targetAmount > visualAmount) {
				animatingUp = true;
				// Queued on track 0 behind whatever is playing there, such as change-appear.
				spineComponent.animationState.addAnimation(0, "change-up", false, 0);
			} else {
				animatingDown = true;
				spineComponent.animationState.addAnimation(0, "change-down", false, 0);
			}
			spineComponent.animationState.addAnimation(0, "idle", true, 0f);
		} else {
			recalculateGlobalProfit();
		}

	}


}
