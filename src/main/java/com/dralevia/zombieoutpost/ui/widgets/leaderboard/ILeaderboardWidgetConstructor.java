/*
 * Source of leaderboard widgets: obtain hands out an actor of type T, and free takes one back.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface ILeaderboardWidgetConstructor<T extends Actor> {
	T obtain();
	void free(Actor actor);
}
