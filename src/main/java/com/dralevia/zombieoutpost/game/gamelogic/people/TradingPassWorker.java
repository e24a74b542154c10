/*
 * Worker that carries target data for one job at a time: a tip slot, an upgrade slot name, a
 * worker box, a station crate to unlock with an upgrade-or-unlock action, and an optional progress
 * bar. Its speed is a fixed constant rather than the base value.
 */
package com.dralevia.zombieoutpost.game.gamelogic.people;

import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.ui.entities.ProgressBarEntity;
import lombok.Getter;
import lombok.Setter;

public class TradingPassWorker extends Person {

	public static final float TRADE_RICK_SPEED = 4.5f;

	public enum StationActionType {
		UPGRADE,
		UNLOCK
	}

	@Getter
	private OrderSlot targetTipSlot;

	@Getter
	@Setter
	private String targetUpgradeSlotName;

	@Getter
	private WorkerBox targetWorkerBox;

	@Getter
	private StationActionType targetStationActionType = StationActionType.UPGRADE;

	@Getter
	@Setter
	private ProgressBarEntity progressBar;

	@Getter
	@Setter
	private StationData targetStationUnlockCrate;

	public TradingPassWorker(PeopleSystem peopleSystem) {
		super(peopleSystem);
	}

	public void setTargetStationActionType(StationActionType stationActionType) {
		this.targetStationActionType = stationActionType;
	}

	public void setTargetTipSlot(OrderSlot targetTipSlot) {
		this.targetTipSlot = targetTipSlot;
	}

	public void setTargetWorkerBox(WorkerBox workerBox) {
		this.targetWorkerBox = workerBox;
	}

	@Override
	public float getSpeed() {
		return TRADE_RICK_SPEED;
	}
}
