/*
 * Backs obtain and free with libGDX's global Pools. obtain reuses a freed instance of widgetClass
 * when one is available and otherwise creates one reflectively. free returns the actor to the pool
 * for its class.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pools;

public class LeaderboardWidgetConstructor<T extends Actor> implements ILeaderboardWidgetConstructor<T> {
	private final Class<T> widgetClass;
	
	public LeaderboardWidgetConstructor(Class<T> widgetClass) {
		this.widgetClass = widgetClass;
	}
	
	@Override
	public T obtain() {
		return Pools.obtain(widgetClass);
	}
	
	@Override
	public void free(Actor actor) {
		Pools.free(actor);
	}
}
