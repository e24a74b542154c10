/*
 * Creates rush leaderboard row widgets through the shared constructor and, when a row is freed,
 * runs the row's own cleanup before the base constructor's free.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.LeaderboardWidgetConstructor;

public class ASMLeaderboardRowWidgetConstructor extends LeaderboardWidgetConstructor<ASMLeaderboardRowWidget> {
    public ASMLeaderboardRowWidgetConstructor() {
        super(ASMLeaderboardRowWidget.class);
    }

    @Override
    public void free(Actor actor) {
        ((ASMLeaderboardRowWidget)actor).free();
        super.free(actor);
    }
}
