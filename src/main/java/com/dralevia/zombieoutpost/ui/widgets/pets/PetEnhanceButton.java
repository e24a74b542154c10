/*
 * Drives a button that spends pet currency to feed the current pet, once per release and
 * repeatedly while held. setPet prices the feed (ten times for bulk, capped when it would reach
 * the rarity's max level) and marks maxed pets. reEvaluateView then enables or disables the button
 * by affordability and runs again on every mission currency change event. The touch listener sets
 * the hold flag that act polls to repeat enhance at a shrinking interval. enhance pays, upgrades
 * the pet, runs the post-enhance callback and plays a currency throw and a sound.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetDialog;
import com.dralevia.zombieoutpost.ui.entities.ThrowCurrencyToGO;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.lorbenia.talos.runtime.scene.GameObject;

public class PetEnhanceButton extends OffsetButton implements EventListener {

	private ILabel enhanceLabel;
	private Image boneIcon;
	private ILabel priceLabel;
	private MPetItem pet;

	private boolean hold;
	private float touchHoldTimer;
	/**
	 * Current repeat interval in seconds, recomputed in act from 0.2 down to 0.1 as holdStreak
	 * grows.
	 */
	private float touchHoldTime = 0.2f;

	private Table inner;
	private Cost<ICurrency> cost;

	/**
	 * Number of repeats in the current hold; reset on release.
	 */
	private int holdStreak = 0;
	/**
	 * Runs instead of enhancing when the button of a maxed pet is released.
	 */
	private Runnable disabledRunnable;
	private Runnable postEnhanceAction;

	private boolean maxedPet = false;
	/**
	 * Not touchable, so taps still reach the button and trigger disabledRunnable; added only for a
	 * max-level pet whose fusion isn't maxed.
	 */
	private final Table maxedOverlay;

	public Cost<ICurrency> getCost () {
		return cost;
	}

	public void setPostEnhanceAction (Runnable postEnhanceAction) {
		this.postEnhanceAction = postEnhanceAction;
	}

	public void setDisabledRunnable (Runnable disabledRunnable) {
		this.disabledRunnable = disabledRunnable;
	}

	public PetEnhanceButton () {
		API.get(EventModule.class).registerEventListener(this);

		build(Style.GREEN_PASTEL_35_30);

		maxedOverlay = new Table();
		maxedOverlay.setTouchable(Touchable.disabled);
		maxedOverlay.setFillParent(true);
		ILabel maxedLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.OLD_SILVER.getColor(), I18NKeys.MAXED.getKey());

		maxedOverlay.setBackground(Squircle.SQUIRCLE_35.getDrawable(getStyle().getDisabledBackgroundColor()));
		maxedOverlay.add(maxedLabel);

		setListeners();
	}

	private void setListeners () {
		this.addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// The hold starts only when ClickListener accepts the press.
				if (!super.touchDown(event, x, y, pointer, button)) return false;
				hold = true;
				return true;
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				hold = false;

				touchHoldTimer = 0;
				holdStreak = 0;
				if (maxedPet) {
					if (disabledRunnable != null) disabledRunnable.run();

					return;
				}

				// Every release feeds once more, including after a hold has already repeated.
				enhance();
			}
		});
	}

	@Override
	protected void buildInner (Table externalInner) {
		super.buildInner(externalInner);

		enhanceLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#5f8c4b"), I18NKeys.FEED.getKey());

		boneIcon = new Image(CustomCurrency.PET_BONES.getDrawable());
		boneIcon.setScaling(Scaling.fit);

		Table iconTable = new Table();
		iconTable.setFillParent(true);
		iconTable.add(boneIcon).expand().left().padLeft(-21f).size(71f).padTop(-8f);

		priceLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.WHITE.getColor(), "99");
		priceLabel.setAlignment(Align.center);

		inner = new Table();
		inner.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#6b9d55")));
		inner.pad(7, 0, 7, 14);
		inner.add(priceLabel).expandX().padLeft(17f);
		inner.addActor(iconTable);

		externalInner.top();

		externalInner.add(enhanceLabel).padTop(7f);
		externalInner.row();

		externalInner.add(inner).size(186, 56f).spaceTop(10);

		// Default cost of one bone until setPet replaces it in place with cost.set.
		cost = Cost.make(CustomCurrency.PET_BONES, 1);
	}

	@EventHandler
	public void bonesChanged (MissionCurrencyChangedEvent event) {
		// Any mission currency change may alter affordability, so the enabled state is recomputed.
		reEvaluateView();
	}

	public boolean canUpgrade () {
		// A null pet skips the level check and depends on affordability alone.
		if (pet != null && pet.isMaxLevel()) return false;

		return API.get(MissionsCurrencyManager.class).canAfford(cost);
	}

	public void setPet (MPetItem pet, boolean bulk) {
		// Clears the overlay and maxed flag of a previous pet before the new pet is checked.
		maxedOverlay.remove();
		maxedPet = false;

		// A different pet, including the first one, starts enabled; the same pet keeps its state
		// until reEvaluateView.
		if (!pet.equals(this.pet)) {
			enable(); //if new one, re-enable it
		}

		this.pet = pet;

		if (pet.isMaxLevel()) {
			// Both max-level branches grey the button out. With fusion maxed it still reprices
			// below; otherwise it shows the overlay and keeps the old cost.
			if (MissionBalance.Pets.isFusionMaxed(pet)) {
				maxedPet = true;
				visuallyDisable();
			} else {
				maxedPet = true;
				visuallyDisable();
				frontTable.addActor(maxedOverlay);
				return;
			}
		}

		CustomCurrency currency = MissionBalance.Pets.getCurrencyTypeForPet(pet);

		int costValue = MissionBalance.Pets.getOneEnhanceCost(pet);

		// Bulk asks for ten feeds' worth before the cap in getResultCost.
		if (bulk) costValue *= 10;

		int resultCost = getResultCost(pet, costValue);

		cost.set(currency, resultCost);

		priceLabel.setColor(ColorLibrary.WHITE.getColor());
		// The label shows the requested amount; the charged cost is the capped resultCost, which
		// can be lower.
		priceLabel.setText(costValue);

		boneIcon.setDrawable(currency.getDrawable());

		reEvaluateView();
	}

	/**
	 * Caps the bones spent when feeding would reach the rarity's max level. If the current level
	 * needs 100 bones and 70 are in, leftForUpgrade is 30, so a request for 50 is reduced to 30.
	 * The cap applies when newLevel reaches or passes the max.
	 */
	private int getResultCost (MPetItem pet, int desiredBonesToUse) {
		int newBoneAmount = pet.getBonesFed() + desiredBonesToUse;
		int newLevel = MissionBalance.Pets.getPetLevel(newBoneAmount);

		int maxLevelForRarity = MissionBalance.Pets.getMaxUpgradableLevel(pet.getRarity());
		if (newLevel >= maxLevelForRarity) {
			int progressInBones = MissionBalance.Pets.getCurrentLevelUpProgressInBones(pet.getBonesFed());
			int leftForUpgrade = MissionBalance.Pets.getUpgradeCostForLevel(pet.getLevel()) - progressInBones;

			if (desiredBonesToUse > leftForUpgrade)
				desiredBonesToUse = leftForUpgrade;
		}

		return desiredBonesToUse;
	}

	private void reEvaluateView () {
		MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);

		// Max-level pets are greyed out without the affordability check.
		if (pet != null && pet.isMaxLevel()) {
			visuallyDisable();
			return;
		}

		if (currencyManager.canAfford(cost)) {
			enable();
		} else {
			disable();
		}
	}

	@Override
	public void visuallyDisable () {
		super.visuallyDisable();
		inner.setBackground(Squircle.SQUIRCLE_25.getDrawable(style.getDisabledBorderColor()));
		enhanceLabel.setColor(style.getDisabledBorderColor());
	}

	@Override
	public void visuallyEnable () {
		super.visuallyEnable();
		// Restores the same colors that buildInner sets, undoing visuallyDisable.
		enhanceLabel.setColor(Color.valueOf("#5f8c4b"));
		inner.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#6b9d55")));
	}

	@Override
	public void act (float delta) {
		super.act(delta);
		if (hold && isEnabled()) {
			touchHoldTimer += delta;

			// The interval eases from 0.2 s to 0.1 s over the first 60 repeats. At holdStreak 30,
			// t is 0.5, pow3In gives 0.125 and the interval is 0.1875 s; from 60 on it is 0.1 s.
			float t = MathUtils.clamp(holdStreak, 0, 60) / 60f;
			t = Interpolation.pow3In.apply(t);
			touchHoldTime = MathUtils.lerp(0.2f, 0.1f, t);
			// The timer resets after each repeat, so one long frame fires at most one feed.
			if (touchHoldTimer >= touchHoldTime) {
				holdStreak++;
				enhance();
				touchHoldTimer = 0;
			}
		}
	}

	private void enhance () {
		// touchUp calls this without checking affordability or level.
		if (!canUpgrade() || pet == null) return;

		MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);

		currencyManager.purchase(getCost(), "pets", "pet-upgrade");

		// Read after purchase from the same cost object, so the upgrade gets the amount just
		// charged.
		int bonesUsed = cost.getCount().toNativeInt();

		MissionsManager missionsManager = API.get(MissionsManager.class);

		missionsManager.upgradePet(pet, bonesUsed, true);

		if (postEnhanceAction != null) {
			postEnhanceAction.run();
		}

		// Animates PET_BONES from this button toward the game object of the pet dialog.
		GameObject go = DialogManager.get(PetDialog.class).getPetGo();

		ThrowCurrencyToGO.throwCurrency(CustomCurrency.PET_BONES, this, go, bonesUsed, 0.01f);

		AudioManager.controller().postGlobalEvent(1081563622L);
	}

	@Override
	public void showNotification () {
		// The notification badge follows canUpgrade, so maxed or unaffordable pets show none.
		if (canUpgrade()) {
			super.showNotification();
		} else {
			super.hideNotification();
		}
	}

}
