/*
 * Starts server.ServerStandIn, runs GameRun through JUnitCore, prints each failure's stack trace
 * to standard error and exits with 0 on success or 1 otherwise.
 */
package com.dralevia.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's main (README, "Start"): starts the game server's stand-in, runs the game in
 * Robolectric (GameRun) and ends with its outcome.
 */
public class Start {
	public static void main(String[] args) {
		server.ServerStandIn.start();
		Result result = JUnitCore.runClasses(GameRun.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
