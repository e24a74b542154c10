/*
 * A plain int box with no synchronization; NSessionBatchOptimizer reads it at the start of a batch
 * and sets it at the end.
 */
package com.dralevia.engine.platform.analytics.listener;

/**
 * Mutable holder of a session number, so the optimizer can write the new last resume session back
 * into the batch context.
 */
public class NSessionValueHolder {
	private int value;

	public NSessionValueHolder(int value) {
		this.value = value;
	}

	public void set(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}
}
