/*
 * Debug cheat command that runs the farm self-test suite, then logs its details followed by a
 * one-line pass/fail summary.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.dralevia.engine.debug.ACheatCommand;
import com.dralevia.zombieoutpost.farm.logic.FarmSelfTestSuite;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FarmTestCommand extends ACheatCommand {

	private static final Logger log = LoggerFactory.getLogger(FarmTestCommand.class);

	@Override
	public void execute() {
		FarmSelfTestSuite.Result result = FarmSelfTestSuite.run();
		log.info(result.getDetails());
		// For example "farm test: FAIL 7/9 passed" when isSuccess is false, getPassed is 7 and
		// getTotal is 9.
		log.info("farm test: {} {}/{} passed", result.isSuccess() ? "PASS" : "FAIL", result.getPassed(), result.getTotal());
	}
}
