/*
 * Lets the game ask the player before a rewarded ad; calling onConfirmRunner shows it.
 */
package com.dralevia.engine.ads;

public interface RewardedAdConfirmationDelegate {
	void confirm(RewardedAdRequesterInterface requester, Runnable onConfirmRunner);
}
