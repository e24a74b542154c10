/*
 * Floating UI marker showing a coin, a profit amount and an item icon above a worker or at a fixed
 * game-world point. Every update maps the followed game position to UI coordinates, and a worker
 * takes precedence over a fixed point. make(Worker) fills in the marker from the worker's order
 * and adds it to the game UI. make(String) adds an empty, unbound marker, meant to be filled with
 * setForAutoItem and placed with positionAt or flyTo. remove clears the worker and takes the
 * container off the stage.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.orders.Order;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.ui.GameUI;

public class HeldItemEntity extends SimpleEntity {
	private Worker worker;

	private Vector2 fixedLocation = new Vector2();
	private boolean boundToFixed = false;

	/**
	 * Reused scratch value: the profit is written into it and multiplied in place on each
	 * configure.
	 */
	private BigNumber tempBigNumber = BigNumber.make(0);

	Table container;

	private final Label profitLabel;
	private final Image itemIcon;

	static {
		Pooling.ENTITY_POOL.addPool(HeldItemEntity::new, HeldItemEntity.class);
	}

	public HeldItemEntity () {
		container = new Table();

		profitLabel = Labels.make(FontSize.SIZE_22, FontType.BOLD);
		itemIcon = new Image();
		itemIcon.setScaling(Scaling.fit);
		final Image imageCoin = new Image(Resources.getDrawable("ui-mini-coin"));
		imageCoin.setScaling(Scaling.fit);

		container.add(imageCoin).pad(0f, 5f, 0f, 5f).size(40f);
		container.add(profitLabel).padBottom(5f);
		container.row();

		container.add(itemIcon).colspan(2).size(70f);

		// Packing sizes the container to its content, so update can centre it with getWidth.
		container.pack();
	}

	public static HeldItemEntity make (String slotName){
		final EntitySystem entitySystem = API.get(EntitySystem.class);

		HeldItemEntity entity = entitySystem.createEntity(HeldItemEntity.class);
		// Detaching clears any worker or fixed binding, so the marker stays where it is until
		// positionAt or flyTo.
		entity.detach();

		GameUI.addActorEntityToGame(entity.container);

		return entity;
	}

	public static HeldItemEntity make (Worker worker) {
		EntitySystem entitySystem = API.get(EntitySystem.class);

		HeldItemEntity entity = entitySystem.createEntity(HeldItemEntity.class);
		entity.configure(worker);
		return entity;
	}

	/**
	 * Shows the slot's profit per transaction times slotLevel. For example, 5 per transaction at
	 * level 3 shows 15.
	 */
	public void setForAutoItem (String slot, int slotLevel){
		String slotIcon = API.get(GameData.class).getCurrentLevelData().getSlotIconByName(slot);

		boolean isASM = API.get(GameData.class).getCurrentLevelData().getSlotByName(slot).isASM();
		if(isASM) {
			itemIcon.setDrawable(API.get(Resources.class).obtainDrawable(slotIcon));
		} else {
			itemIcon.setDrawable(API.get(Resources.class).obtainDrawable(slotIcon + ""));
		}

		API.get(BalanceFormulas.class).getSlotProfitPerTransaction(slot, tempBigNumber);

		tempBigNumber.multiply(slotLevel);

		profitLabel.setText(tempBigNumber.getFriendlyString());

	}

	/**
	 * The hand-over item is preferred over the working order. The shown profit is the
	 * per-transaction profit times the order's worth multiplier.
	 */
	private void configure (Worker worker) {
		this.worker = worker;

		Order item;
		if(worker.getHandOverItem() != null) {
			item = worker.getHandOverItem().getOrder();
		} else {
			item = worker.getWorkingOrder().getOrder();
		}

		API.get(BalanceFormulas.class).getSlotProfitPerTransaction(item.getName(), tempBigNumber);
		tempBigNumber.multiply(item.getWorthMultiplier());

		String slotIcon = GameData.get().getLevelData().getSlotByName(item.getName()).getIcon();
		itemIcon.setDrawable(API.get(Resources.class).obtainDrawable(slotIcon + ""));

		profitLabel.setText(tempBigNumber.getFriendlyString());

		GameUI.addActorEntityToGame(container);
	}

	public void attachToWorker (Worker worker) {
		this.worker = worker;
	}

	/**
	 * Clearing the worker stops update from moving the container.
	 */
	@Override
	public void remove () {
		super.remove();
		worker = null;
		container.remove();
	}

	/**
	 * Transform is enabled only while the pulse runs, since Table scale needs it, and is switched
	 * off again at the end.
	 */
	public void bounce() {
		container.setTransform(true);
		container.setOrigin(Align.center);
		container.addAction(Actions.sequence(
			Actions.scaleTo(1.2f, 1.2f, 0.1f),
			Actions.scaleTo(1.0f, 1.0f, 0.1f),
			Actions.run(new Runnable() {
				@Override
				public void run () {
					container.setTransform(false);
				}
			})
		));

	}

	@Override
	public void update (float dt) {
		if (worker != null) {
			// Anchors 0.2 game units left of and 1 above the worker, then centres the container
			// horizontally on that point.
			tmp.set(worker.getX() - 0.2f, worker.getY() + 1f);
			MiscUtils.gameToUI(tmp);
			container.setPosition(tmp.x - container.getWidth()/2f, tmp.y);
		}
		else if(boundToFixed) {
			tmp.set(fixedLocation);
			MiscUtils.gameToUI(tmp);
			container.setPosition(tmp.x - container.getWidth()/2f, tmp.y);
		}
	}

	public void destroy () {
		remove();
	}

	public void detach () {
		this.worker = null;
		this.boundToFixed = false;
	}

	public void positionAt (Vector2 vector2) {
		this.boundToFixed = true;
		fixedLocation.set(vector2.x, vector2.y);
	}

	/**
	 * Over 0.6 s the marker scales from 0 to 1 while fixedLocation moves linearly to the target
	 * with a sine hop. The hop peaks at 2 game units at the midpoint (sin(π·0.5)·2 = 2). If a
	 * worker is still set, update follows the worker instead, because that check comes first.
	 */
	public void flyTo (Vector2 targetLoc) {
		boundToFixed = true;
		// The start point is captured once, but targetLoc is read every frame, so changing that
		// vector mid-flight moves the endpoint.
		float startx = fixedLocation.x;
		float starty = fixedLocation.y;

		container.setTransform(true);
		container.setScale(0f, 0f);
		container.addAction(Actions.sequence(
			new TemporalAction(0.6f) {
				@Override
				protected void update (float percent) {
					container.setScale(percent);

					fixedLocation.x = Interpolation.linear.apply(startx, targetLoc.x, percent);

					float height = MathUtils.sin(MathUtils.PI * percent) * 2f;

					fixedLocation.y = height + Interpolation.linear.apply(starty, targetLoc.y, percent);
				}
			},
			Actions.run(new Runnable() {
				@Override
				public void run () {
					container.setTransform(false);
				}
			})));
	}
}
