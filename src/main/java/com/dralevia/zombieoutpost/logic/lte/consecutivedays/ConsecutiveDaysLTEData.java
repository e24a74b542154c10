/*
 * Saved state of a consecutive-days event: one claimed flag per daily reward, sized by initDays.
 */
package com.dralevia.zombieoutpost.logic.lte.consecutivedays;

import com.dralevia.engine.logic.lte.LTEData;
import lombok.Data;

@Data
public class ConsecutiveDaysLTEData extends LTEData {

	private boolean[] claimedDays;

	public ConsecutiveDaysLTEData() {

	}

	public void initDays(int count) {
		claimedDays = new boolean[count];
	}
}
