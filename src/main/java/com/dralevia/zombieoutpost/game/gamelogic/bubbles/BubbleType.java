/*
 * Maps each bubble kind to the Attachable class that implements it. Order maps to OrderBubble, and
 * getBubbleClazz returns that class for the caller to use.
 */
package com.dralevia.zombieoutpost.game.gamelogic.bubbles;

import com.dralevia.zombieoutpost.ui.OrderBubble;

import java.lang.reflect.Type;

public enum BubbleType {

	Order(OrderBubble.class);

	private Type type;
	private final Class<? extends Attachable> BubbleClazz;

	public Class<? extends Attachable> getBubbleClazz() {
		return BubbleClazz;
	}

	<T extends Attachable> BubbleType(Class<T> bubbleClazz) {
		BubbleClazz = bubbleClazz;
	}
}
